/*
 * Contract for the signing UI: it supplies passwords, and most methods take closures that the view
 * calls back on ready, retry, cancel or open.
 */
package zalratia.desktop.view

import zalratia.desktop.service.certs.Certificate
import zalratia.desktop.service.certs.PasswordProvider

interface View extends PasswordProvider {

    void init(Closure onReady)
    void close(boolean force)
    void showError(String message, Closure retry)
    void showWaiting(Closure task)
    void selectCertificate(Certificate[] certificates, Closure onReady, Closure onCancel)
    void showSigning(int current, int total, Closure onCancel)
    void showEndSigning(int total, int signed, Closure onOpen)
}
