/*
 * Runs a desktop signing session from start to end. It pings the server with the encrypted user,
 * then collects certificates allowed for signing from the system stores, optionally filtered by
 * `alias`. After the user picks one, it fetches the documents for that certificate and session,
 * and signs and uploads them one at a time before showing a summary. Each step is a callback
 * handed to the View or to an HTTP `subscribe`, so control keeps passing between screen and
 * network. The fields `selected`, `docus` and `currentDocu` carry state from one callback to the
 * next.
 */
package zalratia.desktop.controller

import zalratia.desktop.ZalratiaHttpClient
import zalratia.desktop.SignHash
import zalratia.desktop.service.CertificateService
import zalratia.desktop.service.certs.Certificate
import zalratia.desktop.service.certs.CertificateStore
import zalratia.desktop.util.CryptoTool
import zalratia.desktop.util.I18n
import zalratia.desktop.view.View

import groovy.util.logging.Slf4j

import io.micronaut.context.env.Environment
import io.micronaut.http.client.exceptions.HttpClientException
import io.micronaut.http.client.exceptions.HttpClientResponseException

import java.security.Security

import javax.inject.Inject
import javax.inject.Singleton

import org.bouncycastle.jce.provider.BouncyCastleProvider

/**
 * Held as one shared instance, so the session fields below live for the whole chain of callbacks.
 */
@Singleton
@Slf4j
class ZalratiaDesktopController {

    /**
     * Used only to check for the "dev" profile, which lets a failed ping still continue.
     */
    Environment environment

    /**
     * `user`, `sessionId` and `alias` are never assigned in this class, so they must be set from
     * outside before `run()`.
     */
    String user
    String sessionId
    String alias

    View desktopView
    CertificateService certificateService
    ZalratiaHttpClient httpClient
    I18n i18n

    /**
     * Set in `onCertificateSelected` and later used by `signDocument` for every document.
     */
    Certificate selected
    List<SignHash> docus
    /**
     * Starts at -1 so that the first `nextDocument` call moves it to index 0.
     */
    int currentDocu

    @Inject
    ZalratiaDesktopController(CertificateService certificateService,
                             ZalratiaHttpClient httpClient,
                             View desktopView,
                             I18n i18n,
                             Environment environment) {
        this.certificateService = certificateService
        this.httpClient = httpClient
        this.desktopView = desktopView
        this.i18n = i18n
        this.environment = environment
    }

    /**
     * Encrypts the user once and shows a waiting screen while pinging; on success, certificate
     * lookup runs inside a second waiting screen.
     */
    void run() {

        log.info 'Run'

        CryptoTool crypto = new CryptoTool()
        String encryptedUser = crypto.encrypt(user)

        desktopView.init {

            desktopView.showWaiting {
                log.info 'Ping'
                httpClient.ping(encryptedUser).subscribe(
                        {
                            desktopView.showWaiting(this.&obtainCertificates)
                        },
                        { HttpClientException error ->
                            log.error "Ping error", error
                            // Outside the "dev" profile a failed ping ends the session with a
                            // message; under "dev" the flow carries on as if the ping had
                            // succeeded.
                            if (!this.environment.activeNames.contains("dev")) {
                                errorPing(error)
                            } else {
                                desktopView.showWaiting(this.&obtainCertificates)
                            }
                        }
                )
            }
        }
    }

    /**
     * The error is not used here; the user sees the connection message, and dismissing it closes
     * the view with `false`.
     */
    void errorPing(HttpClientException error) {
        desktopView.showError(
                i18n.errorConexion,
                {
                    desktopView.close(false)
                }
        )
    }

