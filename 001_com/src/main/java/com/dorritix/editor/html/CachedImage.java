/*
 * Keeps an image file together with an optional known size and owning component, so callers can
 * ask whether the image is large and load it through ImageLoader at the owner's current width, or
 * at 640 when there is no owner.
 */
package com.dorritix.editor.html;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;

import com.dorritix.editor.ui.ImageLoader;

public class CachedImage {

    private File file;
    Dimension size;
    Component owner;
    
    public CachedImage(File file, Dimension size, Component owner) {
        this.file = file;
        this.size = size;
        this.owner = owner;
    }
    
    final boolean isLarge() {
        // Large means more than 128 by 128 pixels (64*2*64*2 = 16384): a 200x100 image (20000)
        // counts, and an unknown size never does.
        return size != null && size.width * size.height > 64*2*64*2;
    }

    final Image loadImage () {
        int w = 640;
        if (owner != null) w = owner.getWidth();
        ImageIcon icon = ImageLoader.readIconFromFile(file, w, 800, owner == null);
        if (icon == null) return null;
        return icon.getImage();
    }
    
}
