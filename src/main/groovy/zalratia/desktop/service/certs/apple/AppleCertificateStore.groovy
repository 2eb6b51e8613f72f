/*
 * Reads the macOS keychain through the Apple provider's KeychainStore and collects the
 * certificates stored under private-key aliases. init checks the platform, gets the keystore and
 * calls loadKeyStore, which fills the certificates list. getKeyEntry reads the keyStore field, so
 * init must succeed before it is called. While loading, certificates are skipped if they are
 * expired or fail to build, if their CA is empty or equals their display key, or if their serial
 * number is already listed.
 */
package zalratia.desktop.service.certs.apple

import zalratia.desktop.service.certs.Certificate
import zalratia.desktop.service.certs.CertificateStore
import zalratia.desktop.service.certs.PasswordProvider
import zalratia.desktop.util.OSUtil

import groovy.util.logging.Slf4j

import java.security.KeyStore
import java.security.cert.CertificateExpiredException
import java.security.cert.X509Certificate

@Slf4j
class AppleCertificateStore implements CertificateStore, OSUtil {

    /**
     * Filled only by loadKeyStore, and holds at most one certificate per serial number.
     */
    List<Certificate> certificates = []
    static final String APPLE_KEYSTORE = "KeychainStore"
    static final String APPLE_PROVIDER = "Apple"
    KeyStore.PrivateKeyEntry keyEntry
    KeyStore keyStore

    PasswordProvider passwordProvider

    AppleCertificateStore() {
        log.info("In construct")

    }

    @Override
    String getName() {
        return "Apple Certificate Store"
    }

    @Override
    boolean init() {
        log.info("Apple init method")
        if (isMacOSX() == false) {
            log.info("This is a MAC system.")
            return false
        }

        // Load Apple Stores
        keyStore = KeyStore.getInstance(APPLE_KEYSTORE, APPLE_PROVIDER)

        if ( ! keyStore){
            log.info("We can't found the keystore.")
            return false
        }

        loadKeyStore()
        return true
    }



    /**
     * Scans the list and compares serial numbers, returning true on the first match. An empty list
     * gives false.
     */
    boolean existCertificate(Certificate certificate){

        for ( Certificate cert in certificates ){
            if (cert.getSerialNumber().equals(certificate.getSerialNumber())){
                log.info("El certificado ya existe, no lo añadimos")
                return true
            }

        }

        return false
    }


    void loadKeyStore() throws Exception {
        log.info("Loading Apple keystore")
        try {
            // A null stream and password are passed because this keystore type reads the system
            // keychain rather than a file.
            keyStore.load(null, null)

            Enumeration enumeration = keyStore.aliases()
            enumeration.each { String aliasPk ->
                // Only aliases holding a private key are taken
                if (keyStore.isKeyEntry(aliasPk) == false) {
                    // Returning from the closure skips only this alias, so it works like continue.
                    return
                }
                log.info("aliasPk founded ${aliasPk}")

                X509Certificate x509Certificate = (X509Certificate) keyStore.getCertificate(aliasPk)
                assert x509Certificate

                try {
                    // An expired certificate throws CertificateExpiredException and is only logged
                    // as a warning. A not-yet-valid one falls through to the generic catch.
                    x509Certificate.checkValidity()
                    Certificate certificate = new Certificate(x509Certificate, aliasPk, this)

                    // For example, a certificate whose CA text equals its display key is dropped,
                    // and so is one with an empty CA.
                    if (certificate.getCa().equalsIgnoreCase(certificate.getDisplayKey()) == false &&
                            certificate.getCa().isEmpty() == false ){
                        if ( !existCertificate(certificate) ) {
                            certificates.add(certificate)
                            log.info( x509Certificate.getSerialNumber().toString())
                            log.debug("certificate added correctly")
                        }
                    }
                } catch (CertificateExpiredException e) {
                    log.warn("This is an expired certificate.")
                } catch (Exception e) {
                    log.error("certificate ${aliasPk} is not valid", e)
                }

            }

        }catch (Throwable t){
            // Every Throwable is caught here, so no exception leaves this method and init still
            // returns true.
            log.error("Generic error in loadKeyStore", t)
        }

    }



    @Override
    KeyStore.PrivateKeyEntry getKeyEntry(String alias, String pass) {
        // The entry is cached and returned again while the same alias's certificate is asked for.
        // A fixed default password is used when pass is null.
        if (keyEntry == null || keyEntry.certificate != keyStore.getCertificate(alias)) {
            if (pass == null) pass="zalratia"
            KeyStore.PasswordProtection protParam = new KeyStore.PasswordProtection(pass.toCharArray())
            keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, protParam)
        }
        return keyEntry
    }


}
