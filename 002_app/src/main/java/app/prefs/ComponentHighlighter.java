/*
 * Extends the default Swing highlighter so that components embedded in styled text are repainted
 * whenever a highlight covering them is added, changed or removed. install records the text
 * component, and each highlight operation walks the affected character range and repaints any
 * component found in a character's attributes before delegating to the superclass.
 */
package app.prefs;

import java.awt.Component;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

class ComponentHighlighter extends DefaultHighlighter {
    private JTextComponent textComponent;

    @Override
    public void install( JTextComponent c ) {
      super.install( c );
      textComponent = c;
    }

    // repaints the embedded components within the given range
    private void repaintRange( int p0, int p1 ) {
      StyledDocument doc = (StyledDocument)textComponent.getDocument();
      AttributeSet as;
      // The loop stops at the document length as well as at p1, so a range running past the end is
      // clipped. install must have run first because textComponent is read here, and the document
      // must be a StyledDocument for the cast above.
      for ( int i=p0; ((i<doc.getLength()) && (i<p1)); i++ ) {
        as = doc.getCharacterElement( i ).getAttributes();
        Component c = StyleConstants.getComponent( as );
        if ( c != null ) c.repaint();
      }
    }

    @Override
    public Object addHighlight( int p0, int p1, HighlightPainter p )
                                throws BadLocationException {
      repaintRange( p0, p1 );
      return super.addHighlight( p0, p1, p );
    }

    @Override
    public void removeHighlight( Object tag ) {

      if ( tag instanceof Highlighter.Highlight )  {
          Highlighter.Highlight highlight = (Highlighter.Highlight)tag;
          repaintRange( highlight.getStartOffset(), highlight.getEndOffset() );
      }

      super.removeHighlight( tag );
    }

    @Override
    public void changeHighlight( Object tag, int p0, int p1 )
                                      throws BadLocationException {
      repaintRange( p0, p1 );
      super.changeHighlight( tag, p0, p1 );
    }
}
