/*
 * Keeps shared border instances and installs side-line borders on components only when flag bits
 * match the running OS and look and feel. Each lazy getter creates one instance on its first call
 * and returns that instance afterwards. installBorder tests the OS bits itself, then records a
 * ConditionalBorder in a weak map and lets it test the look-and-feel bits before setting itself;
 * applyShadows later walks that map to set or clear those borders.
 */
package com.dorritix.border;

import com.dorritix.utils.LookUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.Color;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * Allows Borders to be enable/disable on a look and feel basis.
 */

public class Borders extends AbstractBorder {

	private static Border etchedBorder            = null;
	private static Border topLineBorder           = null;
	private static BottomLineBorder bottomLineBorder     = null;
	private static RightGripBorder gripBorder          = null;
    private static RightBevelBorder rightBevelBorder    = null;
    private static RightGradientBorder rightGradientBorder = null;
	/**
	 * When non-null, getShadowColor returns this color ahead of any look-and-feel choice.
	 */
	public static Color       shadowColorOverride = null;
	public final static Color defaultShadowColor      = new Color( 160, 160, 160 );
	// OS flags
	public final static int   OS_WINDOWS   = 0x00000001;
	public final static int   OS_MAC       = 0x00000002;
	public final static int   OS_LINUX     = 0x00000004;
	public final static int   FLAG_8       = 0x00000008;
	/**
	 * FLAG_ALL covers the three OS bits plus FLAG_8, so a mask with all four low bits set counts
	 * as every OS.
	 */
	public final static int   FLAG_ALL     = 0x0000000F;

	// Look and feel flags
	public static final int   LAF_METAL = 0x00000020;
	public static final int   LAF_WINDOWS = 0x00000040;
	public static final int   LAF_TWO_TONE = 0x00000080;
	public static final int   LAF_HIGHLIGHT = 0x00000100;
	/**
	 * LAF_ALL is the union of LAF_METAL, LAF_WINDOWS, LAF_TWO_TONE and LAF_HIGHLIGHT.
	 */
	public static final int   LAF_ALL = 0x000001E0;

	// TWO TONE AND HIGHLIGHTED BORDERS
	public static boolean   useTwoToneBorders  = false;
	public static boolean   useHighlightBorders   = false;
	/**
	 * Maps each component given to installBorder to its ConditionalBorder; weak keys let a
	 * component be collected without an uninstall call.
	 */
	private static WeakHashMap borderedComponents = new WeakHashMap();

	Borders()
	{
	}

	public static Border getBottomLineBorder()
	{
		if( bottomLineBorder == null )
		{
			bottomLineBorder = new BottomLineBorder();
		}
		return bottomLineBorder;
	}

	public static Border getGripBorder()
	{
		if( gripBorder == null )
		{
			gripBorder = new RightGripBorder();
		}
		return gripBorder;
	}

	public static Border getRightBevelBorder()
	{
		if( rightBevelBorder == null )
		{
			rightBevelBorder = new RightBevelBorder();
		}
		return rightBevelBorder;
	}

    public static Border getRightGradientBorder()
	{
		if( rightGradientBorder == null )
		{
			rightGradientBorder = new RightGradientBorder();
		}
		return rightGradientBorder;
	}


	public static Border getEtchedBorder()
	{
		if( etchedBorder == null )
		{
			etchedBorder = new RoundedBorder();
		}
		return etchedBorder;
	}

	public static Border getTopLineBorder()
	{
		if( topLineBorder == null )
		{
			topLineBorder = new TopLineBorder();
		}
		return topLineBorder;
	}

	/**
	 * Enabling re-runs each stored border's look-and-feel test, so a component whose test fails
	 * keeps its current border; disabling sets every tracked component's border to null, whatever
	 * border it had.
	 */
	public static void applyShadows( boolean a_bEnable )
	{
		for( JComponent component : (Set<JComponent>) borderedComponents.keySet() )
		{
			ConditionalBorder conditionalBorder = (ConditionalBorder)borderedComponents.get( component );
			if( a_bEnable )
			{
				conditionalBorder.installOn( component );
				continue;
			}
			component.setBorder( null );
		}
	}

	/**
	 *  Install a {@link Border} to a {@link JComponent} that is
	 *  conditionally applied depending on the {@link LookAndFeel}
	 *  and Operation System.
	 */
	public static void installBorder( JComponent component,
			boolean      renderTop,
			boolean      renderLeft,
			boolean      renderBottom,
			boolean      renderRight,
			Color        explicitColor,
			int          modeFlags )
	{

		boolean bInstall = false;

		// First check for OS support
		if( (modeFlags & FLAG_ALL) == 0 || (modeFlags & FLAG_ALL) == FLAG_ALL )
		{
			bInstall = true;
		}
		else if( (modeFlags & OS_WINDOWS) > 0 && SystemUtils.isWindowsXp( true ) )
		{
			bInstall = true;
		}
		else if( (modeFlags & OS_MAC) > 0 && SystemUtils.isMacOs() )
		{
			bInstall = true;
		}
		else if( (modeFlags & OS_LINUX) > 0 && !SystemUtils.isWindowsOs() && !SystemUtils.isMacOs() )
		{
			bInstall = true;
		}

		if( bInstall == false )
		{
			return;     // not supported
		}

		// Install the border
		ConditionalBorder conditionalBorder = new ConditionalBorder( renderTop, renderLeft, renderBottom, renderRight, explicitColor, modeFlags );
		// Recording before installOn lets applyShadows reapply the border later even if the
		// look-and-feel test fails now.
		borderedComponents.put( component, conditionalBorder );
		conditionalBorder.installOn( component );
	}

	/**
	 * Only stops tracking; the component keeps whatever border it currently has.
	 */
	public static void uninstallBorder( JComponent a_component )
	{
		borderedComponents.remove( a_component );
	}

	/**
	 * Metal gets the fixed gray; other looks read "controlShadow" from UIManager, which gives null
	 * if that key is absent.
	 */
	public static Color getShadowColor()
	{
		if( shadowColorOverride != null )
		{
			return shadowColorOverride;
		}
		else
		{
			if( LookUtils.isMetalLookAndFeel() )
			{
				return defaultShadowColor;
			}
			else
			{
				return UIManager.getColor( "controlShadow" );
			}
		}
	}

}
