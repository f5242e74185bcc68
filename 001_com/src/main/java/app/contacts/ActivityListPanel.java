/*
 * Builds a split pane with an editor in the first pane and an attachment list in the second, which
 * is shown only while the list has rows. The constructor lays out the split. initialize must then
 * attach the editor, its formatting toolbar and the attachment panel before any divider method
 * runs, since those methods read the preferences and the list. Table changes in the attachment
 * list call back here to show or hide the second pane, and the divider position is stored under
 * the settings key with a V2 suffix.
 */
package app.contacts;

import app.attachments2.AttachmentPanel;
import app.attachments2.TableChangeListener;
import com.dorritix.border.SideLineBorder;
import com.dorritix.ui.CustomToolBar;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.ResizableSplitPane;
import com.dorritix.ui.RichTextEditor;
import com.dorritix.ui.SwingHelper;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.PreferenceProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

public class ActivityListPanel extends OpaquePanel implements TableChangeListener, Runnable {
    private PreferenceProperties preferences;
    private String settingsKey;
    /**
     * Attachment panel whose row count decides whether the second pane is shown.
     */
    private AttachmentPanel listModel;
    private JPanel detailPanel;
    private JScrollPane tableScroll;
    private JSplitPane splitPane;

    public ActivityListPanel() {
        buildLayout();
    }

    public void initialize(PreferenceProperties preferenceProperties, String key, RichTextEditor richTextEditor, AttachmentPanel attachmentPanel) {
        preferences = preferenceProperties;
        settingsKey = key;
        listModel = attachmentPanel;
        // The editor goes into the first pane's scroll pane.
        tableScroll.setViewportView(richTextEditor);
        tableScroll.setBorder(new SideLineBorder(false, false, false, false,null));
        splitPane.setBorder(new SideLineBorder(true, false, true, false,null));
        CustomToolBar toolBar = new CustomToolBar(CustomToolBar.FLAG_FLAT);
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setMinimumSize(new Dimension(0, 0));
        toolBar.applyComponentOrientation(LocaleUtils.getComponentOrientation());
        // The editor supplies the buttons; the cast relies on it returning a list of components.
        for (JComponent jComponent : (List<JComponent>) richTextEditor.createFormattingButtons(true, true)) {
            toolBar.add(jComponent);
        }
        add(toolBar, "North");
        if(SwingHelper.isLargeFontScale()){
            toolBar.setBorder(BorderFactory.createEmptyBorder(4, 6, 6, 6));
        }else{
            toolBar.setBorder(BorderFactory.createEmptyBorder(2, 4, 4, 4));
        }
        // With an attachment panel, the second pane starts hidden. updateDivider is deferred to
        // the event queue through run, so it executes after the split has been laid out and has a
        // width.
        if (attachmentPanel != null) {
            detailPanel.add(attachmentPanel, "Center");
            attachmentPanel.addChangeListener(this);
            detailPanel.setVisible(false);
            SwingUtilities.invokeLater(this);
            return;
        }
        // Without an attachment panel, the second pane stays hidden and the divider collapses to
        // zero size.
        detailPanel.setVisible(false);
        splitPane.setDividerLocation(0);
        splitPane.setDividerSize(0);
    }

    @Override
    public void run() {
        updateDivider();
    }

    /**
     * Saves only while the second pane is visible, so the collapsed position never replaces a
     * stored one. Does nothing before initialize.
     */
    public void saveDividerPosition() {
        if (preferences == null) {
            return;
        }
        if (splitPane.getBottomComponent().isVisible()) {
            preferences.setInt(null, settingsKey + "V2", splitPane.getDividerLocation());
        }
    }

    private void buildLayout() {
        splitPane = new ResizableSplitPane();
        tableScroll = new JScrollPane();
        detailPanel = new JPanel();
        setLayout(new BorderLayout());
        splitPane.setDividerLocation(100);
        // A resize weight of 1 gives any extra space to the first pane.
        splitPane.setResizeWeight(1.0d);
        splitPane.setPreferredSize(new Dimension(5, 5));
        tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        tableScroll.setPreferredSize(new Dimension(20, 20));
        splitPane.setTopComponent(tableScroll);
        detailPanel.setLayout(new BorderLayout());
        splitPane.setBottomComponent(detailPanel);
        add(splitPane, "Center");
    }

    @Override
    public void onTableModelChanged(TableModelEvent tableModelEvent, boolean changed) {
        // Acts only when row presence and pane visibility disagree, for example when rows appear
        // while the pane is hidden, or the last row goes while it is shown.
        if (listModel.getRowCount() > 0 ^ detailPanel.isVisible()) {
            updateDivider();
        }
    }

    /**
     * Shows the second pane when rows exist and places the divider at the saved position, which
     * defaults to half the split's width. With no rows, the divider is hidden.
     */
    public void updateDivider() {
        int rowCount = listModel.getRowCount();
        detailPanel.setVisible(rowCount > 0);
        if (rowCount <= 0) {
            splitPane.setDividerSize(0);
            return;
        }
        int location = preferences.getInt(null, settingsKey + "V2", splitPane.getWidth() / 2);
        // A saved position too close to the right edge falls back to the middle
        if (splitPane.getWidth() > 10 && splitPane.getWidth() < location + 50) {
            // Example: a width of 800 and a saved 780 give 800 < 830, so the divider moves to 400.
            // A width of 10 or less skips this check.
            location = splitPane.getWidth() / 2;
        }
        splitPane.setDividerLocation(location);
        // The divider size comes from the split pane itself, undoing the zero size set while the
        // pane was hidden.
        splitPane.setDividerSize(((ResizableSplitPane) splitPane).computeDividerSize());
    }
}
