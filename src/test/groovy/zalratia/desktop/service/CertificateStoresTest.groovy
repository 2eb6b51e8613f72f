package zalratia.desktop.service

import zalratia.desktop.TestCertificates
import zalratia.desktop.service.certs.CertificateStore
import zalratia.desktop.service.certs.PasswordProvider
import zalratia.desktop.service.certs.apple.AppleCertificateStore
import zalratia.desktop.service.certs.dnie.DnieLinuxCertificateStore
import zalratia.desktop.service.certs.firefox.FirefoxLinuxCertificateStore
import zalratia.desktop.service.certs.pkcs12.Pkcs12CertificateStore
import zalratia.desktop.service.certs.windows.WindowsCertificateStore

import org.junit.jupiter.api.Test

import java.security.KeyPair
import java.security.KeyStore
import java.security.cert.X509Certificate

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertTrue
import static zalratia.desktop.TestCertificates.p12
import static zalratia.desktop.TestCertificates.signsAndVerifies

/**
 * The Linux stores that CertificateService builds: each lists its certificates and signs with the
 * chosen one's own key.
 */
class CertificateStoresTest {

    /** Answers the given passwords in turn, then repeats the last one. */
    static PasswordProvider answers(List<String> passwords) {
        List<String> left = new ArrayList<>(passwords)
        return { CertificateStore store -> left.size() > 1 ? left.remove(0) : left[0] } as PasswordProvider
    }

    static void run(String... command) {
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor(), command.join(' '))
    }

    @Test
    void p12FilesSignWithTheirOwnKeysAfterAWrongPassword() {
        // the store scans the working folder, the project root under Maven
        File folder = new File('target/p12-files')
        folder.deleteDir()
        folder.mkdirs()
        p12(new File(folder, 'ana.p12'), 'ana', 'secret')
        p12(new File(folder, 'bea.p12'), 'bea', 'secret')
        p12(new File(folder, 'old.p12'), 'old', 'secret', -30 * TestCertificates.DAY, -TestCertificates.DAY)
        Pkcs12CertificateStore store = new Pkcs12CertificateStore(passwordProvider: answers(['wrong', 'secret']))

        assertTrue(store.init())
        assertEquals(['ana', 'bea'], store.certificates*.ksAlias.sort())
        store.certificates.each { assertTrue(signsAndVerifies(it)) }
    }

    @Test
    void firefoxProfileCertificatesSign() {
        File home = File.createTempDir()
        File profile = new File(home, '.mozilla/firefox/abc.default')
        profile.mkdirs()
        new File(home, '.mozilla/firefox/profiles.ini').text = '[Profile0]\nName=default\nIsRelative=1\nPath=abc.default\nDefault=1\n'
        File file = new File(home, 'bea.p12')
        p12(file, 'bea', 'x')
        run('certutil', '-N', '-d', "sql:$profile", '--empty-password')
        run('pk12util', '-i', file.path, '-d', "sql:$profile", '-W', 'x')
        String userHome = System.getProperty('user.home')
        System.setProperty('user.home', home.path)
        try {
            FirefoxLinuxCertificateStore store = new FirefoxLinuxCertificateStore(passwordProvider: answers(['']))
            assertTrue(store.init())
            assertEquals(['bea'], store.certificates*.name)
            assertTrue(signsAndVerifies(store.certificates[0]))
        } finally {
            System.setProperty('user.home', userHome)
        }
    }

    @Test
    void dnieCardSignsAfterAWrongPin() {
        run('bash', 'stubs/dnie-token.sh', '4321', '/CN=PEREZ GOMEZ CARLOS - 11111111H/serialNumber=11111111H/C=ES')
        DnieLinuxCertificateStore store = new DnieLinuxCertificateStore(passwordProvider: answers(['0000', '4321']))

        assertTrue(store.init())
        assertEquals('11111111H', store.certificates[0].nif)
        assertTrue(signsAndVerifies(store.certificates[0]))
    }

    @Test
    void macAndWindowsStoresGiveTheKeyOfEachAlias() {
        KeyStore keyStore = KeyStore.getInstance('PKCS12')
        keyStore.load(null, null)
        ['ana', 'bea'].each { String alias ->
            KeyPair keys = TestCertificates.keys()
            keyStore.setKeyEntry(alias, keys.private, 'zalratia'.toCharArray(),
                    [TestCertificates.certificate(keys, "CN=$alias, C=ES")] as X509Certificate[])
        }
        [new AppleCertificateStore(keyStore: keyStore), new WindowsCertificateStore(keyStore: keyStore)].each { store ->
            ['ana', 'bea', 'ana'].each { assertEquals(keyStore.getCertificate(it), store.getKeyEntry(it, null).certificate) }
        }
    }
}
