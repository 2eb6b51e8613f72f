/*
 * Loads a signing certificate from a DNIe smart card on Linux through a PKCS#11 module. init runs
 * the steps in order: it finds the native library under /usr, builds a provider configuration for
 * it, then creates and logs in the SunPKCS11 provider. After that it opens the provider's key
 * store and wraps the first private-key entry as a Certificate. Any failure along the way makes
 * init return false instead of throwing.
 */
package zalratia.desktop.service.certs.dnie

import zalratia.desktop.service.certs.Certificate
import zalratia.desktop.service.certs.CertificateStore
import zalratia.desktop.service.certs.PasswordProvider
import zalratia.desktop.util.OSUtil
import groovy.io.FileType
import groovy.io.FileVisitResult
import groovy.util.logging.Slf4j
import java.nio.file.Files
import java.security.KeyStore
import java.security.Security
import java.security.cert.CertificateExpiredException
import java.security.cert.X509Certificate
import javax.security.auth.Subject
import javax.security.auth.callback.Callback
import javax.security.auth.callback.CallbackHandler
import javax.security.auth.callback.PasswordCallback
import javax.security.auth.callback.UnsupportedCallbackException
import javax.security.auth.login.LoginException
import sun.security.pkcs11.SunPKCS11

@Slf4j
class DnieLinuxCertificateStore implements CertificateStore, OSUtil {

	static final List<String> libraries = [ "libpkcs11-dnie.so", "opensc-pkcs11.so" ]

	PasswordProvider passwordProvider
	KeyStore keyStore
	List<Certificate> certificates = []
	boolean showInfo = false

	private SunPKCS11 provider

	@Override
	String getName() {
		return "Dnie Linux"
	}

	@Override
	boolean init() {
		// Non-Linux systems are declined without touching the file system.
		if (isLinux() == false) {
			return false
		}
		try {
			File so = findLibraries()
			if (!so) {
				log.error("Libraries for " + getClass().getName() + " not found")
				return false
			}
			String config = configureLinuxKeyStore(so)
			createProvider(config)
			loadKeyStore()
			loadCertificates()
			return true
		} catch (Throwable e) {
			log.error(getClass().getName() + " error at init")
			return false
		}
	}

	File findLibraries() {
		File root = new File("/usr")
		File found = null
		// Returning from the closure does not end the walk, so found keeps the last matching file
		// visited.
		// Linked folders are not entered: /usr holds links back to their own parents (bin/X11).
		root.traverse(type: FileType.FILES, preDir: { File d ->
			Files.isSymbolicLink(d.toPath()) ? FileVisitResult.SKIP_SUBTREE : FileVisitResult.CONTINUE
		}, { File f ->
			if (libraries.contains(f.name)) {
				found = f
				return found
			}
		})
		return found
	}

	String configureLinuxKeyStore(File library) {
		// Yields two lines, e.g. name=DNIe and library=/usr/lib/opensc-pkcs11.so, which SunPKCS11
		// reads as its configuration.
		return String.join("\n", "name=DNIe", "library=" + library.getAbsolutePath())
	}

	void createProvider(String config) {
		provider = new SunPKCS11().configure("--" + config) as SunPKCS11

		CallbackHandler callbackHandler = new CallbackHandler() {
			@Override
			void handle(Callback... callbacks) throws IOException, UnsupportedCallbackException {
				PasswordCallback passwordCallback = callbacks.find { it instanceof PasswordCallback } as PasswordCallback
				if (passwordCallback) {
					// The PIN is requested from passwordProvider each time the provider attempts a
					// login.
					passwordCallback.setPassword(passwordProvider.retrievePasswordForStore(DnieLinuxCertificateStore.this).toCharArray())
				}
			}
		}
		// Registering the provider process-wide makes it visible to JCA lookups by name.
		Security.addProvider(provider)

		// up to three login attempts, stopping at the first success
		for (int i = 0; i < 3; i++) {
			try {
				provider.login(new Subject(), callbackHandler)
				break
			} catch (LoginException le) {
				// After three failed attempts the method simply returns, so whether the card is
				// usable is left to the key store load.
				log.error("Wrong login ${le}")
			}
		}
	}

	void loadKeyStore() {
		keyStore = KeyStore.getInstance("PKCS11", provider)
		// A null stream and password suit a hardware token whose login the provider already
		// handled.
		keyStore.load(null, null)
	}

	void loadCertificates() {
		String aliasPk = keyStore.aliases().find { String entry -> keyStore.isKeyEntry(entry) }
		assert aliasPk

		String aliasCertificate = keyStore.aliases().find { String entry -> keyStore.isCertificateEntry(entry) }
		// Without a separate certificate entry, the certificate stored under the key alias is
		// used.
		aliasCertificate = aliasCertificate ? aliasCertificate : aliasPk

		X509Certificate x509Certificate = keyStore.getCertificate(aliasCertificate) as X509Certificate
		try {
			// Expiry or other validity problems are only logged, and the certificate is still
			// added.
			x509Certificate.checkValidity()
		}
		catch(CertificateExpiredException e) {
			log.warn("This is an expired certificate.")
		}
		catch(Exception e) {
			log.error("certificate $aliasPk is not valid", e)
		}
		Certificate certificate = new Certificate(x509Certificate, aliasPk, this)

		certificates.add(certificate)
	}

	@Override
	KeyStore.PrivateKeyEntry getKeyEntry(String alias, String pass) {
		// No protection parameter is passed because access was granted at login.
		return keyStore.getEntry(alias, null) as KeyStore.PrivateKeyEntry
	}

}
