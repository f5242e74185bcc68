package com.dorritix.editor.html;

import javax.swing.text.Element;

/**
 * The view of a line of preformatted text (an implied paragraph with white-space: pre). Lines are
 * not wrapped, except in a copied kit (HtmlViewKit.copyFrom), whose width is fixed by its target,
 * where they wrap like other paragraphs.
 */
class PreformattedView extends javax.swing.text.html.ParagraphView {

	private final boolean wrap;

	PreformattedView(Element elem, boolean copied) {
		super(elem);
		this.wrap = copied;
	}

	/**
	 * An empty preformatted line still takes its line of space.
	 */
	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public float getMinimumSpan(int axis) {
		// Without wrapping the minimum equals the preferred span, so a line is never squeezed
		// narrower than its text.
		return wrap ? super.getMinimumSpan(axis) : getPreferredSpan(axis);
	}

	@Override
	protected void layout(int width, int height) {
		// Outside a copied kit the line is laid out at near-unbounded width, so it never wraps.
		super.layout(wrap ? width : Integer.MAX_VALUE - 1, height);
	}
}
