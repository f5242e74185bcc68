/*
 * Writes HTML from a Swing HTMLDocument. CSS character attributes become inline tags such as font,
 * b, i, u, strike, sup and sub, and the remaining CSS goes into a style attribute.
 * convertCssToHtml does the conversion for every path. writeEmbeddedTags opens tags that are not
 * yet open and records each one, with its attribute value, in two parallel lists.
 * closeOutUnwantedEmbeddedTags closes the tags whose attributes changed, then reopens the tags
 * nested inside them. While a tag's own attributes are written, the inFontTag flag makes size
 * values come out as HTML font sizes.
 */
package com.dorritix.editor.html;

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

public final class HtmlTagWriter extends HTMLWriter {

    /**
     * Reusable buffer. writeAttributes clears and refills it, and so does convertAttributes when
     * it is given null, so a set returned that way is overwritten by the next writeAttributes
     * call.
     */
    private final MutableAttributeSet scratchSet = new SimpleAttributeSet();
    /**
     * Target for the conversion in writeEmbeddedTags. It is kept apart from scratchSet because
     * writeAttributes refills scratchSet while the converted tags are still being enumerated.
     */
    private final MutableAttributeSet tagDefaults = new SimpleAttributeSet();
    /**
     * Tags currently open in the output, outermost first. Index i of openTagAttributes holds the
     * value that tag was opened with, so both lists must be added to and removed from together.
     */
    private final ArrayList openTags = new ArrayList(10);
    private final ArrayList openTagAttributes = new ArrayList(10);
    /**
     * Refilled on each closeOutUnwantedEmbeddedTags call with the open tags the next run no longer
     * wants.
     */
    private final ArrayList closedTags = new ArrayList(10);
    /**
     * True only while a tag's attributes are being written and that tag is FONT.
     */
    private boolean inFontTag = false;

    public HtmlTagWriter(Writer writer, HTMLDocument document) {
        super(writer, document);
        // A long line length and zero indent keep HTMLWriter from wrapping or indenting the markup
        // it emits.
        setLineLength(1024);
        setIndentSpace(0);
    }

    /**
     * Writes only the part of the document that starts at position and runs for length characters.
     */
    public HtmlTagWriter(Writer writer, HTMLDocument document, int position, int length) {
        super(writer, document, position, length);
        setLineLength(1024);
        setIndentSpace(0);
    }

