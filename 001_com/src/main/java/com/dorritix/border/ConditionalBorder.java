package com.dorritix.border;

import com.dorritix.utils.LookUtils;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * Implementation of {@link SideLineBorder} that displays the border only if
 * conditons are met.<br>
 *
 * For example, render the border only if we are running under Windows, etc.
 */
class ConditionalBorder extends SideLineBorder {

	/**
	 * Stored as a short; only the low 16 bits of modeFlags survive, which covers every defined
	 * flag.
	 */
	short flags = 0;    // determines if border will display

	public ConditionalBorder( boolean renderTop,boolean renderLeft, boolean renderBottom, boolean renderRight,Color explicitColor,int modeFlags ) {
		super( renderTop, renderLeft, renderBottom, renderRight, explicitColor );
		flags = (short) modeFlags;
	}

	public void installOn( JComponent a_component )
	{
		// -- Check for Look and Feel
		boolean bInstall = false;

		// First check for known LAF's
		if( (flags & Borders.LAF_ALL) == 0 || (flags & Borders.LAF_ALL) == Borders.LAF_ALL )
		{
			bInstall = true;
		}
		else if( (flags & Borders.LAF_WINDOWS) > 0 && LookUtils.isWindowsLookAndFeel() )
		{
			bInstall = true;
		}
		else if( (flags & Borders.LAF_METAL) > 0 && LookUtils.isMetalLookAndFeel() )
		{
			bInstall = true;
		}
		else if( (flags & Borders.LAF_HIGHLIGHT) > 0 )
		{
			// These two flags depend on global switches read at install time, so a later change to
			// a switch only matters after applyShadows(true).
			if( Borders.useHighlightBorders )
			{
				bInstall = true;
			}
		}
		else if( (flags & Borders.LAF_TWO_TONE) > 0 )
		{
			if( Borders.useTwoToneBorders )
			{
				bInstall = true;
			}
		}

		if( bInstall )
		{
			// When no condition matches, the existing border is left unchanged.
			a_component.setBorder( this );
		}
	}
}
