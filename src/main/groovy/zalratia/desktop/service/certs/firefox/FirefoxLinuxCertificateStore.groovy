/*
 * Linux x86_64 variant of the Firefox certificate store, supplying the native library folder, the
 * shared-library names and the softokn3 file name for the inherited store, and declining to
 * initialise on other systems.
 */
package zalratia.desktop.service.certs.firefox

class FirefoxLinuxCertificateStore extends FirefoxCertificateStore{
    @Override
    String getRootPath() {
        return "/natives/linux/x86_64"
    }
    @Override
    List<String> getLibraries() {
        return ["libmozsqlite3.so", "libfreebl3.so", "libsoftokn3.so", "libnss3.so", "libnssckbi.so", "libsmime3.so", "libssl3.so"]
    }
    @Override
    String getSoftokn3() {
        return "libsoftokn3.so"
    }
    @Override
    String getName() {
        return "Firefox Linux x64"
    }
    @Override
    boolean init() {
        // On a non-Linux system this returns false before the parent initialisation runs.
        if(!isLinux()) return false
        return super.init()
    }
}
