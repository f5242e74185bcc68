/*
 * Writes an HTMLDocument, or a range of it, through Swing's HTMLWriter while turning CSS character
 * attributes into plain HTML markup. Bold, italic, underline, strike-through and sub/superscript
 * become empty tag keys, font family, size and color merge into one font tag, text alignment
 * becomes an align attribute, and any other CSS is joined into one style attribute.
 * writeEmbeddedTags opens each converted tag other than FORM that is not yet open, and pushes it
 * onto two parallel lists holding the open tags and their attribute values.
 * closeOutUnwantedEmbeddedTags later removes the tags whose value no longer matches; it closes
 * from the top to keep nesting and reopens the ones still wanted. writeAttributes converts each
 * written tag's attributes again, and the inFontTag flag lets it turn absolute font sizes into the
 * 1 to 7 scale.
 */
package com.dorritix.h.html;

import com.dorritix.utils.NumberUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;

/**
 * HTML writer that converts CSS attributes to HTML tags and writes compact
 * output without indentation.
 */
public final class CompactHtmlWriter extends HTMLWriter {
	/**
	 * Shared scratch set that writeAttributes clears and refills on every call, and that
	 * resolveAttributes falls back on when given no target, so its contents last only until the
	 * next of these calls.
	 */
	private MutableAttributeSet scratchAttributes = new SimpleAttributeSet();
	/**
	 * Separate target for writeEmbeddedTags, because the set it enumerates must survive the
	 * writeAttributes calls made inside its loop, and each of those calls wipes scratchAttributes.
	 */
	private MutableAttributeSet tagAttributes = new SimpleAttributeSet();
	/**
	 * Stack of tags currently open in the output, parallel by index to openTagValues, which holds
	 * the attribute value each tag was opened with (possibly null).
	 */
	private ArrayList openTags = new ArrayList(10);
	private ArrayList openTagValues = new ArrayList(10);
	/**
	 * Reused on each call to collect the open tags that closeOutUnwantedEmbeddedTags found must be
	 * closed.
	 */
	private ArrayList matchedTags = new ArrayList(10);
	private boolean inFontTag = false;


	public CompactHtmlWriter(Writer w, HTMLDocument doc) {
		super(w, doc);
		// A long line length and zero indent keep the output compact, with few line breaks and no
		// leading spaces.
		setLineLength(1024);
		setIndentSpace(0);
	}

	public CompactHtmlWriter(Writer w, HTMLDocument doc, int pos, int len) {
		super(w, doc, pos, len);
		setLineLength(1024);
		setIndentSpace(0);
	}

	protected void writeEmbeddedTags(AttributeSet attr) throws IOException {
		// Example: a run with CSS font-weight bold resolves to a B key with an empty value, so
		// "<b>" is written with no attributes and B is pushed; a later run that still has B skips
		// it because it is already open.
		AttributeSet a = resolveAttributes(attr, tagAttributes);
		for (Enumeration names = a.getAttributeNames(); names
				.hasMoreElements();) {
			Object nameAttribute = names.nextElement();
			if (nameAttribute instanceof HTML.Tag) {
				HTML.Tag tag = (HTML.Tag) nameAttribute;
				// FORM tags are never opened here, and a tag already on the stack is not opened
				// twice, so each tag appears at most once in openTags.
				if ((tag != HTML.Tag.FORM) && !openTags.contains(tag)) {
					write('<');
					write(tag.toString());
					// Raised only while this tag's attributes are written, so that writeAttributes
					// converts a font size; it is cleared again after the loop.
					inFontTag = (tag == HTML.Tag.FONT);
					Object o = a.getAttribute(tag);
					if ((o != null) && (o instanceof AttributeSet)) {
						writeAttributes((AttributeSet) o);
					}
					write('>');
					openTags.add(tag);
					openTagValues.add(o);
				}
			}
		}
		inFontTag = false;
	}

