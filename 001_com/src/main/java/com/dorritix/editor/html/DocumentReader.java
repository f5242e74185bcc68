package com.dorritix.editor.html;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Reader class for HTMLReader.
 * This reader class supports a special handling of the big and small tags.
 */
class DocumentReader extends HTMLDocument.HTMLReader {

	final ListTableDocument document;

	/**
	 * Creates a new instance.
	 *
	 * @param document the affected document
	 * @param pos the position
	 */
	public DocumentReader(ListTableDocument document, int pos) {
		// HTMLReader is an inner class of HTMLDocument, so the qualified super call binds this
		// reader to the given document.
		document.super(pos);
		this.document = document;

		// BIG and SMALL are routed to FontSizeAction, with a separate instance for each tag.
		registerTag(HTML.Tag.BIG, new FontSizeAction(this));
		registerTag(HTML.Tag.SMALL, new FontSizeAction(this));
	}

	/**
	 * The current character attributes (charAttr is protected in HTMLReader), for FontSizeAction.
	 */
	MutableAttributeSet getCharAttr() {
		// Returns the field itself, not a copy, so FontSizeAction's changes apply to the text read
		// next.
		return charAttr;
	}

	/**
	 * Opened to FontSizeAction, which restores the style pushed by its start().
	 */
	@Override
	protected void popCharacterStyle() {
		super.popCharacterStyle();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleStartTag(final HTML.Tag tag, final MutableAttributeSet attrSet, final int pos) {
		// Every tag goes to HTMLReader unchanged; BIG and SMALL reach FontSizeAction through the
		// actions registered in the constructor.
		super.handleStartTag(tag, attrSet, pos);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleEndTag(final HTML.Tag tag, final int pos) {
		super.handleEndTag(tag, pos);
	}
}
