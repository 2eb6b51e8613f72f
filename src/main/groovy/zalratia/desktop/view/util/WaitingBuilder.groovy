/*
 * Builds a Swing waiting screen with SwingBuilder: a padded panel on the default background whose
 * grid-bag layout puts a find icon beside welcome text, with an indeterminate progress bar below
 * the text.
 */
package zalratia.desktop.view.util

import groovy.swing.SwingBuilder

import javax.inject.Singleton
import javax.swing.BorderFactory
import javax.swing.JPanel

@Singleton
class WaitingBuilder extends BaseBuilder {

    JPanel build(final SwingBuilder swingBuilder) {
        // The with block returns its last expression, the outer panel, so that panel is the
        // method's result.
        swingBuilder.with {
            // One inset list is shared by all three cells so their spacing matches.
            def defaultInsets = [0, 10, 10, 0]
            panel(border: BorderFactory.createEmptyBorder(10, 10, 10, 10),
                    background: FontsColorsAndIcons.DEFAULT_BACKGROUND_COLOR) {
                gridBagLayout()
                panel(constraints: gbc(gridx: 0, gridy: 0, insets: defaultInsets),
                        background: FontsColorsAndIcons.DEFAULT_BACKGROUND_COLOR) {
                    label(icon: FontsColorsAndIcons.ICON_FIND)
                }
                panel(constraints: gbc(gridx: 1, gridy: 0, insets: defaultInsets),
                        background: FontsColorsAndIcons.DEFAULT_BACKGROUND_COLOR) {
                    label(text: i18n.welcome).setFont(FontsColorsAndIcons.TRANSITION_PANEL_FONT)
                }
                // Column 1 keeps the bar under the text; column 0 of row 1 stays empty.
                panel(constraints: gbc(gridx: 1, gridy: 1, insets: defaultInsets),
                        background: FontsColorsAndIcons.DEFAULT_BACKGROUND_COLOR) {
                    // Indeterminate mode animates without any progress value to update.
                    progressBar(indeterminate: true, visible: true)
                }
            }
        }
    }
}
