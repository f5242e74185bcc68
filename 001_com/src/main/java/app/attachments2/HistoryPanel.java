/*
 * Shows the upload or download transfer list in a sortable table and keeps it current while the
 * panel is active. A Swing timer calls refreshTable every second. refreshTable asks
 * AttachmentSaver for uploads or FileTransferManager for downloads, depending on the type combo's
 * index. It then either rebuilds the model rows or, when the source returns null, only refreshes
 * state and progress of the rows already shown. activate must be called to start the timer and
 * apply saved column settings, and deactivate stops it. The clear action removes idle or finished
 * transfers of the selected type and refreshes at once.
 */
package app.attachments2;

import app.contacts.UserPreferences;

import com.dorritix.border.Borders;
import com.dorritix.core.AbstractApplication;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.ui.ComboBase;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.MouseWheelScrollPane;
import com.dorritix.ui.SortableTableHeader;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.widgets.ToolButton;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;

/**
 * @file Show history panel
 */
public class HistoryPanel extends JPanel implements ActionListener {

    final AbstractApplication application;
    final UserPreferences preferences;
    final HistoryTable table;
    private final SortableTableHeader tableHeader;
    private final HistoryTableModel tableModel;
    /**
     * Lower bound handed to getTransfersSince; it is reset whenever the selected view type
     * changes.
     */
    private Calendar since = new GregorianCalendar(1970, 1, 1);
    private final Timer refreshTimer;
    /**
     * Index of the type last loaded: 0 for uploads and 1 for downloads, matching the order the
     * combo items are added.
     */
    private int lastViewType = 0;

	private JButton clearButton;
	private JPanel toolbar;
	private JScrollPane scrollPane;
	private JComboBox typeCombo;
	private JComboBox scopeCombo;

	public HistoryPanel(AbstractApplication application) {
        // Must run first, since the following lines configure the scroll pane, combos and button
        // it creates.
        initComponents();

        this.application = application;
        preferences = (UserPreferences) this.application.getUserPreferenceData();

        Borders.installBorder(scrollPane, true, false, true, false, null, Borders.LAF_ALL);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        typeCombo.addItem(LocaleUtils.getString("Resources/LocaleInfo", "Uploads:"));
        typeCombo.addItem(LocaleUtils.getString("Resources/LocaleInfo", "Downloads:"));
        scopeCombo.addItem(LocaleUtils.getString("Resources/LocaleInfo", "This_session_only"));
        clearButton.setAction(LocalizedAction.createSharedAction("Resources/LocaleInfo", "Clear_Inactive", "DeleteAllAction", this));

        // The table is created before the model because the HistoryTableModel constructor passes
        // owner.table to its superclass.
        table = new HistoryTable(this);
        // Columns come from the sortable header built on tableModel.columns, not from the model.
        table.setAutoCreateColumnsFromModel(false);
        tableModel = new HistoryTableModel(this);
        table.setModel(tableModel);
        tableHeader = new SortableTableHeader(tableModel.columns);
        table.setTableHeader(tableHeader);
        scrollPane.setViewportView(table);
        tableHeader.installCorner(scrollPane);

        // Both combos share one command, so a change in either reaches actionPerformed and
        // refreshes the table.
        typeCombo.setActionCommand("ViewTypeAction");
        typeCombo.addActionListener(this);
        scopeCombo.setActionCommand("ViewTypeAction");
        scopeCombo.addActionListener(this);
        typeCombo.putClientProperty("JComponent.sizeVariant", "small");
        scopeCombo.putClientProperty("JComponent.sizeVariant", "small");

        if (SwingHelper.isLargeFontScale()) {
            scrollPane.setPreferredSize(new Dimension(900, 450));
        } else {
            scrollPane.setPreferredSize(new Dimension(650, 350));
        }

        // on a regular basis, we show the current state
        refreshTimer = new Timer(1000, evt -> refreshTable());
        // The first refresh comes 250 ms after start, then one every 1000 ms.
        refreshTimer.setInitialDelay(250);
    }

    /**
     * Changing the selection fires the combo's action event, which refreshes the table with the
     * chosen list.
     */
    public void selectDownloads(boolean downloads) {
        typeCombo.setSelectedIndex(downloads ? 1 : 0);
    }

    private void refreshTable() {
        // No refresh while the global pool is disconnected; the table keeps the rows it last
        // showed.
        if (application.getGlobalPool().isDisconnected()) {
            return;
        }

        // Switching between uploads and downloads resets since, so the full list of the new type
        // is loaded.
        if (lastViewType != typeCombo.getSelectedIndex()) {
            lastViewType = typeCombo.getSelectedIndex();
            since = new GregorianCalendar(1970, 1, 1);
        }

        final TransferItem[] itemsSince;
        if (typeCombo.getSelectedIndex() == 0) {
            itemsSince = AttachmentSaver.getTransfersSince(since);
        } else {
            itemsSince = FileTransferManager.getTransfersSince(since);
        }

        // A null result means no new list, so only state and progress of existing rows are
        // refreshed; otherwise all rows are replaced and the whole table is repainted.
        if (itemsSince == null) {
            tableModel.updateRows();
        } else {
            List rows = tableModel.buildRows(typeCombo.getSelectedIndex(), itemsSince);
            tableModel.setRows(rows);
            tableModel.fireTableDataChanged();
        }
    }

    public void activate() {
        refreshTimer.start();
        tableHeader.setPreferences(preferences.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE),
                                   "UploadsColumns");

        // -1 means no saved sort column, so sorting falls back to column 2, the transfer start
        // time.
        if (tableHeader.getSortColumn() == -1) {
            tableHeader.setSortOrder(2, false);
        }
    }

    public void deactivate() {
        refreshTimer.stop();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        // DeleteAllAction is the command of the clear button's action set in the constructor.
        if (cmd == "DeleteAllAction") {
            if (typeCombo.getSelectedIndex() == 0) {
                AttachmentSaver.removeIdleTransfers();
            } else {
                FileTransferManager.removeFinished();
            }

            refreshTable();
        } else if (cmd == "ViewTypeAction") {
            refreshTable();
        }
    }


    /**
     * Builds the widgets: the scroll pane fills the centre, and a toolbar with both combos and the
     * clear button sits at the top.
     */
    private void initComponents() {
        scrollPane = new MouseWheelScrollPane();
        toolbar = new JPanel();
        typeCombo = new ComboBase();
        scopeCombo = new ComboBase();
        clearButton = new ToolButton();
        
        setLayout(new BorderLayout());
        
        scrollPane.setMinimumSize(new Dimension(0, 0));
        add(scrollPane, BorderLayout.CENTER);
        
        toolbar.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 10));
        toolbar.add(typeCombo);
        toolbar.add(scopeCombo);
        clearButton.setForeground(Color.blue);
        toolbar.add(clearButton);
        add(toolbar, BorderLayout.NORTH);
    }
}
