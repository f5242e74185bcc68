package com.dorritix.richtext;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * A scrollable panel that fills the height of an enclosing viewport.
 *
 * <p>ViewportFillingPanel tracks the viewport width and reports its preferred
 * height as the larger of its calculated preferred height and the inner height
 * of the enclosing pane. If a CardLayout is used, the preferred size of the
 * visible card is used.</p>
 */
 
public class ViewportFillingPanel extends LayoutPanel implements Scrollable {

	public ViewportFillingPanel(boolean useFreeLayout) {
		super(useFreeLayout);
	}
	
	public Dimension getPreferredSize() {
		Dimension d = null;
	
		// With a CardLayout, the first visible child sets the size; if no child is visible, the
		// layout's preferred size is used.
		if (getLayout() instanceof CardLayout) {
			Component[] comp = getComponents();
			for (int i=0; i<comp.length; i++) {
				if (comp[i].isVisible()) {
					d = comp[i].getPreferredSize();
					break;
				}
			}
		}
		
		if (d == null)
			d = super.getPreferredSize();
			
		// Return the larger of the enclosing pane's inner height and the calculated preferred height
		
		Container pane = getParent();
		// A parent and a grandparent are both needed before there is a pane height to fill.
		if (pane == null || pane.getParent() == null)
			return d; // nothing to do
		
		// Inside a viewport, the enclosing scroll pane is measured rather than the viewport.
		if (pane instanceof JViewport)
			pane = pane.getParent();

		// w holds the inner height. A pane 400 high with top and bottom insets of 1 gives 398, so
		// a preferred height of 250 becomes 398.
		int w = pane.getHeight();
		if (pane instanceof JComponent) {
			w -= ((JComponent)pane).getInsets().top + ((JComponent)pane).getInsets().bottom;
		}
		
		if (d.height < w)
			d.height = w;
		
		return d;
	}
	
	// Scrollable interface implementation
	
	public boolean getScrollableTracksViewportWidth() {
		// Tracking the width means there is never horizontal scrolling; the height is not tracked,
		// so taller content scrolls vertically.
		return true;
	}
	
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}
	
 	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 2;
	}
		
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		// A vertical block scroll moves half the visible height; a horizontal one moves a fixed 20
		// pixels.
		return (orientation == SwingConstants.VERTICAL) ?  visibleRect.height / 2 : 20;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

}
