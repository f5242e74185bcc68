/*
 * Panel that pins its width: a fixed width replaces the preferred width, and minimum and maximum
 * both equal the preferred size; -1 keeps default sizing.
 */
package com.dorritix.ui;

import java.awt.Dimension;

public class FixedWidthPanel extends OpaquePanel {
	private int fixedWidth = -1;
	
	public FixedWidthPanel(int fixedWidth) {
		this(false,fixedWidth);
	}
	public FixedWidthPanel(boolean forceOpaque, int fixedWidth) {
		super(forceOpaque);
		this.fixedWidth = fixedWidth;
	}
	
	public Dimension getMaximumSize() {
		if(fixedWidth==-1) return super.getMaximumSize();
		return getPreferredSize();
	}

	public Dimension getPreferredSize() {
		if(fixedWidth==-1) return super.getPreferredSize();
		// E.g. fixedWidth 120 with a default preferred size of 300 by 40 gives 120 by 40.
		Dimension pref = super.getPreferredSize();
		pref.width = fixedWidth;
		return pref;
	}
	
	public Dimension getMinimumSize() {
		if(fixedWidth==-1) return super.getMinimumSize();
		return getPreferredSize();
	}
}
