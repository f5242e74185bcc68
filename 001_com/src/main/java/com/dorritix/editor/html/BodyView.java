package com.dorritix.editor.html;

import javax.swing.SizeRequirements;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * The BODY view of HtmlViewKit: a vertical block that may grow to any height, so the body fills the
 * pane. Its children are made by the kit that made it.
 */
class BodyView extends javax.swing.text.html.BlockView {

	private final HtmlViewKit kit;

	BodyView(Element elem, HtmlViewKit kit) {
		super(elem, View.Y_AXIS);
		this.kit = kit;
	}

	@Override
	protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
		r = super.calculateMajorAxisRequirements(axis, r);
		// Only the maximum is lifted; minimum and preferred stay as computed, so the body can
		// stretch to the pane's height without asking for it.
		r.maximum = Integer.MAX_VALUE;
		return r;
	}

	@Override
	public ViewFactory getViewFactory() {
		return kit;
	}
}
