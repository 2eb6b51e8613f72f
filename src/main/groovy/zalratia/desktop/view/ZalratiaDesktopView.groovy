/*
 * Drives the desktop signing window. A single Swing frame is created once by init, and every later
 * screen replaces the content of the builder's center container. Those screens are the waiting
 * panel, the certificate list, the signing progress bar and the end-of-signing summary. The screen
 * methods revalidate the frame and then queue their callback on the Swing event queue, so the
 * caller's next step runs after the new layout is in place. A lock file keeps a second copy from
 * running: init creates it, and it is removed only by end.
 */
package zalratia.desktop.view

import zalratia.desktop.service.certs.Certificate
import zalratia.desktop.service.certs.CertificateStore
import zalratia.desktop.util.I18n
import zalratia.desktop.util.OSUtil
import zalratia.desktop.view.util.CertificateCellRenderer
import zalratia.desktop.view.util.FontsColorsAndIcons
import zalratia.desktop.view.util.FrameBuilder
import zalratia.desktop.view.util.PasswordBuilder
import zalratia.desktop.view.util.ProgressSigningBarBuilder
import zalratia.desktop.view.util.WaitingBuilder

import groovy.swing.SwingBuilder
import groovy.util.logging.Slf4j

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Font
import java.awt.Image
import java.awt.Taskbar
import java.awt.Toolkit
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.net.URL

import javax.inject.Inject
import javax.inject.Singleton
import javax.swing.BorderFactory
import javax.swing.JFrame
import javax.swing.JOptionPane
import javax.swing.JPasswordField
import javax.swing.JProgressBar
import javax.swing.ListSelectionModel
import javax.swing.border.Border
import javax.swing.event.ListSelectionEvent
import javax.swing.event.ListSelectionListener

@Slf4j
@Singleton
class ZalratiaDesktopView implements View, CanCloseWindowAdapter, OSUtil {

    SwingBuilder swingBuilder
    JFrame theApp
    /**
     * Runs after the window has closed through the listener installed in init. It is empty here
     * and can be reassigned by users of this view.
     */
    Closure atTheEnd = {
    }

    I18n i18n
    
    @Inject
    FrameBuilder frameBuilder

    @Inject
    WaitingBuilder waitingBuilder

    @Inject
    PasswordBuilder passwordBuilder

    @Inject
    ProgressSigningBarBuilder progressSigningBarBuilder

    ZalratiaDesktopView(I18n i18n) {
        this.i18n = i18n
    }

    /**
     * Must be called before any other method, because every one of them uses swingBuilder and
     * theApp, which are assigned here. The callback is queued only after the lock check passes,
     * because a failing check exits the process first.
     */
    void init(Closure callback) {
        swingBuilder = new SwingBuilder()
        theApp = frameBuilder.build(swingBuilder)
        try {
            Toolkit defaultToolkit = Toolkit.getDefaultToolkit()
            final URL imageResource = ZalratiaDesktopView.getClassLoader().getResource('logo-icon.png')
            final Image image = defaultToolkit.getImage(imageResource)
            // Taskbar.getTaskbar throws UnsupportedOperationException on platforms without taskbar
            // support. It runs before either icon is set, so in that case the frame gets no icon
            // and only a warning is logged.
            Taskbar taskbar = Taskbar.getTaskbar()

            theApp.setIconImage(image)
            taskbar.setIconImage(image)
         }catch (final UnsupportedOperationException e) {
             log.warn("taskbar is not supported for ${OSUtil.name}: ${e.message}")
         } catch (final Exception e) {
             log.warn("Error running taskbar: ${e.message}", e)
         }

        theApp.addWindowListener(new WindowAdapter() {
                    @Override
                    void windowClosing(final WindowEvent e) {
                        // The flags that close sets are assigned before it dispatches the closing
                        // event, so this check sees them.
                        if (canCloseThisWindow(e)) {
                            swingBuilder.dispose()
                            // JFrame applies its default close operation after the listeners
                            // return, so switching to DISPOSE_ON_CLOSE here makes this close
                            // actually dispose the frame. When canCloseThisWindow refuses, the
                            // frame's default operation applies instead.
                            theApp.defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE
                            super.windowClosing(e)
                            atTheEnd()
                        }
                    }
                })
        
        closeIfAlreadyStarted()

        swingBuilder.doLater { callback() }
    }

    /**
     * The lock file is deleted only by end, so after an abnormal exit it stays in place and every
     * later start is refused until it is removed by hand. The refusal shows a dialog and exits,
     * leaving the running copy's lock file in place; any exception shows a dialog and calls end.
     */
    void closeIfAlreadyStarted() {
        try {
            if (new File(getLockFile()).exists()) {
                log.error('Lock file already exists! Application already open? Otherwise remove the .zalratia-desktop.lock file from your system.')
                JOptionPane.showMessageDialog(theApp,
                                        i18n.alreadyRunning,
                                        "Warning",
                                        JOptionPane.WARNING_MESSAGE)
                System.exit(0)
            }else {
                log.info("Lock file created in "+getLockFile())
                new File(getLockFile()).createNewFile()
                log.info("Ready")
            }
        } catch (Exception e) {
            log.error('Exception while executing closeIfAlreadyStarted')
            log.error(e.getMessage())
            JOptionPane.showMessageDialog(theApp,
                                    i18n.errorDueToRunning,
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE)
            end()
        }
    }

