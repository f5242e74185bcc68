// Stand-in for JClass (com.klg.jclass.util.swing.encode): writes an image as JPEG through ImageIO.
package com.klg.jclass.util.swing.encode;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class JPEGEncoder {

    public JPEGEncoder() {
    }

    public void saveImage(Image image, OutputStream out) throws IOException, EncoderException {
        Image loaded = new ImageIcon(image).getImage();
        int w = loaded.getWidth(null), h = loaded.getHeight(null);
        if (w <= 0 || h <= 0)
            throw new EncoderException("image has no size");
        // JPEG has no alpha: draw onto white RGB
        BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, w, h);
        g.drawImage(loaded, 0, 0, null);
        g.dispose();
        if (!ImageIO.write(rgb, "jpg", out))
            throw new EncoderException("no JPEG writer");
    }
}
