package zalratia.desktop.controller

import zalratia.desktop.TestCertificates
import zalratia.desktop.service.CertificateService
import zalratia.desktop.service.certs.Certificate
import zalratia.desktop.service.certs.CertificateStore
import zalratia.desktop.service.certs.PasswordProvider
import zalratia.desktop.util.I18n
import zalratia.desktop.view.View

import org.bouncycastle.asn1.x509.KeyUsage
import org.junit.jupiter.api.Test

import static org.junit.jupiter.api.Assertions.assertEquals

/**
 * The choice screen gets the signing certificates of every store, only those matching `-a` when
 * it is given.
 */
class CertificateFilterTest {

    static List<Certificate> certificates = [
            ['ana', 'CN=GARCIA LOPEZ ANA, SERIALNUMBER=12345678Z, C=ES', KeyUsage.nonRepudiation],
            ['bea', 'CN=MARTIN RUIZ BEATRIZ, SERIALNUMBER=87654321X, C=ES', KeyUsage.nonRepudiation],
            ['ana-auth', 'CN=GARCIA LOPEZ ANA, SERIALNUMBER=12345678Z, C=ES', KeyUsage.digitalSignature],
            // no key usage extension at all
            ['tls', 'CN=server.example, C=ES', 0],
    ].collect { alias, subject, usage ->
        new Certificate(TestCertificates.certificate(TestCertificates.keys(), subject, subject, usage), alias, null)
    }

    static String shown(String alias) {
        String result = null
        View view = [
                selectCertificate: { Certificate[] list, Closure onReady, Closure onCancel -> result = list*.ksAlias.join(',') },
                showError        : { String message, Closure close -> result = message },
        ] as View
        CertificateService service = [
                getCertificateStores: { PasswordProvider provider ->
                    [[init: { true }, getCertificates: { certificates }] as CertificateStore] as CertificateStore[]
                }
        ] as CertificateService
        I18n i18n = new I18n()
        i18n.changeLanguage('en')
        new ZalratiaDesktopController(service, null, view, i18n, null).with { it.alias = alias; obtainCertificates() }
        result
    }

    @Test
    void aliasKeepsMatchingSigningCertificates() {
        assertEquals('ana,bea', shown(null))
        assertEquals('bea', shown('87654321x'))
        assertEquals('ana', shown('Garcia'))
        assertEquals('No certificates found for ana-auth', shown('ana-auth'))
    }
}
