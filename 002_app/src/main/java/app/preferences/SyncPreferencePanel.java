/*
 * Preference page for remote synchronisation, made of an enable checkbox, a password field and an
 * editable table of devices. initializeComponents creates the DeviceTableModel, starts
 * LoadDevicesTask in the background and builds the components; the loaded settings reach the
 * controls later through that task. Adding and deleting devices only changes the model in memory,
 * and doOk starts SaveSyncTask to send everything to the server. Button and menu events go to
 * actionPerformed, which dispatches on the action command, and the table's selection drives
 * updateButtons.
 */
package app.preferences;

import com.dorritix.core.AbstractApplication;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.ContextPopupMenu;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.EnhancedTable;
import com.dorritix.richtext.IndentedTableField;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.LocalizedMenuItem;
import com.dorritix.richtext.SectionHeader;
import com.dorritix.richtext.SizedLabel;
import com.dorritix.richtext.StyledCheckBox;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.color.StyledButton;
import com.dorritix.utils.LocaleUtils;

import resources.BundleRegistry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SyncPreferencePanel extends AbstractPreferencePanel implements ActionListener, ListSelectionListener {
    DeviceTableModel tableModel;
    GlobalPoolInterface globalPool;
    private int panelId;
    private RefreshScreenInterface refreshScreen;
    AbstractApplication application;
    /**
     * The values that loadDevices loaded last; SaveSyncTask compares the checkbox and the password
     * with them to decide whether to send the account call.
     */
    boolean syncEnabled = false;
    String syncPassword = "";
    private String userCode;
    private String helpUrl;
    private ContextPopupMenu popupMenu;
    private LocalizedMenuItem blackBerryItem;
    private LocalizedMenuItem mobileItem;
    private LocalizedMenuItem outlookItem;
    private LocalizedMenuItem pocketPcItem;
    ResourceBundle resources;
    JCheckBox enableSyncCheckBox;
    private JButton deleteButton;
    private JButton helpButton;
    private JLabel passwordLabel;
    private JLabel helpMessageLabel;
    private JButton newButton;
    private JPanel tablePanel;
    private JPanel sidePanel;
    private JPanel buttonGrid;
    private JPanel optionsPanel;
    JPasswordField passwordField;
    private JScrollPane tableScrollPane;
    /**
     * Shared with DeviceTableModel and StartCellEditTask, which select rows, scroll and start
     * editing on it.
     */
    JTable deviceTable;
    private SectionHeader activeDevicesTitle;

    public SyncPreferencePanel(final int panelId, final String usercode, final String helpurl, final AbstractApplication application) {
        this.resources = BundleRegistry.getBundle("Resources/LocaleInfo");
        this.userCode = usercode;
        this.helpUrl = helpurl;
        this.panelId = panelId;
        this.application = application;
        this.globalPool = application.getGlobalPool();
    }

    /**
     * Creates every component and arranges them: the device table sits in the center with the New
     * and Delete buttons on its east side, and the options grid sits at the north.
     */
    private void buildLayout() {
        this.tablePanel = new LayoutPanel();
        this.tableScrollPane = new JScrollPane();
        this.deviceTable = new EnhancedTable();
        this.sidePanel = new LayoutPanel();
        this.buttonGrid = new LayoutPanel();
        this.newButton = new JButton();
        this.deleteButton = new JButton();
        this.optionsPanel = new LayoutPanel();
        this.enableSyncCheckBox = new StyledCheckBox();
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField();
        this.activeDevicesTitle = new SectionHeader();
        this.helpButton = new StyledButton(ButtonStyle.NORMAL, 16);
        this.helpMessageLabel = new SizedLabel(2);
        this.setLayout(new BorderLayout());
        this.tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.tablePanel.setLayout(new BorderLayout());
        this.tableScrollPane.setPreferredSize(new Dimension(300, 200));
        this.tableScrollPane.setViewportView(this.deviceTable);
        this.tablePanel.add(this.tableScrollPane, "Center");
        this.sidePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        this.sidePanel.setLayout(new BorderLayout());
        // Three equal rows hold the two buttons, so each button keeps a third of the grid's
        // height.
        this.buttonGrid.setLayout(new GridLayout(3, 1, 0, 5));
        this.buttonGrid.add(this.newButton);
        this.buttonGrid.add(this.deleteButton);
        this.sidePanel.add(this.buttonGrid, "North");
        this.tablePanel.add(this.sidePanel, "East");
        this.add(this.tablePanel, "Center");
        this.optionsPanel.setLayout(new GridBagLayout());
        this.enableSyncCheckBox.setText(this.resources.getString("Enable_remote_synchronisation"));
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 0;
        // 21 is GridBagConstraints.LINE_START, so the checkbox hugs the leading edge and follows
        // the component orientation applied later; a gridwidth of 0 is REMAINDER, which fills the
        // rest of the row.
        gridBagConstraints.anchor = 21;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(15, 10, 0, 0);
        this.optionsPanel.add(this.enableSyncCheckBox, gridBagConstraints);
        this.passwordLabel.setLabelFor(this.passwordField);
        this.passwordLabel.setText(this.resources.getString("Sync_password:"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = 21;
        gridBagConstraints.insets = new Insets(5, 20, 0, 0);
        this.optionsPanel.add(this.passwordLabel, gridBagConstraints);
        this.passwordField.setColumns(10);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.anchor = 21;
        gridBagConstraints.insets = new Insets(5, 10, 0, 10);
        this.optionsPanel.add(this.passwordField, gridBagConstraints);
        this.activeDevicesTitle.setTitle(this.resources.getString("Active_Devices"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 5 sits below rows 0 to 2, and the empty row numbers in between add no space; a fill
        // of 2 is HORIZONTAL, so the header spans the full width.
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = 2;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        this.optionsPanel.add(this.activeDevicesTitle, gridBagConstraints);
        this.helpButton.setForeground(Color.blue);
        gridBagConstraints = new GridBagConstraints();
        // Placed in grid row 2 like the help message, to its right at column 4.
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.anchor = 21;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        this.optionsPanel.add(this.helpButton, gridBagConstraints);
        this.helpMessageLabel.setText(this.resources.getString("SyncHelpMessage"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.insets = new Insets(5, 20, 0, 0);
        this.optionsPanel.add(this.helpMessageLabel, gridBagConstraints);
        this.add(this.optionsPanel, "North");
    }

    public void valueChanged(final ListSelectionEvent e) {
        // Skips the intermediate events fired while the selection is still moving, so the buttons
        // update once per change.
        if (!e.getValueIsAdjusting()) {
            this.updateButtons();
        }
    }

    /**
     * Called on selection changes and from initializeIfNeeded, so the buttons track both the
     * checkbox and the selection.
     */
    private void updateButtons() {
        boolean bSelectedRow = true;
        if (this.deviceTable.getSelectedRow() < 0) {
            bSelectedRow = false;
        }
        this.newButton.setEnabled(this.enableSyncCheckBox.isSelected());
        this.deleteButton.setEnabled(this.enableSyncCheckBox.isSelected() && bSelectedRow);
    }

    private void deleteDevice(final ActionEvent evt) {
        final int row = this.deviceTable.getSelectedRow();
        if (row < 0) {
            return;
        }
        // Discards any unfinished edit so that it is not written into the row being removed.
        if (this.deviceTable.isEditing()) {
            this.deviceTable.getCellEditor().cancelCellEditing();
        }
        // Devices already stored on the server need a confirmation before removal
        if (this.tableModel.getDevice(row).status != 0) {
            final String question = this.resources.getString("This_action_will_cause_all_history_data_linked_to_this_device_to_be_deleted...");
            final String caption = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info");
            // The row index is captured now and used when the dialog answers.
            DialogUtils.showWithCallback(this, question, caption, 0, 3, 0, new DeleteDeviceCallback(this, row), true);
        }
        else {
            final DeleteDeviceCallback dlg = new DeleteDeviceCallback(this, row);
            // A device that was never stored needs no confirmation; 100 equals MAX_PROGRESS, so
            // the callback hides the row at once.
            dlg.onOptionSelected(0, 100);
        }
    }

    private void showNewMenu(final ActionEvent evt) {
        // Opens the device-type menu at the button's right edge.
        LafHelper.showPopupSafely(this.popupMenu, this.newButton, new Point(this.newButton.getWidth(), 0));
    }

    private void addDevice(final ActionEvent evt) {
        // The defaults serve the mobile item, and the other three items replace both values.
        // addNewDevice takes them as id and type, so a mobile device gets id IMEI:? and type
        // Mobile. That is the only case whose id cell stays editable, and the only one that opens
        // for editing.
        String deviceType = "IMEI:?";
        String defaultDescription = "Mobile";
        boolean bEditFocus = false;
        if (evt.getSource() == this.mobileItem) {
            bEditFocus = true;
        }
        if (evt.getSource() == this.outlookItem) {
            deviceType = "sc-pim-outlook";
            defaultDescription = "Outlook";
        }
        else if (evt.getSource() == this.pocketPcItem) {
            deviceType = "sc-pim-ppc";
            defaultDescription = "Pocket PC";
        }
        else if (evt.getSource() == this.blackBerryItem) {
            deviceType = "sc-pim-blackberry";
            defaultDescription = "BlackBerry";
        }
        // Commits any open edit before the insert, so that it lands in the row where it was made.
        if (this.deviceTable.isEditing()) {
            this.deviceTable.getCellEditor().stopCellEditing();
        }
        this.tableModel.addNewDevice(deviceType, defaultDescription, bEditFocus);
    }

    @Override
    protected void initializeComponents() {
        // The model exists before the loading task starts, because that task writes into it.
        this.tableModel = new DeviceTableModel(this);
        // 3 is Cursor.WAIT_CURSOR; LoadDevicesTask resets the cursor once loading ends.
        this.parentDialog.setCursor(Cursor.getPredefinedCursor(3));
        this.application.getThreadPool().invokeInBackground(new LoadDevicesTask(this));
        this.buildLayout();
        this.deviceTable.setModel(this.tableModel);
        ((EnhancedTable)this.deviceTable).applyColumnWidths(this.tableModel.columns);
        final IndentedTableField editField = new IndentedTableField(this.deviceTable);
        // One editor is shared by the id and description columns and starts on a single click.
        final DefaultCellEditor editor = new DefaultCellEditor(editField);
        editor.setClickCountToStart(1);
        this.deviceTable.getColumnModel().getColumn(0).setCellEditor(editor);
        this.deviceTable.getColumnModel().getColumn(1).setCellEditor(editor);
        this.newButton.setText(this.resources.getString("New_Device"));
        this.deleteButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete"));
        this.newButton.setActionCommand("NewAction");
        this.newButton.addActionListener(this);
        this.deleteButton.setActionCommand("DeleteAction");
        this.deleteButton.addActionListener(this);
        (this.popupMenu = new ContextPopupMenu()).add(this.mobileItem = new LocalizedMenuItem(ActionFactory.create("Resources/LocaleInfo", "New_Mobile_Device", "NewDeviceAction", this)));
        this.popupMenu.add(this.outlookItem = new LocalizedMenuItem(ActionFactory.create("Resources/LocaleInfo", "New_Outlook_Device", "NewDeviceAction", this)));
        this.popupMenu.add(this.pocketPcItem = new LocalizedMenuItem(ActionFactory.create("Resources/LocaleInfo", "New_PocketPC_Device", "NewDeviceAction", this)));
        this.popupMenu.add(this.blackBerryItem = new LocalizedMenuItem(ActionFactory.create("Resources/LocaleInfo", "New_BlackBerry_Device", "NewDeviceAction", this)));
        this.newButton.setVisible(false);
        this.helpButton.setText(this.resources.getString("Sync_Help"));
        this.helpButton.setActionCommand("QuickHelpAction");
        this.helpButton.addActionListener(this);
        this.deviceTable.getSelectionModel().addListSelectionListener(this);
        // Matches the dialog's orientation, which the LINE_START anchors follow.
        this.applyComponentOrientation(this.parentDialog.getComponentOrientation());
        this.validate();
    }

    void initializeIfNeeded() {
        // The password field and the table are usable only while sync is enabled; this runs after
        // loading and on each checkbox toggle.
        final boolean bEnable = this.enableSyncCheckBox.isSelected();
        this.passwordField.setEnabled(bEnable);
        this.deviceTable.setEnabled(bEnable);
        this.updateButtons();
    }

    public boolean doOk(final boolean bDontAsk) {
        // When bInitialized is false, no save is started and true is returned.
        if (!this.bInitialized) {
            return true;
        }
        // Commits the edit in progress so its value reaches the model before saving.
        if (this.deviceTable.isEditing()) {
            this.deviceTable.getCellEditor().stopCellEditing();
        }
        this.saveSyncSettings();
        // The save runs in the background, so true is returned before it finishes.
        return true;
    }

    private void saveSyncSettings() {
        final boolean bEnable = this.enableSyncCheckBox.isSelected();
        // Both values are read here on the event thread and handed to the task.
        final String password = new String(this.passwordField.getPassword());
        this.application.getThreadPool().invokeInBackground(new SaveSyncTask(this, bEnable, password));
    }

    public void actionPerformed(final ActionEvent evt) {
        final String command = evt.getActionCommand();
        // Commands come from setActionCommand on the buttons and the checkbox, and from
        // ActionFactory for the menu items.
        if (command == "NewAction") {
            this.showNewMenu(evt);
        }
        else if (command == "NewDeviceAction") {
            this.addDevice(evt);
        }
        else if (command == "DeleteAction") {
            this.deleteDevice(evt);
        }
        else if (command == "EnableSyncAction") {
            this.initializeIfNeeded();
        }
        else if (command == "QuickHelpAction") {
            this.showHelp(evt);
        }
    }

    private void showHelp(final ActionEvent evt) {
        try {
            // Any failure, including a malformed helpUrl, is caught and ignored.
            this.application.getBrowserInterface().showDocument(new URL(this.helpUrl), null);
        }
        catch (Throwable t) {}
    }

    @Override
    public String getTitle() {
        return this.resources.getString("General\\Sync");
    }
}