    /**
     * Opens each tag in the converted run attributes that is not already open, FORM excepted, in
     * the order the set enumerates them. Each one is pushed with its attribute value so
     * closeOutUnwantedEmbeddedTags can compare and reopen it later. Keys that are not tags, such
     * as align or style, are skipped here.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void writeEmbeddedTags(AttributeSet set) throws IOException {
        AttributeSet tags = convertAttributes(set, tagDefaults);
        Enumeration en = tags.getAttributeNames();
        while (en.hasMoreElements()) {
            Object nameAttr = en.nextElement();
            if (!(nameAttr instanceof HTML.Tag))
                continue;
            HTML.Tag nextTag = (HTML.Tag) nameAttr;
            // Skipping tags that are already open keeps a run that stays bold from getting a
            // second <b> after the previous run.
            if ((nextTag != HTML.Tag.FORM) && !openTags.contains(nextTag)) {
                write('<');
                write(nextTag.toString());
                // Set before writeAttributes runs, so that a size inside a font tag is converted;
                // it is reset once all tags are written.
                inFontTag = (nextTag == HTML.Tag.FONT);
                Object tagAttribute = tags.getAttribute(nextTag);
                // Tags made by the CSS conversion, such as B, carry SimpleAttributeSet.EMPTY,
                // which has no names, so nothing is written inside them.
                if ((tagAttribute != null) && (tagAttribute instanceof AttributeSet)) {
                    AttributeSet attr = (AttributeSet) tagAttribute;
                    writeAttributes(attr);
                }
                write('>');
                openTags.add(nextTag);
                openTagAttributes.add(tagAttribute);
            }
        }
        inFontTag = false;
    }

    /**
     * Finds the outermost open tag the next run no longer wants and closes every tag from the
     * innermost down to it, so nesting stays well formed. It then reopens, with their old
     * attributes, the tags in that range that are still wanted. Example: with open [font, b, i]
     * and a next run that keeps font and i but drops b, lastEndIndex is 1, b is removed,
     * "</i></b>" is written, and "<i>" is written again.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void closeOutUnwantedEmbeddedTags(AttributeSet attr) throws IOException {
        // Cleared per call so tags from the previous run are not counted.
        closedTags.clear();

        // convert attributes (this will convert out css attributes)
        attr = convertAttributes(attr, null);

        // Close out previous tags.
        HTML.Tag tag;
        // Ends as the lowest, outermost index that must close, or -1 when nothing has to close.
        int lastEndIndex = -1;
        int i, maxCounter = openTags.size();
        for (i = maxCounter - 1; i >= 0; i--) {
            tag = (HTML.Tag) openTags.get(i);
            Object oldAttribute = openTagAttributes.get(i);
            // An empty or null set closes every open tag, since shouldCloseTag returns true for
            // any tag the set does not define.
            if ((attr == null) || shouldCloseTag(attr, tag, oldAttribute)) {
                lastEndIndex = i;
                closedTags.add(tag);
            }
        }

        // Found tags that have to be closed.
        if (lastEndIndex != -1) {

            // check if all end tags are included
            boolean allAreIncluded = ((maxCounter - lastEndIndex) == closedTags.size());

            // close end tags
            for (i = maxCounter - 1; i >= lastEndIndex; i--) {
                // Removing index i while counting down leaves the lower indices still to be
                // visited in place. Every tag in the range gets an end tag, and the ones kept in
                // the list are reopened below.
                tag = (HTML.Tag) openTags.get(i);
                if (allAreIncluded || closedTags.contains(tag)) {
                    openTags.remove(i);
                    openTagAttributes.remove(i);
                }
                write('<');
                write('/');
                write(tag.toString());
                write('>');
            }

            // Start embeded tags
            maxCounter = openTags.size();
            // Reopens, outermost first, the tags still in the list from lastEndIndex upward, using
            // the attribute value stored when each was first opened.
            for (i = lastEndIndex; i < maxCounter; i++) {
                tag = (HTML.Tag) openTags.get(i);
                write('<');
                write(tag.toString());
                inFontTag = (tag == HTML.Tag.FONT);
                Object oldAttribute = openTagAttributes.get(i);
                if ((oldAttribute != null) && (oldAttribute instanceof AttributeSet)) {
                    writeAttributes((AttributeSet) oldAttribute);
                }
                write('>');
            }
        }
        inFontTag = false;
    }

    /**
     * A tag must close when the new set does not define it, or when the new value differs by
     * equals from the value it was opened with. A tag opened with null closes only if the new
     * value is non-null. Example: a font opened with face Arial closes when the next run has face
     * Verdana.
     */
    private boolean shouldCloseTag(AttributeSet newSet, HTML.Tag tag, Object oldAttribute) {
        if ((newSet != null) && newSet.isDefined(tag)) {
            Object newAttribute = newSet.getAttribute(tag);
            if (oldAttribute == null) {
                return (newAttribute != null);
            }
            return (newAttribute == null) || !oldAttribute.equals(newAttribute);
        }
        return true;
    }

    /**
     * Converts the set into scratchSet and writes each plain attribute as name="value". It leaves
     * out tag keys, StyleConstants keys and the end-tag marker.
     */
    @Override
    protected void writeAttributes(AttributeSet set) throws IOException {
        // Passing the set to its own removeAttributes empties it before the new conversion.
        scratchSet.removeAttributes(scratchSet);
        convertCssToHtml(set, scratchSet);

        Enumeration names = scratchSet.getAttributeNames();
        while (names.hasMoreElements()) {
            Object nextName = names.nextElement();
            if ((!(nextName instanceof HTML.Tag)) && (!(nextName instanceof StyleConstants))
                    && (nextName != HTML.Attribute.ENDTAG)) {

                String value = scratchSet.getAttribute(nextName).toString();
                // inside a font tag, absolute sizes are converted to html font sizes
                if (inFontTag && nextName.toString().equals("size") && !value.startsWith("+") && !value.startsWith("-")) {
                    value = Integer.toString(toHtmlFontSize(value));
                }
                write(" " + nextName + "=\"" + value + "\"");
            }
        }
    }

    /**
     * Clears newSet, or scratchSet when newSet is null, fills it with the HTML form of set and
     * returns it.
     */
    AttributeSet convertAttributes(AttributeSet set, MutableAttributeSet newSet) {
        if (newSet == null) {
            newSet = scratchSet;
        }
        newSet.removeAttributes(newSet);
        convertCssToHtml(set, newSet);
        return newSet;
    }

