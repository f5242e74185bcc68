/*
 * Styled document for a recipient field that keeps its text on one line and treats embedded
 * components as whole units. Inserted or replacing text has carriage returns and line feeds turned
 * into "; " separators. A one-character removal that lands on a component widens to every adjacent
 * character carrying that same component.
 */
package app.prefs;

import com.dorritix.utils.StringUtils;

import java.awt.Component;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;

class RecipientDocument extends DefaultStyledDocument {

  @Override
  public void insertString( int offs, String text, AttributeSet attrs) throws BadLocationException {
    if ( (text != null) && (text.length() > 0) ) {
        // A lone newline, such as from the Enter key, is dropped so no line break is added.
        if ( text.equals("\n") ) return;

        text = StringUtils.replaceAll( text, "\r", "; " );
        text = StringUtils.replaceAll( text, "\n", "; " );
        // Collapses the doubled separator a CR LF pair produces: "a\r\nb" becomes "a; ; b" and
        // then "a; b".
        text = StringUtils.replaceAll( text, "; ; ", "; " );
    }

    super.insertString(offs, text, attrs);
  }

  @Override
  public void replace(int offset,
             int length,
             String str,
             AttributeSet attrs)
      throws BadLocationException {

    if ( (str != null) && (str.length() > 0) ) {
        str = StringUtils.replaceAll( str, "\r", "; " );
        str = StringUtils.replaceAll( str, "\n", "; " );
        str = StringUtils.replaceAll( str, "; ; ", "; " );
    }

    super.replace(offset, length, str, attrs);
  }

    @Override
    public void remove( int offset, int length) throws BadLocationException {
        if ( length == 1 ) {
            // a single removed character that belongs to a component widens the removal to the whole component run
            AttributeSet as1 = getCharacterElement(offset).getAttributes();
            Component c = StyleConstants.getComponent(as1);

            int search = offset;
            if ( c != null ) {
                // search before
                while ( search > 0 ) {
                    as1 = getCharacterElement(search).getAttributes();
                    if ( StyleConstants.getComponent(as1) != c ) {
                        // The backward scan stops at the first character with a different
                        // component and steps forward one, so offset becomes the start of the run.
                        // Reaching 0 ends the loop without that step, leaving offset 0.
                        search++;
                        break;
                    }
                    search--;
                }

                offset = search;

                // else search after
                while ( true ) {
                    as1 = getCharacterElement(search).getAttributes();
                    if ( StyleConstants.getComponent(as1) != c ) {
                        // length starts at 1 and gains one for each matching character from the
                        // run start, so this decrement leaves the run length; a three-character
                        // run gives 1+3-1=3.
                        length--;
                        break;
                    }
                    search++;
                    length++;
                }
            }
        }

        super.remove(offset, length);
    }

}
