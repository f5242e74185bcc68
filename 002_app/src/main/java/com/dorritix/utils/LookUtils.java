/*
 * Reports which Swing look and feel is installed by comparing the ID from UIManager with fixed
 * names. getLookAndFeelId reads the ID once and keeps it in lookAndFeelId. On that first call it
 * also registers a UIManager listener that refreshes the ID whenever the look changes, so later
 * checks cost only a string comparison. The single-look predicates build on that ID, and every
 * other method groups them under other names or into families. The Windows version checks also ask
 * SystemUtils about the operating system.
 */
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
	 * Null until the first getLookAndFeelId call; after that the listener registered there keeps
	 * it current.
	 */
	static String lookAndFeelId = null;

	public static String getLookAndFeelId() {
		// Registration sits inside the null check, so later calls add no further listeners while
		// the field stays set.
		if(lookAndFeelId == null) {
			lookAndFeelId = UIManager.getLookAndFeel().getID();
			// Listens for a change in the look and feel, then updates the lookAndFeelId accordingly
			UIManager.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					// UIManager fires "lookAndFeel" when setLookAndFeel installs a new look; other
					// UIManager property changes leave the cached ID alone.
					if(evt.getPropertyName().equals("lookAndFeel"))
						lookAndFeelId = UIManager.getLookAndFeel().getID();
				}
			});
		}
		return lookAndFeelId;
	}

	/**
	 * These checks compare case-sensitively against the exact ID, so a look reporting "nimbus"
	 * would not match.
	 */
	public static boolean isNimbus() { return getLookAndFeelId().equals("Nimbus"); }

	public static boolean isWindows() { return getLookAndFeelId().equals("Windows"); }

	public static boolean isAqua() { return getLookAndFeelId().equals("Aqua"); }

	public static boolean isGtk() { return getLookAndFeelId().equals("GTK"); }

	public static boolean isDeepBlue() { return getLookAndFeelId().equals("DeepBlue"); }

	/**
	 * Either of two IDs counts as Office; getLookAndFeelId runs once per comparison but returns
	 * the cached field.
	 */
	public static boolean isOffice() {
		return getLookAndFeelId().equals("Office2003") ||
				getLookAndFeelId().equals("VisualStudio2005");
	}

	public static boolean isMotif() { return getLookAndFeelId().equals("Motif"); }

	public static boolean isMetal() { return getLookAndFeelId().equals("Metal"); }

	public static boolean isLiquid() { return getLookAndFeelId().equals("Liquid"); }

	/**
	 * A prefix match, unlike the others: any ID starting with "Substance" counts.
	 */
	public static boolean isSubstance() { return getLookAndFeelId().startsWith("Substance"); }

	public static boolean isA03() { return getLookAndFeelId().equals("A03_LOOK_AND_FEEL"); }

	public static boolean isJGoodies() {
		// Only these two Plastic IDs qualify; any other ID gives false.
		return getLookAndFeelId().equals("JGoodies Plastic 3D") ||
				getLookAndFeelId().equals("JGoodies Plastic XP");
	}

	// The checks above under the names their callers use

	public static boolean isMacLookAndFeel() { return isAqua(); }

	/**
	 * The methods from here on only forward, so changing a base check such as isAqua changes every
	 * alias built on it.
	 */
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

	/**
	 * Forwards to isNativeLook, which short-circuits in the order Windows, Aqua, GTK.
	 */
	public static boolean isNativeLookAndFeel() { return isNativeLook(); }

	// Predicates of look families, under the names their callers use

	/** Flat light looks: the Office looks. */
	public static boolean isLightLookAndFeel() { return isOffice(); }
	public static boolean isLightLook() { return isOffice(); }
	public static boolean isFlatLaf() { return isOffice(); }
	public static boolean isFlatLook() { return isOffice(); }
	public static boolean isFlatLookAndFeel() { return isOffice(); }
	public static boolean hasFlatTables() { return isOffice(); }
	public static boolean usesFlatHeaderBackground() { return isOffice(); }
	public static boolean isPaleTabLaf() { return isOffice(); }

	/** Gray looks: Metal and the JGoodies looks. */
	public static boolean isGrayButtonLookAndFeel() { return isMetal() || isJGoodies(); }
	public static boolean isGrayControlLookAndFeel() { return isMetal() || isJGoodies(); }
	public static boolean isGrayLaf() { return isMetal() || isJGoodies(); }
	public static boolean useGrayPanelBackground() { return isMetal() || isJGoodies(); }
	public static boolean useGrayBackground() { return isMetal() || isJGoodies(); }
	public static boolean isOutlinedTabLaf() { return isMetal() || isJGoodies(); }

	/** The looks of the operating system. */
	public static boolean isSystemLook() { return isNativeLook(); }
	/**
	 * These forward to isNativeLook, so a change to the set of native looks applies here too.
	 */
	public static boolean isSystemControlLookAndFeel() { return isNativeLook(); }
	public static boolean isAlternateNativeLook() { return isNativeLook(); }
	public static boolean isControlColorTabLaf() { return isNativeLook(); }

	/** Looks the program paints itself: DeepBlue and A03. */
	public static boolean usesCustomPainting() { return isDeepBlue() || isA03(); }
	public static boolean usesCustomToolTips() { return isDeepBlue() || isA03(); }
	public static boolean isCustomLook() { return isDeepBlue() || isA03(); }
	public static boolean isCustomHeaderLook() { return isDeepBlue() || isA03(); }
	public static boolean isGradientEnabled() { return isDeepBlue() || isA03(); }

	/** Classic looks with basic borders and tables: Motif. */
	public static boolean usesBasicBorders() { return isMotif(); }
	public static boolean useBasicTableUI() { return isMotif(); }
	public static boolean needsBasicTableUI() { return isMotif(); }
	public static boolean isClassicLook() { return isMotif(); }
	public static boolean disablesButtonStrip() { return isMotif(); }

	/** Looks that paint text areas themselves: Nimbus and Substance. */
	public static boolean isOpaqueTextLook() { return isNimbus() || isSubstance(); }
	public static boolean isOpaqueEditorLook() { return isNimbus() || isSubstance(); }
	public static boolean isOpaqueSkinLook() { return isNimbus() || isSubstance(); }
	public static boolean usesOpaqueHeader() { return isNimbus() || isSubstance(); }
	public static boolean isTreeBorderLookAndFeel() { return isNimbus() || isSubstance(); }
	public static boolean drawsTreeBorder() { return isNimbus() || isSubstance(); }

	/** The compact look: GTK. */
	public static boolean isCompactLook() { return isGtk(); }

	/** Large fonts and pressed toolbar buttons: Aqua. */
	public static boolean isLargeFontLaf() { return isAqua(); }

	public static boolean usesPressedToolbarStyle() { return isAqua(); }

	/** The alternate look: Liquid. */
	public static boolean isAlternateLook() { return isLiquid(); }

	/**
	 * isWindows is tested first, so SystemUtils is asked about the Windows version only while the
	 * Windows look is active; any other look gives false.
	 */
	public static boolean isVistaLaf() { return isWindows() && SystemUtils.isWindowsVistaOrLater(); }

	public static boolean isVistaLook() { return isVistaLaf(); }

	/**
	 * Same pattern with the Windows 7 check: the Windows look on an older system gives false.
	 */
	public static boolean isWindows7Look() { return isWindows() && SystemUtils.isWindows7OrLater(); }

	/**
	 * The Windows look alone is not enough here: SystemUtils must also report the XP theme active.
	 */
	public static boolean isWindowsXpLook() { return isWindows() && SystemUtils.isXpThemeActive(); }
}
