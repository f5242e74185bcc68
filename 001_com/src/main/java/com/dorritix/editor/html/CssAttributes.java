package com.dorritix.editor.html;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;

/**
 * Reads CSS values from an element's attributes.
 */
public class CssAttributes {

	private CssAttributes() {
	}

	/** The pixels of the length stored under key; 0 when it is missing or not a length. */
	public static float getPixelValue(CSS.Attribute key, AttributeSet attributes) {
		CssLength length = CssLength.get(attributes, key);
		// Null attributes, a missing key and text that is not a length all read as 0 pixels.
		return (length == null) ? 0 : length.getValue();
	}
}
