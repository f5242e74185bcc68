package app.prefs;

import resources.Messages;

import com.dorritix.WaitableFlag;
import com.dorritix.core.AbstractApplication;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.ui.IndicatorStyle;
import com.dorritix.ui.IndicatorFactory;
import com.dorritix.ui.ComboBase;
import com.dorritix.ui.ObjectListModel;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.EnhancedTable;
import com.dorritix.ui.layout.OverlayScrollPaneLayout;
import com.dorritix.columns.model.SelectableItem;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Panel with table to edit sharing permissions for users.
 */
@SuppressWarnings("serial")
public class SharePermissionsPanel extends OpaquePanel implements ActionListener
{
    private JPanel contentPanel;
    private JScrollPane scrollPane;
    private JPanel eastPanel;
    private JPanel buttonsPanel;
    private JButton addButton;
    private JButton deleteButton;
    private JTable permissionTable;

    /**
     * Shared with ContactLoadTask and PermissionsSaveTask, which read these package-private fields
     * from background threads.
     */
    final PermissionTableModel tableModel;
    final GlobalPoolInterface globalPool;
    final ResourceBundle bundle;

    final int objectCode;
    int originalCode;
    private int originalLevel;

    /**
     * True when this panel edits user chat contact permissions rather than group permissions; it
     * picks the stored procedure used in saveToDatabase.
     */
    boolean ownerOnly;
    final RecordType recordType;
    final AbstractApplication application;
    private final Dialog ownerDialog;

    // contacts which can be added to the permission table
    PermissionEntry[] contacts;
    final String[] accessLevels;
    final String[] calendarAccessLevels;
    final JComboBox levelCombo;
	final JComponent busyIndicator;
    
    /**
     * Creates the permissions panel.
     */
    public SharePermissionsPanel(Dialog ownerDialog, int objectCode, RecordType recordType, AbstractApplication app)
    {
        bundle = Messages.getBundle("Resources/LocaleInfo");
        // Calendar records get four levels, everything else two. The combo index is passed on as
        // the access level, so this order matters.
        accessLevels = new String[]{bundle.getString("Read_Only"), bundle.getString("Full")};
        calendarAccessLevels = new String[] { bundle.getString("Available_Time"), bundle.getString("Read_Only"),
                bundle.getString("Full"), bundle.getString("Special") };
        // set
        this.objectCode = objectCode;
        this.recordType = recordType;
        this.application = app;
        this.ownerDialog = ownerDialog;
        globalPool = application.getGlobalPool();
        // initialize the rest
        initComponents();
        // add level popup menu for level column
        levelCombo = new ComboBase();
        ObjectListModel model = new ObjectListModel
				(this.recordType == RecordType.CALENDAR ? this.calendarAccessLevels : accessLevels, true);
		levelCombo.setModel(model);
        tableModel = new PermissionTableModel(this);
        permissionTable.setModel(tableModel);
        
        // attach comboboxes to table columns
        ((EnhancedTable) permissionTable).applyColumnWidths(tableModel.columns);
        // create new cell editor for combobox with single click start
        DefaultCellEditor levelCellEditor = new DefaultCellEditor(levelCombo);
        // A single click opens the combo; with the default of two, a level change would need a
        // double-click.
        levelCellEditor.setClickCountToStart(1);
        tableModel.columns[1].editor = levelCellEditor;
        permissionTable.getColumnModel().getColumn(1).setCellEditor(levelCellEditor);
        addButton.setText(bundle.getString("Add_User(s)"));
        deleteButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete"));
        // actions for buttons
		addButton.setActionCommand("NewAction");
		addButton.addActionListener(this);
		deleteButton.setActionCommand("DeleteAction");
		deleteButton.addActionListener(this);
		scrollPane.setLayout(new OverlayScrollPaneLayout());
		// busy indicator aligned at top left corner
		busyIndicator = IndicatorFactory.createIndicator(IndicatorStyle.ROTATINGBARSNOCAPTUREEVENTS, false);
		busyIndicator.setBounds(0, 0, 40, 40);
		busyIndicator.setVisible(false);
		// Index 0 puts the indicator at the top of the overlay layout, above the table viewport.
		scrollPane.add(busyIndicator, "overlay", 0);
    }

