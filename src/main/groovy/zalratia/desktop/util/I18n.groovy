/*
 * Loads the 'i18n' resource bundle for a chosen locale and returns its texts by key, giving back
 * the key itself whenever the bundle has no usable text for it. The language comes from the
 * zalratia.language property and is applied once after injection; changeLanguage can swap the
 * locale and bundle later. Each named getter wraps one fixed key, and getText takes any key.
 */
package zalratia.desktop.util

import io.micronaut.context.annotation.Value
import javax.annotation.PostConstruct
import javax.inject.Singleton

@Singleton
class I18n {

    /**
     * Read only by init; switching language later goes through changeLanguage and does not update
     * this field.
     */
    @Value('${zalratia.language:`en`}')
    String language

    Locale currentLocale
    ResourceBundle messages

    /**
     * Runs after field injection, so language already holds the configured value when the first
     * bundle is loaded.
     */
    @PostConstruct
    public void init() {
        this.changeLanguage(this.language)
    }

    /**
     * The string is taken as a language code, e.g. "es" gives the es locale; getBundle throws
     * MissingResourceException when no i18n bundle can be found.
     */
    public void changeLanguage(String lng) {
        this.currentLocale = new Locale(lng)
        this.messages = ResourceBundle.getBundle('i18n', currentLocale)
    }

    public String getWelcome() {
        return this.getResource("welcome")
    }

    public String getErrorConexion() {
        return this.getResource("error_conexion")
    }

    public String getErrorUnknown() {
        return this.getResource("error_unknown")
    }

    public String getAlreadyRunning() {
        return this.getResource("already_running")
    }

    public String getErrorDueToRunning() {
        return this.getResource("error_due_to_running")
    }

    public String getErrorSigning() {
        return this.getResource("error_signing")
    }

    public String getErrorWrongToken() {
        return this.getResource("error_token")
    }

    public String getNoCertificates() {
        return this.getResource("no_certificates")
    }

    public String getNoValidCertificates() {
        return this.getResource("no_valid_certificates")
    }

    public String getEndSign() {
        return this.getResource("end_sign")
    }

    public String getCertificate() {
        return this.getResource("certificado")
    }

    public String getPassword() {
        return this.getResource("password")
    }

    /**
     * A key absent from the bundle comes back unchanged, e.g. getText("foo") returns "foo".
     */
    public String getText(String key) {
        return this.getResource(key)
    }

    // Falls back to the key itself when no text is found for it
    private String getResource(String key) {
        String string = this.messages.containsKey(key) ? this.messages.getString(key) : null

        // Groovy truth treats an empty text as missing too, so a key mapped to "" also returns the
        // key.
        return string ? string : key
    }
}
