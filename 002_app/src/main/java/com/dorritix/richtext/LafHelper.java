package com.dorritix.richtext;

import com.dorritix.border.BorderFactory2;
import com.dorritix.border.EdgeBorder;
import com.dorritix.ui.imaging.IconRegistry;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.basic.BasicButtonUI;

import sun.awt.dnd.SunDragSourceContextPeer;
import sun.awt.shell.ShellFolder;

/*
 * Look & Feel and window helpers.
 */

public final class LafHelper {
  public static String defaultTitle;
  public static String defaultIconName;
  public static String lastName = "UVC";
  public static boolean forceClassicLook = false;
  
  private static final BasicButtonUI buttonUi = new BasicButtonUI();

  private static Color lightPanelColor = new Color(252, 252, 252);
  private static Color highlightColor = new Color(238, 242, 255);
  private static Color paleColor = new Color(248, 248, 248);
  private static Color borderColor = new Color(224, 224, 224);

  // option to use compound borders
  public static boolean useCompoundBorders = true;
  private static boolean shellIconUnsupported = false;

  // true while the application fonts are scaled
  private static boolean fontsScaling = false;

  public static void showPopupSafely(JPopupMenu popupMenu, Component component, Point location) {

    // On Mac a popup is shown only when a window is active. With no focused window it is dropped.
    // A null component skips this check.
    if (SystemUtils.isMac() && component != null) {
      Window activeWindow = getActiveWindow();

      if (activeWindow == null || !activeWindow.isActive()) {
        return;
      }
    }
    popupMenu.show(component, location.x, location.y);
  }

  /**
   * @return true if menu is active
   */
  public static boolean isMenuPopupActive() {
    try {
      // This is looked up by reflection so the class need not be present. Any failure, including a
      // missing class or field, counts as "not active".
      Class cls = Class.forName("com.dorritix.plaf.UVCPopupFactory");
      if (!cls.getField("bMenuPopupActive").getBoolean(cls)) {
        return false;
      }
    } catch (Throwable ex) {
      return false;
    }
    return true;
  }

  public static boolean isDeleteKey(int keycode) {
    // 0x7F is VK_DELETE. On Mac, backspace (8) also counts as delete.
    if (keycode == 0x7F) {
      // VK_DELETE
      return true;
    }
    if (SystemUtils.isMac() && keycode == 8) {
      // VK_BACK_SPACE
      return true;
    }
    return false;
  }

