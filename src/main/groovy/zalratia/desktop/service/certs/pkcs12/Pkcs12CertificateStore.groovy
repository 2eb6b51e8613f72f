/*
 * Scans the working directory tree for .p12 files and loads each one into a BouncyCastle PKCS12
 * key store, using the store password that the password provider returns. From each store it takes
 * the first private-key alias, plus a certificate alias that falls back to that key's alias. A
 * Certificate is added to the shared list only when its validity dates hold. init reports success
 * when the list is not empty; each Certificate holds a store of its own file's key store and
 * password.
 */
package zalratia.desktop.service.certs.pkcs12

import zalratia.desktop.service.certs.Certificate
import zalratia.desktop.service.certs.CertificateStore
import zalratia.desktop.service.certs.PasswordProvider

import groovy.io.FileType
import groovy.util.logging.Slf4j

import java.security.KeyStore
import java.security.Security
import java.security.cert.CertificateExpiredException
import java.security.cert.X509Certificate

import org.bouncycastle.jce.provider.BouncyCastleProvider

@Slf4j
class Pkcs12CertificateStore implements CertificateStore {

    List<Certificate> certificates = []

    KeyStore keyStore
    PasswordProvider passwordProvider
    String pwd = ""

    @Override
    String getName() {
        return "PKCS12"
    }

    @Override
    boolean init() {
        File root = new File(".")
        // Files are visited recursively, and an exception while loading one file is logged before
        // the scan moves on to the next.
        root.eachFileRecurse(FileType.FILES) { file ->
            if (file.name.endsWith(".p12") == false) return
            try {
                file.withInputStream { loadCertificate(it) }
                log.info("certificate ${file.absolutePath} loaded")
            } catch (Exception e) {
                log.error("Error loading certificate", e)
            }
        }
        // For example, three .p12 files with one expired certificate give two entries and true,
        // while no valid certificates give false.
        return certificates.size() != 0
    }

    void loadCertificate(InputStream is) throws Exception {

        // Runs on every load, but Security.addProvider leaves an already installed provider with
        // the same name in place.
        Security.addProvider(new BouncyCastleProvider())
        keyStore = KeyStore.getInstance("PKCS12", "BC")
        int count = 0
        String password = ""
        byte[] data = is.bytes
        // up to three attempts; after that the store stays unloaded
        while (true) {
            try {
                // primero pregunta la clave del almacén
                password = passwordProvider.retrievePasswordForStore(this)
                keyStore.load(new ByteArrayInputStream(data), password.toCharArray())
                break
            } catch (IOException ioe) {
                log.error("Error loading pkcs12", ioe)
            }
            // After three IOExceptions the loop stops, and any other exception type escapes at
            // once to the catch in init.
            if (++count >= 3)
                break
        }

        // Listing detected entries
        String aliasPk = keyStore.aliases().find { String entry ->
            keyStore.isKeyEntry(entry)
        }
        log.info("aliasPk founded $aliasPk")
        // Groovy asserts always run, so a store without a key entry throws here and is logged by
        // init.
        assert aliasPk

        String aliasCert = keyStore.aliases().find { String entry ->
            keyStore.isCertificateEntry(entry)
        } ?: aliasPk

        // extract certificate data
        X509Certificate x509Certificate = keyStore.getCertificate(aliasCert) as X509Certificate

        // check dates
        try {
            // A not-yet-valid date raises a different exception, which is handled by the generic
            // catch below.
            x509Certificate.checkValidity()
            // All is ok
            Certificate zalratiaCerticate = new Certificate(x509Certificate, aliasCert, new Pkcs12CertificateStore(keyStore: keyStore, pwd: password))
            certificates << zalratiaCerticate
            log.info("certificate added correctly")
        } catch (CertificateExpiredException e) {
            log.warn("This is an expired certificate.")
            // Deberia avisar de alguna forma que el certificado ha caducado
        } catch (Exception e) {
            log.error("certificate $aliasPk is not valid", e)
        }

    }

    @Override
    KeyStore.PrivateKeyEntry getKeyEntry(String alias, String pass) {
        KeyStore.PasswordProtection keyPassword = new KeyStore.PasswordProtection(pwd.toCharArray())
        return keyStore.getEntry(alias, keyPassword)
    }
}
