package com.dorritix.editor.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.JEditorPane;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import org.junit.Test;

public class HtmlViewKitTest {

	private static HTMLDocument read(HtmlViewKit kit, String html) throws Exception {
		HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
		kit.read(new StringReader(html), doc, 0);
		return doc;
	}

	/** A 400x300 pane showing the html through the kit. */
	private static JEditorPane pane(String html) {
		JEditorPane pane = new JEditorPane();
		pane.setEditorKit(new HtmlViewKit());
		pane.setText(html);
		pane.setSize(400, 300);
		return pane;
	}

	private static Element paragraph(HTMLDocument doc, String text) throws Exception {
		int pos = doc.getText(0, doc.getLength()).indexOf(text);
		return doc.getParagraphElement(pos);
	}

	@Test
	public void paragraphsSurviveWriteAndRead() throws Exception {
		HtmlViewKit kit = new HtmlViewKit();
		HTMLDocument doc = read(kit, "<html><body><p>first line</p><p>second line</p></body></html>");
		StringWriter out = new StringWriter();
		kit.write(out, doc, 0, doc.getLength());

		HTMLDocument again = read(kit, out.toString());
		Element first = paragraph(again, "first line");
		Element second = paragraph(again, "second line");
		assertEquals(HTML.Tag.P, first.getAttributes().getAttribute(javax.swing.text.StyleConstants.NameAttribute));
		assertEquals(HTML.Tag.P, second.getAttributes().getAttribute(javax.swing.text.StyleConstants.NameAttribute));
		assertEquals(false, first == second);
	}

	@Test
	public void classRuleOutranksTagRuleWhateverTheOrder() throws Exception {
		HtmlViewKit kit = new HtmlViewKit();
		HTMLDocument doc = read(kit, "<html><head><style>p.note { color: #ff0000 } p { color: #0000ff }</style></head>"
				+ "<body><p class=\"note\">noted</p><p>plain</p></body></html>");
		StyleSheet ss = doc.getStyleSheet();
		Element noted = paragraph(doc, "noted");
		Element plain = paragraph(doc, "plain");
		assertEquals(new Color(255, 0, 0), ss.getForeground(ss.getRule(HTML.Tag.P, noted)));
		assertEquals(new Color(0, 0, 255), ss.getForeground(ss.getRule(HTML.Tag.P, plain)));
	}

	@Test
	public void tableCellsSideBySideAndTabSwallowedInCell() throws Exception {
		JEditorPane pane = pane("<html><body><table><tr><td>left</td><td>right</td></tr></table><hr><p>after</p></body></html>");
		Document doc = pane.getDocument();
		String text = doc.getText(0, doc.getLength());
		Rectangle left = pane.modelToView(text.indexOf("left"));
		Rectangle right = pane.modelToView(text.indexOf("right"));
		assertEquals(left.y, right.y);
		assertTrue(right.x > left.x);

		// an edit inside a cell reaches the table layout; a tab in a cell is dropped, elsewhere it is 8 spaces
		doc.insertString(text.indexOf("right"), "\t", null);
		doc.insertString(text.indexOf("right"), "far ", null);
		doc.insertString(doc.getText(0, doc.getLength()).indexOf("after"), "\t", null);
		text = doc.getText(0, doc.getLength());
		assertTrue(text.contains("far right") && text.contains("        after"));
		Rectangle far = pane.modelToView(text.indexOf("far right"));
		assertEquals(left.y, far.y);
		assertTrue(far.x > pane.modelToView(text.indexOf("left") + 3).x);
	}

	@Test
	public void caretMovesLeftPastAComment() throws Exception {
		JEditorPane pane = pane("<html><body><p>ab<!-- note -->de</p></body></html>");
		// caret moves are worked out by the views only once the pane has been painted
		pane.paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
		String text = pane.getDocument().getText(0, pane.getDocument().getLength());
		pane.setCaretPosition(text.indexOf("de"));
		ActionEvent left = new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "");
		pane.getActionMap().get(DefaultEditorKit.backwardAction).actionPerformed(left);
		pane.getActionMap().get(DefaultEditorKit.backwardAction).actionPerformed(left);
		assertEquals(text.indexOf("ab") + 1, pane.getCaretPosition());
	}
}
