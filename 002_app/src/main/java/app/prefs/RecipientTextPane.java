/*
 * Scrolling recipient field that wraps an autocomplete text pane and sizes its own height to fit
 * the text, up to a maximum. Document edits and size changes queue run on the event thread, which
 * calls resize. resize measures the text and insets, stores the chosen height in the preferredSize
 * object, and revalidates; getPreferredSize then reports that stored height. In edit mode the pane
 * uses a RecipientDocument, and components are inserted as styled characters that the
 * ComponentHighlighter repaints.
 */
package app.prefs;

import com.dorritix.richtext.StyledScrollPane;
import com.dorritix.h.autocomplete.AutoCompleteTextPane;
import com.dorritix.utils.UVCLogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

public class RecipientTextPane extends StyledScrollPane implements ComponentListener, Runnable, DocumentListener {

    private AutoCompleteTextPane textArea;
    private boolean narrow;

    private Dimension preferredSize = new Dimension();
    private boolean autoResize = true;

    public RecipientTextPane( boolean useScrollPaneSurface, boolean keepScrollSettings ) {
        super( true );

        textArea = new AutoCompleteTextPane();
        textArea.enableCaretHighlighter( true );
        textArea.setDragEnabled(true);

        ComponentHighlighter ch = new ComponentHighlighter();
        textArea.setHighlighter( ch );

        // In edit mode this swaps in a new document, which is why the document listener is added
        // at the end of the constructor, on the document actually in use.
        setEditing( !useScrollPaneSurface );

        setViewportView( textArea );
        if ( !keepScrollSettings ) {
            applyViewportSettings();
        }

        textArea.setBorder( BorderFactory.createEmptyBorder(1, 1, 1, 1) );

        HashSet keys = new HashSet(2);
        keys.add( KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0) );

        HashSet keysBackward = new HashSet(2);
        keysBackward.add( KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 1) );

        // Only plain Tab and Shift+Tab move focus (modifier 1 is the Shift mask), so Tab is never
        // typed into the field.
        textArea.setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, keys );
        textArea.setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, keysBackward );

        setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
        addComponentListener( this );
        textArea.getDocument().addDocumentListener( this );
    }

    public final void applyViewportSettings() {
        textArea.setCustomUI( true );
        setBorder( BorderFactory.createEmptyBorder(1, 0, 0, 0) );
        setViewportBorder( BorderFactory.createEmptyBorder() );
    }

    public final void setEditing( boolean editMode ) {
        textArea.setEditable( editMode );
        if ( editMode ) {
          textArea.addCaretUpdater();
            RecipientDocument nd = new RecipientDocument();
            textArea.setDocument( nd );
        }
        // This maximum caps auto-resize: 120 pixels when editable and 60 when read-only.
        setMaximumSize( new Dimension(10000, (editMode ? 120 : 60) ) );
    }

    public void setText( String value ) {
        textArea.setText( value );
    }

    public int getLength2() {
        return textArea.getDocument().getLength();
    }

    public void setAutoResize( boolean resizeMode ) {
        autoResize = resizeMode;
        if ( resizeMode ) resize();
    }

    public void appendComponent( Component c, String text ) {
        MutableAttributeSet mas = textArea.getInputAttributes();
        StyleConstants.setComponent( mas, c );
        try {
            textArea.getStyledDocument().insertString( textArea.getStyledDocument().getLength(), text, mas.copyAttributes() );
            // The attributes are copied for the inserted text and then cleared, so later typing
            // does not carry the component.
            mas.removeAttributes( mas );
        } catch ( Throwable e ) {
            UVCLogger.logException( e, null, true );
        }
    }

    public AutoCompleteTextPane getTextArea() {
        return textArea;
    }

    public int getLineCount() {
        Element paragraph = textArea.getDocument().getDefaultRootElement();

        int lines = paragraph.getElementCount();
        Element last = paragraph.getElement( lines-1 );

        // A last paragraph of length 1 holds only the closing newline and is not counted: "a\n"
        // has two paragraphs and gives 1.
        if ( (last.getEndOffset() - last.getStartOffset())==1 ) {
            lines--;
        }
        return lines;
    }

    public int getContentHeight() {
        try {
            int length = textArea.getDocument().getLength();
            // An empty document reports the font's line height plus one. Otherwise the height
            // reaches the bottom of the last character's box, and any failure falls back to the
            // current height.
            if ( length==0 ) return ( getFontMetrics(textArea.getFont()).getHeight() +1 );
            Rectangle r = textArea.getUI().modelToView( textArea, (length-1) );
            return ( r.y+r.height );
        } catch ( Exception e ) {
            return textArea.getHeight();
        }
    }

    @Override
    public Dimension getMinimumSize(){
        return getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize() {
        if ( !autoResize ) return super.getPreferredSize();

        // Width is reported as 0, so only the height comes from the text.
        preferredSize.width = 0;

        // The height is computed only while it is 0; after that, only resize changes the stored
        // value.
        if ( preferredSize.height == 0 ) {
            preferredSize.height = (getTextHeight() + getChromeHeight());

            if ( preferredSize.height >= getMaximumSize().height ) {
                preferredSize.height = getMaximumSize().height;
            }
        }

        return preferredSize;
    }

    private int getTextHeight() {
        Insets insets = textArea.getInsets();
        return getContentHeight() +
                insets.top + insets.bottom;
    }

    private int getChromeHeight() {
        Insets insets = getInsets();
        Insets viewportInsets = getViewport().getInsets();
        return insets.top + insets.bottom +
                viewportInsets.top + viewportInsets.bottom;
    }

    public void resize() {
        try {
            if ( (getWidth() < 40) && !narrow ) {
                narrow = true;
                setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER );
            } else if ( narrow ){
                narrow = false;
                setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED );
            }

            int idealHeight = getTextHeight();
            idealHeight += getChromeHeight();

            int h = getHeight();
            int height = h;
            int maxHeight = getMaximumSize().height;

            // grow up to the maximum height, or shrink to the ideal height
            if ( h <= idealHeight && h != maxHeight ) {
                height = idealHeight;
                if ( height > maxHeight ) {
                    height = maxHeight;
                }
            } else if ( h > idealHeight && idealHeight != 0 ) {
                height = idealHeight;
            }

            // Only a real change stores the height and revalidates. This prevents the resize event
            // from a revalidation triggering yet another relayout.
            if ( height != h ) {
                preferredSize.height = height;
                invalidate();
                if ( getRootPane() != null ) getRootPane().validate();
                else if ( getParent() != null ) getParent().validate();
            }
        } catch ( Throwable e ) {
            UVCLogger.logException( e, "Exception in RecipientTextPane resize, resetting field in order to fix exception. ", true );
            try {
                String text = textArea.getStyledDocument().getText( 0, textArea.getStyledDocument().getLength() );
                // On failure, the text moves into a fresh plain styled document and auto-resize is
                // turned off, so the failing measurement is not retried.
                textArea.setDocument( new DefaultStyledDocument() );
                setText( text );
                autoResize = false;
                invalidate();
                getRootPane().validate();
            } catch ( Throwable e2 ) {  // ignored
            }
        }
    }

    public void componentResized(ComponentEvent e) {
        // The deferred resize measures after the change has been applied.
        if ( autoResize ) SwingUtilities.invokeLater( this );
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void insertUpdate(DocumentEvent e) {
        if ( autoResize ) SwingUtilities.invokeLater( this );
    }

    public void removeUpdate(DocumentEvent e) {
        if ( autoResize ) SwingUtilities.invokeLater( this );
    }

    public void changedUpdate(DocumentEvent e) {
    }

    public void run() {
        resize();
    }

}