	protected void closeOutUnwantedEmbeddedTags(AttributeSet attr)
			throws IOException {
		matchedTags.clear();
		// resolve and convert the attributes
		AttributeSet a = resolveAttributes(attr, null);
		// firstIndex ends as the lowest stack index that must close; every tag above it has to be
		// closed too so the output stays well nested.
		int firstIndex = -1;
		int n = openTags.size();
		for (int i = n - 1; i >= 0; i--) {
			HTML.Tag tag = (HTML.Tag) openTags.get(i);
			Object tagvalue = openTagValues.get(i);
			if ((a == null) || shouldCloseTag(a, tag, tagvalue)) {
				firstIndex = i;
				matchedTags.add(tag);
			}
		}
		if (firstIndex != -1) {
			// matchedAll is true when every tag from firstIndex to the top must close, and then
			// all of them are removed.
			boolean matchedAll = ((n - firstIndex) == matchedTags.size());
			// close out the tags
			for (int i = n - 1; i >= firstIndex; i--) {
				HTML.Tag tag = (HTML.Tag) openTags.get(i);
				if (matchedAll || matchedTags.contains(tag)) {
					openTags.remove(i);
					openTagValues.remove(i);
				}
				write('<');
				write('/');
				write(tag.toString());
				write('>');
			}

			// Reopen the tags that do not need to be closed.
			int size = openTags.size();
			// Tags from firstIndex upward that were closed only for nesting are written again with
			// their stored attributes, in stack order.
			for (int i = firstIndex; i < size; i++) {
				HTML.Tag tag = (HTML.Tag) openTags.get(i);
				write('<');
				write(tag.toString());
				inFontTag = (tag == HTML.Tag.FONT);
				Object tagvalue = openTagValues.get(i);

				if ((tagvalue != null) && (tagvalue instanceof AttributeSet)) {
					writeAttributes((AttributeSet) tagvalue);
				}
				write('>');
			}
		}
		inFontTag = false;
	}

	private boolean shouldCloseTag(AttributeSet attr, HTML.Tag tag,
			Object tagValue) {
		if ((attr != null) && attr.isDefined(tag)) {
			Object o = attr.getAttribute(tag);

			// A tag missing from the new attributes closes. Otherwise, a null stored value closes
			// only when the new value is non-null, a null new value always closes, and two
			// non-null values close when they are not equal.
			return (tagValue == null) ? o != null : (o == null) ? true
					: !tagValue.equals(o);
		}
		return true;
	}

	protected void writeAttributes(AttributeSet attr) throws IOException {
		// translate css attributes to html
		scratchAttributes.removeAttributes(scratchAttributes);
		convertCssToHtml(attr, scratchAttributes);

		Enumeration names = scratchAttributes.getAttributeNames();
		while (names.hasMoreElements()) {
			Object name = names.nextElement();
			// Tag keys become nested elements in writeEmbeddedTags, and StyleConstants keys and
			// the end-tag marker are not HTML attributes, so all of them are skipped.
			if ((name instanceof HTML.Tag)
					|| (name instanceof StyleConstants)
					|| (name == HTML.Attribute.ENDTAG)) {
				continue; // not written as attributes
			}
			String value = scratchAttributes.getAttribute(name).toString();
			// Relative sizes such as "+1" pass through unchanged. An absolute "14pt" becomes "4"
			// through parseFontSize, while "3", already an index, comes back as "3".
			if (inFontTag && name.toString().equals("size")
					&& !value.startsWith("+") && !value.startsWith("-")) {
				// convert size into range
				value = Integer.toString(parseFontSize(value));
			}
			write(" " + name + "=\"" + value + "\"");
		}
	}

	/**
	 * Resolve attributes into the temporary attribute set provided by the
	 * caller, or into the shared scratch set if none is given, converting CSS
	 * attributes to HTML.
	 * 
	 * @return updated temporary attribute set
	 */
	AttributeSet resolveAttributes(AttributeSet attr, MutableAttributeSet sa) {
		if (sa == null) {
			sa = scratchAttributes;
		}

		// translate css attributes to html
		sa.removeAttributes(sa);
		convertCssToHtml(attr, sa);

		return sa;
	}

