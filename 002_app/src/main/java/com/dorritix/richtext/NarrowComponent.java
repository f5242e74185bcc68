/*
 * Text field with a fixed preferred width of 150. In right-to-left orientation it mirrors its x
 * position against referenceBounds, which must be set before that layout.
 */
package com.dorritix.richtext;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Rectangle;

public class NarrowComponent extends LimitedTextField {
	Rectangle referenceBounds;

	public Dimension getPreferredSize() {
		Dimension dimension = super.getPreferredSize();
		
		dimension.width = 150;
		
		return dimension;
	}

	public void setBounds(int i, int j, int k, int l) {
		ComponentOrientation componentorientation = getComponentOrientation();
		
		if(!componentorientation.isLeftToRight())
			i = (i - k) + this.referenceBounds.width;
		
		super.setBounds(i, j, k, l);
	}
}
