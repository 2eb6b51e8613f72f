/*
 * Payload posted by the log appender; system and version have fixed defaults.
 */
package zalratia.desktop.logging

class LogMessage {
    String level = ""
    String text = ""
    String version = '@{app.version}'
    String system = 'zalratia-desktop'
    String subsystem = ""
    String user
}
