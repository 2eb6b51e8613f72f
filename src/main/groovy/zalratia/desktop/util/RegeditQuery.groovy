/*
 * Reads the current Windows user's folders from the registry through the reg command.
 */
package zalratia.desktop.util

class RegeditQuery {

    static final String SHELL_FOLDERS = 'HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders'

    /**
     * The user's application data folder (AppData value), under which Mozilla keeps its profiles.
     */
    String getCurrentUserPersonalFolderPath() {
        Process process = ['reg', 'query', SHELL_FOLDERS, '/v', 'AppData'].execute()
        String output = process.inputStream.getText('UTF-8')
        process.waitFor()
        String line = output.readLines().find { it.contains('REG_SZ') }
        if (!line) {
            throw new IllegalStateException("AppData folder not found in ${SHELL_FOLDERS}")
        }
        return line.substring(line.indexOf('REG_SZ') + 'REG_SZ'.length()).trim()
    }
}