    /**
     * Sets the flags read by canCloseThisWindow, then sends a synthetic WINDOW_CLOSING event so
     * that programmatic closing goes through the same listener as the user's close button.
     */
    void close(final boolean askClose) {
        canClose = true
        this.askClose = askClose
        theApp.dispatchEvent(new WindowEvent(theApp, WindowEvent.WINDOW_CLOSING))
    }

    void showWaiting(Closure callback) {
        swingBuilder.center.removeAll()
        swingBuilder.center.add(waitingBuilder.build(swingBuilder))
        theApp.revalidate()
        swingBuilder.doLater { callback() }
    }

    void showNone(Closure callback) {
        swingBuilder.center.removeAll()
        theApp.revalidate()
        swingBuilder.doLater { callback() }
    }

    /**
     * The message dialog is modal, so the callback is queued only after the user dismisses it.
     */
    void showError(String msg, Closure callback) {
        JOptionPane.showMessageDialog(theApp, msg)
        swingBuilder.doLater { callback() }
    }

    /**
     * The panel from passwordBuilder must register a component with id passwordFld on
     * swingBuilder, because it is read back by that id. Cancel and closing the dialog both lead to
     * the exception, so callers get either a password or a RuntimeException.
     */
    String retrievePasswordForStore(final CertificateStore certificateStore) {
        def userPanel = passwordBuilder.build(swingBuilder, certificateStore)

        int ret = JOptionPane.showConfirmDialog(theApp, userPanel, i18n.password, JOptionPane.OK_CANCEL_OPTION)
        if (ret == JOptionPane.OK_OPTION) {
            JPasswordField passwordFld = swingBuilder.passwordFld
            return passwordFld.password
        }
        throw new RuntimeException("Password for ${certificateStore.name} canceled by the user")
    }

