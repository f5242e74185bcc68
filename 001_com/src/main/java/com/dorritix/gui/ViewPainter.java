/*
 * Lets a view draw its own box and, when it asks, its list items during printing.
 */
package com.dorritix.gui;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * An interface for painting views.
 */
public interface ViewPainter {
	public void paintView(Graphics g, Rectangle viewBounds);

	public void paintItem(Graphics g, Rectangle itemBounds, int itemIndex);

	public boolean needsListPainting();
}
