/*
 * Swing component that paints a fixed-size image centred within whatever bounds it is given, using
 * the icon's own dimensions as its preferred size.
 */
package zalratia.desktop.view.util

import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Image

import javax.swing.ImageIcon
import javax.swing.JComponent

class BackgroundImage extends JComponent{

    Image image
    int widthImage
    int heightImage
    public BackgroundImage(ImageIcon image){
        this.image = image.getImage()
        this.widthImage = image.getIconWidth()
        this.heightImage = image.getIconHeight()
        // Preferred size equals the icon, so layouts that honour it show the image with no margin.
        preferredSize = new Dimension(widthImage, heightImage)
    }

    // Draws the image centred in the component
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = g as Graphics2D
        // Example: a component 300 wide and an image 100 wide give x = 150 - 50 = 100; a component
        // narrower than the image gives a negative offset, cropping both sides equally.
        int w = ((this.getWidth() / 2) -  (widthImage / 2)) as int
        int h = ((this.getHeight() / 2) -  (heightImage / 2)) as int
        g2.drawImage(image, w, h, widthImage, heightImage, null)
    }
}
