package zalratia.desktop.service.certs

import zalratia.desktop.TestCertificates

import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.asn1.x509.KeyUsage
import org.junit.jupiter.api.Test

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertFalse
import static org.junit.jupiter.api.Assertions.assertTrue

/**
 * Holder data as the choice screen and the `-a` filter read it.
 */
class CertificateInfoExtractorTest {

    static CertificateInfoExtractor extractor(String subject, String issuer, GeneralNames altNames = null) {
        new CertificateInfoExtractor(TestCertificates.certificate(TestCertificates.keys(), subject, issuer,
                KeyUsage.nonRepudiation, -TestCertificates.DAY, TestCertificates.DAY, altNames))
    }

    @Test
    void fnmtCitizenFromAlternativeNames() {
        GeneralNames altNames = new GeneralNames([
                new GeneralName(GeneralName.rfc822Name, 'ana@example.com'),
                new GeneralName(new X500Name('1.3.6.1.4.1.5734.1.1=ANA, 1.3.6.1.4.1.5734.1.2=GARCIA, ' +
                        '1.3.6.1.4.1.5734.1.3=LOPEZ, 1.3.6.1.4.1.5734.1.4=12345678Z'))] as GeneralName[])
        CertificateInfoExtractor info = extractor('CN=NOMBRE GARCIA LOPEZ ANA - NIF 12345678Z, OU=500070015, ' +
                'OU=FNMT Clase 2 CA, O=FNMT, C=ES', 'OU=FNMT Clase 2 CA, O=FNMT, C=ES', altNames)

        assertEquals('12345678Z', info.nif)
        assertEquals('ANA GARCIA LOPEZ', info.certName)
        assertEquals('ana@example.com', info.email)
        assertEquals('FNMT', info.issuerName)
        assertFalse(info.companyCert)
        assertEquals('', info.agentName)
    }

    @Test
    void representativeFromSubject() {
        CertificateInfoExtractor info = extractor('CN=ACME SL - CIF B12345674, SERIALNUMBER=B12345674, ' +
                'GIVENNAME=ANA, SURNAME=GARCIA LOPEZ, T=ADMINISTRADORA, 1.3.6.1.4.1.18838.1.1=12345678Z, ' +
                'EMAILADDRESS=ana@acme.example, O=ACME SL, C=ES', 'CN=ACME CA, O=ACME CA NIF: B00000000, C=ES')

        assertEquals('B12345674', info.nif)
        assertEquals('ACME SL', info.certName.trim())
        assertEquals('ana@acme.example', info.email)
        assertEquals('ACME CA', info.issuerName.trim())
        assertTrue(info.companyCert)
        assertEquals('ANA GARCIA LOPEZ', info.agentName)
        assertEquals('12345678Z', info.agentNif)
        assertEquals('ADMINISTRADORA', info.agentJob)
    }

    @Test
    void companyWithoutAgentAttributesHasNoAgent() {
        CertificateInfoExtractor info = extractor('CN=ACME SL - CIF B12345674, SERIALNUMBER=B12345674, ' +
                'O=ACME SL, C=ES', 'CN=ACME CA, O=ACME CA, C=ES')

        assertTrue(info.companyCert)
        assertEquals('', info.agentName)
        assertEquals('', info.agentNif)
    }

    @Test
    void aliasPrefixGivesTheNif() {
        def x509 = TestCertificates.certificate(TestCertificates.keys(), 'CN=ACME SL - CIF B12345674, ' +
                'SERIALNUMBER=B12345674, C=ES', 'CN=ACME CA, O=ACME CA, C=ES')

        Certificate prefixed = new Certificate(x509, 'a58818501::41434d45', null)
        assertEquals('A58818501', prefixed.nif)
        assertEquals('B12345674', new Certificate(x509, 'acme', null).nif)
    }
}
