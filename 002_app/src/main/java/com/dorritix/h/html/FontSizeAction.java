/*
 * Handles a character tag while an HTML document is read by treating it as a FONT tag. BIG moves
 * the text one step up the ExtendedStyleSheet's font size table, and any other tag moves it one
 * step down.
 */
package com.dorritix.h.html;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTMLDocument;

public class FontSizeAction extends HTMLDocument.HTMLReader.CharacterAction
{
	final BigSmallTagReader reader;

	public FontSizeAction(BigSmallTagReader bigsmalltagreader)
	{
		bigsmalltagreader.super();
		reader = bigsmalltagreader;
	}

	public void start(javax.swing.text.html.HTML.Tag tag, MutableAttributeSet mutableattributeset)
	{
		super.start(javax.swing.text.html.HTML.Tag.FONT, mutableattributeset);

		// BIG steps one entry up the font size table, anything else one entry down
		ExtendedStyleSheet style = (ExtendedStyleSheet) reader.document.getStyleSheet();
		// The size index comes from the resolved font of the pending character attributes. SMALL
		// at index 0 stays at 0, and BIG past the last entry is clamped to that entry.
		int currSize = style.sizeToIndex(style.resolveFont(reader.charAttr).getSize());
		if (tag == javax.swing.text.html.HTML.Tag.BIG)
			currSize++;
		else if (currSize > 0)
			currSize--;

		if (currSize >= style.getFontSizeTable().length)
			currSize = style.getFontSizeTable().length - 1;

		int newSize = style.getFontSizeTable()[currSize];
		reader.document.getStyleSheet().addCSSAttribute(reader.charAttr, javax.swing.text.html.CSS.Attribute.FONT_SIZE, newSize + "px");
	}

	public void end(javax.swing.text.html.HTML.Tag tag)
	{
		// Pops the character style that super.start pushed.
		reader.popCharacterStyle();
	}
}
