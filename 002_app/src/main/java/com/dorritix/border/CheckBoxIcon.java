/*
 * Paints a square checkbox icon of settable size, optionally inside a gradient-filled frame with a
 * clipped corner, and draws a checkmark unless the component is an unselected toggle button. The
 * fill color falls back to the component background when none is set.
 */
package com.dorritix.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class CheckBoxIcon implements Icon {
	private boolean filled = true;
	private Color fillColor = null;
	private int size = 13;
	
	public CheckBoxIcon() {
		this(true);
	}
	public CheckBoxIcon(boolean filled) {
		this.filled = filled;
	}
	
	protected int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public void setFillColor(Color color) {
		fillColor = color;
	}
	
	public void paintIcon(Component c, Graphics g, int x, int y) {
		int size = getSize();
		Color fill = fillColor;
		if (fill == null)
			fill = c.getBackground();
		
		if(filled) {
			if(c.isEnabled()) {
				Graphics2D g2 = (Graphics2D) g;
				g2.setPaint(new GradientPaint(x+1, y+1, fill.brighter(), x+6, y+size-2, fill, true));
				g2.fillRect(x+1, y+1, size-2, size-2);
				g.setColor(fill.darker());
				g2.drawLine(x+1, y, x+size-2, y);
				g2.drawLine(x+size-1, y+1, x+size-1, y+size-2);
				g2.drawLine(x+size-2, y+size-1, x+1, y+size-1);
				g2.drawLine(x, y+size-2, x, y+1);
				g2.drawLine(x, y+1, x+1, y);
				// Black stays set so the checkmark that follows is black; disabled icons use the
				// shadow color and unfilled icons the fill color.
				g.setColor(Color.black);
			} else {
				g.setColor(MetalLookAndFeel.getControlShadow());
				g.drawRect(x+1, y+1, size-3, size-3);
			}
		} else {
			g.setColor(fill);
		}

		if(!(c instanceof JToggleButton) || ((JToggleButton)c).isSelected()) 
		{
			paintCheckmark(c,g,x,y);
		}
	}
	
	protected void paintCheckmark(Component c, Graphics g, int x, int y) {
		int size = getSize();
		// With size 13 the short stroke is a 2 by 5 bar at offset (3,5), and the long lines run
		// from (9,3) and (9,4) down to (5,7) and (5,8).
		g.fillRect(x+3, y+5, 2, size-8);
		g.drawLine(x+(size-4), y+3, x+5, y+(size-6));
		g.drawLine(x+(size-4), y+4, x+5, y+(size-5));
	}
	
	
	public int getIconWidth() {
		return size;
	}
	
	public int getIconHeight() {
		return size;
	}
}
