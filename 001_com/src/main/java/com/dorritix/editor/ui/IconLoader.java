package com.dorritix.editor.ui;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.ImageIcon;

/**
 * Icons by theme key. A theme file (key=resource name lines) is read with load(URL, Class); a key
 * the theme does not name is looked up as "key.png" and "key.gif". Resources are found through
 * the shared app.toolbar.ui.IconLoader path list ("/Icons/" and "/" by default). Loaded icons are
 * kept per key; the two-argument forms pass cached=false to build a fresh icon instead.
 */
public final class IconLoader {

  private static final String LARGE = ".LARGE";

  private static final Properties theme = new Properties();
  private static final Map<String, ImageIcon> cache = new HashMap<String, ImageIcon>();

  static {
    // Runs once when the class is loaded, before any lookup goes through the shared path list.
    app.toolbar.ui.IconLoader.getInstance().addPath("/Icons/");
    app.toolbar.ui.IconLoader.getInstance().addPath("/");
  }

  private IconLoader() {
  }

  /**
   * Reads a theme file. Values that start with '/' are absolute resource paths; others are
   * resolved against the package of base.
   */
  public static synchronized void load(URL themeUrl, Class base) {
    if (themeUrl == null) {
      return;
    }
    Properties p = new Properties();
    try (InputStream in = themeUrl.openStream()) {
      p.load(in);
    } catch (Exception e) {
      // An unreadable file leaves the theme and the cache as they were.
      return;
    }
    // Keys merge into the theme, and keys of earlier files that this one lacks stay.
    for (String key : p.stringPropertyNames()) {
      String value = p.getProperty(key).trim();
      if (!value.startsWith("/") && base != null) {
        String pkg = base.getName();
        int dot = pkg.lastIndexOf('.');
        // For example, base com.a.B and value "x.png" give "/com/a/x.png", and a base in no
        // package gives "/x.png".
        value = "/" + (dot < 0 ? "" : pkg.substring(0, dot).replace('.', '/') + "/") + value;
      }
      theme.setProperty(key, value);
    }
    // Cached icons and cached misses may resolve differently under the new theme.
    cache.clear();
  }

  public static ImageIcon load(String key) {
    return getIcon(key, true);
  }

  public static ImageIcon load(String key, boolean cached) {
    return getIcon(key, cached);
  }

  public static ImageIcon loadIcon(String key) {
    return getIcon(key, true);
  }

  public static ImageIcon loadIcon(String key, boolean cached) {
    return getIcon(key, cached);
  }

  public static ImageIcon getIcon(String key) {
    return getIcon(key, true);
  }

  /**
   * @return the icon, or null when neither the theme nor the resources have it
   */
  public static synchronized ImageIcon getIcon(String key, boolean cached) {
    if (key == null) {
      return null;
    }
    // This uses containsKey, not a null check, so a key found nowhere is cached as null and not
    // searched again.
    if (cached && cache.containsKey(key)) {
      return cache.get(key);
    }
    ImageIcon icon = null;
    String path = theme.getProperty(key);
    if (path != null) {
      URL url = IconLoader.class.getResource(path);
      if (url != null) {
        icon = new ImageIcon(url, key);
      }
    }
    if (icon == null) {
      icon = find(key + ".png");
    }
    if (icon == null) {
      icon = find(key + ".gif");
    }
    // For example, "save.LARGE" falls back to "save", and the result is cached under both keys;
    // the call re-enters the class lock.
    if (icon == null && key.endsWith(LARGE)) {
      // a theme without large variants serves the plain icon
      icon = getIcon(key.substring(0, key.length() - LARGE.length()), cached);
    }
    if (cached) {
      cache.put(key, icon);
    }
    return icon;
  }

  private static ImageIcon find(String name) {
    ImageIcon icon = app.toolbar.ui.IconLoader.getInstance().loadIcon(name);
    // the path loader hands back an empty icon when the resource is absent
    if (icon != null && icon.getIconWidth() <= 0) {
      return null;
    }
    return icon;
  }
}