    private void initComponents()
    {
        contentPanel = new OpaquePanel();
        scrollPane = new JScrollPane();
        permissionTable = new EnhancedTable();
        eastPanel = new OpaquePanel();
        buttonsPanel = new OpaquePanel();
        addButton = new JButton();
        deleteButton = new JButton();

        setLayout(new BorderLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        contentPanel.setLayout(new BorderLayout());

        scrollPane.setPreferredSize(new Dimension(420, 260));
        scrollPane.setViewportView(permissionTable);
        contentPanel.add(scrollPane, BorderLayout.CENTER);

        eastPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        eastPanel.setLayout(new BorderLayout());

        buttonsPanel.setLayout(new GridLayout(3, 1, 0, 5));
        buttonsPanel.add(addButton);
        buttonsPanel.add(deleteButton);
        eastPanel.add(buttonsPanel, BorderLayout.NORTH);

        contentPanel.add(eastPanel, BorderLayout.EAST);

        add(contentPanel, BorderLayout.CENTER);
    }
    
    private void deleteSelected(ActionEvent e)
    {
		int[] selected = permissionTable.getSelectedRows();
		// Rows are sorted ascending so each removal shifts later indices down by one; delta tracks
		// this. For example, selecting 2 and 5 removes 2, then removes row 4, which held the old
		// row 5.
		Arrays.sort(selected);
		// Editing stops first so a pending editor does not write to a row that is being removed.
		if (permissionTable.isEditing())
		{
			permissionTable.getCellEditor().cancelCellEditing();
		}
		int delta = 0;
		for (int i : selected)
		{
			i -= delta;
			PermissionEntry entry = tableModel.getRow(i);
			// Inherited rows cannot be deleted here and stay in the table.
			if (!entry.inherited)
			{
				// Permissions are set to 0 and saved into the entry's settings before its row
				// goes.
				entry.permissions = 0;
				entry.saveForType(recordType);
				tableModel.removeRow(i);
				delta++;
			}
		}
    }
    
    @SuppressWarnings("unchecked")
    private void addUsers(ActionEvent e)
    {
		// A null contacts array means the contact load is still running, so nothing is added yet.
		if (contacts == null)
		{
			return;
		}
		if (contacts.length == 0)
		{
			OptionDialogPane.showDialogSimple(this, "<html>" +
					LocaleUtils.getString("Resources/Messenger/LocaleInfo", "You_don't_have_any_UVC_contacts/buddies_to_share_your_information_with..."),
					LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), JOptionPane.INFORMATION_MESSAGE, true);
			return;
		}
		// Contacts that already have a row, matched by ownerId, are left out of the picker.
		ArrayList<PermissionEntry> filtered = new ArrayList<PermissionEntry>(contacts.length); 
		for (PermissionEntry ent : contacts)
		{
			boolean exists = false;
			for (PermissionEntry exist : (ArrayList<PermissionEntry>) tableModel.rows)
			{
				if (exist.ownerId == ent.ownerId)
				{
					exists = true;
					break;
				}
			}
			if (!exists)
			{
				filtered.add(ent);
			}
		}
		PermissionEntry[] array = filtered.toArray(new PermissionEntry[filtered.size()]);
		new UserPermissionsDialog(ownerDialog, false, array, (this.recordType == RecordType.CALENDAR
				? this.calendarAccessLevels : accessLevels), this).showAttached(getRootPane(), false);
    }
    
