/*
 * Shows and edits who may access one folder or record, as a table of PermissionRow entries with
 * Add and Delete buttons. loadPermissions installs the caller's row lists and starts a
 * ContactLoadTask. Add opens an AddUsersDialog offering contacts not yet in the table, and the
 * choice comes back through addSelectedUsers. Delete moves a row into the model's deletedRows.
 * saveChanges runs a PermissionSaveTask, which calls the static savePermissions to send changed,
 * new and removed rows through a remote procedure. The table model, both tasks and AddUsersDialog
 * all read this class's package-private fields directly.
 */
package app.preferences;

import resources.BundleRegistry;

import com.dorritix.CompletionFlag;
import com.dorritix.core.AbstractApplication;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.GroupFolderData;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.EnhancedTable;
import com.dorritix.richtext.IndicatorFactory;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.UserViewStyle;
import com.dorritix.layout.OverlayScrollPaneLayout;
import com.dorritix.h.renderer.SelectableItem;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class FolderPermissionsDialog extends LayoutPanel implements ActionListener {

	PermissionTableModel tableModel;
    GlobalPoolInterface globalPool;
    /**
     * Set in the constructor and passed to the row query in fillRows.
     */
    int objectId;
    /**
     * Set by loadPermissions; PermissionSaveTask passes it as the objectId argument of
     * savePermissions.
     */
    int recordId;
    /**
     * Chooses which remote procedure savePermissions calls and how it fills that procedure's
     * parameters.
     */
    boolean userMode;
    GroupFolderData.RecordType recordType;
    AbstractApplication application;
    private Dialog ownerDialog;
    /**
     * Stays null until the first ContactLoadTask finishes; the Add button relies on this.
     */
    PermissionRow[] contacts;
    /**
     * The single editor for the access column; setValueAt stores this combo's selected index, not
     * the value it is passed.
     */
    JComboBox accessCombo;
    JComponent loadingIndicator;
    ResourceBundle bundle;
    /**
     * Label order is meaningful: the index is the level given to PermissionRow.setAccess, so 0 is
     * read-only and 1 is full. The calendar list has three entries.
     */
    String[] accessLabels;
    String[] calendarAccessLabels;

    public FolderPermissionsDialog(Dialog parent, int objectId,
    		GroupFolderData.RecordType recordType, AbstractApplication appState) {
        this.bundle = BundleRegistry.getBundle("Resources/LocaleInfo");
        this.accessLabels = new String[]{this.bundle.getString( "Read_Only" ), this.bundle.getString( "Full" )};
        this.calendarAccessLabels = new String[]{this.bundle.getString( "Available_Time" ), this.bundle.getString(
                "Read_Only" ), this.bundle.getString( "Full" )};
        
        this.objectId = objectId;
        this.recordType = recordType;
        this.application = appState;
        this.ownerDialog = parent;
        this.globalPool = this.application.getGlobalPool();
        
        initComponents();
        
        // Built after initComponents but before the table model, which reads this combo in
        // isCellEditable and setValueAt.
        this.accessCombo = new com.dorritix.richtext.FontSizeComboBox();
        // Calendars offer three levels, every other record type two.
        com.dorritix.ui.SimpleComboBoxModel cbModel = new com.dorritix.ui.SimpleComboBoxModel(
        		this.recordType == GroupFolderData.RecordType.CALENDAR ? 
            		calendarAccessLabels: accessLabels, true);
        this.accessCombo.setModel(cbModel);
        this.tableModel = new PermissionTableModel(this);
        this.permissionTable.setModel(this.tableModel);
        ((EnhancedTable) this.permissionTable).applyColumnWidths(this.tableModel.columns);

        // A single click starts editing the access column with the shared combo.
        DefaultCellEditor cellEditor = new DefaultCellEditor(this.accessCombo);
        cellEditor.setClickCountToStart(1);
        // The editor is kept both in the column info and on the table's own column 1.
        this.tableModel.columns[1].editor = cellEditor;
        this.permissionTable.getColumnModel().getColumn(1).setCellEditor(cellEditor);
        this.addButton.setText( this.bundle.getString( "Add_User(s)" ) );
        this.deleteButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete"));
        this.addButton.setActionCommand("NewAction");
        this.addButton.addActionListener(this);
        this.deleteButton.setActionCommand("DeleteAction");
        this.deleteButton.addActionListener(this);

        // Lets the loading indicator lie over the table: it is added at index 0 with the "overlay"
        // constraint and stays hidden until loadPermissions runs.
        this.tableScroll.setLayout(new OverlayScrollPaneLayout());
        this.loadingIndicator = IndicatorFactory.create( UserViewStyle.ROTATINGBARSNOCAPTUREEVENTS, false);
        this.loadingIndicator.setBounds(0, 0, 40, 40);
        this.loadingIndicator.setVisible(false);
        this.tableScroll.add(this.loadingIndicator, "overlay", 0);
    }

    private void initComponents() {
        this.contentPanel = new LayoutPanel();
        this.tableScroll = new JScrollPane();
        this.permissionTable = new EnhancedTable();
        this.sidePanel = new LayoutPanel();
        this.buttonPanel = new LayoutPanel();
        this.addButton = new JButton();
        this.deleteButton = new JButton();

        this.setLayout(new BorderLayout());
        this.contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        this.contentPanel.setLayout(new BorderLayout());

        this.tableScroll.setPreferredSize(new Dimension(380, 200));
        this.tableScroll.setViewportView(this.permissionTable);
        this.contentPanel.add(this.tableScroll, "Center");

        this.sidePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        this.sidePanel.setLayout(new BorderLayout());
        this.buttonPanel.setLayout(new GridLayout(3, 1, 0, 5));

        this.buttonPanel.add(this.addButton);
        this.buttonPanel.add(this.deleteButton);
        this.sidePanel.add(this.buttonPanel, "North");
        this.contentPanel.add(this.sidePanel, "East");
        this.add(this.contentPanel, "Center");
    }

    /**
     * Does nothing without a selection (index -1). An open edit is cancelled rather than
     * committed, so no value is written back into the row being removed. The bits are zeroed and
     * mirrored into the row's ContactSettings, then removeRow moves the row to deletedRows, where
     * savePermissions sends it.
     */
    private void onDeleteAction(ActionEvent actionEvent) {
        int selectedIndex = this.permissionTable.getSelectedRow();
        if (selectedIndex >= 0) {
            if (this.permissionTable.isEditing()) {
                this.permissionTable.getCellEditor().cancelCellEditing();
            }

            PermissionRow permissionRow = this.tableModel.getRow(selectedIndex);
            permissionRow.permissionBits = 0;
            permissionRow.saveRecord(this.recordType);
            this.tableModel.removeRow(selectedIndex);
        }
    }

    private void onAddAction(ActionEvent actionEvent) {
        // A null contacts array means the contact load is still running, so nothing is added yet.
        if (this.contacts == null) {
            return;
        }
        // An empty array means the load finished with no contacts, so an info message is shown
        // instead of the add dialog.
        if (this.contacts.length == 0) {
            DialogUtils.showMessage(this, "<html>" + LocaleUtils.getString("Resources/Messenger/LocaleInfo",
                    "You_don't_have_any_UVC_contacts/buddies_to_share_your_information_with...")
                    , LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 1, true);
        } else {
            // Offers only contacts whose userId is not already in the table. For example, contacts
            // with ids 4, 7 and 9 and a table holding 7 give 4 and 9. The offered objects are the
            // same ones in contacts, so picking one adds that very object to rows.
            ArrayList availableDataArray = new ArrayList(this.contacts.length);

            for (int i = 0; i < this.contacts.length; ++i) {
                boolean contactIsInList = false;

                for (PermissionRow permissionRow: (ArrayList<PermissionRow>) this.tableModel.rows) {
                    if (permissionRow.userId == this.contacts[i].userId) {
                        contactIsInList = true;
                        break;
                    }
                }

                if (contactIsInList == false)
                    availableDataArray.add(this.contacts[i]);
            }

            PermissionRow[] availableData = (PermissionRow[]) ((PermissionRow[]) availableDataArray.toArray(
                    new PermissionRow[availableDataArray.size()]));
            AddUsersDialog addUsersDialog = new AddUsersDialog(this.ownerDialog, false, availableData,
                    this.recordType == GroupFolderData.RecordType.CALENDAR ? this.calendarAccessLabels : this
                            .accessLabels, this);
            addUsersDialog.showSheet(this.getRootPane(), false);
        }
    }

    /**
     * Checks userId again so a user already in the table is not added twice. Each new row is
     * marked modified, given the chosen level and mirrored into its settings, then appended. For
     * example, with 3 rows the new one lands at index 3, and rows 3 to 3 are reported as inserted.
     * A calendar index of 1 becomes bits 4.
     */
    void addSelectedUsers(SelectableItem[] selectedUsers, int accessPermission) {
        for (int i = 0; i < selectedUsers.length; ++i) {
            PermissionRow userPermission = (PermissionRow) selectedUsers[i];
            boolean userAlreadyExpected = false;

            for (PermissionRow permissionRow : (ArrayList<PermissionRow>) this.tableModel.rows) {
                if (permissionRow.userId == userPermission.userId) {
                    userAlreadyExpected = true;
                    break;
                }
            }

            if (userAlreadyExpected == false) {
                userPermission.modified = true;
                userPermission.setAccess(this.recordType, accessPermission);
                userPermission.saveRecord(this.recordType);
                this.tableModel.rows.add(userPermission);
                int userCount = this.tableModel.rows.size();
                this.tableModel.fireTableRowsInserted(userCount - 1, userCount - 1);
            }
        }
    }

    /**
     * The buttons are enabled only when enabled is true and the pool is not offline. Disabling
     * also empties the table with a fresh list; deletedRows is left as it was.
     */
    public void setControlsEnabled(boolean enabled) {
        this.addButton.setEnabled(this.globalPool.isWorkingOffline() == false && enabled);
        this.deleteButton.setEnabled(this.globalPool.isWorkingOffline() == false && enabled);
        if (enabled == false) {
            this.tableModel.rows = new ArrayList();
            this.tableModel.fireTableDataChanged();
        }
    }

    /**
     * The model takes the caller's list objects themselves, so later adds and removals land in
     * those lists. An open edit is cancelled first so it cannot write into the new rows. The
     * indicator stays visible until the task's runSwingUpdate hides it.
     */
    public void loadPermissions(int folderId, boolean isUserPermissions, ArrayList permissions,
    		ArrayList removedPermissions, boolean isGroupPermissions) {
        this.recordId = folderId;
        this.userMode = isUserPermissions;
        this.tableModel.rows = permissions;
        this.tableModel.deletedRows = removedPermissions;
        if (this.permissionTable.isEditing()) {
            this.permissionTable.getCellEditor().cancelCellEditing();
        }

        this.loadingIndicator.setVisible(true);
        this.application.getThreadPool().invokeInBackground(new ContactLoadTask(this,
        		isGroupPermissions, isUserPermissions));
    }

    /**
     * Returns at once; the flag is signalled in the background after savePermissions finishes,
     * before the screen refresh.
     */
    public CompletionFlag saveChanges(RefreshScreenInterface refreshScreenInterface) {
        CompletionFlag completionFlag = new CompletionFlag();
        this.application.getThreadPool().invokeInBackground(new PermissionSaveTask(this, completionFlag, refreshScreenInterface));
        return completionFlag;
    }

    /**
     * Returns false without any work when permissions is null. Otherwise it returns true when
     * anything was sent or queued for removal. In user mode each modified row sends its whole
     * ContactSettings after a leading 5. In group mode a row is written when it is modified or not
     * yet stored.
     */
    static boolean savePermissions(GlobalPoolInterface globalPool, int objectId, boolean isUserPermissions,
            ArrayList permissions, ArrayList permissionsToRemove) {
        if (permissions == null) {
            return false;
        }

        boolean modified = false;
        RemoteProcedureInterface saveProcedure;
        if (isUserPermissions) {
            saveProcedure = globalPool.getRemoteProcedure("GV_UserChatContact_380", 16, null);
        } else {
            saveProcedure = globalPool.getRemoteProcedure("GV_GroupPermissions_550", 8, null);
        }

        for (PermissionRow permissionRow : (ArrayList<PermissionRow>) permissions) {
            if (isUserPermissions) {
                if (permissionRow.modified) {
                    modified = true;
                    int paramIndex = 0;
                    saveProcedure.setParamValue(paramIndex++, (short) 5);
                    permissionRow.contactSettings.setParamValues( saveProcedure, paramIndex );
                    // After a successful call (result 0) with local caching on, the local
                    // contact-permission table is marked dirty.
                    if (saveProcedure.executeSql(2) == 0 && globalPool.isLocalCachingEnabled()) {
                        globalPool.getLocalDatabaseManager().getTableManager()
                                .setTablesDirty(globalPool.getUserIDCode(), new String[]{"User_ChatContactPermissions"});
                    }
                }
            }
            else if ( permissionRow.modified || permissionRow.recordId == 0 ) {
                modified = true;
                // recordId 0 marks a row not yet stored: rows that come from contacts always have
                // 0, while fillRows' query rows never do.
                if ( permissionRow.recordId == 0 ) {
                    saveProcedure.setParamValue( 0, (short) 0 ); // INSERT mode
                    saveProcedure.setParamValue( 1, 0 );
                } else {
                    saveProcedure.setParamValue( 0, (short) 1 ); // UPDATE mode
                    saveProcedure.setParamValue( 1, permissionRow.recordId );
                }

                saveProcedure.setParamValue( 2, objectId );
                saveProcedure.setParamValue( 3, permissionRow.userId );
                // The cast keeps the low 16 bits, so values up to 255, including bit 128, pass
                // through unchanged.
                saveProcedure.setParamValue( 4, (short) permissionRow.permissionBits );
                saveProcedure.setParamValue( 5, (short) 0 );
                saveProcedure.setParamValue( 6, globalPool.getUserIDCode() );
                saveProcedure.setParamValue( 7, (String) null );
                saveProcedure.executeSql( 2 );
            }
        }

        // Any removal entry counts as a change, even a group row with recordId 0 for which no call
        // is made, such as a row added and then deleted before saving.
        Object[] permissionsToDelete = permissionsToRemove.toArray();
        if ( permissionsToDelete.length > 0 ) {
            modified = true;
        }
        
        for ( int i = 0; i < permissionsToDelete.length; ++i ) {
            PermissionRow permissionRow = (PermissionRow) permissionsToDelete[i];
            // User mode sends the contact's whole settings again, with the access that
            // onDeleteAction set to zero.
            if ( isUserPermissions ) {
                int paramIndex = 0;
                saveProcedure.setParamValue(paramIndex++, (short) 5);
                permissionRow.contactSettings.setParamValues(saveProcedure, paramIndex);
                if (saveProcedure.executeSql(2) == 0 && globalPool.isLocalCachingEnabled()) {
                    globalPool.getLocalDatabaseManager().getTableManager()
                            .setTablesDirty(globalPool.getUserIDCode(), new String[]{"User_ChatContactPermissions"});
                }
            } else if ( permissionRow.recordId != 0 ) {
                saveProcedure.setParamValue( 0, (short) 2 ); // DELETE mode
                saveProcedure.setParamValue( 1, permissionRow.recordId );
                saveProcedure.setParamValue( 2, objectId );
                saveProcedure.setParamValue( 3, permissionRow.userId );
                saveProcedure.setParamValue( 4, (short) 0 );
                saveProcedure.setParamValue( 5, (short) 0 );
                saveProcedure.setParamValue( 6, globalPool.getUserIDCode() );
                saveProcedure.setParamValue( 7, (String) null );
                saveProcedure.executeSql( 2 );
            }
        }

        // One procedure object serves every row, so it is closed only after both loops.
        saveProcedure.close();
        return modified;
    }

    /**
     * Dispatches on the command strings assigned to the buttons in the constructor.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        String actionCommand = actionEvent.getActionCommand();
        if (actionCommand == "NewAction")
            this.onAddAction(actionEvent);
        else if (actionCommand == "DeleteAction")
            this.onDeleteAction(actionEvent);
    }
    
    private JButton deleteButton;
    private JButton addButton;
    private JPanel contentPanel;
    private JScrollPane tableScroll;
    private JTable permissionTable;
    private JPanel sidePanel;
    private JPanel buttonPanel;
}
