/*
 * Static helpers for a Swing desktop UI: colors and fonts that depend on the active look-and-feel
 * and platform, window sizing, centering and saved bounds, frame icons, drag-and-drop wrappers,
 * option-pane key bindings and global font scaling. Most methods read UIManager defaults or
 * platform checks from SystemUtils and LookUtils and return a value without keeping state.
 * saveWindowBounds writes a text entry that readWindowBounds parses, and a save for a maximized
 * frame reads the earlier entry first. Two static flags carry state between calls: shellIconFailed
 * switches getFileIcon away from shell folders for good, and fontScaling lets a later
 * scaleFonts(…, 100) restore the look-and-feel fonts.
 */
package com.dorritix.ui;

import com.dorritix.border.Borders;
import com.dorritix.border.SideLineBorder;
import com.dorritix.editor.ui.IconLoader;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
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
import java.awt.event.KeyEvent;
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
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.basic.BasicButtonUI;

import sun.awt.dnd.SunDragSourceContextPeer;
import sun.awt.shell.ShellFolder;

/**
 * All members are static and the mutable static fields are shared by every caller in the process.
 */
public class SwingHelper
{
	public static String	lookAndFeelName;

	public static String	productTag		= "UVC";
	public static boolean	debugMode		= false;
	public static String	localeTag;
	/** The folder last chosen in a folder chooser, where the next one starts. */
	public static String	lastDirectory;
	/** The user's attachments folder and panel-shadow setting, set from UserPreferences. */
	public static String	attachmentDirectory;
	public static boolean	dropPanelShadows = true;

	/**
	 * One BasicButtonUI instance is created here and handed to every caller of getButtonUI.
	 */
	private static final BasicButtonUI	buttonUI				= new BasicButtonUI();

	/**
	 * Fixed palette colors returned by getPaletteColors for the Windows and Mac look-and-feel
	 * branches.
	 */
	private static final Color	lightBackground	= new Color(0xFC, 0xFC, 0xFC);
	private static final Color	tintBlue		= new Color(238, 242, 250);

	private static final Color	panelColor		= new Color(0xF8, 0xF8, 0xF8);
	private static final Color	borderGray		= new Color(0xE0, 0xE0, 0xE0);
	private static final Color	highlightGray	= new Color(244, 244, 244);
	private static Color		tooltipColor	= new Color(255, 255, 200);

	/**
	 * Set once a shell folder lookup throws ClassNotFoundException and never cleared, so every
	 * later getFileIcon call skips straight to FileSystemView.
	 */
	private static boolean		shellIconFailed	= false;

	/**
	 * On macOS with a non-null invoker the popup is shown only while the focus manager reports a
	 * window that is still active, and otherwise the call does nothing; other platforms always
	 * show it. relOrigin must not be null.
	 */
	public static void showPopupMenu(JPopupMenu popup, Component c, Point relOrigin)
	{
		if (SystemUtils.isMacOs() && c != null) {
			Window activeWindow = SwingHelper.getActiveWindow();
			if (activeWindow == null || !activeWindow.isActive())
				return;
		}
		popup.show(c, relOrigin.x, relOrigin.y);
	}

