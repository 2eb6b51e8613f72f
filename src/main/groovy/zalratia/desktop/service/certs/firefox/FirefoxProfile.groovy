/*
 * Finds the Firefox profile directory for the running operating system and reads its profiles.ini
 * with ini4j to pick the default profile. getProfilePath builds the base folder, from user.home on
 * Linux and macOS or from the registry personal folder on Windows. getCurrentProfile parses
 * profiles.ini under that folder and copies the section marked Default=1 into a
 * FirefoxProfileBean. getCurrentProfilePath joins the base folder with that profile's Path.
 */
package zalratia.desktop.service.certs.firefox

import zalratia.desktop.util.OSUtil
import zalratia.desktop.util.RegeditQuery

import org.ini4j.Profile.Section
import org.ini4j.Wini

class FirefoxProfile implements OSUtil{

    String getProfilePath(){
        String path = System.getProperty("user.home")
        if(isLinux()){
            path += "/.mozilla/firefox"
        }
        if(isMacOSX()){
            path += "/Library/Application Support/Firefox"
        }
        if(isWindows()){
            RegeditQuery rq = new RegeditQuery()
            String userAppData = rq.getCurrentUserPersonalFolderPath()
            // On Windows the path is replaced rather than appended to, so the user.home value is
            // discarded.
            path = userAppData + "\\Mozilla\\Firefox"
        }
        return path
    }

    FirefoxProfileBean getCurrentProfile(){
        File f = new File(new File(getProfilePath()),"profiles.ini")
        // A missing profiles.ini throws instead of returning null, so callers get no bean.
        if(!f.exists()){
            throw new RuntimeException("Firefox profiles.ini not found at ${getProfilePath()}")
        }
        Wini wini = new Wini(f)

        // The current profile is the section marked with Default=1
        Section current = wini.entrySet().find{ Map.Entry<String,Section> entry ->
            entry.getValue().get("Default")?.equals("1")
        }.getValue()

        FirefoxProfileBean bean = new FirefoxProfileBean()
        bean.setName( current.get("Name") )
        bean.setRelative( current.get("IsRelative").equals("1") )
        bean.setPath( current.get("Path") )
        // This is always true for the section picked above, since it was chosen by that same test.
        bean.setMain( current.get("Default").equals("1") )

        return bean
    }

    String getCurrentProfilePath(){
        // Joins with a forward slash on every system, e.g. base /home/u/.mozilla/firefox and Path
        // abc.default give /home/u/.mozilla/firefox/abc.default.
        return getProfilePath()+"/"+getCurrentProfile().getPath()
    }

    class FirefoxProfileBean {
        //Profile defined section
        String name
        boolean relative
        String path
        boolean main
    }
}
