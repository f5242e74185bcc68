/*
 * Keeps a recipient field on one line by turning carriage returns and line feeds into "; "
 * separators on insert and replace. When a single character is removed from an embedded component,
 * it removes that component's whole run of characters as one unit.
 */
package app.contacts;

import com.dorritix.utils.StringUtils;

import java.awt.Component;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;

class RecipientDocument extends DefaultStyledDocument {

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str != null && str.length() > 0) {
            // A lone newline, such as one inserted by pressing Enter, is dropped entirely rather
            // than becoming a separator.
            if (str.equals("\n")) {
                return;
            } else {
                // line breaks become "; " separators
                str = StringUtils.replaceString(StringUtils.replaceString(StringUtils.replaceString(str, "\r", "; "), "\n", "; "), "; ; ", "; ");
            }
        }
        super.insertString(offs, str, a);
    }

    @Override
    public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        if (text != null && text.length() > 0) {
            text = StringUtils.replaceString(StringUtils.replaceString(StringUtils.replaceString(text, "\r", "; "), "\n", "; "), "; ; ", "; ");
        }
        super.replace(offset, length, text, attrs);
    }

    @Override
    public void remove(int offs, int len) throws BadLocationException {
        // Only single-character deletions are widened; larger removals and removals from plain
        // text pass through unchanged.
        if (len == 1) {
            Component c = StyleConstants.getComponent(getCharacterElement(offs).getAttributes());
            int index = offs;
            if (c != null) {
                //rewind
                for (; index > 0; index--) {
                    // Steps back while offsets still carry the same component; at the first offset
                    // that differs, index moves one past it to the run's first character, and if
                    // offset 0 is reached the loop ends there.
                    if (StyleConstants.getComponent(getCharacterElement(index).getAttributes()) != c) {
                        index++;
                        break;
                    }
                }
                offs = index;
                //rush along
                while (true) {
                    // len starts at 1 and grows by one per matching character, so the decrement at
                    // the first non-matching offset leaves it equal to the run length; e.g. a
                    // component over offsets 5 to 7 with offs 6 rewinds to 5, counts len up to 4,
                    // then offset 8 differs and 3 characters are removed.
                    if (StyleConstants.getComponent(getCharacterElement(index).getAttributes()) != c) {
                        len--;
                        break;
                    }
                    index++;
                    len++;
                }
            }
        }
        super.remove(offs, len);
    }
}