    void obtainCertificates() {

        log.info 'Obtain Certificates'

        // The JCA ignores a provider whose name is already installed, so calling this again adds
        // nothing.
        Security.addProvider(new BouncyCastleProvider())

        //Se obtiene el listado de certificados del sistema
        List allCertificates = []
        // A store whose `init()` returns false adds no certificates but does not stop the other
        // stores.
        certificateService.getCertificateStores(desktopView).each { CertificateStore cs ->
            List<Certificate> certificates = cs.init() ? cs.certificates : []
            log.info 'Show certificates info:'
            for (Certificate certificate : certificates) {
                log.info 'Cert Alias:' + certificate.ksAlias
                log.info 'Cert Subject:' + certificate.certificate.subjectDN.toString()
                // In `X509Certificate.getKeyUsage()`, index 1 is the nonRepudiation bit; this same
                // bit decides below which certificates are accepted. A certificate without the key
                // usage extension has no such array and is not accepted.
                log.info 'Allowed signature usage:' + certificate.certificate.keyUsage?.getAt(1)
            }

            //Si se especificó un CIF, se filtra solo por ese CIF. Si no, se buscan los válidos.
            String cif = alias != null ? alias.toLowerCase() : null
            // Groovy truth: a null or empty `alias` takes the else branch. For example, `alias`
            // "B123" becomes "b123" and matches any lowercased ksAlias, nif or subject DN that
            // contains it.
            if (cif) {
                log.info 'Looking for certificates by cif ' + cif
                for (Certificate certificate : certificates) {
                    log.info 'Check if ' + cif + ' is in certificate Alias: ' + certificate.ksAlias + ' or in nif: ' + certificate.nif
                    // The nonRepudiation bit is required even when the text matches, so a matching
                    // certificate without it is left out.
                    if (certificate.certificate.keyUsage?.getAt(1) && (
                            certificate.ksAlias.toLowerCase().contains(cif) ||
                                    certificate.nif.toLowerCase().contains(cif) ||
                                    certificate.certificate.getSubjectDN().toString().toLowerCase().contains(cif))) {
                        log.info 'Found certificate ' + certificate.ksAlias
                        allCertificates.add(certificate)
                    }
                }
            } else {
                log.info 'No specific vat id has been indicated. Found ' + certificates.size() + ' certificates in the system'
                for (Certificate certificate : certificates) {
                    //Solo se admiten los certificados con uso de firma permitido
                    if (certificate.certificate.keyUsage?.getAt(1)) {
                        allCertificates.add(certificate)
                    }
                }
            }
        }

        // Results are counted across all stores; the error text names the alias only when one was
        // given.
        if (allCertificates.size() == 0) {
            log.info 'Not found certificates'
            if (alias != null) {
                desktopView.showError(
                        i18n.noCertificates + alias,
                        {
                            desktopView.close(false)
                        }
                )
            } else {
                desktopView.showError(
                        i18n.noValidCertificates,
                        {
                            desktopView.close(false)
                        }
                )
            }
        } else {
            // Hands both outcomes back to this class as method references, so the flow resumes in
            // one of the two handlers.
            desktopView.selectCertificate(allCertificates as Certificate[], this.&onCertificateSelected, this.&onCertificateCanceled)
        }

    }

    /**
     * Sends the DER encoding of the chosen certificate as Base64, encrypted like the user and
     * session id, and passes the returned documents to `signDocuments`.
     */
    void onCertificateSelected(Certificate c) {
        selected = c
        String x509 = c.getCertificate().getEncoded().encodeBase64().toString()
        CryptoTool crypto = new CryptoTool()
        log.info 'Certificate Selected: alias -> ' + c.ksAlias
        String encryptedUser = crypto.encrypt(user)
        String encryptedCert = crypto.encrypt(x509)
        String encryptedSessionId = crypto.encrypt(sessionId)
        httpClient.documents(encryptedUser, encryptedCert, encryptedSessionId).subscribe(
                { List<SignHash> docus -> signDocuments(docus) },
                { Throwable error ->
                    if (!(error instanceof HttpClientResponseException) || !(error.status.code in [400, 404])) {
                        // A 500, any other status or no answer at all is an unknown failure; 400 and
                        // 404 are both treated as a bad token. Both paths end with a message that
                        // closes the view.
                        log.error("Error al firmar el documento: " + error.message)
                        errorUnknown()
                    } else {
                        log.error("Error al validar el token: " + error.message)
                        errorToken()
                    }
                }
        )
    }

    void errorUnknown() {
        desktopView.showError(
                i18n.errorUnknown,
                {
                    desktopView.close(false)
                }
        )
    }

    void errorToken() {
        desktopView.showError(
                i18n.errorWrongToken,
                {
                    desktopView.close(false)
                }
        )
    }

    /**
     * The dismiss closure is empty, so the view stays open and the caller goes on to the next
     * document.
     */
    void errorSigning() {
        desktopView.showError(
                i18n.errorSigning,
                {

                }
        )
    }

