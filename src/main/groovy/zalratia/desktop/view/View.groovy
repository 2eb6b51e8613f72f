/*
 * Contract for the signing UI: it supplies passwords, and most methods take closures that the view
 * calls back when its screen is ready, on a selection or on cancel.
 */
package zalratia.desktop.view

import zalratia.desktop.service.certs.Certificate
import zalratia.desktop.service.certs.PasswordProvider

interface View extends PasswordProvider {

    void init(Closure onReady)
    void close(boolean force)
    void showError(String message, Closure callback)
    void showWaiting(Closure task)
    void selectCertificate(Certificate[] certificates, Closure onSelect, Closure onCancel)
    void showSigning(int current, int total, Closure callback)
    void showEndSigning(int total, int error, Closure onCancel)
}
