package zalratia.desktop.view.util

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Font
import javax.inject.Singleton
import javax.swing.BorderFactory
import javax.swing.JFrame
import groovy.swing.SwingBuilder

@Singleton
public class FrameBuilder extends BaseBuilder {

    JFrame build(SwingBuilder swingBuilder) {
       // The font is read from the classpath on every call, and building fails with an exception
       // if the resource cannot be loaded as a TrueType font.
       Font font = FrameBuilder.getResourceAsStream('/fonts/Lato-Regular.ttf').withStream { Font.createFont(Font.TRUETYPE_FONT, it) }
       Font sizedFont = font.deriveFont(16f)
       Color DARK_BACKGROUND = new Color(44, 44, 44)
        // The with block returns the frame built inside it, and that frame is what build returns.
        swingBuilder.with {
            frame(	id:'theApp', 
                    size: [650,550],
                    locationRelativeTo: null,
                    resizable: false,
                    defaultCloseOperation:JFrame.DO_NOTHING_ON_CLOSE, 
                    show: true, 
                    background: Color.WHITE) {
                
                borderLayout()
                
                panel(constraints: BorderLayout.PAGE_START,
                        border: BorderFactory.createEmptyBorder(10, 0,0, 0), 
                        background:DARK_BACKGROUND) {
                    widget(new BackgroundImage(imageIcon('/logo-panel.png')))
                }

                panel(constraints: BorderLayout.PAGE_END, 
                        border: BorderFactory.createEmptyBorder(10, 0,10, 0),
                        background: Color.WHITE) {
                    // The label node returns the JLabel, so the 16-point font is set on it
                    // directly after creation.
                    label(text: '\u00A9 Zalratia', foreground: Color.BLACK).setFont(sizedFont)
                }
                
                panel(id: 'mainPanel', constraints: BorderLayout.CENTER, background: Color.WHITE) {
                    borderLayout()
                    
                    panel(id: 'header', constraints: BorderLayout.PAGE_START, background:DARK_BACKGROUND) {
                        flowLayout()
                        label('')
                    }

                    panel(id: 'footer', constraints: BorderLayout.PAGE_END, background: Color.WHITE) {
                        flowLayout()
                        label('')
                    }

                    panel(id: 'center', constraints: BorderLayout.CENTER, background: Color.WHITE) {
                        borderLayout()

                    }
                }
            }
        }
    }
}
