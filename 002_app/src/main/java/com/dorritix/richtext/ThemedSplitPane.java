package com.dorritix.richtext;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.SystemUtils;

import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * The JSplitPane implementation for a number of split pane styles.
 *
 * <p>This supports divider locations saved in preferences and a custom
 *    borderless divider.
 */
 
public class ThemedSplitPane extends JSplitPane implements Runnable {

	private boolean opaque=false;
	/**
	 * Modes are bit flags (BASIC 1, ALT 2, THEMED_DIVIDER 8) and can be combined with OR.
	 */
	protected int mode = MODE_NONE;

	protected boolean pendingRestore = false;
	protected boolean reversed;	
	protected PreferenceProperties preferences;
	protected String preferenceKey;
	
	protected int savedLocation;

	public final static int MODE_NONE = 0;

	public final static int MODE_BASIC = 1;
	
	public final static int MODE_ALT = 2;
	
	public final static int MODE_THEMED_DIVIDER = 8;
	
	public ThemedSplitPane() {
		this(false, false);
	}

	public ThemedSplitPane(boolean inOpaque) {
		this(false, inOpaque);
	}
	 
	public ThemedSplitPane(boolean inBasic, boolean inOpaque) {
		// 250 is the default divider location when no preference is stored.
		this(inBasic ? MODE_BASIC : 0, inOpaque, 250);
	}

	public ThemedSplitPane(int inMode, boolean inOpaque) {
		this(inMode, inOpaque, 250);
	}

	public ThemedSplitPane(int inMode, boolean inOpaque, int inSavedLocation) {
		super();
		// super() already ran updateUI while mode was still MODE_NONE, so any other mode installs
		// its UI again below.
		mode = inMode;
		opaque = inOpaque;
		savedLocation = inSavedLocation;

		// Set the border to nothing
		setBorder(BorderFactory.createEmptyBorder());
	
		// Do an initial update so the mode takes effect
		if (mode != MODE_NONE)
			updateUI();
	}
	
	public boolean isOpaque() {
		// Any non-NONE mode is never opaque, whatever the opaque argument says.
		if (mode != MODE_NONE)
			return false;
		
		return opaque;
	}
	
	public void setSavedLocation(int inLocation) {
		savedLocation = inLocation;
	}
	
	protected void setPreference(PreferenceProperties inPreferences,
							String inPreferenceKey, boolean inReversed) {
		preferences = inPreferences;
		preferenceKey = inPreferenceKey;
		reversed = inReversed;
	}
	
	/**
	 * Restore a saved split pane location from a preference configuration
	 *
	 */
	 
	public void restoreFromPreferences(PreferenceProperties inPreferences,
							String inPreferenceKey, boolean inReversed) 
	{
		// Enable save
		setPreference(inPreferences, inPreferenceKey, inReversed);
		
		pendingRestore=true;
		
		// When not showing, the restore stays pending until applyRestore or restoreLocation is
		// called.
		if (isShowing())
			applyRestore(true);
	}

	/**
	 * Apply a pending location later on the event thread
	 */

	public void restoreLocation() {
		applyRestore(true);
	}
	
	/**
	 * Apply a pending location, either later on the event thread or immediately
	 */

	public void applyRestore(boolean inForce) {
		// pendingRestore is cleared at once, even when the restore itself runs later.
		if (pendingRestore) {
			if (inForce)
				scheduleRestore();
			else
				restoreNow();
			
			pendingRestore=false;
		}
	}
	
	/**
	 * If saving is enabled, write out the current divider location
	 */
	 
	public void saveLocation() {
		if (preferences != null)
			saveLocationNow();
	}
	
	/**
	 * Write out the divider location unless a restore is still pending. 
	 */
	 
	protected void saveLocationNow() {
		// While a restore is pending, saving is skipped so the stored value is not overwritten by
		// an unrestored location.
		if (!pendingRestore)
			preferences.setIntProperty(null, preferenceKey, toLogicalLocation(getDividerLocation()));

	}
	
	/** 
	 * Convert a physical divider location to a logical one. If the pane is
	 * reversed, the location is measured from the far edge.
	 *
	 * @param inLocation a physical divider location
	 * @return the logical equivalent of inLocation
	 */
	 
	public int toLogicalLocation(int inLocation) {
		// Reversal applies to horizontal splits only in left-to-right orientation. Width 800 maps
		// 200 to 600, and applying the mapping twice gives back the original.
		if (reversed && getOrientation() == HORIZONTAL_SPLIT && LocaleUtils.getComponentOrientation().isLeftToRight())
			return getWidth() - inLocation;
		else if (reversed && getOrientation() == VERTICAL_SPLIT)
			return getHeight() - inLocation;
		else
			return inLocation;
			
	}
	
	public void run() {
		restoreNow();
	}
	
	protected void scheduleRestore() {
		// Set the location after the views are visible and sized. Use a runnable for this
		SwingUtilities.invokeLater(this);	
	}
	
	protected void restoreNow() {
		int loc = savedLocation;
		if (preferences != null)
			loc = preferences.getIntProperty(null, preferenceKey, savedLocation);
		
		// The mapping is its own inverse, so this turns the stored logical value back into a
		// physical one.
		loc = toLogicalLocation(loc);

		// Ensure a valid location
		if (loc <= 10 ||
				(getOrientation() == HORIZONTAL_SPLIT && loc >= getWidth() - 10) ||
				(getOrientation() == VERTICAL_SPLIT && loc >= getHeight() - 10))
		{
			if (getOrientation() == HORIZONTAL_SPLIT)
				loc = getWidth() / 2;
			else
				loc = getHeight() / 2;
		}

		setDividerLocation(loc);		
	}
		
	public void setMode(int inMode) {
		if (mode == inMode) // keep current mode
			return;

		mode=inMode;
		
		// Set the new divider size
		if (mode == MODE_NONE)
			setDividerSize(getDividerSizeValue());
		
		updateUI();
	}
	
	private boolean usesCustomDivider() {
		// Return false if we should use the default divider/divider size
		if (mode == MODE_NONE)
			return false;
		// In BASIC mode without ALT, use the custom divider if compound borders are enabled or not on a Mac
		// Otherwise always use the custom divider
		else if ((mode & (MODE_BASIC + MODE_ALT)) == MODE_BASIC)
			return LafHelper.isCompoundBorderEnabled() || !SystemUtils.isMac();
		else
			return true;
	}
	
	public int getDividerSizeValue() {
		if (usesCustomDivider())
			return ((mode & MODE_THEMED_DIVIDER) == 0 && LafHelper.isCompoundBorderEnabled()) ? 4 : 5;
		else {
			// fall back to 7 if the L&F defines no divider size
			int size = UIManager.getInt("SplitPane.dividerSize");
			// UIManager.getInt returns 0 when the key is missing.
			if (size == 0)
				size = 7;
			return size;
		}
		
	}

	public void setUI(SplitPaneUI inUI) {
		// The custom divider ignores the given UI and installs a fresh BasicSplitPaneUI. The
		// divider exists only after super.setUI, so its border is set afterwards.
		if (usesCustomDivider()) {
			BasicSplitPaneUI newUI = new BasicSplitPaneUI();
			super.setUI(newUI);
			setDividerSize(getDividerSizeValue());
			newUI.getDivider().setBorder(BorderFactory.createEmptyBorder());
		} else
			super.setUI(inUI);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
	}
}
