package com.dorritix.ui.imaging;

import com.dorritix.editor.ui.ImageLoader;

import java.io.File;

import javax.swing.ImageIcon;

/**
 * The 002 name of editor.ui.ImageLoader.
 */
public class ImageUtils extends ImageLoader {

  public static ImageIcon loadIcon(File file, int width, int height, boolean fitExact) {
    // The arguments go unchanged, in the same order, to ImageLoader's readIconFromFile.
    return readIconFromFile(file, width, height, fitExact);
  }
}
