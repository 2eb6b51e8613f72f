/*
 * Builds the certificate stores for the current operating system and makes detached CMS signatures
 * over hashes that were computed elsewhere. getCertificateStores creates one to three store
 * objects and hands each the same PasswordProvider. signHash fetches the certificate's private key
 * entry and puts the supplied digest into the signed messageDigest attribute. It signs with
 * SHA256withRSA, stores the Base64 CMS result on the SignHash, then signs each child the same way.
 */
package zalratia.desktop.service

import zalratia.desktop.SignHash
import zalratia.desktop.service.certs.Certificate
import zalratia.desktop.service.certs.CertificateStore
import zalratia.desktop.service.certs.PasswordProvider
import zalratia.desktop.service.certs.apple.AppleCertificateStore
import zalratia.desktop.service.certs.dnie.DNIeMacCertificateStore
import zalratia.desktop.service.certs.dnie.DnieLinuxCertificateStore
import zalratia.desktop.service.certs.firefox.FirefoxLinuxCertificateStore
import zalratia.desktop.service.certs.pkcs12.Pkcs12CertificateStore
import zalratia.desktop.service.certs.windows.WindowsCertificateStore
import zalratia.desktop.util.OSUtil

import groovy.util.logging.Slf4j

import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

import javax.inject.Singleton

import org.bouncycastle.asn1.ASN1EncodableVector
import org.bouncycastle.asn1.DEROctetString
import org.bouncycastle.asn1.DERSet
import org.bouncycastle.asn1.cms.Attribute
import org.bouncycastle.asn1.cms.AttributeTable
import org.bouncycastle.asn1.cms.CMSAttributes
import org.bouncycastle.cert.jcajce.JcaCertStore
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder
import org.bouncycastle.cms.CMSAbsentContent
import org.bouncycastle.cms.CMSSignedData
import org.bouncycastle.cms.CMSSignedDataGenerator
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator
import org.bouncycastle.cms.SignerInfoGeneratorBuilder
import org.bouncycastle.operator.ContentSigner
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

@Singleton
@Slf4j
class CertificateService implements OSUtil {

	/**
	 * Obtener los CertificateStore apropiados para trabajar con los certificados en nuestros S.O:
	 * Windows: Microsoft Certificate Store
	 * Mac: Keychain Certificate Store y DNIe
	 * Resto (Linux): PKCS12, Firefox Certificate Store y DNIe
	 */
	CertificateStore[] getCertificateStores(PasswordProvider passwordProvider) {
		// The Windows check runs first and the Mac check second, so any other OS gets the
		// three-store branch. Each branch sizes its array to exactly the stores it fills, so there
		// are no null slots.
		if(isWindows()) {
			log.info("Getting certificate Store for Windows")
			CertificateStore[] stores = new CertificateStore[1]
			WindowsCertificateStore store = new WindowsCertificateStore()
			store.setPasswordProvider(passwordProvider)
			stores[0] = store
			return stores
		}
		else if(isMacOSX()) {
			log.info("Getting certificate Store for MAC. System and DNIe")
			CertificateStore[] stores = new CertificateStore[2]
			AppleCertificateStore appleStore = new AppleCertificateStore()
			appleStore.setPasswordProvider(passwordProvider)
			stores[0] = appleStore

			DNIeMacCertificateStore dnieStore = new DNIeMacCertificateStore()
			dnieStore.setPasswordProvider(passwordProvider)
			stores[1] = dnieStore
			return stores
		}
		else {
			log.info("Getting certificate Store for Linux or Firefox")
			CertificateStore[] stores = new CertificateStore[3]
			Pkcs12CertificateStore pkcs12Store = new Pkcs12CertificateStore()
			pkcs12Store.setPasswordProvider(passwordProvider)
			stores[0] = pkcs12Store

			FirefoxLinuxCertificateStore firefoxStore = new FirefoxLinuxCertificateStore()
			// Groovy property assignment calls the same setter the other branches call explicitly.
			firefoxStore.passwordProvider = passwordProvider
			stores[1] = firefoxStore

			DnieLinuxCertificateStore dnieStore = new DnieLinuxCertificateStore()
			dnieStore.setPasswordProvider(passwordProvider)
			stores[2] = dnieStore
			return stores
		}
	}

	/**
	 * Signs the hash of sign and of its children, storing the CMS signature in each of them.
	 *
	 * @param sign: has the chain of hashes to sign
	 * @param certificate
	 * @param algorithm: not used, the signature is always SHA256withRSA
	 * @return -> true if everything right and sign is signed
	 */
	public boolean signHash(SignHash sign, Certificate certificate, String algorithm = 'SHA256withRSA') {
		// ret starts true and turns false only if a child fails. A failure in this node returns
		// false straight away, and its children are never visited.
		Boolean ret = true
		try {
			log.info("Sign hash using alias ["+certificate.getKsAlias()+"]:")
			log.info(sign.toString())

			// The key entry is looked up by the store alias with a null protection argument, and
			// its certificate chain is embedded later.
			KeyStore.PrivateKeyEntry keys = certificate.getKs().getKeyEntry(certificate.getKsAlias(), null)
			log.info("Obtained PrivateKeyEntry")

			// The whole chain goes into the CMS certificate set, so a verifier can build the path
			// from the signer certificate.
			List certList = Arrays.asList(keys.getCertificateChain())
			JcaCertStore certs = new JcaCertStore(certList)

			CMSSignedDataGenerator gen = new CMSSignedDataGenerator()

			//Build the SignerInfoGenerator
			//The default digest calculator provider.
			Attribute attr = new Attribute(CMSAttributes.messageDigest,
					new DERSet(new DEROctetString(sign.hash.decodeBase64())))
			// Because messageDigest is already in this table, the default generator keeps the
			// caller's decoded hash instead of hashing content. The signer digest is SHA-256, so
			// the hash must be a SHA-256 digest for verification to match.
			ASN1EncodableVector v = new ASN1EncodableVector()
			v.add(attr)
			SignerInfoGeneratorBuilder builder = new SignerInfoGeneratorBuilder(new BcDigestCalculatorProvider())
					.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(v)))

			//create a suitable signer using the default JCE provider
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509")
			// Re-encoding the certificate and parsing it with the X.509 factory gives a plain JCA
			// X509Certificate for the holder that identifies the signer.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(certificate.getCertificate().getEncoded())
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(inputStream)
			// The signer algorithm is fixed here, so the private key must be an RSA key.
			ContentSigner sha256Signer = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivateKey())
			gen.addSignerInfoGenerator(builder.build(sha256Signer, new JcaX509CertificateHolder(cert)))

			//Add the certificates to the generator
			gen.addCertificates(certs)

			//Now we will generate the signature
			CMSSignedData s = gen.generate(new CMSAbsentContent() , false)
			// generate gets absent content and encapsulate=false, so the CMS is detached and the
			// signature covers only the signed attributes.
			sign.setSigned( Base64.getEncoder().encodeToString(s.getEncoded()) )

			log.info ( "Hash signed")
		} catch (Exception e) {
			// Any exception, including a bad Base64 hash, ends up here and skips the children.
			log.error("Error firmando ${sign.getId()}", e)
			return false
		}

		// Null children are skipped. Siblings keep being signed after one fails: if child A fails
		// and child B succeeds, B still gets its signature and the call returns false.
		sign.getChildren()?.each { SignHash sh ->
			log.info("Sign child hash")

			if (signHash(sh, certificate) == false)
				ret = false
		}
		return ret
	}
}
