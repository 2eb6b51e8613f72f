package zalratia.desktop.util

import org.junit.jupiter.api.Test

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertNotEquals

class I18nTest {

    static final List<String> KEYS = ['welcome', 'error_conexion', 'error_unknown', 'already_running',
            'error_due_to_running', 'error_signing', 'error_token', 'no_certificates', 'no_valid_certificates',
            'end_sign', 'certificado', 'password', 'select_certificate', 'sign_button', 'cancel_button',
            'close_button', 'signing', 'issuer', 'valid_from', 'valid_to']

    @Test
    void everyTextExistsInBothLanguages() {
        I18n i18n = new I18n()
        Locale machine = Locale.default
        Locale.default = new Locale('es', 'ES')
        try {
            i18n.changeLanguage('en')
        } finally {
            Locale.default = machine
        }
        assertEquals('Sign', i18n.getText('sign_button'))
        KEYS.each { assertNotEquals(it, i18n.getText(it)) }
        i18n.changeLanguage('es')
        assertEquals('Firmar', i18n.getText('sign_button'))
        assertEquals('Contraseña', i18n.password)
        KEYS.each { assertNotEquals(it, i18n.getText(it)) }
        assertEquals('missing_key', i18n.getText('missing_key'))
    }
}
