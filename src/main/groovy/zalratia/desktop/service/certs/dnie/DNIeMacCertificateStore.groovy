/*
 * Reads the Spanish electronic ID card's signing certificates on macOS through the SunPKCS11
 * provider. init writes a PKCS#11 config to a temporary file, registers the provider, logs in with
 * the PIN from the password callback handler, then opens the card's keystore and calls
 * loadKeyStore. loadKeyStore fills the certificates list with valid certificates that are not
 * duplicates, and getKeyEntry later reads a private key from the same keystore. init must succeed
 * before either of the other two methods can be used, since both rely on the keystore it sets.
 */
package zalratia.desktop.service.certs.dnie

import zalratia.desktop.service.certs.Certificate
import zalratia.desktop.service.certs.CertificateStore
import zalratia.desktop.service.certs.PasswordCallbackHandler
import zalratia.desktop.service.certs.PasswordProvider
import zalratia.desktop.util.OSUtil

import groovy.util.logging.Slf4j

import java.nio.file.Files
import java.security.KeyStore
import java.security.Provider
import java.security.ProviderException
import java.security.Security
import java.security.cert.CertificateExpiredException
import java.security.cert.X509Certificate

import javax.security.auth.Subject
import javax.security.auth.login.LoginException

import sun.security.pkcs11.SunPKCS11

/**
 * DNIe CertificateStore for Mac Os X
 */

@Slf4j
class DNIeMacCertificateStore implements CertificateStore, OSUtil{

    /**
     * Supplies the PIN used for the provider login, for loading the keystore and for reading the
     * private key entry.
     */
    PasswordCallbackHandler pch = new PasswordCallbackHandler("DNI electronico")

    Provider nss

    /**
     * Filled only by loadKeyStore; entries are unique by serial number.
     */
    List<Certificate> certificates = []

    /**
     * Cached after the first getKeyEntry call and returned on every later call.
     */
    KeyStore.PrivateKeyEntry keyEntry

    KeyStore keyStore

    PasswordProvider passwordProvider

    @Override
    String getName() {
        return "MacOS DNIe"
    }

    @Override
    boolean init() {
        // Returns false on any other OS without touching the provider or the card.
        if (!isMacOSX()) return false
        try {

            String pkcs11config =
                    "name=DNIe\n" +
                            "library =/Library/Libpkcs11-dnie/lib/libpkcs11-dnie.so\n" +
                            "showInfo=true\n"

            // The PKCS11 provider is configured from a file written to a temporary directory
            String tmpdir = Files.createTempDirectory("tmpDirPrefix").toFile().getAbsolutePath()
            String configFile = tmpdir + "/config.txt"
            def writer = new BufferedWriter(new FileWriter(configFile))
            writer.write(pkcs11config)
            writer.close()
            // The provider takes its settings from the config file path, so the file must be
            // complete and closed before this call.
            nss = new SunPKCS11().configure(configFile)
            Security.addProvider(nss)
            if (log.isInfoEnabled()) log.info("NSS Created: ${nss}")

            ((SunPKCS11) nss).login(new Subject(), pch)
            // SunPKCS11 names its provider "SunPKCS11-" plus the config name, so this matches
            // name=DNIe above.
            keyStore = KeyStore.getInstance("PKCS11", "SunPKCS11-DNIe")
            loadKeyStore()
            true
        }
        catch (ProviderException e) {
            // The provider raises this when the card or its library cannot be reached, so it is
            // reported as no card present.
            log.error("DNIe is not present")
            false
        }
        catch (LoginException e) {
            log.error("Error in login. Probably due to a wrong password. Let's try it once more", e)
            // Login is retried only once; a second failure of any kind makes init return false.
            try {
                ((SunPKCS11) nss).login(new Subject(), pch)
                keyStore = KeyStore.getInstance("PKCS11", "SunPKCS11-DNIe")
                loadKeyStore()
                true
            } catch (Exception ex) {
                log.error("", ex)
                false
            }
        }
        catch (Exception e) {
            log.error("", e)
            false
        }
    }



    void loadKeyStore() throws Exception {
        log.info("Loading DNIe MacOS keystore")
        try {
            // A null stream is used because the keystore's data comes from the card rather than
            // from a file.
            keyStore.load(null, pch.getPass().toCharArray())
            Enumeration aliases = keyStore.aliases()

            aliases.each {String aliasPk ->
                    if (keyStore.isKeyEntry(aliasPk) && !"CertAutenticacion".equals(aliasPk)) {
                        if (log.isInfoEnabled()) log.info("aliasPk founded ${aliasPk}")
                        def x509Certificate = (X509Certificate) keyStore.getCertificate(aliasPk)
                        assert x509Certificate
                        try {
                            // An expired or not-yet-valid certificate throws here, so it is logged
                            // and left out of the list.
                            x509Certificate.checkValidity()
                            def certificate = new Certificate(x509Certificate, aliasPk, this)

                            // A certificate is kept only when its CA is not empty and differs from
                            // its display key, ignoring case.
                            if (!certificate.getCa().equalsIgnoreCase(certificate.getDisplayKey()) && !certificate.getCa().isEmpty()) {
                                if (!existCertificate(certificate)) {
                                    this.certificates.add(certificate)
                                    if (log.isInfoEnabled()) log.info((x509Certificate.getSerialNumber().toString()))
                                    log.info("DNIe certificate added correctly")
                                    if (log.isInfoEnabled()) log.info("Num certificates: ${certificates.size()}")
                                }
                            }
                        }
                        catch (CertificateExpiredException e) {
                            log.warn("This is an expired certificate.")
                        } catch (Exception e) {
                            if (log.isErrorEnabled()) log.error("certificate ${aliasPk} is not valid", e)
                        }
                    }
                }
        } catch (Throwable e) {
            // All errors are logged and swallowed, so init still returns true even if no
            // certificates were loaded.
            log.error("Generic error in loadKeyStore", e)
        }
    }

    @Override
    KeyStore.PrivateKeyEntry getKeyEntry(String alias, String pass) {
        if (log.isInfoEnabled()) log.info("Getting PrivateKeyEntry with alias ${alias}")

        if (keyEntry == null) {
            if (pass == null) {
                pass = "zalratia"
            }
            log.info("PrivateKeyEntry is not loaded. It must be extracted from ks")
            // The entry is unlocked with the handler's PIN.
            keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, new KeyStore.PasswordProtection(pch.getPass().toCharArray()))
        }
        return keyEntry
    }

    /**
     * Linear scan comparing serial numbers; returns true on the first match.
     */
    boolean existCertificate(Certificate certificate){
        for (Certificate cert : certificates) {
            if (cert.getSerialNumber().equals(certificate.getSerialNumber())){
                log.info("El certificado ya existe, no lo añadimos")
                return true
            }
        }
        return false
    }
}
