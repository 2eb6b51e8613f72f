/*
 * Exposes the current Windows user's personal certificate store, opened through the SunMSCAPI
 * provider and only on 64-bit Windows. init checks the platform, opens the store and calls
 * loadKeyStore. loadKeyStore wraps each certificate that is valid now in a Certificate bound to
 * this store, skipping any that fail. getKeyEntry needs init to have set keyStore first, and it
 * caches the private key entry it extracts until another alias is asked for.
 */
package zalratia.desktop.service.certs.windows

import zalratia.desktop.service.certs.Certificate
import zalratia.desktop.service.certs.CertificateStore
import zalratia.desktop.service.certs.PasswordProvider
import zalratia.desktop.util.OSUtil
import groovy.util.logging.Slf4j

import java.security.KeyStore
import java.security.cert.CertificateExpiredException
import java.security.cert.X509Certificate

@Slf4j
class WindowsCertificateStore implements CertificateStore, OSUtil {
    static final String CAPI = "CryptoAPI"
    static final String WINDOWS_KEYSTORE = "Windows-MY"
    static final String SUN_MSCAPI_PROVIDER = "SunMSCAPI"


    List<Certificate> certificates = []
    /**
     * Cached result of getKeyEntry, reused on later calls for the same alias's certificate, except
     * aliases containing "(FIRMA)".
     */
    KeyStore.PrivateKeyEntry keyEntry
    KeyStore keyStore
    PasswordProvider passwordProvider


    @Override
    String getName() {
        return "Windows Certificate Store"
    }

    @Override
    boolean init() {
        if (!isWindows()) {
            log.info("This is not a windows system")
            return false
        }

        // On other platforms keyStore stays null, so the check below makes init return false.
        if (is64Bit()) {
            log.info("This is a Windows 64bits")

            keyStore = KeyStore.getInstance(WINDOWS_KEYSTORE, SUN_MSCAPI_PROVIDER)
            log.info("The keystore is: " + keyStore.getType().toString())
        }

        if (!keyStore) {
            log.info("We can't found the keystore.")
            return false
        }

        loadKeyStore()

        return true
    }

    void loadKeyStore() throws Exception {
        log.info("Loading keystore")
        // The MSCAPI store reads from Windows itself, so no stream or password is given.
        keyStore.load(null, null)
        Enumeration aliases = keyStore.aliases()
        aliases.each { String aliasPk ->
            X509Certificate x509Certificate = keyStore.getCertificate(aliasPk)
            assert x509Certificate
            // First we check if certificate is valid. If not we skip to the next
            try {
                // Throws if the certificate is not yet valid or expired now; both cases are caught
                // below and the alias is skipped.
                x509Certificate.checkValidity()

                if (keyStore.isKeyEntry(aliasPk)) {
                    log.info("Pk of " + aliasPk + " was found")
                } else {
                    log.info("Certificate " + aliasPk + " without any associated pk but will continue the process")
                }

                Certificate certificate = new Certificate(x509Certificate, aliasPk, this)
                certificates.add(certificate)

                log.info("certificate " + aliasPk + " added correctly")
            } catch (CertificateExpiredException e) {
                log.warn(aliasPk + " is an expired certificate.")
                // Returning from the closure ends only this alias's pass, so each goes on with the
                // next alias.
                return // Forces next iteration
            } catch (Exception e) {
                log.error("certificate " + aliasPk + " is not valid", e)
                return  // Forces next iteration
            }
        }
    }

    @Override
    KeyStore.PrivateKeyEntry getKeyEntry(String alias, String pass) {
        log.info("Getting PrivateKeyEntry with alias " + alias)

        if (keyEntry == null || keyEntry.certificate != keyStore.getCertificate(alias)) {
            // A null password is replaced with a fixed default before extraction.
            if (pass == null)
                pass = "zalratia"
            log.info("PrivateKeyEntry is not loaded. It must be extracted from ks")
            keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, new KeyStore.PasswordProtection(pass.toCharArray()))
        } else {
            // Only "(FIRMA)" aliases force a store reload and fresh extraction; any other alias
            // of the same certificate gets the cached entry back unchanged.
            if (alias.contains("(FIRMA)")) {
                log.info("We are trying to sign again with DNIe. To avoid smartcard error we must reload the keystore")
                keyStore.load(null, null)
                if (pass == null)
                    pass = "zalratia"
                keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, new KeyStore.PasswordProtection(pass.toCharArray()))
            }
        }
        return keyEntry
    }
}