  public static boolean isWinXpThemeActive() {

    return SystemUtils.isWindows() && LookUtils.isWindowsLaf() &&
            UIManager.getColor("Table.hoverBackground") != null &&
            Boolean.TRUE.equals(Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive")) &&
            !UIManager.getLookAndFeel().getClass().getName().equals("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
  }

  public static boolean isBorderAllowed(JComponent c) {

    return !(c instanceof JTree && LookUtils.drawsTreeBorder());
  }

  public static Color[] getTabGradientColors() {

    if (LookUtils.isWindowsLaf() || LookUtils.isFlatLaf()) {
      return new Color[]{lightPanelColor, highlightColor, getButtonColor()};
    }
    if (LookUtils.isLargeFontLaf()) {
      return new Color[]{paleColor, highlightColor, borderColor};
    }
    if (LookUtils.isPaleTabLaf()) {
      return new Color[]{paleColor, highlightColor, borderColor};
    }

    Color colorStep1;
    Color colorStep2;
    Color colorStep3;
    Color color = getSystemControlColor();

    // The three tab gradient colors get lighter by steps. A control color averaging above 240
    // becomes near-white. One with every channel above 223 is brightened by 9%. A dark color
    // (average below 136) is brightened twice. Anything else is brightened once.
    if (color.getRed() + color.getBlue() + color.getGreen() > 240 * 3) {
      colorStep1 = new Color(252, 252, 252);
    } else {
      if (color.getRed() > 223 && color.getBlue() > 223 && color.getGreen() > 223) {
        colorStep1 = scaleColor(color, 1.09f);
      } else {
        if (color.getRed() + color.getBlue() + color.getGreen() < 136 * 3) {
          colorStep1 = color.brighter().brighter();
        } else {
          colorStep1 = color.brighter();
        }
      }
    }
    // The second step is the first darkened by 4%. For example, 252 becomes 241.
    colorStep2 = scaleColor(colorStep1, 0.96f);

    if (LookUtils.isOutlinedTabLaf() || LookUtils.isGrayLaf()) {
      colorStep3 = borderColor;
    } else {
      if (LookUtils.isControlColorTabLaf()) {
        colorStep3 = getSystemControlColor();
      } else {
        colorStep3 = getButtonColor();
      }
    }
    return new Color[]{colorStep1, colorStep2, colorStep3};
  }

  public static Color getBackgroundColor() {

    return getSystemControlColor();
  }

  public static Color getSystemControlColor() {

    // The color is copied through its RGB value so callers get a plain Color, not the look and
    // feel's UIResource.
    final Color color = UIManager.getColor("control");

    return new Color(color.getRGB());
  }

  public static Color getButtonColor() {

    if (SystemUtils.isWindows() && LookUtils.isWindowsLaf()) {

      Color scaledColor = new Color(UIManager.getColor("Button.light").getRGB());

      // A very light Button.light color (average above 246) is not scaled and falls through to the
      // checks below. A darker one is darkened by 6%.
      if (scaledColor.getRed() + scaledColor.getBlue() + scaledColor.getGreen() <= 246 * 3) {
        return scaleColor(scaledColor, 0.94f);
      }
    }

    if (LookUtils.isLargeFontLaf()) {
      return new Color(224, 224, 224);
    }
    if (LookUtils.isFlatLaf()) {
      return new Color(224, 224, 224);
    }
    if (LookUtils.isGrayLaf()) {
      return new Color(224, 224, 224);
    }

    Color color = getSystemControlColor();

    // The thresholds are on the channel sum. Above 708 the color is darkened, below 408
    // brightened, and above 681 scaled by 0.94. Otherwise it is returned as is.
    if (color.getRed() + color.getBlue() + color.getGreen() > 236 * 3) {
      return color.darker();
    } else {
      if (color.getRed() + color.getBlue() + color.getGreen() < 136 * 3) {
        return color.brighter();
      } else if (color.getRed() + color.getBlue() + color.getGreen() > 227 * 3) {
        return scaleColor(color, 0.94f);
      } else {
        return color;
      }
    }
  }

  /**
   * Multiplies the red, green and blue components by the scale, clamped to 255; alpha is kept.
   * @param color the color to scale
   * @param scale the factor
   * @return the scaled color
   */
  public static Color scaleColor(Color color, float scale) {

    // The int cast truncates. For example, 200 * 1.09 gives 218. Only the upper bound is clamped,
    // so the scale must not be negative.
    int r = (int) (color.getRed() * scale);

    if (r > 255) {
      r = 255;
    }
    int g = (int) (color.getGreen() * scale);

    if (g > 255) {
      g = 255;
    }
    int b = (int) (color.getBlue() * scale);

    if (b > 255) {
      b = 255;
    }
    int a = color.getAlpha();

    return new Color(r, g, b, a);
  }

  /**
   * Adds the transparent channel value to color
   * @param color - color to be coded
   * @param alpha - transparency value 0-255
   * @return a color with transparency value set
   */
  public static Color withAlpha(Color color, int alpha) {

    if (color == null) {
      color = Color.lightGray;
    }

    return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
  }

  public static void paintHeaderBevel(Graphics2D g, int height, int width) {

    g.setColor(Color.BLACK);
    g.drawLine(0, 0, width, 0);
    g.drawLine(0, (height) - 1, width, (height) - 1);
    g.setColor(new Color(0x82, 0x82, 0x82));
    g.drawLine(0, 1, width, 1);
    g.setColor(new Color(0x6b, 0x69, 0x65));
    g.drawLine(0, 2, width, 2);

    g.setPaint(new GradientPaint(0, 3, new Color(0x4e, 0x4e, 0x4d),
            0, (height) / 2, new Color(0x2c, 0x2d, 0x2d)));
    g.fillRect(0, 3, width, (height) / 2 - 2);
    g.setColor(Color.BLACK);
    g.drawLine(0, (height / 2) + 1, width, (height / 2) + 1);
    g.setPaint(new GradientPaint(0, (height / 2) + 2, Color.BLACK,
            0, (height / 2) + 2 + (height - ((height / 2) + 4)), new Color(0x2c2c2c)));
    g.fillRect(0, (height / 2) + 2, width, height - ((height / 2) + 4));
    g.setColor(new Color(0x1e1e1e));
    g.drawLine(0, height - 2, width, height - 2);
  }

  public static ButtonUI getButtonUi() {

    return buttonUi;
  }

  public static Font getTreeFont(int level) {
    float[] sizes = new float[]{1.0f, 1.3f, 1.6f};

    if (LookUtils.isLargeFontLaf()) {
      sizes = new float[]{0.95f, 1.05f, 1.2f};
    }
    Font font = UIManager.getFont("Tree.font");

    if (font == null) {
      font = new Font("Dialog", Font.BOLD, 12);
    }

    // level must be 0, 1 or 2, since it indexes the sizes array. Any other value throws. The style
    // is always forced to PLAIN, even for the bold fallback.
    return font.deriveFont(Font.PLAIN, font.getSize() * sizes[level]);
  }

  public static Font getTableFont(int level) {
    float[] sizes = new float[]{1.0f, 1.3f, 1.6f};

    if (LookUtils.isLargeFontLaf()) {
      sizes = new float[]{0.95f, 1.05f, 1.2f};
    }
    Font font = UIManager.getFont("Table.font");

    if (font == null) {
      font = UIManager.getFont("Label.font");
    }
    if (font == null) {
      font = new Font("Dialog", Font.PLAIN, 12);
    }

    return font.deriveFont(Font.PLAIN, font.getSize() * sizes[level]);
  }

  /**
   * @return <code>true</code> if compound borders are turned on
   */
  public static boolean isCompoundBorderEnabled() {

    return useCompoundBorders;
  }

  /**
   * Sets an edge border on the component, wrapped in a compound border when those are enabled.
   * @param c          component
   * @param noL        if true, the plain edge border is used when compound borders are off
   * @param top        which border to draw, top
   * @param left       left
   * @param bottom     bottom
   * @param right      right
   */
  public static void applyBorder(JComponent c, boolean noL, boolean top, boolean left, boolean bottom, boolean right) {

    if (isCompoundBorderEnabled()) {
      c.setBorder(new CompoundBorder(new CompoundBorderPlaceholder(), new EdgeBorder(top, left, bottom, right, null)));
    } else {
      if (noL) {
        c.setBorder(new EdgeBorder(top, left, bottom, right, null));
      } else {
        BorderFactory2.applyEdgeBorder(c, top, left, bottom, right, null, 0xA0);
      }
    }
  }

  public static boolean isAlwaysOnTop(Window window) {

    try {
      Method m = Window.class.getDeclaredMethod("isAlwaysOnTop");
      return (Boolean) m.invoke(window);
    } catch (Throwable t) {
      return false;
    }
  }

  public static void setAlwaysOnTop(Window window, boolean onTop) {

    try {
      Method m = Window.class.getDeclaredMethod("setAlwaysOnTop", boolean.class);
      m.invoke(window, onTop);
    } catch (Throwable t) {
    }
  }

  /**
   * Returns an icon for a file, the icon is fetched from OS.
   * @param file the file or directory
   * @param sz   the wanted icon size
   * @return the icon, or null if the shell folder has none
   */
  public static Icon getFileIcon(File file, int sz) {
    if (SystemUtils.isMac()) {
      return new JFileChooser().getIcon(file);
    }
    // Only icons above 16 are taken from ShellFolder. ShellFolder is an internal JDK class. A
    // ClassNotFoundException turns this path off for later calls, and any failure falls back to
    // FileSystemView.
    if (sz > 16 && !shellIconUnsupported) {
      try {
        Image img = ShellFolder.getShellFolder(file).getIcon(true);

        if (img == null) {
          return null;
        }
        return new ImageIcon(img);
      } catch (Throwable ex) {
        if (ex instanceof ClassNotFoundException) {
          shellIconUnsupported = true;
        }
        UVCLogger.log(ex.toString());
      }
    }
    FileSystemView fsv = FileSystemView.getFileSystemView();

    return fsv.getSystemIcon(file);
  }

  /**
   * @return active window
   */
  public static Window getActiveWindow() {

    KeyboardFocusManager kfManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

    return kfManager.getActiveWindow();
  }

  public static void installOptionPaneBindings() {
    int yesMnc = getMnemonic("OptionPane.yesButtonMnemonic", Locale.getDefault());
    int noMnc = getMnemonic("OptionPane.noButtonMnemonic", Locale.getDefault());
    // The mnemonics are looked up for the default locale. A missing or unparsable value gives 0,
    // which binds the "\0" character.
    UIManager.put("OptionPane.windowBindings", new Object[]{"ESCAPE", "close", Character.toString((char) yesMnc), "yes",
              Character.toString((char) noMnc), "no", "LEFT", "left", "KP_LEFT", "left", "RIGHT", "right",
              "KP_RIGHT", "right"});
    ActionMap am = new ActionMapUIResource();
    am.put("yes", new OptionPaneAction("yes"));
    am.put("no", new OptionPaneAction("no"));
    am.put("close", new OptionPaneAction("close"));
    am.put("left", new OptionPaneAction("left"));
    am.put("right", new OptionPaneAction("right"));
    UIManager.put("OptionPane.actionMap", am);
  }

  private static int getMnemonic(String key, Locale l) {
    String val = (String) UIManager.get(key, l);
    if (val == null) {
      return 0;
    }
    return NumberUtils.parseInt(val, 0);
  }

  public static GradientPaint createGradientPaint(Color cA, int x1, int y1,
          int x2, int y2) {
    Color cB;
    if (cA == null) {
      cA = Color.white;
    }

    if (UIManager.getLookAndFeel().getID().equals("Napkin")) {
      cA = Color.lightGray;
    }

    if (cA.equals(Color.white)) {
      cB = Color.lightGray;
    } else {
      cB = cA.brighter();
    }

    // brighter() can return the same color, as with pure white or black channels at their limits.
    // Then white is used, so the gradient is always visible.
    if (cB.getRed() == cA.getRed() && cB.getGreen() == cA.getGreen() && cB.getBlue() == cA.getBlue()) {
      cB = Color.white;
    }

    // x2 and y2 are offsets from x1, y1, not end points. The lighter color is at the start.
    return new GradientPaint(x1, y1, cB, x1 + x2, y1 + y2, cA, false);
  }

  public static void setAppIcons(Frame frame, Class clas) {
    List<Image> frameIcons = new ArrayList<Image>();
    Image icon16;
    ImageIcon ii = IconRegistry.getIcon("MainAppIcon");

    if (ii != null) {
      icon16 = ii.getImage();
    } else {
      // The resource must exist next to clas, or the ImageIcon construction fails.
      icon16 = new ImageIcon(clas.getResource("/uv16.gif")).getImage();
    }
    ii = IconRegistry.getIcon("MainAppIcon64");
    // The 16-pixel icon enters the list only when a 64-pixel icon exists.
    if (ii != null) {
      frameIcons.add(icon16);
      frameIcons.add(ii.getImage());
    }
    ii = IconRegistry.getIcon("MainAppIcon128");
    if (ii != null) {
      frameIcons.add(ii.getImage());
    }
    if (SystemUtils.getFrameIconSupport() != null) {
      SystemUtils.getFrameIconSupport().setFrameIcons(frame, icon16, frameIcons);
    } else if (!SystemUtils.isMac()) {
      frame.setIconImage(icon16);
    }
  }

  public static void copyFrameIcon(Frame target, Frame source) {
    if (SystemUtils.isMac()) {
      return;
    }
    if (SystemUtils.getFrameIconSupport() != null) {
      List<Image> frameIcons = SystemUtils.getFrameIconSupport().getFrameIcons(source);
      if (frameIcons == null || frameIcons.isEmpty()) {
        target.setIconImage(source.getIconImage());
      } else {
        SystemUtils.getFrameIconSupport().setFrameIcons(target, source.getIconImage(), frameIcons);
      }
    } else {
      target.setIconImage(source.getIconImage());
    }
  }

  /**
   * Centers a window over its parent.
   *
   * @param dialog   a window to position
   * @param pack     whether to pack the window
   * @param keepOnScreen if true, shrinks the window to the screen size if it's too big
   */
  public static void positionWindow(Window dialog, boolean pack, boolean keepOnScreen) {
    if (pack) {
      dialog.pack();
    }

    dialog.setLocationRelativeTo(dialog.getParent());

    if (keepOnScreen) {
      Rectangle usableRect = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
      // use parent's screen if not on a primary
      if (dialog.getParent() != null) {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        
        // When the parent is on a screen other than the default one, its full bounds are used,
        // because getMaximumWindowBounds describes only the default screen.
        if(env.getDefaultScreenDevice() != dialog.getParent().getGraphicsConfiguration().getDevice()) {
            usableRect = dialog.getParent().getGraphicsConfiguration().getBounds();
        }
      }
      if (dialog.getWidth() > usableRect.width || dialog.getHeight() > usableRect.height) {
        dialog.setSize(Math.min(usableRect.width, dialog.getWidth()),
                Math.min(dialog.getHeight(), usableRect.height));
        // The window is centered again after shrinking, since the first centering used the larger
        // size.
        dialog.setLocationRelativeTo(dialog.getParent());
      }
    }
  }

  public static void setBoundsSafely(Window window, int x, int y, int width, int height) {
    Rectangle currentWindowBounds = new Rectangle(x, y, width, height);
    // check if window can be shown on screen
    Rectangle usableRect = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();

    // When the window is larger than the primary usable area or lies outside it, the check is
    // repeated against the union of all screens, so windows on secondary monitors are kept.
    if (width > usableRect.width || height > usableRect.height
            || !usableRect.intersects(currentWindowBounds)) {
      // use the bounds of all screens together
      GraphicsDevice gd[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
      if (gd != null && gd.length > 0) {
        // The union starts from an empty rectangle at the origin, so the result always contains
        // 0,0.
        usableRect = new Rectangle(0, 0, 0, 0);
        for (int gi = 0; gi < gd.length; gi++) {
          usableRect = usableRect.union(gd[gi].getDefaultConfiguration().getBounds());
        }
      }
      if (width > usableRect.width) {
        width = usableRect.width;
      }

      if (height > usableRect.height) {
        height = usableRect.height;
      }

      currentWindowBounds = new Rectangle(x, y, width, height);
    }
    window.setSize(width, height);

    // 65535 in x or y is treated as "no saved position": the window is centered instead of placed.
    // It is also centered when the requested bounds do not touch the usable area, so a window
    // saved on a screen that is gone is not placed off screen.
    if (x == 65535 || y == 65535 || !usableRect.intersects(currentWindowBounds)) {
      // center window

      window.setLocationRelativeTo(null);
    } else {
      window.setLocation(x, y);
    }
  }

  /**
   * Returns the window position and size from the RC file.
   * @param rc    the handle to settings object
   * @param name  the name of a rc field
   * @return the array of 6 integers - maximized, x, y, width, height, always on top
   */
  public static int[] readWindowBounds(Properties rc, String name) {

    if (rc == null) {
      return null;
    }
    String rcData = rc.getProperty(name);

    if (rcData == null) {
      return null;
    }
    // The first three characters are skipped as the format tag, matching the "V1 " prefix written
    // by saveWindowBounds. The fields are maximized, x, y, width, height and an optional
    // always-on-top flag. A short or malformed value makes parsing throw, and the catch below
    // turns that into null.
    String[] properties = StringUtils.split(rcData.substring(3), ',');
    int[] array = new int[6];

    try {
      array[0] = properties[0].charAt(0) == '1' ? 1 : 0;
      array[1] = Integer.parseInt(properties[1]);
      array[2] = Integer.parseInt(properties[2]);
      array[3] = Integer.parseInt(properties[3]);
      array[4] = Integer.parseInt(properties[4]);
      // The sixth field is optional, so older entries with five fields still read, with
      // always-on-top taken as 0.
      array[5] = properties.length > 5 && properties[5].charAt(0) == '1' ? 1 : 0;

      return array;
    } // nothing to do about that
    catch (Throwable t) {
      return null;
    }
  }

  /**
   * Saves window position & size into the settings object.
   * @param window   the window handle
   * @param rc       the handle to settings object
   * @param name     the name of a rc field
   * @param adj      adjustment value for the window height
   */
  public static void saveWindowBounds(Window window, Properties rc, String name, int adj) {
    // The format is "V1 m,x,y,w,h,t". For example, a 800x600 window at 10,20, not maximized, with
    // adj 0 gives "V1 0,10,20,800,600,0".
    StringBuilder sb = new StringBuilder("V1 ");
    Dimension d = window.getSize();
    Point p = window.getLocation();
    // a maximized frame keeps the previously saved position and size
    if ((window instanceof Frame) && FrameStateHelper.isMaximized((Frame) window)) {
      sb.append(1).append(',');
      int b[] = readWindowBounds(rc, name);
      if (b != null) {
        p.x = b[1];
        p.y = b[2];
        d.width = b[3];
        d.height = b[4] + adj;
      }
    } else {
      sb.append(0).append(',');
    }
    sb.append(p.x).append(',').append(p.y).append(',');
    // The stored height is reduced by adj, so callers that add adj back when restoring get the
    // original height.
    sb.append(d.width).append(',').append(d.height - adj).append(',');
    sb.append(isAlwaysOnTop(window) ? 1 : 0);
    rc.setProperty(name, sb.toString());
  }

  /**
   * Packs the window, or sizes it to its preferred size for some look and feels.
   * @param window the window
   */
  public static void packWindow(Window window) {
    // At 160% system scale or more with a large-font look and feel, windows not owned by a dialog
    // are sized to their preferred size instead of packed.
    if (LookUtils.isLargeFontLaf() && SystemUtils.getSystemScale() >= 160 && !(window.getParent() instanceof Dialog)) {
      Dimension dim = window.getPreferredSize();
      window.setSize(dim.width, dim.height);
    } else {
      window.pack();
    }
  }

  /**
   * Adds, if necessary, the difference between glyphs and label bounds with a fudge factor of 5.
   * Call when a text is already set.
   * @param labelSize original label size
   * @param c             tab label
   * @param text          already set tab label
   * @param antiAlias     if enhanced glyph rendering is used
   * @return the adjusted size
   */
  public static Dimension getStringWidthAdjusted(Dimension labelSize, Component c, String text, boolean antiAlias) {
    // make sure font is set
    if (c.getFont() == null) {
      return labelSize;
    }

    // compare the real glyph width with the font metrics width
    FontRenderContext frc = new FontRenderContext(null, antiAlias, false);
    int realWidth = (int) c.getFont().getStringBounds(text, frc).getWidth();
    int computedWidth = c.getFontMetrics(c.getFont()).stringWidth(text);
    // The size is widened by the real glyph width minus the font metrics width, plus 5. For
    // example, 100 + 5 - 80 + 83 gives 108.
    return new Dimension(labelSize.width + 5 - computedWidth + realWidth, labelSize.height);
  }

  /**
   * Runs the task on the event dispatch thread, right away if already on it.
   * @param bean
   * @param value
   * @param method
   * @param asInt
   */
  public static void invokeOnEdt(Component bean, Object value, String method, int asInt) {
    Runnable task = new InvokeOnEdtTask(bean, value, method, asInt);

    if (SwingUtilities.isEventDispatchThread()) {
      task.run();
    } else {
      SwingUtilities.invokeLater(task);
    }
  }

  /**
   * Starts a drag; if that fails, the error is logged and the drag state is reset.
   * @param evt         drag gesture event
   * @param ds          cursor
   * @param dragElement drag image
   * @param dragOrigin  drag image offset
   * @param t           transferable
   * @param dsl         DragSourceListener
   */
  public static void startDragSafely(DragGestureEvent evt, Cursor ds, Image dragElement,
          Point dragOrigin, Transferable t, DragSourceListener dsl) {
    try {
      evt.startDrag(ds, canShowDragImage() ? dragElement : null, dragOrigin, t, dsl);
    } catch (Throwable ex) {
      UVCLogger.logError(ex, null, true);
      // The drag state is reset after a failed start, otherwise later drags can be refused as
      // already in progress.
      SunDragSourceContextPeer.setDragDropInProgress(false);
    }
  }

  public static boolean canShowDragImage() {
    if (SystemUtils.isLinux()) {
      return false;
    }
    return DragSource.isDragImageSupported();
  }

  /**
   * Rejects the drop and completes it as failed.
   * @param event
   */
  public static void rejectDropSafely(DropTargetDropEvent event) {
    try {
      event.rejectDrop();
    } catch (Throwable t) {
      UVCLogger.log("rejectDrop called after acceptDrop");
    }
    // dropComplete(false) runs even when rejectDrop throws, so the drop always ends.
    event.getDropTargetContext().dropComplete(false);
  }

  /**
   * Installs an EmptyTransferHandler on the component.
   * @param c
   */
  public static void installTransferHandler(JComponent c) {

    c.setTransferHandler(new EmptyTransferHandler());
  }

  /**
   * @param component a component
   * @param level     the extra inset added on each side
   * @return distances from the visible rectangle to the component edges
   */
  public static Insets getInsetsAroundVisible(JComponent component, int level) {
    Rectangle viewPort = component.getVisibleRect();
    Dimension fullSize = component.getSize();

    // Each field is the distance from the visible area to that edge plus level, in the order top,
    // left, bottom, right.
    return new Insets(viewPort.y + level, viewPort.x + level, fullSize.height - viewPort.y - viewPort.height + level, 
            fullSize.width - viewPort.x - viewPort.width + level);
  }

  /**
   * @param p   a relative point within the component
   * @param component the component p is relative to
   * @param level     the distance from the visible edge that starts scrolling
   */
  public static void autoScroll(Point p, JComponent component, int level) {

    final JScrollPane sp = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, component);

    if (sp != null) {
      JScrollBar hor = sp.getHorizontalScrollBar();
      JScrollBar vrt = sp.getVerticalScrollBar();
      Rectangle vi = component.getVisibleRect();

      // Near an edge the view scrolls by one unit, which can happen on both axes in the same call.
      if (p.x <= vi.x + level) {
        hor.setValue(hor.getValue() - hor.getUnitIncrement(-1));
      }

      if (p.y <= vi.y + level) {
        vrt.setValue(vrt.getValue() - vrt.getUnitIncrement(-1));
      }

      if (p.x >= vi.x + vi.width - level) {
        hor.setValue(hor.getValue() + hor.getUnitIncrement(1));
      }

      if (p.y >= vi.y + vi.height - level) {
        vrt.setValue(vrt.getValue() + vrt.getUnitIncrement(1));
      }
    }
  }

  /**
   * @param isChecked true if checkbox must be drawn in checked state
   * @return a 12x12 check box image
   */
  public static Image createCheckImage(boolean isChecked) {
    final int CHECK_SIZE = 12;
    BufferedImage img = new BufferedImage(CHECK_SIZE, CHECK_SIZE, BufferedImage.TYPE_INT_ARGB_PRE);
    Graphics2D g = img.createGraphics();

    paintCheckBox(g, CHECK_SIZE, isChecked);
    g.dispose();
    return img;
  }

  private static void paintCheckBox(Graphics g, int checkSize, boolean selected) {

    g.setColor(Color.black);
    g.drawRect(0, 0, checkSize - 1, checkSize - 1);

    if (selected) {
      g.fillRect(3, 5, 2, checkSize - 8);
      // The tick is two parallel one-pixel lines drawn for thickness.
      g.drawLine(checkSize - 4, 3, 5, checkSize - 6);
      g.drawLine(checkSize - 4, 4, 5, checkSize - 5);
    }
  }

  public static Font getLabelFont(int fontStyle, float size) {
    Font defaultFont = UIManager.getFont("Label.font");

    if (defaultFont == null) {
      return new Font(Font.DIALOG, Font.PLAIN, 10);
    }
    return defaultFont.deriveFont(fontStyle, defaultFont.getSize() * size);
  }

  /**
   * Creates an underlined font. If the locale is for Asian language, font
   * is not converted.
   * @param font a font
   * @param thick if true, dotted underlining is chosen
   * @return the underlined font
   */
  public static Font underlineFont(Font font, boolean thick) {
    String language = Locale.getDefault().getLanguage();

    // Hindi, Japanese, Korean and Chinese fonts are returned unchanged. The thick parameter gives
    // a dotted low underline.
    if("hi".equals(language) || "ja".equals(language)
                 || "ko".equals(language) || "zh".equals(language)) {
      return font;
    }
    Map fontAttr = font.getAttributes();

    if (thick) {
      fontAttr.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_DOTTED);
    } else {
      fontAttr.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
    }
    return new Font(fontAttr);
  }

  /**
   * Scales all look and feel fonts; a factor of 100 restores the defaults.
   * @param window UI entry point
   * @param factor numerator of scaling
   * @param refresh if yes, user updateComponentTreeUI and repaint window
   */
  public static void scaleFonts(Component window, int factor, boolean refresh) {

    // A factor of 100 does nothing unless an earlier call scaled the fonts. Then it removes the
    // overrides so the look and feel defaults show again.
    if (factor == 100 && !fontsScaling) {
      return;
    }
    // This is set before the loop, so a later call with 100 knows there are overrides to remove.
    fontsScaling = true;
    Object keys[] = UIManager.getLookAndFeel().getDefaults().keySet().toArray();

    for (int i = 0; i < keys.length; i++) {
      // Every defaults key whose name contains ".FONT", in any case, is scaled.
      if (keys[i].toString().toUpperCase().indexOf(".FONT") != -1) {
        if (factor == 100) {
          // Putting null removes the developer override, so the look and feel default shows
          // through again.
          UIManager.put(keys[i], null);
        } else {
          Font def = UIManager.getFont(keys[i]);

          if (def != null) {
            // def.getSize() * factor / 100 is integer arithmetic before the cast, so the result is
            // truncated. For example, 13 * 125 / 100 gives 16, not 16.25.
            Font newFont = def.deriveFont((float) (def.getSize() * factor / 100));
            UIManager.put(keys[i], new FontUIResource(newFont));
          }
        }
      }
    }
    if (factor == 100) {
      fontsScaling = false;
    }
    if (refresh) {
      SwingUtilities.updateComponentTreeUI(window);
      window.repaint();
    }
  }

  /**
   * Turns on text antialiasing.
   * @param g
   * @param hi  not used
   */
  public static void enableTextAntialias(Graphics g, boolean hi) {
    ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
  }

  public static void enableTextAntialiasConditional(Graphics g, boolean hi) {
    int sysScale = SystemUtils.getSystemScale();

    // Antialiasing is on below 150% scale, off from 150 to 159, and on at 160% or more only for
    // look and feels that are neither Windows nor large-font. hi forces it on.
    if (hi || sysScale < 150 || sysScale >= 160 && !LookUtils.isWindowsLaf() && !LookUtils.isLargeFontLaf()) {
      ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }
  }

  public static void bindKey(JComponent c, int vk_code) {
    InputMap im = c.getInputMap();
    ActionMap am = c.getActionMap();
    // A fresh Object is the action key, so repeated calls never replace each other's actions.
    Object key = new Object();

    im.put(KeyStroke.getKeyStroke(vk_code, 0), key);
    am.put(key, new KeyBindingAction(c, vk_code));
  }

  /**
   * Replaces the typed backspace binding with a BACK_SPACE key binding to "delete-previous".
   * @param tf
   */
  public static void replaceBackspaceBinding(JComponent tf) {
    InputMap im = tf.getInputMap();
    KeyStroke keyBs = KeyStroke.getKeyStroke("typed \b");
    KeyStroke keyBsProper = KeyStroke.getKeyStroke("BACK_SPACE");
    InputMap tmp = im;

    // go through the whole parent chain
    while (tmp != null) {
      // The typed backspace binding may sit in any parent map, so every level is checked.
      if (tmp.get(keyBs) != null) {
        tmp.remove(keyBs);
        tmp.put(keyBsProper, "delete-previous");
      }
      tmp = tmp.getParent();
    }
  }
}
