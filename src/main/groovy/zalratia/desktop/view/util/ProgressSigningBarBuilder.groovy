/*
 * Builds the Swing panel shown while signing: a signing icon and a localized "signing" label on
 * the first row, with a progress bar under the label. The bar is registered in the builder under
 * ID, so it can be fetched by that id and advanced.
 */
package zalratia.desktop.view.util

import groovy.swing.SwingBuilder

import javax.inject.Singleton
import javax.swing.BorderFactory
import javax.swing.JPanel

@Singleton
class ProgressSigningBarBuilder extends BaseBuilder {
    static final String ID = "progressSigningBar"

    /**
     * Returns the outer panel, since the with closure yields its last expression.
     */
    JPanel build(SwingBuilder swingBuilder, int total) {
        swingBuilder.with {
            def defaultInsets = [0, 10, 10, 0]
            panel(border: BorderFactory.createEmptyBorder(10, 10, 10, 10),
                    background: FontsColorsAndIcons.DEFAULT_BACKGROUND_COLOR) {
                gridBagLayout()
                panel(constraints: gbc(gridx: 0, gridy: 0, insets: defaultInsets),
                        background: FontsColorsAndIcons.DEFAULT_BACKGROUND_COLOR) {
                    label(icon: FontsColorsAndIcons.ICON_SIGNING)
                }
                panel(constraints: gbc(gridx: 1, gridy: 0, insets: defaultInsets),
                        background: FontsColorsAndIcons.DEFAULT_BACKGROUND_COLOR) {
                    label(text: i18n.getText("signing")).setFont(FontsColorsAndIcons.TRANSITION_PANEL_FONT)
                }
                panel(constraints: gbc(gridx: 1, gridy: 1, insets: defaultInsets),
                        background: FontsColorsAndIcons.DEFAULT_BACKGROUND_COLOR) {
                    // The bar starts at 0 and stringPainted shows the percentage done; with total
                    // 4 and value 1 it reads 25%.
                    progressBar(id: ID, minimum: 0, maximum: total, value: 0,
                            stringPainted: true, font: FontsColorsAndIcons.TRANSITION_PANEL_FONT)
                }
            }
        }
    }
}