	/**
	 * Reads a static boolean field by reflection, so the object passed to getBoolean is ignored;
	 * any failure, such as the class or field being absent, gives false.
	 */
	public static boolean isMenuPopupActive()
	{
		try {
			Class factoryClass = Class.forName("com.dorritix.plaf.UVCPopupFactory");
			boolean active = factoryClass.getField("bMenuPopupActive").getBoolean(factoryClass);
			if (!active)
				return false;
			return true;

		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Uses the same thresholds as getUiScaleFactor, so this is true exactly when that method
	 * returns more than 1.0.
	 */
	public static boolean isLargeFontScale()
	{
		Font f = UIManager.getFont("Label.font");
		if (f == null) {
			return Toolkit.getDefaultToolkit().getScreenResolution() >= 144;
		}
		return f.getSize() >= 18;
	}

	/* UI scale derived from the label font size, or from the screen resolution if there is no label font. */
	public static float getUiScaleFactor()
	{
		Font f = UIManager.getFont("Label.font");
		if (f == null) {
			return Toolkit.getDefaultToolkit().getScreenResolution() >= 144 ? 1.5f : 1.0f;
		}
		// Fonts below 18 points give 1.0 rather than a fraction: 17 points gives 1.0, 18 points
		// gives 1.5 and 24 points gives 2.0.
		return f.getSize() >= 18 ? f.getSize() / 12f : 1.0f;
	}

	/**
	 * Backspace counts as a delete key only on macOS; elsewhere only VK_DELETE matches.
	 */
	public static boolean isDeleteOrBackspace(int code)
	{
		if (code == KeyEvent.VK_DELETE)
			return true;
		return SystemUtils.isMacOs() && code == KeyEvent.VK_BACK_SPACE;
	}

	/**
	 * All five checks must pass. The desktop property is compared with Boolean.TRUE, so an unset
	 * property counts as false, and the classic Windows look-and-feel is excluded by its class
	 * name.
	 */
	public static boolean isXpThemeActive()
	{
		return SystemUtils.isWindowsVistaOrLater() && LookUtils.isWindowsLookAndFeel()
				&&
				UIManager.getColor("Table.hoverBackground") != null
				&&
				Boolean.TRUE.equals(Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive"))
				&&
				!UIManager.getLookAndFeel().getClass().getName().equals("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
	}

	public static boolean allowsCustomBorder(JComponent c)
	{
		if (c instanceof JTree && LookUtils.isTreeBorderLookAndFeel())
			return false;
		return true;
	}

	/**
	 * Returns four colors in a fixed order: background, secondary background, control and
	 * highlight. Branch order matters because the Windows 8 check has to come before the general
	 * Windows check.
	 */
	public static Color[] getPaletteColors()
	{
		if (LookUtils.isWindowsLookAndFeel() && SystemUtils.isWindows8OrLater()) {
			return new Color[] { panelColor, tintBlue, borderGray, highlightGray };

		} else if (LookUtils.isWindowsLookAndFeel() || LookUtils.isLightLookAndFeel()) {
			return new Color[] { lightBackground, tintBlue, getButtonBackground(),
					highlightGray };
		} else if (LookUtils.isMacLookAndFeel()) {
			return new Color[] { panelColor, tintBlue, borderGray, highlightGray };
		} else {
			Color c = getSystemControlColor();
			Color background;

			// Thresholds work on the channel sum. Above 720 (average above 240) a fixed near-white
			// is used. If every channel is above 0xDF the color is brightened 10 percent, below
			// 408 by 50 percent, otherwise by 25 percent. Example: (230,230,230) sums to 690,
			// every channel is above 223, so the factor is 1.1; (200,200,200) gets 1.25.
			if (c.getRed() + c.getBlue() + c.getGreen() > 720)
				background = new Color(0xFC, 0xFC, 0xFC);
			else if (c.getRed() > 0xDF && c.getBlue() > 0xDF && c.getGreen() > 0xDF)
				background = scaleBrightness(c, 1.1f);
			else if (c.getRed() + c.getBlue() + c.getGreen() < 408)
				background = scaleBrightness(c, 1.5f);
			else
				background = scaleBrightness(c, 1.25f);

			Color control;
			if (LookUtils.isGrayControlLookAndFeel() || LookUtils.isGrayButtonLookAndFeel())
				control = borderGray;
			else if (LookUtils.isSystemControlLookAndFeel())
				control = getSystemControlColor();
			else
				control = getButtonBackground();

			// The secondary background is the background dimmed 4 percent, and the highlight is
			// the control color brightened 10 percent.
			return new Color[] { background, scaleBrightness(background, 0.96f), control,
					scaleBrightness(control, 1.10f) };
		}
	}

	public static Color getControlBackground()
	{
		return getSystemControlColor();
	}

	/**
	 * Rebuilt from the RGB value, so the result is a plain Color rather than the object the
	 * look-and-feel stored. Requires the look-and-feel to define "control".
	 */
	public static Color getSystemControlColor()
	{
		return new Color(UIManager.getColor("control").getRGB());
	}

	/**
	 * On Windows Vista or later with the Windows look-and-feel, Button.light darkened 6 percent is
	 * returned when its channel sum is at most 738. A brighter value falls through to the checks
	 * below.
	 */
	public static Color getButtonBackground()
	{
		if (SystemUtils.isWindowsVistaOrLater() && LookUtils.isWindowsLookAndFeel()) {
			Color c = new Color(UIManager.getColor("Button.light").getRGB());
			if (c.getRed() + c.getBlue() + c.getGreen() <= 738)
				return scaleBrightness(c, 0.94f);
		}

		if (LookUtils.isMacLookAndFeel())
			return new Color(0xE0, 0xE0, 0xE0);
		else if (LookUtils.isLightLookAndFeel())
			return new Color(0xE0, 0xE0, 0xE0);
		else if (LookUtils.isGrayButtonLookAndFeel())
			return new Color(0xE0, 0xE0, 0xE0);

		Color c = getSystemControlColor();
		// The over-708 test runs before the over-681 test, so only sums from 682 to 708 get the 6
		// percent dimming. Example: (235,235,235) sums to 705 and becomes scaleBrightness(c,
		// 0.94); (240,240,240) sums to 720 and goes through darker().
		if (c.getRed() + c.getBlue() + c.getGreen() > 708)
			c = c.darker();
		else if (c.getRed() + c.getBlue() + c.getGreen() < 408)
			c = c.brighter();
		else if (c.getRed() + c.getBlue() + c.getGreen() > 681)
			c = scaleBrightness(c, 0.94f);
		return c;
	}

	public static Color getTooltipColor()
	{
		return tooltipColor;
	}

	/** Scales the luminance and clamps it to the range [min, max]. */
	public static Color adjustBrightnessClamped(Color c, float multiply, float min, float max)
	{
		ColorHsl color = new ColorHsl(c);
		float f = color.getLuminance() * multiply;

		// min is applied before max, so if min is larger than max the result is max.
		if (f < min)
			f = min;
		if (f > max)
			f = max;
		return color.withLuminance(f);
	}

	/**
	 * Caps the scaled luminance at 100 and sets no lower bound: a luminance of 80 with multiplier
	 * 1.5 gives 120, which is capped to 100.
	 */
	public static Color scaleBrightness(Color c, float multiply)
	{
		ColorHsl color = new ColorHsl(c);
		float f = color.getLuminance() * multiply;

		if (f > 100f)
			f = 100f;
		return color.withLuminance(f);
	}

	/**
	 * A null color becomes light gray. alpha must be 0 to 255, or the Color constructor throws
	 * IllegalArgumentException.
	 */
	public static Color withAlpha(Color c, int alpha)
	{
		if (c == null)
			c = Color.lightGray;
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
	}

	/**
	 * Paints over the full height with the bottom line at height-1. Example for height 24: middle
	 * is 12, the upper gradient fills rows 3 to 12, the black center line is row 13, the lower
	 * gradient fills rows 14 to 21, and the dark line is row 22. The Graphics color and paint stay
	 * changed on return.
	 */
	public static void paintHeaderBar(Graphics2D g, int height, int width)
	{
		int total_hgt = height;

		// Top line
		g.setColor(Color.BLACK);
		g.drawLine(0, 0, width, 0);

		// Bottom line
		g.drawLine(0, total_hgt - 1, width, total_hgt - 1);

		g.setColor(new Color(130, 130, 130));
		g.drawLine(0, 1, width, 1);

		g.setColor(new Color(107, 105, 101));
		g.drawLine(0, 2, width, 2);

		// Upper gradient
		int middle_hgt = total_hgt / 2;

		// Rows 3 through middle_hgt inclusive, which is middle_hgt - 2 rows.
		int grad_hgt = middle_hgt - 2;
		g.setPaint(new GradientPaint(0.0f, 3, new Color(78, 78, 77), 0.0f, middle_hgt,
				new Color(44, 45, 45)));
		g.fillRect(0, 3, width, grad_hgt);

		// Center line
		g.setColor(Color.BLACK);
		g.drawLine(0, middle_hgt + 1, width, middle_hgt + 1);

		// Lower gradient
		grad_hgt = total_hgt - (middle_hgt + 4);
		g.setPaint(new GradientPaint(0.0f, middle_hgt + 2, Color.BLACK, 0.0f,
				middle_hgt + 2 + grad_hgt, new Color(44, 44, 44)));
		g.fillRect(0, middle_hgt + 2, width, grad_hgt);

		g.setColor(new Color(30, 30, 30));
		g.drawLine(0, total_hgt - 2, width, total_hgt - 2);
	}

	public static ButtonUI getButtonUI()
	{
		return buttonUI;
	}

	/** size: 0 small 1 medium 2 large
	 * @return Font to use */
	public static Font getTreeFont(int size)
	{
		// size must be 0, 1 or 2, or the array index throws. Example: a 12-point Tree.font with
		// size 1 gives 15.6 points, or 12.6 under the Mac look-and-feel. The fallback is bold, but
		// deriveFont makes every result plain.
		float sizes[] = new float[] { 1.0f, 1.3f, 1.6f };
		if (LookUtils.isMacLookAndFeel())
			sizes = new float[] { 0.95f, 1.05f, 1.2f };

		Font f = UIManager.getFont("Tree.font");
		if (f == null)
			f = new Font("Dialog", Font.BOLD, 12);

		return f.deriveFont(Font.PLAIN, f.getSize() * sizes[size]);
	}

	/**
	 * Same size steps as getTreeFont. It falls back from Table.font to Label.font and then to a
	 * 12-point Dialog font.
	 */
	public static Font getTableFont(int size)
	{
		float sizes[] = new float[] { 1.0f, 1.3f, 1.6f };
		if (LookUtils.isMacLookAndFeel())
			sizes = new float[] { 0.95f, 1.05f, 1.2f };

		Font f = UIManager.getFont("Table.font");
		if (f == null)
			f = UIManager.getFont("Label.font");
		if (f == null)
			f = new Font("Dialog", Font.PLAIN, 12);

		return f.deriveFont(Font.PLAIN, f.getSize() * sizes[size]);
	}

	/*****************************************************************************************
	 * Custom Border setting ...
	 *****************************************************************************************/

	public static void setComponentBorder(JComponent c, boolean useSideLineBorder, boolean t,
			boolean l, boolean b, boolean r)
	{
		// t, l, b and r choose the sides that get a line.
		if (useSideLineBorder)
			c.setBorder(new SideLineBorder(t, l, b, r, null));
		else
			Borders.installBorder(c, t, l, b, r, null, 0xA0);
	}

	/*****************************************************************************************
	 * Frame ...
	 *****************************************************************************************/

	public static boolean isWindowAlwaysOnTop(Window w)
	{
		// Reflective lookup; any failure gives false. saveWindowBounds uses this to store the
		// always-on-top flag.
		try {
			Method m = Window.class.getDeclaredMethod("isAlwaysOnTop");
			return ((Boolean)m.invoke(w)).booleanValue();

		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Any reflective failure is silently ignored and the window is left as it was.
	 */
	public static void setWindowAlwaysOnTop(Window w, boolean alwaysOnTop)
	{
		try {
			Method m = Window.class.getDeclaredMethod("setAlwaysOnTop", boolean.class);
			m.invoke(w, alwaysOnTop ? Boolean.TRUE : Boolean.FALSE);

		} catch (Throwable e) {
		}
	}

	/**
	 * macOS creates a new JFileChooser for each call. Elsewhere a shell folder icon is tried only
	 * when the UI is not large-scaled, size is above 16 and no earlier lookup failed. A shell
	 * folder that returns no image gives null with no fallback. Other errors are logged and then
	 * fall back to the system icon.
	 */
	public static Icon getFileIcon(File f, int size)
	{
		if (SystemUtils.isMacOs())
			return new JFileChooser().getIcon(f);

		if (!isLargeFontScale() && size > 16 && !shellIconFailed) {
			try {
				Image shAssoc = ShellFolder.getShellFolder(f).getIcon(true);
				if (shAssoc == null)
					return null;
				return new ImageIcon(shAssoc);

			} catch (Throwable e) {
				if (e instanceof ClassNotFoundException)
					shellIconFailed = true; // do not try the shell folder again
				UVCLogger.logInfo(e.toString());
			}
		}

		return FileSystemView.getFileSystemView().getSystemIcon(f);
	}

	/*****************************************************************************************
	 * Windows ...
	 *****************************************************************************************/

	public static Window getActiveWindow()
	{
		// May return null when no window of this application has focus.
		KeyboardFocusManager focMgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		return focMgr.getActiveWindow();
	}

	/*****************************************************************************************
	 * JOptionPane ...
	 *****************************************************************************************/

	public static void installOptionPaneBindings()
	{
		// A missing mnemonic gives code 0, which is still turned into a one-character key string.
		int yesCode = getMnemonic("OptionPane.yesButtonMnemonic", Locale.getDefault());
		int noCode = getMnemonic("OptionPane.noButtonMnemonic", Locale.getDefault());

		// Pairs of key string and action name; every action name must have a matching entry in the
		// action map installed below. Both go into UIManager, so they affect option panes built
		// after this call.
		UIManager.put("OptionPane.windowBindings", new Object[] { "ESCAPE", "close",

		Character.toString((char)yesCode), "yes", Character.toString((char)noCode), "no",

		"LEFT", "left", "KP_LEFT", "left", "RIGHT", "right", "KP_RIGHT", "right", });

		ActionMap map = new ActionMapUIResource();
		map.put("yes", new OptionPaneKeyAction("yes"));
		map.put("no", new OptionPaneKeyAction("no"));
		map.put("close", new OptionPaneKeyAction("close"));
		map.put("left", new OptionPaneKeyAction("left"));
		map.put("right", new OptionPaneKeyAction("right"));
		UIManager.put("OptionPane.actionMap", map);
	}

	// Localized mnemonic key code, 0 if not defined
	private static int getMnemonic(String key, Locale l)
	{
		// Looks the key up for the given locale; the stored value is expected as a String holding
		// a key code.
		String name = (String)UIManager.get(key, l);
		if (name == null)
			return 0;
		return NumberUtils.toInt(name, 0);
	}

	/*****************************************************************************************
	 * Icons/Images ...
	 *****************************************************************************************/

	public static GradientPaint createGradientPaint(Color c, int x, int y, int w, int h)
	{
		if (c == null)
			c = Color.white;

		// The Napkin look-and-feel always gets a light gray gradient, whatever color was passed.
		if (UIManager.getLookAndFeel().getID().equals("Napkin"))
			c = Color.lightGray;

		Color lighterColor;
		if (c.equals(Color.white))
			lighterColor = Color.lightGray;
		else
			lighterColor = c.brighter();

		// Compares RGB only. When brighter() leaves the color unchanged, the gradient starts from
		// white so it still has two different ends. The gradient runs from the lighter color at
		// (x, y) to c at (x + w, y + h), without cycling.
		if (lighterColor.getRed() == c.getRed() && lighterColor.getGreen() == c.getGreen()
				&& lighterColor.getBlue() == c.getBlue())
			lighterColor = Color.white;
		return new GradientPaint(x, y, lighterColor, x + w, y + h, c, false);
	}

	/**
	 * clazz is used only to load the fallback 16-pixel resource in setFrameIcons.
	 */
	public static void setAppIcons(Frame f, Class clazz)
	{
		ImageIcon mainIcon16 = IconLoader.getIcon("MainAppIcon");
		ImageIcon mainIcon32 = IconLoader.getIcon("MainAppIcon32");
		ImageIcon mainIcon64 = IconLoader.getIcon("MainAppIcon64");
		ImageIcon mainIcon128 = IconLoader.getIcon("MainAppIcon128");
		setFrameIcons(f, mainIcon16, mainIcon32, mainIcon64, mainIcon128, clazz);
	}

	/**
	 * Set the frame icon images. Without a 16 pixel icon the bundled resource /uv16.gif is used.
	 */
	public static void setFrameIcons(Frame f, ImageIcon ico16p, ImageIcon ico32p,
			ImageIcon ico64p, ImageIcon ico128p, Class clazz)
	{
		List iconimages = new ArrayList(2);
		Image icon16 = null;
		if (ico16p != null)
			icon16 = ico16p.getImage();
		else
			icon16 = new ImageIcon(clazz.getResource("/uv16.gif")).getImage();
		// The 16-pixel image goes into the list only when a 32-pixel icon exists. With no 32, 64
		// or 128 icon the list stays empty and setFrameIconImages sets just the single 16-pixel
		// image.
		if (ico32p != null) {
			iconimages.add(icon16);
			iconimages.add(ico32p.getImage());
		}
		if (ico64p != null)
			iconimages.add(ico64p.getImage());
		if (ico128p != null)
			iconimages.add(ico128p.getImage());

		SwingHelper.setFrameIconImages(f, icon16, iconimages);
	}

	/**
	 * Does nothing on macOS. The image list is used when getJavaMajorVersion reports at least 160
	 * and the list is non-empty; otherwise the single image is set.
	 */
	public static void setFrameIconImages(Frame f, Image iconImg, List iconImages)
	{
		if (SystemUtils.isMacOs())
			return;

		if (SystemUtils.getJavaMajorVersion() >= 160 && iconImages != null
				&& iconImages.size() > 0)
			f.setIconImages(iconImages);
		else
			f.setIconImage(iconImg);
	}

	/**
	 * Returns null when getJavaMajorVersion is below 160 or when f is null.
	 */
	public static List getFrameIconImages(Frame f)
	{
		if (SystemUtils.getJavaMajorVersion() >= 160 && f != null)
			return f.getIconImages();
		return null;
	}

	/**
	 * Copies from copyF onto f and falls back to the single icon image when no list is available
	 * or the list is empty.
	 */
	public static void copyFrameIcon(Frame f, Frame copyF)
	{
		if (SystemUtils.isMacOs())
			return;

		List iconImages = getFrameIconImages(copyF);
		if (iconImages == null || iconImages.isEmpty())
			f.setIconImage(copyF.getIconImage());
		else
			SwingHelper.setFrameIconImages(f, copyF.getIconImage(), iconImages);
	}

	/*****************************************************************************************
	 * Windows/Dialogs ...
	 *****************************************************************************************/

	/** Center on the parent, optionally shrinking the window to fit the screen. */
	public static void centerWindow(Window w, boolean avoidUneq, boolean fitWindowToScreen)
	{
		// Packing first gives the window its preferred size before it is centered.
		if (avoidUneq)
			w.pack();

		w.setLocationRelativeTo(w.getParent());
		if (fitWindowToScreen) {
			Rectangle maxWindowBounds = GraphicsEnvironment.getLocalGraphicsEnvironment()
					.getMaximumWindowBounds();

			// When the parent is on a screen other than the default one, that screen's full bounds
			// replace the default screen's maximum window bounds.
			Container parent = w.getParent();
			// parent on another screen: use that screen's bounds
			if (parent != null
					&&
					GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice() != parent
							.getGraphicsConfiguration().getDevice())
				maxWindowBounds = parent.getGraphicsConfiguration().getBounds();

			// Each dimension is clamped on its own, then the window is centered again because its
			// size changed. Example: 1400x900 within 1280x1000 becomes 1280x900.
			if (w.getWidth() > maxWindowBounds.width || w.getHeight() > maxWindowBounds.height) {
				w.setSize(Math.min(maxWindowBounds.width, w.getWidth()),
						Math.min(w.getHeight(), maxWindowBounds.height));
				w.setLocationRelativeTo(w.getParent());
			}
		}
	}

	// If the bounds do not fit on the screens, the window is centered on the screen.
	public static void setWindowBounds(Window frame, int x, int y, int w, int h)
	{
		Rectangle frameBounds = new Rectangle(x, y, w, h);
		Rectangle localMaxBounds = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getMaximumWindowBounds();

		// When the requested size is larger than the default screen's window area, or the
		// rectangle lies fully outside it, the limit becomes the union of all screen bounds and
		// the size is clamped to that. If no screen devices are reported, the default-screen
		// bounds stay the limit.
		if (w > localMaxBounds.width || h > localMaxBounds.height
				|| !localMaxBounds.intersects(frameBounds)) {
			GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment()
					.getScreenDevices();
			if (screenDevices != null && screenDevices.length > 0) {
				localMaxBounds = new Rectangle(0, 0, 0, 0);
				for (GraphicsDevice curGraphicsDevice : screenDevices) {
					localMaxBounds = localMaxBounds.union(curGraphicsDevice.getDefaultConfiguration()
							.getBounds());
				}
			}

			if (w > localMaxBounds.width)
				w = localMaxBounds.width;
			if (h > localMaxBounds.height)
				h = localMaxBounds.height;

			frameBounds = new Rectangle(x, y, w, h);
		}

		frame.setSize(w, h);
		// The saved position is kept only if x and y are not 65535 and the rectangle meets the
		// limit in effect; otherwise the window is centered on the screen. Example: with two
		// 1920x1080 screens side by side, (2000,100,800,600) misses the first screen but meets the
		// union, so it is placed at 2000,100.
		if (x != 65535 && y != 65535
				&& localMaxBounds.intersects(frameBounds)) {

			frame.setLocation(x, y);

		} else {
			frame.setLocationRelativeTo(null);
		}
	}

	/** Reads bounds written by saveWindowBounds. */
	public static int[] readWindowBounds(Properties props, String key)
	{
		if (props == null)
			return null;

		String bdata = props.getProperty(key);
		if (bdata == null)
			return null;

		// The first three characters are skipped without being checked. Example: "V1
		// 0,10,20,800,600,1" gives {0,10,20,800,600,1}.
		String[] bd = StringUtils.split(bdata.substring(3), ',');
		int[] result = new int[6];
		try {
			result[0] = bd[0].charAt(0) == '1' ? 1 : 0;
			result[1] = Integer.parseInt(bd[1]);
			result[2] = Integer.parseInt(bd[2]);
			result[3] = Integer.parseInt(bd[3]);
			result[4] = Integer.parseInt(bd[4]);
			// The sixth field is optional and reads as 0 when absent. Fewer than five fields, an
			// empty first field or a non-numeric value throws and makes the method return null.
			result[5] = bd.length > 5 && bd[5].charAt(0) == '1' ? 1 : 0;

		} catch (Throwable e) {
			return null;
		}

		return result;
	}

	/** Window bounds format: "V1 " followed by state,x,y,width,height,alwaysOnTop */
	public static void saveWindowBounds(Window w, Properties p, String key, int height)
	{
		// The stored height is the window height minus the height argument.
		StringBuilder sb = new StringBuilder("V1 ");
		Dimension d = w.getSize();
		Point loc = w.getLocation();
		if (w instanceof Frame && BaseWindow.isMaximized((Frame)w)) {
			sb.append(1).append(',');
			// keep the previously saved bounds
			int[] oldloc = readWindowBounds(p, key);
			// For a maximized frame the previously stored restored bounds are written again, so
			// restoring later does not use the maximized size. With no earlier entry the current
			// size and location are stored.
			if (oldloc != null) {
				loc.x = oldloc[1];
				loc.y = oldloc[2];
				d.width = oldloc[3];
				// Adds height back so the subtraction below writes the old value unchanged.
				// Example: stored 600 and height 20 give 620 here and 600 in the output.
				d.height = oldloc[4] + height; // since d.height -= height
			}

		} else {
			sb.append(0).append(',');
		}

		sb.append(loc.x).append(',').append(loc.y).append(',');
		sb.append(d.width).append(',').append(d.height - height).append(',');
		sb.append(isWindowAlwaysOnTop(w) ? 1 : 0);
		p.setProperty(key, sb.toString());
	}

	/**
	 * With the Mac look-and-feel, getJavaMajorVersion at least 160 and a parent that is not a
	 * Dialog, the window is sized to its preferred size instead of being packed.
	 */
	public static void packWindow(Window window)
	{
		if (LookUtils.isMacLookAndFeel() && SystemUtils.getJavaMajorVersion() >= 160
				&& !(window.getParent() instanceof Dialog)) {
			Dimension prefSize = window.getPreferredSize();
			window.setSize(prefSize.width, prefSize.height);

		} else {
			window.pack();
		}
	}

	/** Adjusts the width by the difference between the rendered and the measured text width. */
	public static Dimension expandForText(Dimension d, Component ctrl, String text,
			boolean useAntialiasing)
	{
		if (ctrl.getFont() == null)
			return d;
		FontRenderContext context = new FontRenderContext(null, useAntialiasing, false);
		int textwidth = (int)ctrl.getFont().getStringBounds(text, context).getWidth();
		int hintlen = ctrl.getFontMetrics(ctrl.getFont()).stringWidth(text);

		// Adds 5 plus the gap between the rendered width and the FontMetrics width. Example:
		// d.width 100, metrics width 60 and rendered width 64 give 109. When the control has no
		// font, d itself is returned.
		return new Dimension(d.width + 5 - hintlen + textwidth, d.height);
	}

	/** Shows the dialog on the event dispatch thread, directly if already on it. */
	public static void updateComponentLater(final Component ownerCtrl, final Object choosr,
			final String approveName, final int openType)
	{
		Runnable dlgRunner = new Runnable() {
			@Override
			public void run()
			{
				OptionDialogPane.showDialogSimple(ownerCtrl, choosr, approveName, openType, false);
			}
		};

		// On the event dispatch thread the dialog runs synchronously and the caller waits until
		// showDialogSimple returns. From any other thread the dialog is queued and this method
		// returns at once.
		if (SwingUtilities.isEventDispatchThread())
			dlgRunner.run();
		else
			SwingUtilities.invokeLater(dlgRunner);
	}

	/** Starts the drag; on failure the drag-in-progress flag is cleared. */
	public static void startDragSafely(DragGestureEvent event, Cursor cursor, Image image,
			Point point, Transferable transferable, DragSourceListener listener)
	{
		// The drag image is passed only where isDragImageEnabled allows it. Any Throwable is
		// logged and the in-progress flag is reset, so a failed start does not leave that flag
		// set.
		try {
			event.startDrag(cursor, isDragImageEnabled() ? image : null, point, transferable,
					listener);
		} catch (Throwable throwable) {
			UVCLogger.logException(throwable, null, true);
			clearDragInProgress();
		}
	}

	/** Resets the DragDropInProgress flag to false. */
	private static void clearDragInProgress()
	{
		// Any error from the internal JDK class is swallowed.
		try {
			SunDragSourceContextPeer.setDragDropInProgress(false);
		} catch (Throwable throwable) { /*ignored*/
		}
	}

	/**
	 * Always false on Windows; elsewhere it follows DragSource support.
	 */
	public static boolean isDragImageEnabled()
	{
		if (SystemUtils.isWindowsOs())
			return false;

		return DragSource.isDragImageSupported();
	}

	/**
	 * rejectDrop can throw after the drop was accepted. That is logged, and dropComplete(false)
	 * runs in either case so the drop is finished with a failure result.
	 */
	public static void rejectDropSafely(DropTargetDropEvent e1)
	{
		try {
			e1.rejectDrop();
		} catch (Throwable e2) {
			UVCLogger.logInfo("rejectDrop called after acceptDrop");
		}
		e1.getDropTargetContext().dropComplete(false);
	}

	public static void setDropHandler(JComponent component)
	{
		// Replaces any transfer handler already on the component.
		component.setTransferHandler(new NoDragTransferHandler());
	}

	/**
	 * Each inset is the distance from a component edge to the visible rectangle plus topOffset,
	 * which is added on all four sides. Example: size 500x1000, visible (0,200,500,300) and offset
	 * 5 give top 205, left 5, bottom 505, right 5.
	 */
	public static Insets getVisibleInsets(JComponent component, int topOffset)
	{
		Rectangle viewBounds = component.getVisibleRect();
		Dimension dimension = component.getSize();

		return new Insets(viewBounds.y + topOffset, viewBounds.x + topOffset, dimension.height
				- viewBounds.y - viewBounds.height + topOffset, dimension.width - viewBounds.x
				- viewBounds.width + topOffset);
	}

	/** Scrolls the enclosing scroll pane by one unit when the point is near an edge.
	 *
	 * @param point the specified point on the component
	 * @param component to calculate offset from
	 * @param widthToScroll is the offset bounds to start scrolling */
	public static void scrollToEdge(Point point, JComponent component, int widthToScroll)
	{
		// Does nothing unless the component is inside a JScrollPane. point is in component
		// coordinates, the same space as getVisibleRect.
		JScrollPane scrollPane = (JScrollPane)SwingUtilities.getAncestorOfClass(
				JScrollPane.class, component);
		if (scrollPane != null) {
			JScrollBar horizontal = scrollPane.getHorizontalScrollBar();
			JScrollBar vertical = scrollPane.getVerticalScrollBar();

			Rectangle rect = component.getVisibleRect();
			// The four edges are checked independently, so a point near a corner scrolls both
			// ways. If 2 * widthToScroll is larger than the visible width, both horizontal checks
			// fire and their steps cancel. setValue keeps the value inside the scroll bar's range.
			if (point.x <= rect.x + widthToScroll)
				horizontal.setValue(horizontal.getValue()
						- horizontal.getUnitIncrement(-1));

			if (point.y <= rect.y + widthToScroll)
				vertical.setValue(vertical.getValue()
						- vertical.getUnitIncrement(-1));

			if (point.x >= rect.x + rect.width - widthToScroll)
				horizontal.setValue(horizontal.getValue()
						+ horizontal.getUnitIncrement(1));

			if (point.y >= rect.y + rect.height - widthToScroll)
				vertical.setValue(vertical.getValue()
						+ vertical.getUnitIncrement(1));
		}
	}

	/**
	 * Pixels that are not painted stay transparent in the premultiplied ARGB image, and the
	 * Graphics is disposed before the image is returned.
	 */
	public static Image createCheckboxIcon(boolean checked)
	{
		BufferedImage checkboxImage = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB_PRE);
		Graphics2D g = checkboxImage.createGraphics();
		paintCheckbox(g, 12, checked);
		g.dispose();

		return checkboxImage;
	}

	/**
	 * The frame is drawn at size-1 so it fits inside size x size pixels.
	 */
	private static void paintCheckbox(Graphics g, int size, boolean selected)
	{
		// frame with a tick mark when selected
		g.setColor(Color.black);
		g.drawRect(0, 0, size - 1, size - 1);

		// The tick is a 2-pixel-wide bar on the left plus two parallel diagonal lines one row
		// apart. For size 12: a bar at x 3 to 4, rows 5 to 8, and lines (8,3)-(5,6) and
		// (8,4)-(5,7).
		if (selected) {
			g.fillRect(3, 5, 2, size - 8);
			g.drawLine(size - 4, 3, 5, size - 6);
			g.drawLine(size - 4, 4, 5, size - 5);
		}
	}

	/**
	 * The fallback is a 10-point plain Dialog font that ignores style and scale.
	 */
	public static Font deriveLabelFont(int style, float scale)
	{
		Font labelFont = UIManager.getFont("Label.font");
		if (labelFont == null)
			return new Font("Dialog", Font.PLAIN, 10);
		return labelFont.deriveFont(style, labelFont.getSize() * scale);
	}

	/**
	 * For a default language of Hindi, Japanese, Korean or Chinese the font is returned unchanged.
	 */
	public static Font underlineFont(Font font, boolean linux)
	{
		String lang = Locale.getDefault().getLanguage();
		if ("hi".equals(lang) || "ja".equals(lang) || "ko".equals(lang) || "zh".equals(lang))
			return font;

		// getAttributes returns a new map, so the font passed in is not altered. linux chooses a
		// dotted underline instead of a one-pixel line.
		Map atts = font.getAttributes();
		if (linux)
			atts.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_DOTTED);
		else
			atts.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);

		return new Font(atts);
	}

	// set while fonts are scaled away from 100%
	private static boolean	fontScaling	= false;

	/** Scales all look-and-feel fonts by the given percentage; 100 restores the defaults. */
	public static void scaleFonts(Component component, int scale, boolean updateComponent)
	{
		// A call with 100 does nothing unless an earlier call scaled the fonts.
		if (scale == 100 && !fontScaling)
			return;
		fontScaling = true;

		// Keys come from the look-and-feel's own defaults. Any key containing ".font" in any case,
		// such as "Label.font", is affected.
		Object[] ksets = UIManager.getLookAndFeel().getDefaults().keySet().toArray();
		for (Object curset : ksets) {
			if (curset.toString().toUpperCase().contains(".FONT")) {
				if (scale == 100) {
					// Putting null removes the override, so the look-and-feel's own font shows
					// again.
					UIManager.put(curset, null);
				} else {
					Font font = UIManager.getFont(curset);
					if (font == null)
						continue;
					// Each call scales the font currently in UIManager, so calls compound: two
					// calls at 120 give 144 percent. The product is divided as an integer before
					// the cast, so 13 points at 110 gives 14, not 14.3.
					Font newFont = font.deriveFont((float)(font.getSize() * scale / 100));
					// Wrapping the font in FontUIResource marks it as a default, so
					// updateComponentTreeUI replaces fonts that components took from the defaults.
					UIManager.put(curset, new FontUIResource(newFont));
				}
			}
		}

		// The flag is cleared only once a restore to 100 has run.
		if (scale == 100)
			fontScaling = false;
		// component must be non-null when updateComponent is true.
		if (updateComponent) {
			SwingUtilities.updateComponentTreeUI(component);
			component.repaint();
		}
	}

	/** Turns text antialiasing on and returns the previous hint. */
	public static Object enableTextAntialias(Graphics g, boolean isXpStyle)
	{
		Graphics2D g2d = (Graphics2D)g;

		// Pass the returned value to restoreTextAntialias to put the earlier setting back.
		Object oldType = g2d.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);

		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return oldType;
	}

	public static void restoreTextAntialias(Graphics g, Object textType)
	{
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, textType);
	}

	public static void applyTextAntialias(Graphics g, boolean isXpStyle)
	{
		Graphics2D g2d = (Graphics2D)g;

		int jVer = SystemUtils.getJavaMajorVersion();
		// Antialiasing is switched on when isXpStyle is set, when getJavaMajorVersion is below
		// 150, or when it is at least 160 with neither the Windows nor the Mac look-and-feel.
		// Versions from 150 to 159 are left alone otherwise. This method never switches
		// antialiasing off.
		if (isXpStyle || jVer < 150 || (jVer >= 160 && !LookUtils.isWindowsLookAndFeel() && !LookUtils.isMacLookAndFeel()))
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	public static void bindKeyToAction(JComponent cl, int vk)
	{
		// getInputMap() is the WHEN_FOCUSED map, so the binding fires only while the component has
		// focus.
		InputMap im = cl.getInputMap();
		ActionMap am = cl.getActionMap();
		// A new Object serves as the action key, so it cannot clash with named actions already in
		// the map. The key stroke has no modifiers and fires on key press.
		Object actionKey = new Object();
		im.put(KeyStroke.getKeyStroke(vk, 0), actionKey);
		am.put(actionKey, new NoOpAction(cl, vk));
	}

	// Replaces the typed backspace binding with a BACK_SPACE "delete-previous" binding in the map chain
	public static void remapBackspaceKey(JComponent c0)
	{
		InputMap im = c0.getInputMap();
		KeyStroke backspace = KeyStroke.getKeyStroke("typed \b");
		KeyStroke delete = KeyStroke.getKeyStroke("BACK_SPACE");
		// Walks the component's input map and each parent map. Only maps holding the typed
		// backspace binding are changed. A parent map can be shared by other components, and
		// changes to it reach all of them.
		do {
			if (im.get(backspace) != null) {
				im.remove(backspace);
				im.put(delete, "delete-previous");
			}
		} while ((im = im.getParent()) != null);
	}

}