    void selectCertificate(final Certificate[] certificates, Closure onSelect, Closure onCancel) {
        // All three fonts are loaded again from the classpath on every call. The selection screen
        // uses 18pt for the title and 14pt for the buttons.
        final Font sizedFont = FrameBuilder.getResourceAsStream("/fonts/Lato-Regular.ttf").withStream { Font.createFont(Font.TRUETYPE_FONT, it) }.deriveFont(18f)
        final Font iconFont = FrameBuilder.getResourceAsStream("/fonts/Lato-Bold.ttf").withStream { Font.createFont(Font.TRUETYPE_FONT, it) }.deriveFont(20f)
        final Font btnFont = FrameBuilder.getResourceAsStream("/fonts/Lato-Regular.ttf").withStream { Font.createFont(Font.TRUETYPE_FONT, it) }.deriveFont(14f)

        final Color SELECT_COLOR = FontsColorsAndIcons.SECONDARY_BACKGROUND_COLOR
        final Color PRIMARY_COLOR = FontsColorsAndIcons.PRIMARY_COLOR
        // Each button border is a 2px coloured line around 5px of vertical and 20px of horizontal
        // padding. The sign button starts with the grey variant and switches to the blue one once
        // a certificate is picked.
        final Border btnCancelBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(PRIMARY_COLOR, 2),
            BorderFactory.createEmptyBorder(5, 20, 5, 20)
        )
        final Border btnSignDeactiveBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(SELECT_COLOR, 2),
            BorderFactory.createEmptyBorder(5, 20, 5, 20)
        )
        final Border btnSignActiveBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(PRIMARY_COLOR, 2),
            BorderFactory.createEmptyBorder(5, 20, 5, 20)
        )
        swingBuilder.center.removeAll()
        swingBuilder.center.add(
            swingBuilder.with {
                panel(
                        border: BorderFactory.createEmptyBorder(0, 0, 0, 0),
                        background : Color.WHITE,
                ) {
                    borderLayout()
                    panel(
                            constraints:BorderLayout.PAGE_START,
                            background: SELECT_COLOR,
                            clientProperties: "styleClass: ",
                            border: BorderFactory.createEmptyBorder(0, 0, 0, 0),
                    ) {
                        flowLayout()
                        label(
                                text: i18n.getText('select_certificate'),
                        ).setFont(sizedFont)
                    }
                    scrollPane(
                            constraints:BorderLayout.CENTER,

                    ) {
                        list(
                                id: 'list',
                                listData:certificates,
                                cellRenderer:new CertificateCellRenderer(i18n),
                                selectionMode: ListSelectionModel.SINGLE_SELECTION
                        ) {
                            // The closure's names resolve through swingBuilder ids when an event
                            // fires. That is why btnNext can be referenced here even though the
                            // button is created further down.
                            current.selectionModel.addListSelectionListener { ListSelectionEvent le ->
                                // list is available here
                                if (list.selectedIndex != -1) {
                                    btnNext.enabled = true
                                    btnNext.background = PRIMARY_COLOR
                                    btnNext.border = btnSignActiveBorder
                                }
                            } as ListSelectionListener
                        }
                    }
                    panel(
                            constraints:BorderLayout.PAGE_END,
                            background: Color.WHITE,
                            border: BorderFactory.createEmptyBorder(15, 0, 0, 0),
                    ) {
                        flowLayout()
                        button(
                                id: "btnNext",
                                enabled: false,
                                font: btnFont,
                                background: SELECT_COLOR,
                                foreground: Color.WHITE,
                                opaque: true,
                                border: btnSignDeactiveBorder,
                                actionPerformed: {
                                    // The button can be enabled only after a row was selected in
                                    // the single-selection list, so selectedIndex is at least 0
                                    // here. showNone clears the screen and then queues onSelect
                                    // with the chosen certificate.
                                    Certificate selected =  certificates.getAt(list.selectedIndex)
                                    showNone { onSelect(selected) }
                                },
                                i18n.getText("sign_button"),
                        )
                        button(
                                font: btnFont,
                                background: Color.WHITE,
                                foreground: PRIMARY_COLOR,
                                opaque: true,
                                border: btnCancelBorder,
                                actionPerformed: { doOutside { onCancel() } },
                                i18n.getText("cancel_button"),
                        )
                    }
                }
            }
        )
        theApp.revalidate()
    }

    /**
     * The first call must use index 0, because that call builds the progress bar for total steps.
     * Later calls look the bar up by its builder id and only move its value. For example, with
     * total 3 the calls with index 1 and 2 set the value to 1 and 2, and nothing is rebuilt.
     */
    void showSigning(int index, final int total, Closure callback) {
        if (index == 0) {
            swingBuilder.center.removeAll()
            swingBuilder.center.add(
                   progressSigningBarBuilder.build(swingBuilder, total)
            )
        } else {
            JProgressBar jProgressBar = swingBuilder.getProperty(ProgressSigningBarBuilder.ID) as  JProgressBar
            jProgressBar.value = index
        }
        theApp.revalidate()
        swingBuilder.doLater { callback() }
    }

    /**
     * This screen schedules no callback; the flow continues only when the user presses close,
     * which runs onCancel off the event thread.
     */
    void showEndSigning(int total, int error, Closure onCancel) {
        // Shows how many items succeeded. For example, total 5 with error 1 gives the text
        // followed by 4/5.
        final String msg = "${i18n.endSign} ${total - error}/${total}"
        swingBuilder.center.removeAll()


        swingBuilder.center.add(
             swingBuilder.with {
                panel(
                            border: BorderFactory.createEmptyBorder(0, 0, 0, 0),
                            background : Color.WHITE,
                ) {
                    gridBagLayout()
                    // Given as top, left, bottom and right, this adds 10px of space to the left of
                    // and below each of the three cells.
                    def defaultInsets = [0,10, 10, 0]
                    panel(
                            constraints:gbc(gridx: 0, gridy: 0, insets:defaultInsets),
                            background: FontsColorsAndIcons.DEFAULT_BACKGROUND_COLOR
                    ) {
                        label(
                                icon:FontsColorsAndIcons.ICON_FINISHED
                        )
                    }

                    panel(
                            constraints:gbc(gridx: 1, gridy: 0, insets:defaultInsets),
                            background: FontsColorsAndIcons.DEFAULT_BACKGROUND_COLOR
                    ) {
                        label(
                                text: msg,
                        ).setFont(FontsColorsAndIcons.TRANSITION_PANEL_FONT)
                    }
                    // Placed in column 1, row 1, so the close button sits under the message rather
                    // than under the icon.
                    panel(
                            constraints:gbc(gridx: 1, gridy: 1, insets:defaultInsets),
                            background: FontsColorsAndIcons.DEFAULT_BACKGROUND_COLOR
                    ) {
                        button(
                                font: FontsColorsAndIcons.BTN_FONT,
                                background: Color.WHITE,
                                foreground: FontsColorsAndIcons.PRIMARY_COLOR,
                                opaque: true,
                                border: FontsColorsAndIcons.BTN_SECONDARY_BORDER,
                                actionPerformed: { doOutside { onCancel() } },
                                i18n.getText("close_button")
                        )
                    }
                }
            }
        )
        theApp.revalidate()
    }
    
    /**
     * Deletes the lock file so the next start is allowed, then exits the JVM with status 0. No
     * window closing event is dispatched on this path, so the window listener and atTheEnd do not
     * run.
     */
    void end(){
        log.info("Lock file deleted in "+getLockFile())
        new File(getLockFile()).delete()
        log.info("End ${new Date()}")
        System.exit(0)
    }
}
