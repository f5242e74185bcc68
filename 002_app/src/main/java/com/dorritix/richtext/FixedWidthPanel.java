package com.dorritix.richtext;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Panel whose preferred height follows a target component and whose
 * preferred width can optionally be fixed.
 */
 
public class FixedWidthPanel extends LayoutPanel {

	private JComponent target;
	/**
	 * -1 means no fixed width, and the superclass preferred width is used.
	 */
	private int fixedWidth=-1;
		
	public FixedWidthPanel(JComponent inTarget) {
		super(true);
		target=inTarget;
	}
	
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (fixedWidth != -1)
			d.width = fixedWidth;
		
		// Follows the target's actual height, not its preferred height, so it is 0 until the
		// target is laid out.
		d.height = target.getHeight();
		return d;
	}

	public void setFixedWidth(int inWidth) {
		fixedWidth = inWidth;
	}
	

}
