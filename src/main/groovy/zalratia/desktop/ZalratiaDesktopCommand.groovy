package zalratia.desktop

import zalratia.desktop.controller.ZalratiaDesktopController
import zalratia.desktop.util.OSUtil
import zalratia.desktop.view.ZalratiaDesktopView

import groovy.transform.CompileStatic
import groovy.util.logging.Slf4j

import io.micronaut.configuration.picocli.PicocliRunner
import io.micronaut.context.ApplicationContext
import io.micronaut.context.env.Environment

import java.awt.Desktop
import java.awt.desktop.OpenURIEvent
import java.awt.desktop.OpenURIHandler

import javax.inject.Inject

import picocli.CommandLine.Command
import picocli.CommandLine.Option
import picocli.CommandLine.Parameters

@CompileStatic
@Slf4j
@Command(
        name = 'zalratia-desktop',
        mixinStandardHelpOptions = true,
        description = '...'
)
class ZalratiaDesktopCommand implements Runnable, OSUtil {

    @Option(names = ['-l', '--language'], description = 'i18n code')
    String language

    @Option(names = ['-a', '--alias'], description = 'use only this alias')
    String alias

    @Option(names = ['-e', '--env'], description = 'environment')
    String environment

    @Parameters(index = "0", description = "The server session associate to this request")
    private String sessionId

    @Option(required = true, names = ['-u', '--user'], description = 'the user')
    String user

    static final String PROTOCOL = 'zalratia://'

    public static void main(String... args) throws Exception {
        try {
            //Arguments that arrive as a zalratia:// uri are handled by the open uri handler
            Desktop.getDesktop().setOpenURIHandler(new OpenURIHandler() {
                @Override
                void openURI(OpenURIEvent e) {
                    allOSMain("${e.getURI()}")
                }

            })
        } catch (Exception e) {
            log.error('Error in main', e)
            allOSMain(args)
        }
    }

    static ApplicationContext ctx

    public static void allOSMain(String... args) throws Exception {
        try {
            log.info('args')
            log.info(args.toString())
            boolean fromLink = args.size() == 1 && args[0].startsWith(PROTOCOL)
            if(fromLink) {
                String str = args[0] - PROTOCOL
                //Decodes the spaces of the uri
                str = str.replaceAll('\\%20', ' ')
                //Restores the // of the https urls
                str = str.replaceAll('https//', 'https://')
                args = str.split(' ')
            }
            log.info(args.toString())
            List<String> envs = [Environment.CLI]
            //If any environment is specified in the VM running this code, then it is passed to micronaut
            if(System.properties[Environment.ENVIRONMENTS_PROPERTY]?.toString()) {
                envs.add(System.properties[Environment.ENVIRONMENTS_PROPERTY].toString())
            }
            log.info('Micronaut env')
            log.info(System.properties[Environment.ENVIRONMENTS_PROPERTY].toString())
            log.info('Envs')
            log.info(envs.toString())
            List<String> finalArgs = []
            //If a property is found starting with -D then it is added to the properties and removed from the parameters;
            //a link, which any web page can open, only sets the program's own zalratia.* settings
            args.eachWithIndex { String str, idx ->
                if(str == '-e' && idx + 1 < args.size()) envs.add(args[idx+1])
                if(str.startsWith('--env=')) envs.add(str - '--env=')
                if(str.startsWith('-D') && str.indexOf('=') != -1) {
                    String[] strs = (str - '-D').split('=', 2)
                    if(!fromLink || strs[0].startsWith('zalratia.')) System.properties[strs[0]] = strs[1]
                    return
                }
                //The empty parameters are removed
                if(!str.trim().isEmpty()) {
                    finalArgs.add(str)
                }
            }
            if(finalArgs.size() > 7) {
                log.error('There are more arguments than allowed. There are:  ' + finalArgs.size() + '. Probably Desktop does not run correctly')
            }
            log.info('Envs ready: ')
            log.info(envs.toString())
            ctx = ApplicationContext.build(ZalratiaDesktopCommand, envs as String[]).build()
            PicocliRunner.run(ZalratiaDesktopCommand.class, ctx, finalArgs as String[])
        } catch (Exception e) {
            log.error('Error in allOSMain', e)
        }

    }

    @Inject
    ZalratiaDesktopView zalratiaDesktopView
    @Inject
    ZalratiaDesktopController startupController

    @Override
    void run() {
        startupController.user = this.user
        startupController.alias = this.alias
        startupController.sessionId = this.sessionId
        zalratiaDesktopView.atTheEnd = this.&end
        if(language && language in ['es', 'en']){
            log.info('Language configured to ' + language)
            zalratiaDesktopView.i18n.changeLanguage(language)
        }
        startupController.run()
        log.info('Running ' + new Date().toString())
    }

    void end() {
        log.info('Lock file deleted in ' + getLockFile())
        new File(getLockFile()).delete()
        log.info('End ' + new Date().toString())
        System.exit(0)
    }
}
