/*
 * Contract for a named key store that is initialised, lists its certificates and unlocks private
 * key entries by alias and password.
 */
package zalratia.desktop.service.certs

import java.security.KeyStore

interface CertificateStore {

    String getName()

    boolean init()

    KeyStore getKeyStore()

    List<Certificate> getCertificates()

	void setPasswordProvider(PasswordProvider passwordProvider)

    KeyStore.PrivateKeyEntry getKeyEntry( String alias, String password)
}
