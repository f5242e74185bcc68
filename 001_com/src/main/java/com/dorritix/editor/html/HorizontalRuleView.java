package com.dorritix.editor.html;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * The HR view of HtmlViewKit: a line across the full width, SIZE pixels thick (default 2), drawn
 * sunken unless NOSHADE is given, with a small margin above and below. It always sits on a row of
 * its own.
 */
class HorizontalRuleView extends View {

	private static final int MARGIN = 3;

	HorizontalRuleView(Element elem) {
		super(elem);
	}

	private int getRuleSize() {
		Object size = getElement().getAttributes().getAttribute(HTML.Attribute.SIZE);
		if (size != null) {
			try {
				// A SIZE of zero or below becomes 1, so the rule always shows; text that is not an
				// integer falls back to 2.
				return Math.max(1, Integer.parseInt(size.toString().trim()));
			} catch (NumberFormatException e) {
			}
		}
		return 2;
	}

	@Override
	public void paint(Graphics g, Shape a) {
		Rectangle r = a.getBounds();
		int size = getRuleSize();
		// Centres the rule in its row; for example, height 10 and size 2 give y = r.y + 4.
		int y = r.y + (r.height - size) / 2;
		AttributeSet attrs = getElement().getAttributes();
		if (attrs.isDefined(HTML.Attribute.NOSHADE)) {
			g.setColor(Color.darkGray);
			g.fillRect(r.x, y, r.width, size);
		} else {
			// The sunken look: gray along the top and left edges, white along the bottom and
			// right.
			g.setColor(Color.gray);
			g.drawLine(r.x, y, r.x + r.width - 1, y);
			g.drawLine(r.x, y, r.x, y + size - 1);
			g.setColor(Color.white);
			g.drawLine(r.x, y + size - 1, r.x + r.width - 1, y + size - 1);
			g.drawLine(r.x + r.width - 1, y, r.x + r.width - 1, y + size - 1);
		}
	}

	@Override
	public float getPreferredSpan(int axis) {
		if (axis == View.X_AXIS) {
			// A preferred width of 1 with resize weight 1 lets the rule stretch to whatever width
			// its row gets.
			return 1;
		}
		return getRuleSize() + 2 * MARGIN;
	}

	@Override
	public int getResizeWeight(int axis) {
		return axis == View.X_AXIS ? 1 : 0;
	}

	@Override
	public int getBreakWeight(int axis, float pos, float len) {
		if (axis == View.X_AXIS) {
			// ForcedBreakWeight on the X axis puts the rule on a row of its own.
			return ForcedBreakWeight;
		}
		return BadBreakWeight;
	}

	@Override
	public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
		int p0 = getStartOffset();
		int p1 = getEndOffset();
		if (pos < p0 || pos > p1) {
			throw new BadLocationException("Invalid position", pos);
		}
		Rectangle r = a.getBounds();
		// The end offset maps to the right edge and every other offset to the left edge, as a
		// zero-width caret rectangle.
		if (pos == p1) {
			r.x += r.width;
		}
		r.width = 0;
		return r;
	}

	@Override
	public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
		Rectangle r = a.getBounds();
		// A point left of the middle goes to the start offset, any other to the end.
		if (x < r.x + r.width / 2) {
			bias[0] = Position.Bias.Forward;
			return getStartOffset();
		}
		bias[0] = Position.Bias.Backward;
		return getEndOffset();
	}
}
