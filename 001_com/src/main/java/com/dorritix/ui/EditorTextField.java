package com.dorritix.ui;

import java.awt.Dimension;
import java.awt.Rectangle;

public class EditorTextField extends FixedWidthTextField
{
	/**
	 * Cell Bounds in tree
	 */
	Rectangle cellBounds;

	/**
	 * get preferred size
	 */
	@Override
	public Dimension getPreferredSize()
	{
		Dimension dim = super.getPreferredSize();

		// Fixed width of 150 whatever the text length.
		dim.width = 150;

		return dim;
	}

	/**
	 * Bounds change, shifted for right-to-left orientation
	 */
	@Override
	public void setBounds(int x, int y, int w, int h)
	{
		// Right-to-left: aligns the editor's right edge with the cell's right edge; cellBounds
		// must be set first.
		if (!getComponentOrientation().isLeftToRight())
			x = x - w + cellBounds.width;

		super.setBounds(x, y, w, h);
	}
}