    /** Called from dialog with selected users to add to permission table. */
    @SuppressWarnings("unchecked")
    void addContacts(SelectableItem[] selectableItems, int accessLevel)
    {
    	for (SelectableItem item : selectableItems)
    	{
    		PermissionEntry ent = (PermissionEntry) item;
    		// check if permission for this account exists and then don't add it again
    		boolean exists = false;
    		// Checks for duplicates again because the table may have changed while the non-modal
    		// sheet was open.
    		for (PermissionEntry exist : (ArrayList<PermissionEntry>) tableModel.rows)
    		{
    			if (exist.ownerId == ent.ownerId)
    			{
    				exists = true;
    				break;
    			}
    		}
    		if (!exists)
    		{
    			// add it to table
    			ent.dirty = true;
    			ent.setAccessLevel(recordType, accessLevel);
    			ent.saveForType(recordType);
    			tableModel.rows.add(ent);
    			// The new row is last, so its index is size minus one.
    			int row = tableModel.rows.size();
    			tableModel.fireTableRowsInserted(row - 1, row - 1);
    		}
    	}
    }

    /**
     * Updates buttons state based on the given flag and offline/online mode.
     * @param enabled
     */
	public void updateButtonState(boolean enabled)
	{
        // Editing is locked when a nonzero level differs from the original code, except for chat
        // contact permissions.
        boolean locked = originalLevel != 0 && originalLevel != originalCode && !ownerOnly;

		addButton.setEnabled(!globalPool.isWorkingOffline() && enabled && !locked);
		deleteButton.setEnabled(!globalPool.isWorkingOffline() && enabled && !locked);
		if (!enabled)
		{
			// When disabled, the table is cleared with a new list; the previously loaded list is
			// not changed.
			tableModel.rows = new ArrayList();
			tableModel.fireTableDataChanged();
		}
	}
    
	/**
	 * Prepare panel for new set of permissions. It will start parallel task which loads all contact list data for
	 * user chat contacts.
	 * @see ContactLoadTask
	 * @param aOriginalCode original code
	 * @param level access level
	 * @param aOwnerOnly whether this is permission for userchat contacts
	 * @param newRows new rows of permissions
	 * @param prevRemovedRows removed rows
	 * @param refresh	whether to reload permissions
	 */
	public void load(int aOriginalCode, int level, boolean aOwnerOnly, ArrayList newRows, ArrayList prevRemovedRows, boolean refresh)
	{
        originalCode = aOriginalCode;
        originalLevel = level;
		ownerOnly = aOwnerOnly;
		// The caller's lists are used directly, so edits here show up in the caller's lists.
		tableModel.rows = newRows;
		tableModel.removedRows = prevRemovedRows;
		// Any open editor is cancelled so it cannot write into the lists that were just swapped
		// in.
		if (permissionTable.isEditing())
		{
			permissionTable.getCellEditor().cancelCellEditing();
		}
		// start parallel task here
		busyIndicator.setVisible(true);
		application.getThreadPool().invokeInBackground(new ContactLoadTask(this, refresh, ownerOnly));
	}
	
	/**
	 * Main save task for permissions in parallel thread.
	 * @see PermissionsSaveTask
	 * @param refresher screen refresher to refresh main prefs interface after save
	 * @return {@link WaitableFlag} which signals when data has been saved to database
	 */
	public WaitableFlag saveAsync(RefreshScreenInterface refresher)
	{
		// The flag is signalled after the database work, whether or not anything changed.
		WaitableFlag result = new WaitableFlag();
		application.getThreadPool().invokeInBackground(new PermissionsSaveTask(this, result, refresher));
		return result;
	}
	
