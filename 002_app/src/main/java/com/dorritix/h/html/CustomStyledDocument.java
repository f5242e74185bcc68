package com.dorritix.h.html;

import com.dorritix.richtext.RichTextPane;

import java.net.URL;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.undo.UndoableEdit;

@SuppressWarnings("serial")
public class CustomStyledDocument extends HTMLDocument {

	private RichTextPane editor;

	public CustomStyledDocument() {
		super();
	}

	public CustomStyledDocument(StyleSheet styles) {
		super(styles);
	}

	public CustomStyledDocument(AbstractDocument.Content c, StyleSheet styles) {
		super(c, styles);
	}

	public void setEditor(RichTextPane editor) {
		this.editor = editor;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		// Ranges that stay within one list, quote or div and within one list item use the normal
		// replace.
		if (!isListBoundary(offset, length)) {
			// we don't need to handle these special stuffs..
			super.replace(offset, length, text, attrs);
			return;
		}

		// special handling for selection
		if ((text == null) || (text.length() == 0)) {
			remove(offset, length);
			return;
		} else {
			if ((editor.getSelectionStart() == offset) && (editor.getSelectionEnd() != offset)) {
				editor.select(offset, offset);
			}
			// Inserting at the range's end before removing keeps offset valid, and after the
			// removal the new text starts at offset. The removal goes through remove() below, so
			// the boundary handling there applies.
			insertString(offset + length, text, attrs);
			remove(offset, length);
			editor.setCaretPosition(offset + text.length());
			return;
		}
	}

