package com.dorritix.h.html;

import javax.swing.text.AttributeSet;

/**
 * A parsed CSS border-width value for {@link CssBorder}: one of the keywords thin, medium and
 * thick (1, 2 and 4 pixels) or a length ("3", "3px", "2pt").
 */
class BorderWidth {

	private static final String[] KEYWORDS = { "thin", "medium", "thick" };
	private static final int[] KEYWORD_PIXELS = { 1, 2, 4 };

	private final String text;
	private final float value;
	private final boolean points;

	BorderWidth() {
		// A blank receiver for parse: null text and width 0.
		this(null, 0);
	}

	BorderWidth(String text, int pixels) {
		this(text, pixels, false);
	}

	private BorderWidth(String text, float value, boolean points) {
		this.text = text;
		this.value = value;
		this.points = points;
	}

	/** The width that value spells, or null when it is no border width. */
	Object parse(String value) {
		if (value == null) return null;
		// Keywords match after trimming and ignore case.
		String s = value.trim().toLowerCase();
		for (int i = 0; i < KEYWORDS.length; i++) {
			if (KEYWORDS[i].equals(s)) return new BorderWidth(s, KEYWORD_PIXELS[i]);
		}
		boolean pt = s.endsWith("pt");
		// Only "pt" marks points; "px" and bare numbers are pixels. "2pt" gives 2 points and "3px"
		// gives 3 pixels.
		if (pt || s.endsWith("px")) s = s.substring(0, s.length() - 2).trim();
		try {
			float f = Float.parseFloat(s);
			// Negative widths are rejected. Lengths keep the caller's original text for toString,
			// keywords the lowercased one.
			return (f < 0) ? null : new BorderWidth(value, f, pt);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The width stored in attributes under key (parsed if it is text), or null. */
	static BorderWidth fromAttributes(AttributeSet attributes, Object key) {
		Object value = attributes.getAttribute(key);
		if (value instanceof BorderWidth) return (BorderWidth) value;
		return (value == null) ? null : (BorderWidth) new BorderWidth().parse(value.toString());
	}

	/** The width in pixels; with W3C length units a point is 4/3 of a pixel. */
	float getPixels(boolean w3cLengthUnits) {
		// Example: "3pt" gives 4 pixels with W3C units and 3 without.
		return (points && w3cLengthUnits) ? value * 4f / 3f : value;
	}

	@Override
	public String toString() {
		return text;
	}
}
