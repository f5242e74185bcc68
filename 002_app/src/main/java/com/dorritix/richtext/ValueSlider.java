package com.dorritix.richtext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JSlider;
import javax.swing.JToolTip;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ValueSlider extends JSlider implements ChangeListener {

	// Fixed preferred width, or 0 if none is set
	private int fixedWidth=0;
	/**
	 * When true, the slider is registered as its own change listener.
	 */
	private boolean showValue = false;

	public ValueSlider() {
		super();
	}
	
	public ValueSlider(int inFixedWidth) {
		super();
		setFixedWidth(inFixedWidth);
	}
	
	/**
	 * Create the custom tooltip
	 */
	 
	public JToolTip createToolTip() {
		JToolTip tip = new RichTextToolTip();
		tip.setComponent(this);
		return tip;
	}

	public void setShowValue(boolean inShowValue) {
		showValue = inShowValue;	
		if (showValue)
			addChangeListener(this);
		else
			removeChangeListener(this);
	}

	/**
	 * Use the preferred size as the minimum size
	 */
	 
	public Dimension getMinimumSize() {
			// The slider never shrinks below its preferred size, including any fixed width.
			return getPreferredSize();
	}

	/**
	 * Return a constant width if the fixed size mode is active
	 */
	 
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		
		if (fixedWidth != 0) {
			dim.width = fixedWidth;
		}
		return dim;
	}
	
	/**
	 * Return a constant size if the fixed size mode is active
	 */
	 
	public Dimension getMaximumSize() {
		// With a fixed width, the maximum equals the preferred size, so layouts cannot stretch the
		// slider.
		if (fixedWidth == 0)
			return super.getMaximumSize();
		else
			return getPreferredSize();
	}
	
	/**
	 * Set the fixed preferred width; 0 turns the fixed size mode off
	 */
	 
	public final void setFixedWidth(int inFixedWidth) {
		fixedWidth = inFixedWidth;
	}

	/**
	 * Called only while showValue is registered; the repaint redraws the number.
	 */
	public void stateChanged(ChangeEvent ic) {
		// Repaint if we are showing the value in the centre
		repaint();	
	}
	
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		if (showValue) {
			g.setColor(Color.black);
			// The baseline is the bottom edge and x sits 5 pixels left of centre; a width of 200
			// draws at x = 95.
			g.drawString(Integer.toString(getValue()), getWidth()/2 - 5, getHeight());
		}
	}

}
