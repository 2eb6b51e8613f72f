/*
 * Renders each certificate in a Swing list as a single reused label. The label shows HTML with the
 * certificate's display key, issuer and validity dates under localized captions, plus a
 * certificate icon and a highlight when the row is selected. The Lato fonts are loaded once, when
 * the class initialises. The same label instance is returned for every cell, so each call resets
 * its text, icon, colours, font and border.
 */
package zalratia.desktop.view.util

import zalratia.desktop.service.certs.Certificate
import zalratia.desktop.util.I18n

import java.awt.Color
import java.awt.Component
import java.awt.Font
import java.text.SimpleDateFormat

import javax.swing.BorderFactory
import javax.swing.ImageIcon
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer

public class CertificateCellRenderer extends JLabel implements ListCellRenderer {

    private static final Color HIGHLIGHT_COLOR = new Color(233, 239, 252)
    /**
     * Each font is read from a bundled resource while the class initialises.
     */
    private static final Font LATO_REGULAR = Font.createFont(Font.TRUETYPE_FONT, CertificateCellRenderer.class.getResourceAsStream("/fonts/Lato-Regular.ttf"))
    private static final Font LATO_THIN = Font.createFont(Font.TRUETYPE_FONT, CertificateCellRenderer.class.getResourceAsStream("/fonts/Lato-Thin.ttf"))
    private static final Font LATO_BOLD_ITALIC = Font.createFont(Font.TRUETYPE_FONT, CertificateCellRenderer.class.getResourceAsStream("/fonts/Lato-BoldItalic.ttf"))


    private I18n i18n



    public CertificateCellRenderer(I18n i18n) {
        this.i18n = i18n
        // Opaque, so the background colour chosen for each cell is actually painted.
        opaque = true
        iconTextGap = 12

    }

    @Override
    public Component getListCellRendererComponent(JList list, def value, int index, boolean isSelected, boolean cellHasFocus) {
        // The list model is expected to hold Certificate values, since every cell is cast to one.
        Certificate cert = value as Certificate

        // Only the family name is taken, because the HTML styles select fonts by family; the thin
        // family styles the key line.
        String fontFamilyThin = LATO_THIN.getFamily()

        text =  """<html><div style="margin-left: 20px">
            <div style="font-size:12px; font-family: ${fontFamilyThin}"><b>${cert.getDisplayKey()}</b></div>
            <div style="font-size:11px">
            ${i18n.getText('issuer')} ${cert.getCa()}<br/>
            ${i18n.getText('valid_from')} ${new SimpleDateFormat("dd/MM/yyyy").format(cert.getNonBefore())} ${i18n.getText('valid_to')} ${new SimpleDateFormat("dd/MM/yyyy").format(cert.getNonAfter())}            
            </div></div></html>"""

        // The icon resource is re-read and decoded on every render call.
        InputStream certicon = this.getClass().getResourceAsStream("/icon-certificate.png")
        icon = new ImageIcon( certicon.getBytes())

        if (isSelected) {
            background = HIGHLIGHT_COLOR
            foreground = Color.black
        } else {
            background = Color.white
            foreground = Color.black
        }

        font = LATO_BOLD_ITALIC
        // Padding of 15 px above and below and 50 px at each side of every row.
        border = BorderFactory.createEmptyBorder(15, 50, 15, 50)
        return this
    }
}
