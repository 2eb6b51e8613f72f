package zalratia.desktop.controller

import zalratia.desktop.TestCertificates
import zalratia.desktop.ZalratiaDesktopCommand
import zalratia.desktop.ZalratiaHttpClient
import zalratia.desktop.service.CertificateService
import zalratia.desktop.service.certs.Certificate
import zalratia.desktop.service.certs.CertificateStore
import zalratia.desktop.service.certs.PasswordProvider
import zalratia.desktop.service.certs.pkcs12.Pkcs12CertificateStore
import zalratia.desktop.util.I18n
import zalratia.desktop.view.View

import ch.qos.logback.classic.Logger
import io.micronaut.context.ApplicationContext
import io.micronaut.context.env.Environment
import org.bouncycastle.cms.CMSProcessableByteArray
import org.bouncycastle.cms.CMSSignedData
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.slf4j.LoggerFactory

import java.security.KeyPair
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertTrue

/**
 * The signing flow of ZalratiaDesktopController against the stand-in server in stubs/.
 */
class SigningFlowTest {

    static final int PORT = 8799
    static File folder
    static File logFile
    static ApplicationContext ctx
    static Certificate certificate
    static ArrayBlockingQueue<String> screens = new ArrayBlockingQueue<>(10)

    @BeforeAll
    static void start() {
        folder = File.createTempDir()
        logFile = new File(folder.parentFile, folder.name + '.log')
        new File(folder, 'contract.pdf').text = 'contract'
        new File(folder, 'letter.txt').text = 'letter'
        new File(folder, 'contract').mkdir()
        new File(folder, 'contract/annex.txt').text = 'annex'
        new GroovyShell().run(new File('stubs/SigningServer.groovy'),
                ["$PORT", 'S1', folder.path, logFile.path] as String[])
        ctx = ApplicationContext.run(['zalratia.server.url': "http://127.0.0.1:$PORT".toString()])
        ZalratiaDesktopCommand.ctx = ctx
        // The log appender keeps the client it took first, maybe from another test's context
        ((Logger) LoggerFactory.getLogger('zalratia')).getAppender('SERVER').httpClient = ctx.getBean(ZalratiaHttpClient)

        KeyPair keys = TestCertificates.keys()
        X509Certificate x509 = TestCertificates.certificate(keys, 'CN=GARCIA LOPEZ ANA - 12345678Z, SERIALNUMBER=12345678Z, C=ES')
        KeyStore keyStore = KeyStore.getInstance('PKCS12')
        keyStore.load(null, null)
        keyStore.setKeyEntry('ana', keys.private, 'pw'.toCharArray(), [x509] as X509Certificate[])
        certificate = new Certificate(x509, 'ana', new Pkcs12CertificateStore(keyStore: keyStore, pwd: 'pw'))
    }

    ZalratiaDesktopController controller(String session, ApplicationContext context = ctx, Environment environment = ctx.environment) {
        View view = [
                init          : { Closure ready -> ready() },
                showWaiting   : { Closure task -> task() },
                showSigning   : { int index, int total, Closure next -> next() },
                showEndSigning: { int total, int failed, Closure close -> screens << "end ${total - failed}/$total".toString() },
                showError     : { String message, Closure close -> screens << message },
        ] as View
        I18n i18n = new I18n()
        i18n.changeLanguage('en')
        // A machine without certificates: the search ends in its message
        CertificateService service = [getCertificateStores: { PasswordProvider provider -> [] as CertificateStore[] }] as CertificateService
        new ZalratiaDesktopController(service, context.getBean(ZalratiaHttpClient), view, i18n, environment)
                .with { user = 'alice'; sessionId = session; it }
    }

    @Test
    void pingLeadsToTheCertificateSearchUnlessTheServerIsDown() {
        String search = 'No valid signing certificates were found.'
        ApplicationContext down = ApplicationContext.run(['zalratia.server.url': 'http://127.0.0.1:1'], 'dev')
        try {
            controller('S1').run()
            assertEquals(search, screens.poll(30, TimeUnit.SECONDS))
            controller('S1', down).run()
            assertEquals('The signing server cannot be reached. Check your connection and try again.', screens.poll(30, TimeUnit.SECONDS))
            controller('S1', down, down.environment).run()
            assertEquals(search, screens.poll(30, TimeUnit.SECONDS))
        } finally {
            down.close()
        }
    }

    @Test
    void documentsAndChildrenAreSignedAndUploaded() {
        controller('S1').onCertificateSelected(certificate)
        assertEquals('end 2/2', screens.poll(30, TimeUnit.SECONDS))
        ['contract.pdf', 'letter.txt', 'contract/annex.txt'].each {
            File file = new File(folder, it)
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(file.bytes), new File(folder, it + '.p7s').bytes)
            assertTrue(cms.signerInfos.signers.first().verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate.certificate)))
        }
    }

    @Test
    void aDocumentThatCannotBeSignedCountsAsFailed() {
        KeyStore empty = KeyStore.getInstance('PKCS12')
        empty.load(null, null)
        controller('S1').onCertificateSelected(new Certificate(certificate.certificate, 'ana', new Pkcs12CertificateStore(keyStore: empty)))
        assertEquals('The document could not be signed.', screens.poll(30, TimeUnit.SECONDS))
        assertEquals('The document could not be signed.', screens.poll(30, TimeUnit.SECONDS))
        assertEquals('end 0/2', screens.poll(30, TimeUnit.SECONDS))
    }

    @Test
    void unknownSessionAndServerFailureShowTheirMessages() {
        controller('S2').onCertificateSelected(certificate)
        assertEquals('The signing session is not valid or has expired.', screens.poll(30, TimeUnit.SECONDS))
        ApplicationContext down = ApplicationContext.run(['zalratia.server.url': 'http://127.0.0.1:1'])
        try {
            controller('S1', down).onCertificateSelected(certificate)
            assertEquals('An unknown error happened on the server.', screens.poll(30, TimeUnit.SECONDS))
        } finally {
            down.close()
        }
        File moved = new File(folder.path + '.moved')
        folder.renameTo(moved)
        try {
            controller('S1').onCertificateSelected(certificate)
            assertEquals('An unknown error happened on the server.', screens.poll(30, TimeUnit.SECONDS))
        } finally {
            moved.renameTo(folder)
        }
    }

    @Test
    void logLinesReachTheServer() {
        LoggerFactory.getLogger('zalratia.desktop.test').info('remote line')
        long until = System.currentTimeMillis() + 30000
        while (!(logFile.exists() && logFile.text.contains('INFO remote line')) && System.currentTimeMillis() < until) {
            sleep(200)
        }
        assertTrue(logFile.text.contains('INFO remote line'))
    }
}
