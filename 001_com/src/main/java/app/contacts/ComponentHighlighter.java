/*
 * Before a highlight is added, changed or removed, repaints each component embedded in the styled
 * document over that character range, so components drawn inside the text redraw as the selection
 * moves. The text component stored by install is used for this, and its document is cast to
 * StyledDocument.
 */
package app.contacts;

import java.awt.Component;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

class ComponentHighlighter extends DefaultHighlighter {

    private JTextComponent textComponent;

    @Override
    public void install(JTextComponent c) {
        super.install(c);
        this.textComponent = c;
    }

    /**
     * Walks offsets from min up to but excluding max, stopping at the document end; a component
     * spanning several characters is repainted once per character.
     */
    private void repaintRange(int min, int max) {
        StyledDocument doc = (StyledDocument) textComponent.getDocument();
        for (int i = min; (i < doc.getLength()) && (i < max); i++) {
            Component comp = StyleConstants.getComponent(doc.getCharacterElement(i).getAttributes());
            if (comp != null) {
                comp.repaint();
            }
        }
    }

    @Override
    public Object addHighlight(int p0, int p1, Highlighter.HighlightPainter p)
            throws BadLocationException {
        repaintRange(p0, p1);
        return super.addHighlight(p0, p1, p);
    }

    @Override
    public void removeHighlight(Object tag) {
        // Only Highlight tags carry offsets; any other tag skips the repaint but is still passed
        // to the superclass.
        if (tag instanceof Highlight) {
            Highlight hlt = (Highlight) tag;
            repaintRange(hlt.getStartOffset(), hlt.getEndOffset());
        }
        super.removeHighlight(tag);
    }

    @Override
    public void changeHighlight(Object tag, int p0, int p1)
            throws BadLocationException {
        repaintRange(p0, p1);
        super.changeHighlight(tag, p0, p1);
    }
}
