/*
 * Windows x86_64 variant of the Firefox certificate store, supplying the native folder, the
 * runtime and NSS DLL names and the softokn3 file name for the inherited store, and initialising
 * only on Windows.
 */
package zalratia.desktop.service.certs.firefox

import groovy.util.logging.Slf4j

import javax.inject.Singleton

@Slf4j
@Singleton
class FirefoxWindows64CertificateStore extends FirefoxCertificateStore{
    @Override
    String getRootPath() {
        return "/natives/windows/x86_64"
    }
    @Override
    List<String> getLibraries() {
        return ["msvcr100.dll", "msvcp100.dll", "msvcr120.dll", "msvcp120.dll", "VCRUNTIME140.DLL", "msvcp140.dll", "mozglue.dll", "nss3.dll", "mozutils.dll", "mozcrt19.dll", "nspr4.dll", "plds4.dll", "plc4.dll", "nssutil3.dll", "mozsqlite3.dll", "sqlite3.dll", "nssdbm3.dll", "freebl3.dll", "softokn3.dll"]
    }
    @Override
    String getSoftokn3() {
        return "softokn3.dll"
    }
    @Override
    String getName() {
        return "Firefox Windows x64"
    }
    @Override
    boolean init() {
        // On any other system this returns false and the parent initialisation is skipped.
        if(!isWindows()) return false
        return super.init()
    }
}
