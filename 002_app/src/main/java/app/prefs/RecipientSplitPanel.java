/*
 * Panel that places a rich text editor above an attachment table in a vertical split, with the
 * editor's format buttons in a toolbar on top. setup must be called after construction to place
 * the editor, toolbar and table. The table half shows only while the table has rows. The divider
 * position is read from and saved to preferences under the given key. Row changes reported by the
 * table trigger a relayout only when the table's visibility has to flip.
 */
package app.prefs;

import app.attachments.AttachmentPanel;
import app.attachments.TableChangeListener;

import com.dorritix.border.EdgeBorder;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.OrientableToolBar;
import com.dorritix.richtext.RichTextPane;
import com.dorritix.richtext.ThemedSplitPane;
import com.dorritix.utils.PreferenceProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

public class RecipientSplitPanel extends LayoutPanel implements TableChangeListener, Runnable {
    private PreferenceProperties preferences;
    private String preferenceKey;

    private AttachmentPanel tableModel;

    private JSplitPane splitPane;
    private JScrollPane tableScroll;
    private JPanel tablePanel;

    public RecipientSplitPanel() {
        buildLayout();
    }

    public void setup( PreferenceProperties pp, String prefKey, RichTextPane editor, AttachmentPanel fx  ) {
        preferences = pp;
        preferenceKey = prefKey;

        tableModel = fx;

        tableScroll.setViewportView( editor );
        tableScroll.setBorder( new EdgeBorder(true, false, false, false, null ) );
        setBorder( new EdgeBorder(false, false, true, false, null) );

        OrientableToolBar toolbar = new OrientableToolBar( 2 );
        toolbar.setFloatable( false );
        toolbar.setRollover(true);
        toolbar.setMinimumSize( new Dimension(0, 0) );

        List v = editor.createFormatButtons( true, true );
        for ( Iterator it = v.iterator(); it.hasNext(); ) {
            toolbar.add( (JComponent) it.next() );
        }

        add( toolbar, BorderLayout.NORTH );
        toolbar.setBorder( BorderFactory.createEmptyBorder(2, 4, 4, 4) );

        if ( fx != null ) {
            tablePanel.add( fx, BorderLayout.CENTER );
            fx.addListener(this);

            tablePanel.setVisible( false );
            // The table starts hidden, and the first layout runs later on the event thread through
            // run.
            SwingUtilities.invokeLater( this );
        } else {
            tablePanel.setVisible( false );
            // Without a table, the bottom panel stays hidden and the divider is set to position 0
            // with zero size.
            splitPane.setDividerLocation( 0 );
            splitPane.setDividerSize( 0 );
        }
    }

    public void run() {
        updateLayout();
    }

    public void saveSplitPosition() {
        if ( preferences == null ) return;

        // Only the divider of a visible table half is saved; with no preferences set up, nothing
        // is stored.
        if ( splitPane.getBottomComponent().isVisible() ) {
            preferences.setIntProperty( null, preferenceKey, splitPane.getDividerLocation() );
        }
    }

    private void buildLayout () {
        splitPane = new ThemedSplitPane();

        tableScroll = new JScrollPane();
        tablePanel = new JPanel();

        setLayout(new BorderLayout());

        splitPane.setDividerLocation(100);
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // A resize weight of 1.0 gives all extra height to the editor on top, so the table keeps
        // its height when the panel grows.
        splitPane.setResizeWeight(1.0D);
        splitPane.setPreferredSize(new Dimension(5, 5));

        tableScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        tableScroll.setPreferredSize(new Dimension(20, 20));
        splitPane.setTopComponent(tableScroll);

        tablePanel.setLayout(new BorderLayout());
        splitPane.setBottomComponent(tablePanel);

        add(splitPane, BorderLayout.CENTER);
    }

    public void onModelChanged( TableModelEvent e, boolean initMode ) {
        // The XOR is true only when "has rows" and "is visible" disagree, for example when the
        // first row is added to a hidden table.
        if ( (tableModel.getRowCount() > 0) ^ tablePanel.isVisible() ) {
            updateLayout();
        }
    }

    public void updateLayout() {
        int rows = tableModel.getRowCount();

        tablePanel.setVisible( rows>0 );

        if ( rows>0 ) {
            // Uses the saved divider position, defaulting to 110 pixels.
            int i = preferences.getIntProperty( null, preferenceKey, 110 );

            // if the size of the entire splitpane is less than a certain value, use centered value
            if ( (splitPane.getHeight() > 10) && (splitPane.getHeight() < (i+50)) ) {
                i = splitPane.getHeight() / 2;
            }
            splitPane.setDividerLocation( i );
            splitPane.setDividerSize( ((ThemedSplitPane)splitPane).getDividerSizeValue() );
        } else {
            splitPane.setDividerSize( 0 );
        }
    }

}
