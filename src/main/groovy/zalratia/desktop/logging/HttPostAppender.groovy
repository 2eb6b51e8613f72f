/*
 * Logback appender that forwards each log event to a remote endpoint through ZalratiaHttpClient.
 * start() records the OS name, user name and a manifest version; append() encrypts level, message,
 * version, OS and user with CryptoTool and posts them as a LogMessage under an encrypted Basic
 * authorization header. Post failures are printed, not thrown back into the logging call.
 */
package zalratia.desktop.logging

import ch.qos.logback.classic.Level
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.AppenderBase

import zalratia.desktop.ZalratiaDesktopCommand
import zalratia.desktop.ZalratiaHttpClient
import zalratia.desktop.util.CryptoTool

import java.util.jar.Manifest

class HttPostAppender extends AppenderBase<ILoggingEvent> {

    String apiToken = "API_TOKEN_PLACEHOLDER"
    ZalratiaHttpClient httpClient
    String version
    String user
    String OS

    @Override
    void start() {
        OS = System.getProperties()['os.name']
        user = System.getProperties()['user.name']
        def inputStream = getClass().classLoader.getResourceAsStream("META-INF/MANIFEST.MF")
        // When no manifest resource is found, version stays null.
        if (inputStream) {
            def manifest = inputStream.withStream { new Manifest(it) }
            version = manifest.mainAttributes.getValue('version')
        }
        // Called last so AppenderBase accepts events only after the fields are set.
        super.start()
    }

    String readVersion() {
        String version
        return version
    }

    @Override
    protected void append(ILoggingEvent eventObject) {
        // Looked up from the application context on the first event, then reused.
        httpClient = httpClient ?: ZalratiaDesktopCommand.ctx.getBean(ZalratiaHttpClient)
        def crypto = new CryptoTool()
        try {
            Level level = eventObject.level

            String _level = crypto.encrypt(level.levelStr)
            String _text = crypto.encrypt(eventObject.formattedMessage)
            String _version = crypto.encrypt(version)
            String _subsystem = crypto.encrypt(OS)
            String _user = crypto.encrypt(user)

            // subscribe starts the request without waiting; a successful result is ignored.
            httpClient.log(
                    "Basic ${crypto.encrypt(apiToken)}",
                    new LogMessage(
                            level: _level,
                            text: _text,
                            version: _version,
                            subsystem: _subsystem,
                            user: _user
                    )
            ).subscribe({ result ->
            },
                    { error ->
                        error.printStackTrace()
                    })
        } catch (NullPointerException e) {
            e.printStackTrace()
        }
    }
}
