/*
 * Closing rules of a window: it closes only when the program has allowed it through canClose.
 */
package zalratia.desktop.view

import java.awt.event.WindowEvent

trait CanCloseWindowAdapter {

    boolean canClose = false
    boolean askClose = false

    boolean canCloseThisWindow(WindowEvent e) {
        return canClose
    }
}