    /**
     * Maps each key of set into newAttributes. Font family, size and color go into one FONT tag
     * entry. Bold, italic, underline, line-through, sup and sub become empty tag entries, and
     * text-align becomes align. Any other CSS key is appended to one style string, written as
     * STYLE at the end. Non-CSS keys are copied across, with attribute-set values replaced by
     * copies so that later merges into them leave the source set untouched.
     */
    private void convertCssToHtml(AttributeSet set, MutableAttributeSet newAttributes) {
        if (set == null) {
            return;
        }
        Enumeration names = set.getAttributeNames();
        // Collects the remaining CSS declarations, separated by "; ".
        String embeddedStyle = "";
        while (names.hasMoreElements()) {
            Object nameAttribute = names.nextElement();
            if (nameAttribute instanceof CSS.Attribute) {

                // convert font attributes
                if (nameAttribute == CSS.Attribute.FONT_FAMILY ||
                        nameAttribute == CSS.Attribute.FONT_SIZE || nameAttribute == CSS.Attribute.COLOR) {
                    addFontAttribute((CSS.Attribute) nameAttribute, set, newAttributes);

                } else if (nameAttribute == CSS.Attribute.FONT_WEIGHT) {
                    String value = set.getAttribute(nameAttribute).toString();
                    // Only a value containing "bold" produces B, so a numeric weight such as 700
                    // produces no tag.
                    if (value.contains("bold")) {
                        mergeAttribute(newAttributes, HTML.Tag.B, SimpleAttributeSet.EMPTY);
                    }

                } else if (nameAttribute == CSS.Attribute.FONT_STYLE) {
                    String value = set.getAttribute(nameAttribute).toString();
                    if (value.contains("italic")) {
                        mergeAttribute(newAttributes, HTML.Tag.I, SimpleAttributeSet.EMPTY);
                    }

                } else if (nameAttribute == CSS.Attribute.TEXT_DECORATION) {
                    String value = set.getAttribute(nameAttribute).toString();
                    if (value.contains("underline")) {
                        mergeAttribute(newAttributes, HTML.Tag.U, SimpleAttributeSet.EMPTY);
                    }
                    if (value.contains("line-through")) {
                        mergeAttribute(newAttributes, HTML.Tag.STRIKE, SimpleAttributeSet.EMPTY);
                    }
                } else if (nameAttribute == CSS.Attribute.VERTICAL_ALIGN) {
                    String value = set.getAttribute(nameAttribute).toString();
                    // Both tags can be added if the value contains both substrings.
                    if (value.contains("sup")) {
                        mergeAttribute(newAttributes, HTML.Tag.SUP, SimpleAttributeSet.EMPTY);
                    }
                    if (value.contains("sub")) {
                        mergeAttribute(newAttributes, HTML.Tag.SUB, SimpleAttributeSet.EMPTY);
                    }
                } else if (nameAttribute == CSS.Attribute.TEXT_ALIGN) {
                    mergeAttribute(newAttributes, HTML.Attribute.ALIGN,
                            set.getAttribute(nameAttribute).toString());

                // Always write the border-style attribute into the style attribute
                } else if (nameAttribute == CSS.Attribute.BORDER_STYLE) {
                    String bStyleStr = set.getAttribute(nameAttribute).toString();
                    // A border-style value may carry a "border-collapse " prefix. It is split into
                    // its own declaration placed first, so "border-collapse solid" gives
                    // "border-collapse: collapse; border-style: solid".
                    if (bStyleStr.startsWith("border-collapse ")) {
                        bStyleStr = bStyleStr.substring("border-collapse ".length());
                        if(embeddedStyle.length()>0){
                            embeddedStyle+="; ";
                        }
                        embeddedStyle += "border-collapse: collapse";
                    }
                    if(embeddedStyle.length()>0){
                        embeddedStyle+="; ";
                    }
                    embeddedStyle += nameAttribute + ": " + bStyleStr;
                    continue;

                } else {
                    if(embeddedStyle.length()>0){
                        embeddedStyle+="; ";
                    }
                    embeddedStyle += nameAttribute + ": " + set.getAttribute(nameAttribute);
                    continue;
                }
            } else {
                // Values that are attribute sets are copied.
                Object value = set.getAttribute(nameAttribute);
                value = (value instanceof AttributeSet) ? ((AttributeSet) value).copyAttributes() : value;
                mergeAttribute(newAttributes, nameAttribute, value);
            }
        }
        // The style is added only when something was collected, and addAttribute replaces any
        // style value copied earlier from a non-CSS key.
        if(embeddedStyle.length()>0){
            newAttributes.addAttribute(HTML.Attribute.STYLE,embeddedStyle);
        }
    }