	/**
	 * Saves changed and removed permissions to the database.
	 * 
	 * @param globalPool GlobalPool
	 * @param originalCode int
	 * @param ownerOnly whether this is permission for userchat contacts
	 * @param newRows current permissions
	 * @param removedRows removed permissions
	 * @return boolean: whether anything was saved
	 */
    static boolean saveToDatabase(GlobalPoolInterface globalPool, int originalCode, boolean ownerOnly, ArrayList newRows, ArrayList removedRows)
    {
		// Null rows means nothing was ever loaded; removedRows is then not read, but it must be
		// non-null otherwise.
		if (newRows == null)
		{
			return false;
		}
		boolean changed = false;
        RemoteProcedureInterface remoteProcedure = null;
        if (ownerOnly)
        {
            // The second argument gives the parameter count: 16 for chat contact settings, 8 for
            // group permissions.
            remoteProcedure = globalPool.getRemoteProcedure("GV_UserChatContact_380", 16, null);
        }
        else
        {
        	remoteProcedure = globalPool.getRemoteProcedure("GV_GroupPermissions_550", 8, null);
        }
        // group permission parameters: record action, record code, original code, user code, permissions,
        // data transfer mode, owner code, user name
        for (PermissionEntry ent : (ArrayList<PermissionEntry>)newRows)
        {
            if (ownerOnly)
            {
            	// update but only if it changed
            	if (ent.dirty)
            	{
	                int x = 0;
	                // The first parameter is action 5; the entry's settings fill the remaining
	                // parameters from position 1.
	                remoteProcedure.setParamValue(x++, (short) 5);
	                changed = true;
	                ent.settings.setParamValues(remoteProcedure, x);
	                // Only a result of 0 counts as success here, and only then is the local cache
	                // table marked dirty. Group calls ignore the result.
	                boolean success = remoteProcedure.executeSql(2) == 0;
	                if (success && globalPool.isLocalCachingEnabled())
	                {
                    	globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(globalPool.getUserIDCode(),
	                    		new String[]{"User_ChatContactPermissions"});
	                }
            	}
            }
            else
            {
            	// only changed or not yet saved permissions
            	if (ent.dirty || ent.id == 0)
            	{
                	changed = true;
            		// Id 0 means not yet stored: action 0 inserts it with record code 0, and
            		// action 1 updates the stored id.
            		if (ent.id == 0)
            		{
                        remoteProcedure.setParamValue(0, (short) 0);
                        remoteProcedure.setParamValue(1, 0);
              		}
            		else
            		{
                        remoteProcedure.setParamValue(0, (short) 1);
                        remoteProcedure.setParamValue(1, ent.id);
            		}
	                remoteProcedure.setParamValue(2, originalCode);
	                remoteProcedure.setParamValue(3, ent.ownerId);
	                // set values for user
	                remoteProcedure.setParamValue(4, (short) ent.permissions);
	                remoteProcedure.setParamValue(5, (short) 0);
	                remoteProcedure.setParamValue(6, globalPool.getUserIDCode());
	                remoteProcedure.setParamValue(7, (String) null);
	                remoteProcedure.executeSql(2);
            	}
            }
        }
        // now delete all marked as deleted
        if (removedRows.size() > 0)
        {
        	changed = true;
        }
        for (PermissionEntry ent : (ArrayList<PermissionEntry>) removedRows)
        {
            if (ownerOnly)
            {
                int x = 0;
                remoteProcedure.setParamValue(x++, (short) 5);
                ent.settings.setParamValues(remoteProcedure, x);
                boolean success = remoteProcedure.executeSql(2) == 0;
                if (success && globalPool.isLocalCachingEnabled())
                {
                	globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(globalPool.getUserIDCode(),
                			new String[]{"User_ChatContactPermissions"});
                }
            }
            else
            {
            	// do not do anything if it is not already saved in database
            	if (ent.id != 0)
            	{
	            	// Action 2 deletes the stored row. Permissions are sent as 0.
	            	remoteProcedure.setParamValue(0, (short) 2);
	                remoteProcedure.setParamValue(1, ent.id);
	                remoteProcedure.setParamValue(2, originalCode);
	                remoteProcedure.setParamValue(3, ent.ownerId);
	                // set values for user
	                remoteProcedure.setParamValue(4, (short) 0);
	                remoteProcedure.setParamValue(5, (short) 0);
	                remoteProcedure.setParamValue(6, globalPool.getUserIDCode());
	                remoteProcedure.setParamValue(7, (String) null);
	                remoteProcedure.executeSql(2);
            	}
            }
        }
		// close connection
		remoteProcedure.close();
		return changed;
    }

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 * actions for buttons
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String action = e.getActionCommand();
		
		// This is an identity comparison that depends on the command literals set in the
		// constructor.
		if (action == "NewAction")
		{
			addUsers(e);
		}
		else if (action == "DeleteAction")
		{
			deleteSelected(e);
		}
	}

}
