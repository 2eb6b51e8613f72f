/*
 * Loads a Firefox user's private-key certificates through the NSS soft token using the SunPKCS11
 * provider. init runs a fixed chain in which each step uses what the one before produced: the
 * bundled native libraries are extracted to a new temporary directory and loaded, a PKCS#11 config
 * pointing at the current Firefox profile is written there, a provider is built from it,
 * registered and logged in, a PKCS11 KeyStore is opened on that provider, and usable key entries
 * are collected into certificates. Subclasses supply the resource root, the library names and the
 * softokn3 file name.
 */
package zalratia.desktop.service.certs.firefox

import zalratia.desktop.service.certs.Certificate
import zalratia.desktop.service.certs.CertificateStore
import zalratia.desktop.service.certs.PasswordProvider
import zalratia.desktop.util.OSUtil

import groovy.util.logging.Slf4j

import java.security.KeyStore
import java.security.Security
import java.security.cert.CertificateExpiredException
import java.security.cert.X509Certificate

import sun.security.pkcs11.SunPKCS11

@Slf4j
abstract class FirefoxCertificateStore implements CertificateStore, OSUtil {
    PasswordProvider passwordProvider

    KeyStore keyStore

    List<Certificate> certificates = []

    boolean showInfo = true

    private SunPKCS11 provider

    abstract String getName()
    abstract String getRootPath()
    abstract List<String> getLibraries()
    abstract String getSoftokn3()

    @Override
    boolean init() {
        // Any Throwable from any step is logged and turned into false, so callers only see success
        // or failure; entries already added to certificates stay there.
        try {
            File tmp = copyLibrariesToTemporaryDir()
            String config = configureKeyStore(tmp)
            createProvider(config)
            loadKeyStore()
            loadCertificates()
        } catch (Throwable e) {
            log.error("${this.class.name} error at init", e)
            return false
        }
        return true

    }

    File copyLibrariesToTemporaryDir() {
        File tmp = File.createTempDir()
        log.info("extracting libraries to ${tmp.absolutePath}")

        // copy the bundled native libraries out of the classpath
        libraries.each { l ->
            InputStream inputStream = this.getClass().getResourceAsStream("${rootPath}/${l}")
            // A library missing from the classpath is skipped without error, and the loading loop
            // below then ignores it because no file exists for it.
            if (inputStream) {
                File fl = new File(tmp, l)
                fl.bytes = inputStream.bytes
            }
        }

        // Libraries are loaded one by one in the order the subclass lists them.
        libraries.each { l ->
            File fl = new File(tmp, l)
            if (fl.exists()) {
                log.info("loading library ${fl.absolutePath}")
                if (isWindows()) {
                    System.load(fl.absolutePath)
                } else {
                    System.load(fl.absolutePath)
                }
            }
        }

        return tmp
    }

    String configureKeyStore(File tmp) {

        String currentProfilePath = new FirefoxProfile().getCurrentProfilePath()

        // The nssArgs line opens the profile's sql-format databases read-write; the trailing "\n"
        // argument adds an empty line at the end of the file.
        String ret = String.join("\n",
            "name=Zalratia",
            "library=${tmp.absolutePath}${File.separator}${softokn3}",
            "attributes=compatibility",
            "showInfo=${showInfo}",
            "slot=2",
            "nssArgs=\"configdir='sql:${currentProfilePath}' certPrefix='' keyPrefix='' secmod='socmod.db' flags=readWrite\"", "\n")
        File config = new File(tmp, "config.txt")
        config.text = ret
        log.info("absolute path to config file for firefox: ${config.absolutePath}")

        return config.absolutePath
    }

    /**
     * The provider is kept in a field because loadKeyStore binds the KeyStore to this same
     * instance.
     */
    void createProvider(String config) {
        provider = new SunPKCS11()
            .configure(config) as SunPKCS11

        Security.addProvider(provider)
        provider.login(null, null)
    }

    void loadKeyStore() {
        keyStore = KeyStore.getInstance("PKCS11", provider)
        keyStore.load(null, null)
    }

    void loadCertificates() {
        // Only aliases holding a private key are considered, so certificates stored without a key
        // are never listed.
        keyStore.aliases().findAll { String entry -> keyStore.isKeyEntry(entry) }.each { alias ->
            try {
                String aliasPk = "$alias"
                X509Certificate x509Certificate = keyStore.getCertificate(aliasPk) as X509Certificate
                // An expired certificate lands in the warning branch below, while a not-yet-valid
                // one falls through to the generic error branch; either way that alias is skipped
                // and the rest continue.
                x509Certificate.checkValidity()
                KeyStore.PrivateKeyEntry keys =
                    (KeyStore.PrivateKeyEntry) keyStore.getEntry(aliasPk, null)

                Certificate certificate = new Certificate(x509Certificate, aliasPk, this)
                certificates.add(certificate)
                log.info("Alias ${aliasPk} loaded")
            } catch (CertificateExpiredException e) {
                log.warn("This is an expired certificate: ${e.message}")
            } catch (Throwable t) {
                log.error("Alias ${alias} not valid", t)
            }
        }
    }

    @Override
    KeyStore.PrivateKeyEntry getKeyEntry(String alias, String pass) {
        return keyStore.getEntry(alias, null) as KeyStore.PrivateKeyEntry
    }
}
