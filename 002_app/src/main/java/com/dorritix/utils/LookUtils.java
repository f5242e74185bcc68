package com.dorritix.utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.UIManager;

/**
 * <b>LookUtils</b> contains utility methods that identify the
 * current look and feel.
 */
public class LookUtils {
	/**
	 * Null until first queried; afterwards kept current by the listener below.
	 */
	static String lookAndFeelId = null;

	static String getLookAndFeelId() {
		// The listener is registered only by the first call that finds the ID unset, so it is
		// added once per cache fill.
		if(lookAndFeelId == null) {
			lookAndFeelId = UIManager.getLookAndFeel().getID();
			// Listens for a change in the look and feel, then updates the lookAndFeelId accordingly
			UIManager.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					// UIManager fires "lookAndFeel" when setLookAndFeel runs; other UIManager
					// properties are ignored.
					if(evt.getPropertyName().equals("lookAndFeel"))
						lookAndFeelId = UIManager.getLookAndFeel().getID();
				}
			});
		}
		return lookAndFeelId;
	}

	public static boolean isNimbus() { return getLookAndFeelId().equals("Nimbus"); }

	public static boolean isWindows() { return getLookAndFeelId().equals("Windows"); }

	public static boolean isAqua() { return getLookAndFeelId().equals("Aqua"); }

	public static boolean isGtk() { return getLookAndFeelId().equals("GTK"); }

	public static boolean isDeepBlue() { return getLookAndFeelId().equals("DeepBlue"); }

	/**
	 * Two IDs count as Office; isJGoodies likewise accepts two, and isSubstance accepts any ID
	 * starting with "Substance".
	 */
	public static boolean isOffice() {
		return getLookAndFeelId().equals("Office2003") ||
				getLookAndFeelId().equals("VisualStudio2005");
	}

	public static boolean isMotif() { return getLookAndFeelId().equals("Motif"); }

	public static boolean isMetal() { return getLookAndFeelId().equals("Metal"); }

	public static boolean isLiquid() { return getLookAndFeelId().equals("Liquid"); }

	public static boolean isSubstance() { return getLookAndFeelId().startsWith("Substance"); }

	public static boolean isA03() { return getLookAndFeelId().equals("A03_LOOK_AND_FEEL"); }

	public static boolean isJGoodies() {
		return getLookAndFeelId().equals("JGoodies Plastic 3D") ||
				getLookAndFeelId().equals("JGoodies Plastic XP");
	}

	// The checks above under the names their callers use

	public static boolean isMacLookAndFeel() { return isAqua(); }

	public static boolean isAquaLookAndFeel() { return isAqua(); }

	public static boolean isMacLook() { return isAqua(); }

	public static boolean isWindowsLookAndFeel() { return isWindows(); }

	public static boolean isWindowsLaf() { return isWindows(); }

	public static boolean isGtkLookAndFeel() { return isGtk(); }

	public static boolean isGtkLaf() { return isGtk(); }

	public static boolean isLinuxLookAndFeel() { return isGtk(); }

	public static boolean isMetalLookAndFeel() { return isMetal(); }

	public static boolean isNimbusLookAndFeel() { return isNimbus(); }

	public static boolean isNimbusLaf() { return isNimbus(); }

	/** True for the looks of the operating system: Windows, Aqua and GTK. */
	public static boolean isNativeLook() { return isWindows() || isAqua() || isGtk(); }

	public static boolean isNativeLookAndFeel() { return isNativeLook(); }
}
