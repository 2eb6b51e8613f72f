/*
 * Shared style constants for the desktop views: Lato fonts at two sizes, four icons, background
 * and accent colours, and a button border. All of them are built once, from bundled resources,
 * when the class initialises, so every view that references them uses the same instances.
 */
package zalratia.desktop.view.util

import java.awt.Color
import java.awt.Font

import javax.swing.BorderFactory
import javax.swing.ImageIcon
import javax.swing.border.Border

public class FontsColorsAndIcons {

    /**
     * Both fonts come from the same Regular face, loaded separately for each size; deriveFont sets
     * the point size.
     */
    public static final Font TRANSITION_PANEL_FONT = Font.createFont(Font.TRUETYPE_FONT, FontsColorsAndIcons.class.getResourceAsStream("/fonts/Lato-Regular.ttf")).deriveFont(16f)
    public static final Font BTN_FONT = Font.createFont(Font.TRUETYPE_FONT, FontsColorsAndIcons.class.getResourceAsStream("/fonts/Lato-Regular.ttf")).deriveFont(14f)
    public static final ImageIcon ICON_FIND = new ImageIcon(FontsColorsAndIcons.class.getResourceAsStream("/icon-find.png").getBytes())
    public static final ImageIcon ICON_SIGNING = new ImageIcon(FontsColorsAndIcons.class.getResourceAsStream("/icon-signing.png").getBytes())
    public static final ImageIcon ICON_PASSWORD = new ImageIcon(FontsColorsAndIcons.class.getResourceAsStream("/icon-password.png").getBytes())
    public static final ImageIcon ICON_FINISHED = new ImageIcon(FontsColorsAndIcons.class.getResourceAsStream("/icon-finished.png").getBytes())


    public static final Color DEFAULT_BACKGROUND_COLOR = Color.WHITE
    public static final Color SECONDARY_BACKGROUND_COLOR = new Color(228, 228, 228)
    public static final Color PRIMARY_COLOR = new Color(63, 132, 250)

    /**
     * A 2 px line in the primary colour, outside padding of 5 px above and below and 20 px at each
     * side.
     */
    public static final Border BTN_SECONDARY_BORDER = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(PRIMARY_COLOR, 2),BorderFactory.createEmptyBorder(5, 20, 5, 20) )

}
