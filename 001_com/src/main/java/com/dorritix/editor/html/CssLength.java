package com.dorritix.editor.html;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;

/**
 * A CSS length read from an element's attributes ("2", "2px", "1.5pt"): the number and its unit.
 * Lengths are taken as pixels the way the kit lays them out (no W3C length units, so a point
 * counts as a pixel).
 */
public class CssLength {

	private final float value;
	private final String unit;

	private CssLength(float value, String unit) {
		this.value = value;
		this.unit = unit;
	}

	/** The length stored under key, or null when it is missing or not a length. */
	public static CssLength get(AttributeSet attributes, CSS.Attribute key) {
		Object v = (attributes == null) ? null : attributes.getAttribute(key);
		return (v == null) ? null : parse(v.toString());
	}

	/** The length that text spells, or null. */
	static CssLength parse(String text) {
		// Lower-casing lets "2PX" and "2Pt" parse like "2px" and "2pt".
		String s = text.trim().toLowerCase();
		String unit = "";
		// Only px and pt are stripped; any other suffix, such as "em", makes parseFloat fail, so
		// the result is null.
		if (s.endsWith("px") || s.endsWith("pt")) {
			unit = s.substring(s.length() - 2);
			s = s.substring(0, s.length() - 2).trim();
		}
		try {
			return new CssLength(Float.parseFloat(s), unit);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public float getValue() {
		return value;
	}

	@Override
	public String toString() {
		// The unit is kept, so "2pt" prints as "2.0pt" and a bare "2" as "2.0".
		return value + unit;
	}
}
