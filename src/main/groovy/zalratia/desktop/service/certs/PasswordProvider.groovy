/*
 * Callback that supplies the password needed to open a given certificate store.
 */
package zalratia.desktop.service.certs

interface PasswordProvider {
    String retrievePasswordForStore(CertificateStore certificateStore)
}