	/**
	 * Convert all the css attributes to html attributes.
	 * 
	 */
	private void convertCssToHtml(AttributeSet attr, MutableAttributeSet sa) {
		if (attr == null) {
			return;
		}

		Enumeration names = attr.getAttributeNames();
		// Collects every CSS attribute with no HTML form as "name: value" pairs joined by "; ",
		// for example "margin-top: 5; padding: 2", which is written as one style attribute at the
		// end.
		String value = "";
		while (names.hasMoreElements()) {
			Object name = names.nextElement();
			if (name instanceof CSS.Attribute) {
				// Family, size and color all merge into a single FONT attribute set in sa, so one
				// font tag carries all three.
				if ((name == CSS.Attribute.FONT_FAMILY)
						|| (name == CSS.Attribute.FONT_SIZE)
						|| (name == CSS.Attribute.COLOR)) {
					addFontAttribute((CSS.Attribute) name, attr, sa);
				} else if (name == CSS.Attribute.FONT_WEIGHT) {
					// convert bold
					if (attr.getAttribute(name).toString().indexOf("bold") >= 0) {
						addMergedAttribute(sa, HTML.Tag.B,
								SimpleAttributeSet.EMPTY);
					}
				} else if (name == CSS.Attribute.FONT_STYLE) {
					// convert italic
					if (attr.getAttribute(name).toString().indexOf("italic") >= 0) {
						addMergedAttribute(sa, HTML.Tag.I,
								SimpleAttributeSet.EMPTY);
					}
				} else if (name == CSS.Attribute.TEXT_DECORATION) {
					// convert underline and strikethrough
					String decor = attr.getAttribute(name).toString();
					if (decor.indexOf("underline") >= 0) {
						addMergedAttribute(sa, HTML.Tag.U,
								SimpleAttributeSet.EMPTY);
					}
					if (decor.indexOf("line-through") >= 0) {
						addMergedAttribute(sa, HTML.Tag.STRIKE,
								SimpleAttributeSet.EMPTY);
					}
				} else if (name == CSS.Attribute.VERTICAL_ALIGN) {
					// convert subscript/superscript
					String align = attr.getAttribute(name).toString();
					// "sup" also matches values such as "super", and a value containing both
					// substrings adds both tags.
					if (align.indexOf("sup") >= 0) {
						addMergedAttribute(sa, HTML.Tag.SUP,
								SimpleAttributeSet.EMPTY);
					}
					if (align.indexOf("sub") >= 0) {
						addMergedAttribute(sa, HTML.Tag.SUB,
								SimpleAttributeSet.EMPTY);

					}
				} else if (name == CSS.Attribute.TEXT_ALIGN) {
					addMergedAttribute(sa, HTML.Attribute.ALIGN, attr
							.getAttribute(name).toString());
				} else {
					// add css attribute as a style attribute
					if (value.length() > 0)
						value += "; ";
					value += name + ": " + attr.getAttribute(name);
				}
			} else { // non css attributes, just copy the attribute
				// Nested sets are copied, so later merges into them inside sa cannot reach the
				// document's own attributes.
				Object copyAttr = attr.getAttribute(name);
				if (copyAttr instanceof AttributeSet) {
					copyAttr = ((AttributeSet) copyAttr).copyAttributes();
				}
				addMergedAttribute(sa, name, copyAttr);
			}
		}
		if (value.length() > 0) {
			sa.addAttribute(HTML.Attribute.STYLE, value);
		}
	}

	/**
	 * Adds the value when the name is absent or holds only the empty marker. When the old value is
	 * a mutable set and the new one is a set, their keys are merged. In any other case the first
	 * value is kept, so a second text-align leaves the first align in place.
	 */
	private static void addMergedAttribute(MutableAttributeSet a, Object name,
			Object value) {
		Object oldAttr = a.getAttribute(name);
		if ((oldAttr == null) || (oldAttr == SimpleAttributeSet.EMPTY)) {
			a.addAttribute(name, value);
		} else if ((oldAttr instanceof MutableAttributeSet)
				&& (value instanceof AttributeSet)) {
			((MutableAttributeSet) oldAttr).addAttributes((AttributeSet) value);
		}
	}

