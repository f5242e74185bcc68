package com.dorritix.editor.html;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

import org.junit.Test;

/**
 * The editor's HTML document.
 */
public class ListTableDocumentTest {

	@Test
	public void removingTheLastParagraphRemovesItAndItsText() throws Exception {
		HtmlViewKit kit = new HtmlViewKit();
		HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
		kit.read(new StringReader("<html><body><p>first</p><p>last</p></body></html>"), doc, 0);
		Element body = doc.getParagraphElement(doc.getText(0, doc.getLength()).indexOf("last")).getParentElement();
		int count = body.getElementCount();

		((ListTableDocument) doc).removeElements(body, count - 1, 1);

		assertEquals(count - 1, body.getElementCount());
		assertEquals("first", doc.getText(0, doc.getLength()).trim());
		assertEquals(doc.getLength() + 1, doc.getCharacterElement(doc.getLength()).getEndOffset());
	}
}
