package zalratia.desktop

import org.junit.jupiter.api.Test

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertNull
import static org.junit.jupiter.api.Assertions.assertTrue

class ZalratiaDesktopCommandTest {

    @Test
    void linkArgumentsAreDecoded() {
        PrintStream out = System.out
        ByteArrayOutputStream printed = new ByteArrayOutputStream()
        System.out = new PrintStream(printed, true)
        try {
            ZalratiaDesktopCommand.allOSMain('zalratia://--help%20-Dzalratia.link=https//host/x%20-Dother.link=y')
        } finally {
            System.out = out
        }
        assertEquals('https://host/x', System.getProperty('zalratia.link'))
        // a link sets none but the program's own settings
        assertNull(System.getProperty('other.link'))
        assertTrue(printed.toString().contains('Usage: zalratia-desktop'))
        assertTrue(printed.toString().contains('--user=<user>'))
    }
}
