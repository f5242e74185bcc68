/*
 * Label view whose horizontal minimum size and line breaking follow the settings of its
 * LabelStyle.
 */
package com.dorritix.richtext;

import javax.swing.text.Element;
import javax.swing.text.LabelView;

class ConstrainedLabelView extends LabelView {
	final LabelStyle parent;
	
	ConstrainedLabelView(LabelStyle labelstyle, Element element) {
		super(element);
		this.parent = labelstyle;
	}

	public float getMinimumSpan(int i) {
		// Axis 0 is the x axis, and a nonzero minimumSpan replaces the horizontal minimum.
		return this.parent.minimumSpan == 0 || i != 0 ? super.getMinimumSpan(i) : this.parent.minimumSpan;
	}

	public int getBreakWeight(int i, float f, float f1) {
		// When noBreak is set, returning 0, the bad break weight, keeps the text from breaking
		// horizontally.
		return this.parent.noBreak && i == 0 ? 0 : super.getBreakWeight(i, f, f1);
	}
}
