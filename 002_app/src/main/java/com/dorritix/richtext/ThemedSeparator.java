package com.dorritix.richtext;

import com.dorritix.utils.LookUtils;

import java.awt.Dimension;

import javax.swing.JSeparator;

/** 
 * Horizontal/vertical separator with an optional fixed thickness.
 *
 * <p>Under the Aqua L&F the fixed thickness is ignored and the preferred size
 * is also used as the minimum size.
 */
 
public class ThemedSeparator extends JSeparator {

	/**
	 * 0 means no fixed thickness.
	 */
	int fixedSize=0;

	public ThemedSeparator() {
		super();
	}

	public ThemedSeparator(int inFixedSize) {
		super();
		fixedSize = inFixedSize;
	}

	public Dimension getMinimumSize() {
		// Under Aqua the minimum is the unmodified preferred size.
		if (LookUtils.isAqua())
			return getPreferredSize();
		
		Dimension dim = super.getMinimumSize();
		// The thickness is the size across the line: the width for vertical separators and the
		// height for horizontal ones.
		if (fixedSize == 0) {
		} else if (getOrientation() == VERTICAL)
			dim.width = fixedSize;
		else
			dim.height = fixedSize;
		return dim;
	}

	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();

		if (LookUtils.isAqua())
			return dim;
			
		if (fixedSize == 0) {
		} else if (getOrientation() == VERTICAL)
			dim.width = fixedSize;
		else
			dim.height = fixedSize;
		return dim;
	}
}
