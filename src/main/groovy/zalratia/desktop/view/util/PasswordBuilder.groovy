/*
 * Builds a small Swing form naming the certificate to unlock and asking for its password, laid out
 * by the caller's SwingBuilder as a two-row grid: certificate label and store name, then password
 * label and field.
 */
package zalratia.desktop.view.util

import zalratia.desktop.service.certs.CertificateStore

import groovy.swing.SwingBuilder

import java.awt.GridBagConstraints

import javax.inject.Singleton
import javax.swing.BorderFactory
import javax.swing.JPanel

@Singleton
class PasswordBuilder extends BaseBuilder {

    /**
     * Returns the panel, because with hands back its closure's result and the panel node is that
     * closure's last expression.
     */
    JPanel build(SwingBuilder swingBuilder,
            CertificateStore certificateStore) {
        // One inset list shared by all four cells keeps their spacing uniform.
        def defaultInsets = [0, 10, 10, 0]
        swingBuilder.with {
            panel(border: BorderFactory.createEmptyBorder(10, 10, 10, 10)) {
                gridBagLayout()
                label(
                    text: "${i18n.certificate}",
                    constraints: gbc(
                        gridx: 0,
                        gridy: 0,
                        fill: GridBagConstraints.HORIZONTAL,
                        insets: defaultInsets))
                label(
                    text: certificateStore.name,
                    constraints: gbc(
                        gridx: 1,
                        gridy: 0,
                        fill: GridBagConstraints.HORIZONTAL,
                        insets: defaultInsets))
                label(
                    text: "${i18n.password}",
                    constraints: gbc(
                        gridx: 0,
                        gridy: 1,
                        fill: GridBagConstraints.HORIZONTAL,
                        insets: defaultInsets))
                // The id registers this field on the builder, so a caller can later read the typed
                // password through swingBuilder.passwordFld.
                passwordField(
                    id: 'passwordFld',
                    columns: 20,
                    constraints: gbc(
                        gridx: 1,
                        gridy: 1,
                        insets: defaultInsets))
            }
        }
    }
}