	private void addFontAttribute(CSS.Attribute name, AttributeSet value,
			MutableAttributeSet target) {
		// Family, size and color arrive in separate calls, so the FONT set is created on the first
		// call and reused by the others.
		MutableAttributeSet fontAttr = (MutableAttributeSet) target
				.getAttribute(HTML.Tag.FONT);
		if (fontAttr == null) {
			fontAttr = new SimpleAttributeSet();
			target.addAttribute(HTML.Tag.FONT, fontAttr);
		}
		String v = value.getAttribute(name).toString();
		if (name == CSS.Attribute.FONT_FAMILY) {
			fontAttr.addAttribute(HTML.Attribute.FACE, v);
		} else if (name == CSS.Attribute.FONT_SIZE) {
			// Relative sizes such as "+1" or "-2" are kept exactly as written.
			if (v.startsWith("+") || v.startsWith("-")) {
				fontAttr.addAttribute(HTML.Attribute.SIZE, v);
			} else {
				ExtendedStyleSheet htmlStyleSheet = (ExtendedStyleSheet) ((HTMLDocument) getDocument())
						.getStyleSheet();
				// The style-sheet index for the resolved font size is raised by one unless the
				// value text contains "pt", so an index of 2 becomes size 3 for a px value and
				// stays 2 for a pt value.
				int size = htmlStyleSheet.getFontSizeIndex(htmlStyleSheet.resolveFont(value).getSize());
				size++;
				if (v.toLowerCase().indexOf("pt") != -1)
					size--;
				fontAttr.addAttribute(HTML.Attribute.SIZE, Integer
						.toString(size));
			}
		} else if (name == CSS.Attribute.COLOR) {
			fontAttr.addAttribute(HTML.Attribute.COLOR, v);
		}
	}

	/**
	 * Converts a CSS font size to an HTML font size (1 to 7). Sizes below 8
	 * that are not given in pt or px are returned unchanged.
	 */
	public static int parseFontSize(String s) {
		// pt starts at 3, so text with no unit that Float cannot parse falls through the catch and
		// returns 3.
		int pt = 3;
		int unitIndex = s.indexOf("pt");

		// "px" is looked for only when the text has no "pt".
		if (unitIndex == -1)
			unitIndex = s.indexOf("px");
		if (unitIndex != -1) {
			s = s.substring(0, unitIndex);
			// Check for point sizes such as 9.5pt
			if (s.indexOf('.') != -1)
				s = s.substring(0, s.indexOf('.'));
			// A number that fails to parse before the unit defaults to 2 and so returns 1, as does
			// any value under 8.
			pt = NumberUtils.parseIntOrDefault(s, 2);
			if (pt < 8)
				return 1;
		} else {
			if (s.indexOf("em") != -1) {
				// em and percent values are scaled from a 12 base: "1.5em" gives 18, and "150%"
				// gives 12 * 150 / 100 = 18; both map to 5.
				pt = (int) (12 * (NumberUtils.parseFloatOrDefault(s.substring(
						0, s.indexOf("em")), 1.0f)));
			} else {
				if (s.indexOf('%') != -1) {
					pt = (12 * NumberUtils.parseIntOrDefault(s.substring(0, s
							.indexOf('%')), 100) / 100);
				} else {
					try {
						pt = (Float.valueOf(s)).intValue();
					} catch (Throwable t) {
					}
				}
			}
		}
		// Point values map by band: "9.5pt", cut to 9, gives 1, "20px" gives 5, and 36 and up
		// gives 7.
		if (pt < 8) {
			return pt;
		} else if (pt >= 8 && pt < 10)
			return 1;
		else if (pt >= 10 && pt < 12)
			return 2;
		else if (pt >= 12 && pt < 14)
			return 3;
		else if (pt >= 14 && pt < 18)
			return 4;
		else if (pt >= 18 && pt < 24)
			return 5;
		else if (pt >= 24 && pt < 36)
			return 6;
		else if (pt >= 36)
			return 7;
		return pt;
	}
}
