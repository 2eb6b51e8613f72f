package zalratia.desktop.util

import org.junit.jupiter.api.Test

import static org.junit.jupiter.api.Assertions.assertFalse
import static org.junit.jupiter.api.Assertions.assertTrue

class CommonValidationsTest {

    @Test
    void cifControlDigitOrLetter() {
        assertTrue(CommonValidations.isValidCif('B12345674'))
        assertTrue(CommonValidations.isValidCif('N1234567D'))
        assertTrue(CommonValidations.isValidCif('G12345674'))
        assertTrue(CommonValidations.isValidCif('G1234567D'))
        assertFalse(CommonValidations.isValidCif('B12345675'))
        assertFalse(CommonValidations.isValidCif('B1234567D'))
        assertFalse(CommonValidations.isValidCif('N12345674'))
        assertFalse(CommonValidations.isValidCif('12345678Z'))
        assertFalse(CommonValidations.isValidCif(null))
    }
}