	/**
	 * Checks if the specified range can't be manipulated without converting a list.
	 * @param offset the offset
	 * @param length the affection length
	 * @return <code>true</code> if the range is at boundary of a list
	 */
	private boolean isListBoundary(int offset, int length) {
		// Without an editor, with an empty range, or when the whole document is covered, nothing
		// counts as a boundary.
		if ((editor == null) || (length == 0) || ((offset == 0) && (length == getLength()))) {
			return false;
		}

		// the range crosses a list, quote or div, or an <li> within one
		Element elem = HtmlUtils.getElementAt(this, offset, new HTML.Tag[]{HTML.Tag.UL, HTML.Tag.OL, HTML.Tag.BLOCKQUOTE, HTML.Tag.DIV});
		if (elem != HtmlUtils.getElementAt(this, offset + length, new HTML.Tag[]{HTML.Tag.UL, HTML.Tag.OL, HTML.Tag.BLOCKQUOTE, HTML.Tag.DIV})) {
			return true;
		} else {
			if ((elem != null) && (HtmlUtils.getElementAt(this, offset, new HTML.Tag[]{HTML.Tag.LI}) != HtmlUtils.getElementAt(this, offset + length, new HTML.Tag[]{HTML.Tag.LI}))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
		// Every insert, including those made by replace, turns each tab into eight spaces.
		super.insertString(offset, text.replaceAll("\t", "        "), attributes);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void remove(int offset, int length) throws BadLocationException {
		// text before the editor's limit is only removed together with everything else
		boolean completeDelete = (offset == 0) && (length == getLength());
		if (!completeDelete && (editor != null) && (offset < editor.getTextLimit())) {
			return;
		}

		if (!isListBoundary(offset, length)) {
			// we don't need to handle these special stuffs..
			super.remove(offset, length);
			return;
		}

		// a range crossing a list, quote or div unwraps it
		Element elem = HtmlUtils.getElementAt(this, offset, new HTML.Tag[]{HTML.Tag.UL, HTML.Tag.OL, HTML.Tag.BLOCKQUOTE, HTML.Tag.DIV});
		if (elem != HtmlUtils.getElementAt(this, offset + length, new HTML.Tag[]{HTML.Tag.UL, HTML.Tag.OL, HTML.Tag.BLOCKQUOTE, HTML.Tag.DIV})) {
			// The editor unwraps the containers instead, and no text is removed here.
			editor.unwrapListAtRange(offset, offset + length);
			return;
		} else {
			// we add a space in removing a text, in order to stay in the same <li>.
			if ((elem != null) && (HtmlUtils.getElementAt(this, offset, new HTML.Tag[]{HTML.Tag.LI}) != HtmlUtils.getElementAt(this, offset + length, new HTML.Tag[]{HTML.Tag.LI}))) {
				insertString(offset + length, " ", null);
				// The added space is removed together with the range, so only the range's text
				// disappears.
				super.remove(offset, length + 1);
				return;
			}
		}

		super.remove(offset, length);
	}

	/**
	 * Sets the attributes for an element.
	 *
	 * @param elem the element
	 * @param newAttributes the attributes
	 * @param replace <code>true</code> if the existing attributes can be replaced
	 */
	public void setElementAttributes(Element elem, AttributeSet newAttributes, boolean replace) {
		if ((elem == null) || (newAttributes == null)) {
			return;
		}

		try {
			writeLock();
			int offset = elem.getStartOffset();
			int length = elem.getEndOffset() - offset;
			DefaultDocumentEvent e = new DefaultDocumentEvent(offset, length, DocumentEvent.EventType.CHANGE);
			// AttributeUndoableEdit records the element's current attributes when it is built, so
			// it must be created before they change.
			AttributeSet copy = newAttributes.copyAttributes();
			e.addEdit(new AttributeUndoableEdit(elem, copy, replace));
			MutableAttributeSet attr = (MutableAttributeSet) elem.getAttributes();
			if (replace) {
				// Removing the set from itself clears it before the new attributes are added.
				attr.removeAttributes(attr);
			}
			attr.addAttributes(newAttributes);
			e.end();
			fireChangedUpdate(e);
			fireUndoableEditUpdate(new UndoableEditEvent(this, e));
		} finally {
			writeUnlock();
		}
	}

	/**
	 * Removes elements.
	 *
	 * @param elem the affected element
	 * @param index the index
	 * @param amount the amount of elements to remove
	 * @exception BadLocationException thrown if the range is invalid
	 */
	public void removeElements(Element elem, int index, int amount)
			throws BadLocationException {

		writeLock();

		// Offsets span from the first to the last removed child; amount must be at least 1, and
		// index + amount at most the child count.
		int firstIndex = elem.getElement(index).getStartOffset();
		int endIndex = elem.getElement(index + amount - 1).getEndOffset();
		// The content keeps its closing newline, so when the last elements hold it the newline
		// before firstIndex goes instead, and the leaf that held that newline is made anew over the
		// closing one.
		Element newline = (endIndex > getLength()) ? getCharacterElement(firstIndex - 1) : null;
		int from = (newline != null) ? firstIndex - 1 : firstIndex;

		try {
			Element[] children = new Element[amount];
			Element[] removed = new Element[0];
			for (int i = 0; i < amount; i++) {
				children[i] = elem.getElement(i + index);
			}

			DefaultDocumentEvent evt = new DefaultDocumentEvent(from, endIndex - firstIndex, DocumentEvent.EventType.REMOVE);

			// Remove any impacted views.
			((BranchElement) elem).replace(index, children.length, removed);
			evt.addEdit(new ElementEdit(elem, index, children, removed));

			// Remove any matching content.
			UndoableEdit u = getContent().remove(from, endIndex - firstIndex);
			if (u != null) {
				evt.addEdit(u);
			}
			if (newline != null) {
				Element parent = newline.getParentElement();
				Element[] made = { createLeafElement(parent, newline.getAttributes(), firstIndex - 1, firstIndex) };
				((BranchElement) parent).replace(parent.getElementCount() - 1, 1, made);
				evt.addEdit(new ElementEdit(parent, parent.getElementCount() - 1, new Element[] { newline }, made));
			}
			// Runs before end(), so any edits it adds join the same event.
			postRemoveUpdate(evt);
			evt.end();
			fireRemoveUpdate(evt);
			if (u != null) {
				// No undoable event is sent when the content removal returned no edit.
				fireUndoableEditUpdate(new UndoableEditEvent(this, evt));
			}
		} finally {
			writeUnlock();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HTMLEditorKit.ParserCallback getReader(final int pos) {
		// The stream's URL becomes the base, so relative references resolve against it.
		Object desc = getProperty(Document.StreamDescriptionProperty);
		if (desc instanceof URL) {
			setBase((URL) desc);
		}
		// Parsing goes through BigSmallTagReader for its BIG and SMALL handling.
		return new BigSmallTagReader(this, pos);
	}
}
