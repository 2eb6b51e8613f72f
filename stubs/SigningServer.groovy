/*
 * Stand-in for the signing server, for runs and tests on this machine only (127.0.0.1). It is not
 * the real server: it answers the calls of ZalratiaHttpClient, decrypting what it receives and
 * encrypting what it returns with the program's own CryptoTool.
 *
 *   java -cp target/zalratia-desktop-1.0.0.jar groovy.ui.GroovyMain stubs/SigningServer.groovy \
 *        PORT SESSION FOLDER LOGFILE
 *
 * Each file in FOLDER is a document of SESSION; the files in a subfolder named as a document
 * without its extension are that document's children. A verified signature is written beside its
 * file as <file>.p7s; each log line is appended to LOGFILE.
 */
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.fasterxml.jackson.databind.ObjectMapper
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.cms.CMSProcessableByteArray
import org.bouncycastle.cms.CMSSignedData
import org.bouncycastle.cms.SignerInformation
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder
import zalratia.desktop.util.CryptoTool

import java.security.MessageDigest
import java.security.cert.CertificateFactory

int port = args[0] as int
String session = args[1]
File folder = new File(args[2])
File logFile = new File(args[3])
CryptoTool crypto = new CryptoTool()
ObjectMapper json = new ObjectMapper()
Map<String, String> handedOut = [:]

def answer = { HttpExchange ex, int status, String type, String body ->
    byte[] bytes = body.getBytes('UTF-8')
    ex.responseHeaders.add('Content-Type', type)
    ex.sendResponseHeaders(status, bytes.length ?: -1)
    if (bytes.length) ex.responseBody.write(bytes)
    ex.close()
}

def documentsOf
documentsOf = { File dir, String prefix ->
    dir.listFiles().findAll { it.isFile() && !it.name.endsWith('.p7s') }.sort { it.name }.collect { File f ->
        String id = prefix + f.name
        String hash = MessageDigest.getInstance('SHA-256').digest(f.bytes).encodeBase64().toString()
        handedOut[id] = hash
        File sub = new File(dir, f.name.replaceFirst(/\.[^.]*$/, ''))
        [id      : crypto.encrypt(id), hash: crypto.encrypt(hash), signed: null, token: crypto.encrypt(session),
         children: sub.isDirectory() ? documentsOf(sub, prefix + sub.name + '/') : []]
    }
}

// Checks a detached CMS against the file it signs and the hash handed out for it
def verify = { String id, String signed ->
    File file = new File(folder, id)
    byte[] content = file.bytes
    String hash = MessageDigest.getInstance('SHA-256').digest(content).encodeBase64().toString()
    if (handedOut[id] != hash || !signed) return false
    CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(content), signed.decodeBase64())
    cms.signerInfos.signers.every { SignerInformation signer ->
        X509CertificateHolder cert = cms.certificates.getMatches(signer.SID).first() as X509CertificateHolder
        signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))
    }
}

def decryptAll
decryptAll = { Map signHash ->
    [id      : crypto.decrypt(signHash.id), signed: crypto.decrypt(signHash.signed),
     children: (signHash.children ?: []).collect { decryptAll(it) }]
}
def flatten
flatten = { Map signHash -> [signHash] + signHash.children.collectMany { flatten(it) } }

HttpServer server = HttpServer.create(new InetSocketAddress('127.0.0.1', port), 0)

server.createContext('/desktop/ping') { HttpExchange ex ->
    try {
        String user = crypto.decrypt(ex.requestBody.getText('UTF-8'))
        println "ping from $user"
        answer(ex, 200, 'text/plain', 'OK')
    } catch (Exception e) {
        answer(ex, 400, 'text/plain', "cannot read the user: $e.message")
    }
}

server.createContext('/desktop/documents') { HttpExchange ex ->
    Map request
    try {
        request = json.readValue(ex.requestBody, Map)
        println "documents for ${crypto.decrypt(request.user)}"
        CertificateFactory.getInstance('X.509').generateCertificate(
                new ByteArrayInputStream(crypto.decrypt(request.certificate).decodeBase64()))
    } catch (Exception e) {
        answer(ex, 400, 'application/json', json.writeValueAsString([message: "bad request: $e.message"]))
        return
    }
    if (crypto.decrypt(request.session) != session) {
        answer(ex, 404, 'application/json', json.writeValueAsString([message: 'unknown session']))
        return
    }
    if (!folder.isDirectory() || !folder.canRead()) {
        answer(ex, 500, 'application/json', json.writeValueAsString([message: "cannot read $folder"]))
        return
    }
    answer(ex, 200, 'application/json', json.writeValueAsString(documentsOf(folder, '')))
}

server.createContext('/desktop/document') { HttpExchange ex ->
    List<Map> documents
    try {
        Map request = json.readValue(ex.requestBody, Map)
        println "document from ${crypto.decrypt(request.user)}"
        documents = flatten(decryptAll(request.signHash as Map))
    } catch (Exception e) {
        answer(ex, 400, 'application/json', json.writeValueAsString([message: "bad request: $e.message"]))
        return
    }
    List<Map> refused = documents.findAll { !verify(it.id, it.signed) }
    if (refused) {
        answer(ex, 200, 'application/json', json.writeValueAsString([code: 1, message: "not verified: ${refused*.id}"]))
        return
    }
    try {
        documents.each { new File(folder, it.id + '.p7s').bytes = it.signed.decodeBase64() }
    } catch (Exception e) {
        answer(ex, 500, 'application/json', json.writeValueAsString([message: "cannot store: $e.message"]))
        return
    }
    answer(ex, 200, 'application/json', json.writeValueAsString([code: 0, message: 'OK']))
}

server.createContext('/desktop/log') { HttpExchange ex ->
    try {
        Map message = json.readValue(ex.requestBody, Map)
        String authorization = crypto.decrypt(ex.requestHeaders.getFirst('Authorization') - 'Basic ')
        synchronized (logFile) {
            logFile << "[${authorization}] ${message.system} ${crypto.decrypt(message.subsystem)} " +
                    "${crypto.decrypt(message.user)} ${crypto.decrypt(message.version)} " +
                    "${crypto.decrypt(message.level)} ${crypto.decrypt(message.text)}\n"
        }
        answer(ex, 200, 'application/json', json.writeValueAsString('OK'))
    } catch (Exception e) {
        answer(ex, 400, 'text/plain', "bad log line: $e.message")
    }
}

server.start()
println "Signing server stand-in on 127.0.0.1:$port, session $session, documents in $folder"
