package zalratia.desktop

import zalratia.desktop.service.CertificateService
import zalratia.desktop.service.certs.Certificate

import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.asn1.x509.KeyUsage
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.cms.CMSProcessableByteArray
import org.bouncycastle.cms.CMSSignedData
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.cert.X509Certificate

/**
 * Self-signed test certificates, .p12 files and a check that a certificate signs through
 * CertificateService.signHash.
 */
class TestCertificates {

    static final long DAY = 86400000L

    static X509Certificate certificate(KeyPair keys, String subject, String issuer = subject,
                                       int usage = KeyUsage.digitalSignature | KeyUsage.nonRepudiation,
                                       long validFrom = -DAY, long validTo = 365 * DAY, GeneralNames altNames = null) {
        long now = System.currentTimeMillis()
        def builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(now),
                new Date(now + validFrom), new Date(now + validTo), new X500Name(subject), keys.public)
        if (usage) {
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(usage))
        }
        if (altNames) {
            builder.addExtension(Extension.subjectAlternativeName, false, altNames)
        }
        new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder('SHA256withRSA').build(keys.private)))
    }

    static KeyPair keys() {
        KeyPairGenerator.getInstance('RSA').with { initialize(2048); generateKeyPair() }
    }

    static void p12(File file, String alias, String password, long validFrom = -DAY, long validTo = 365 * DAY) {
        KeyPair keys = keys()
        String subject = "CN=$alias, C=ES"
        X509Certificate x509 = certificate(keys, subject, subject, KeyUsage.digitalSignature | KeyUsage.nonRepudiation,
                validFrom, validTo)
        KeyStore keyStore = KeyStore.getInstance('PKCS12', new BouncyCastleProvider())
        keyStore.load(null, null)
        keyStore.setKeyEntry(alias, keys.private, password.toCharArray(), [x509] as X509Certificate[])
        file.withOutputStream { keyStore.store(it, password.toCharArray()) }
    }

    /** Signs a document's hash with the certificate's own store and verifies the detached CMS. */
    static boolean signsAndVerifies(Certificate certificate) {
        byte[] document = 'a document'.bytes
        SignHash sign = new SignHash(id: 'doc', hash: MessageDigest.getInstance('SHA-256').digest(document).encodeBase64().toString())
        if (!new CertificateService().signHash(sign, certificate)) return false
        CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(document), sign.signed.decodeBase64())
        cms.signerInfos.signers.first().verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate.certificate))
    }
}