    /**
     * Adds the key when it is absent or holds SimpleAttributeSet.EMPTY. Otherwise the old value is
     * kept, and when the old value is mutable and the new one is an attribute set, the new
     * attributes are added into the old set.
     */
    private static void mergeAttribute(MutableAttributeSet set, Object key, Object newValue) {
        Object oldValue = set.getAttribute(key);
        if ((oldValue != null) && (oldValue != SimpleAttributeSet.EMPTY)) {
            if ((oldValue instanceof MutableAttributeSet) && (newValue instanceof AttributeSet)) {
                ((MutableAttributeSet) oldValue).addAttributes((AttributeSet) newValue);
            }
        } else {
            set.addAttribute(key, newValue);
        }
    }

    /**
     * Gathers family, size and color into one attribute set stored under the FONT tag, creating it
     * on first use so that all three end on one font tag. An absolute size becomes the index
     * ss.findSizeIndex returns for the resolved font's point size, plus one, minus one more for pt
     * values. Relative values such as "+1" are kept as written.
     */
    private void addFontAttribute(CSS.Attribute nameAttribute, AttributeSet set, MutableAttributeSet newAttr) {
        MutableAttributeSet newAttribute =
                (MutableAttributeSet) newAttr.getAttribute(HTML.Tag.FONT);
        if (newAttribute == null) {
            newAttribute = new SimpleAttributeSet();
            newAttr.addAttribute(HTML.Tag.FONT, newAttribute);
        }
        String value = set.getAttribute(nameAttribute).toString();
        if (nameAttribute == CSS.Attribute.FONT_FAMILY) {
            newAttribute.addAttribute(HTML.Attribute.FACE, value);
        } else if (nameAttribute == CSS.Attribute.FONT_SIZE) {
            if (!value.startsWith("+") && !value.startsWith("-")) { // absolute values
                // The document's style sheet must be an EditorStyleSheet, or this cast throws
                // ClassCastException.
                EditorStyleSheet ss = (EditorStyleSheet) ((HTMLDocument) getDocument()).getStyleSheet();
                int size = ss.findSizeIndex(ss.getResolvedFont(set).getSize()) + 1;
                if (value.toLowerCase().contains("pt")) {
                    // remove 1 extra step if font size specified as pt
                    size--;
                }
                newAttribute.addAttribute(HTML.Attribute.SIZE, Integer.toString(size));
            } else {
                newAttribute.addAttribute(HTML.Attribute.SIZE, value);
            }
        } else if (nameAttribute == CSS.Attribute.COLOR) {
            newAttribute.addAttribute(HTML.Attribute.COLOR, value);
        }
    }

    /**
     * Maps a CSS size string to an HTML font size through the table below. pt and px values are
     * truncated, and those under 8 give 1. em and % values scale against 12, so "1.5em" and "150%"
     * both give 18, which becomes 5. A bare number below 8 is returned as it is.
     */
    public static int toHtmlFontSize(String value) {
        int htmlSize = 3; // medium html size
        int ptPos = value.indexOf("pt");
        if (ptPos == -1) {
            ptPos = value.indexOf("px");
        }
        if (ptPos != -1) {
            String fontSizeValue = value.substring(0, ptPos);
            // cut fraction part
            if (fontSizeValue.indexOf('.') != -1) {
                fontSizeValue = fontSizeValue.substring(0, fontSizeValue.indexOf('.'));
            }
            htmlSize = NumberUtils.parseInt(fontSizeValue, 2);
            if (htmlSize < 8) {
                return 1;
            }
            // and continue check in table
        } else if (value.contains("em")) {
            htmlSize = (int) (12 * NumberUtils.parseFloat(value.substring(0, value.indexOf("em")), 1.0F));

        } else if (value.indexOf('%') != -1) {
            htmlSize = 12 * NumberUtils.parseInt(value.substring(0, value.indexOf('%')), 100) / 100;

        } else {
            // An unparsable value such as "medium" keeps the default 3.
            try {
                htmlSize = Float.valueOf(value).intValue();
            } catch (Throwable t) {
            }
        }
        if (htmlSize < 8) {
            return htmlSize;
        } else if ((htmlSize >= 8) && (htmlSize < 10)) {
            return 1;
        } else if ((htmlSize >= 10) && (htmlSize < 12)) {
            return 2;
        } else if ((htmlSize >= 12) && (htmlSize < 14)) {
            return 3;
        } else if ((htmlSize >= 14) && (htmlSize < 18)) {
            return 4;
        } else if ((htmlSize >= 18) && (htmlSize < 24)) {
            return 5;
        } else if ((htmlSize >= 24) && (htmlSize < 36)) {
            return 6;
        } else if (htmlSize >= 36) {
            return 7;
        } else {
            return htmlSize;
        }
    }
}
