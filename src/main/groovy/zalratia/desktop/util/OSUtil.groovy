/*
 * Identifies the running platform from the os.name and os.arch system properties, lowercased once
 * when the static fields initialise. It also builds the per-platform lock file path in the user's
 * home directory.
 */
package zalratia.desktop.util

trait OSUtil {

   static String OS = System.getProperty("os.name").toLowerCase()
   static String OS_ARCH = System.getProperty("os.arch").toLowerCase()

   boolean isWindows() {
      return (OS.indexOf("win") >= 0)
   }

   boolean isMacOSX() {
      return (OS.indexOf("mac") >= 0)
   }

   boolean isLinux() {
      // Substring tests, so "linux" matches through "nux", and AIX also counts here.
      return (OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0) || OS.indexOf("aix") >= 0
   }

   boolean isSolaris() {
      return (OS.indexOf("sunos") >= 0)
   }

   boolean is64Bit() {
      return (OS_ARCH.indexOf("64") >= 0)
   }

   // When no platform test matches, the bare home directory is returned.
   String getLockFile() {
      String path = System.getProperty("user.home")
      if (isLinux()) {
         path += "/.zalratia-desktop.lock"
      }
      if (isMacOSX()) {
         path += "/.zalratia-desktop.lock"
      }
      if (isWindows()) {
         path +="\\.zalratia-desktop.lock"
      }

      return path
   }
}