    /**
     * The only place that closes with `true`, reached when the user cancels certificate selection.
     */
    void onCertificateCanceled() {
        desktopView.close(true)
    }

    /**
     * Decrypts the list in place, then resets the index so that `nextDocument` starts at the first
     * element.
     */
    void signDocuments(List<SignHash> docus) {
        this.docus = decryptSignHashes(docus)
        this.currentDocu = -1
        nextDocument()
    }

    void signDocument() {
        SignHash signHash = docus[currentDocu]
        log.info 'Sign Document'
        if (certificateService.signHash(signHash, selected)) {
            CryptoTool crypto = new CryptoTool()
            String encryptedUser = crypto.encrypt(user)
            // Encrypts the same object in place, so from here on the fields of `signHash` hold
            // ciphertext.
            SignHash encryptedSignHash = encryptSignHash(crypto, signHash)
            httpClient.sendDocument(
                    encryptedUser,
                    encryptedSignHash).subscribe(
                    { signHashResponse ->
                        String s = signHashResponse.code != 0 ? null : signHash.signed
                        signHash.setSigned(s)
                        nextDocument()
                    },
                    { error ->
                        log.error "Error firmando ${signHash.id}" + error.message
                        errorSigning()
                        // Clearing `signed` marks the document as failed, and the loop still moves
                        // on.
                        signHash.setSigned(null)
                        nextDocument()
                    }
            )
        } else {
            // A document that cannot be signed here counts as failed, and the loop still moves on.
            errorSigning()
            signHash.setSigned(null)
            nextDocument()
        }
    }

    /**
     * With 3 documents, indices 0, 1 and 2 each run `signDocument`, and index 3 runs
     * `endSignDocument`. `currentDocu` is also passed as the progress count.
     */
    void nextDocument() {
        log.info 'Next document'
        currentDocu++
        if (currentDocu >= docus.size()) {
            desktopView.showSigning(currentDocu, docus.size(), this.&endSignDocument)
        } else {
            desktopView.showSigning(currentDocu, docus.size(), this.&signDocument)
        }
    }

    void endSignDocument() {
        log.info 'End sign document'
        // Reports the total and the number of documents whose `signed` is null or empty, meaning
        // the failed ones.
        desktopView.showEndSigning(
                docus.size(),
                docus.count { !it.signed } as int,
                {
                    desktopView.close(false)
                }
        )
    }

    /**
     * Overwrites the four fields of the given object and recurses into `children` in place, then
     * returns the same object. `children` must not be null.
     */
    SignHash encryptSignHash(CryptoTool crypto, SignHash hashToSignDTO) {

        log.info 'Encrypt Sign Hash'

        hashToSignDTO.id = crypto.encrypt(hashToSignDTO.id)
        hashToSignDTO.hash = crypto.encrypt(hashToSignDTO.hash)
        hashToSignDTO.signed = crypto.encrypt(hashToSignDTO.signed)
        hashToSignDTO.token = crypto.encrypt(hashToSignDTO.token)
        //Encripta tambien los subdocumentos
        for (int i = 0; i < hashToSignDTO.children.size(); i++) {
            hashToSignDTO.children.set(i, this.encryptSignHash(crypto, hashToSignDTO.children.get(i)))
        }
        return hashToSignDTO
    }

    /**
     * Decrypts each element in place, including nested `children` through recursion, and returns
     * the same list it was given.
     */
    List<SignHash> decryptSignHashes(List<SignHash> hashToSignDTOs) {

        log.info 'Decrypt Sign Hashes'

        CryptoTool crypto = new CryptoTool()
        for (int i = 0; i < hashToSignDTOs.size(); i++) {
            hashToSignDTOs.get(i).id = crypto.decrypt(hashToSignDTOs.get(i).id)
            hashToSignDTOs.get(i).hash = crypto.decrypt(hashToSignDTOs.get(i).hash)
            hashToSignDTOs.get(i).signed = crypto.decrypt(hashToSignDTOs.get(i).signed)
            hashToSignDTOs.get(i).token = crypto.decrypt(hashToSignDTOs.get(i).token)
            //Desencripta tambien los subdocumentos
            hashToSignDTOs.get(i).children = this.decryptSignHashes(hashToSignDTOs.get(i).children)
        }
        return hashToSignDTOs
    }
}
