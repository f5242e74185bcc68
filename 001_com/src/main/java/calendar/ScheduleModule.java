package calendar;

import app.attachments2.AttachmentPanel;
import app.db.AbstractCachedResultSet;

import com.dorritix.core.AbstractApplication;
import com.dorritix.core.ApplicationInterface;
import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.data.ModuleActionComponentData;
import com.dorritix.database.AbstractDatabaseObject;
import com.dorritix.database.AbstractLocalDatabaseTableManager;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.editor.ui.IconLoader;
import com.dorritix.module.AbstractPanelPluggableModule;
import com.dorritix.module.ModuleActionComponentInterface;
import com.dorritix.module.PluggableModuleInterface.LayoutType;
import com.dorritix.module.PluggableModuleInterface.PreferencePanelType;
import com.dorritix.module.PluggableModulePanelInterface;
import com.dorritix.module.PluggableModulePanelInterface.TitleAndIconType;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.services.UserPreferenceDataInterface.StoreType;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The plain form shared by the Task, Calendar and Note modules (WebDev.TYPE_TASK, TYPE_CALENDAR,
 * TYPE_NOTE): the signed-in user's items of the module's kind read from the synced local table
 * (the module's AbstractCachedResultSet query), listed in a table with New, Open and Delete; each
 * item opens in its own ItemEditor window, whose Save writes the item through its records into
 * the local tables, which are then sent to the server.
 */
abstract class ScheduleModule extends AbstractPanelPluggableModule implements ComponentListener, ActionListener, ModuleActionComponentInterface {
	protected final AbstractApplication application;
	/**
	 * Replaced only on the event thread (loadItems posts the swap), which is where the table model
	 * reads it.
	 */
	private final List<Object> items = new ArrayList<Object>();
	/**
	 * Open editors by item key. Items without a key are never entered here.
	 */
	private final Map<Object, ItemEditor> editors = new HashMap<Object, ItemEditor>();
	private final ItemTableModel tableModel = new ItemTableModel();
	final JTable table = new JTable(tableModel);
	private boolean panelShown = false;

	ScheduleModule(AbstractApplication application) {
		this.application = application;
		setLayout(new BorderLayout());
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click opens every selected row, not only the one clicked.
				if (e.getClickCount() == 2)
					openSelected();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
		buttons.add(createButton(LocaleUtils.getString("Resources/LocaleInfo", "New_Item"), getNewCommand()));
		buttons.add(createButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Open"), "OpenAction"));
		buttons.add(createButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete"), "DeleteAction"));
		add(buttons, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	private JButton createButton(String text, String command) {
		JButton button = new JButton(text);
		button.setActionCommand(command);
		button.addActionListener(this);
		return button;
	}

	/* the kind of item */

	/** The action command of New (the one DeferredWebDevAction sends to this module). */
	abstract String getNewCommand();

	/** The title key of the module in Resources/LocaleInfo. */
	abstract String getTitleKey();

	abstract String getIconName();

	abstract String[] getColumnNames();

	abstract Object getColumnValue(Object item, int column);

	/** The query of the user's items (rows in the order readItem reads them). */
	abstract AbstractCachedResultSet createQuery(int userCode);

	/** One item from the current row of the query; null when the row can't be read. */
	abstract Object readItem(ResultSetInterface rs);

	/** A new item of the user, before it is saved. */
	abstract Object createItem(int userCode);

	abstract Object getKey(Object item);

	abstract ItemEditor createEditor(Object item);

	/** Takes the editor's title, dates and notes into the item (its tabs wrote their records). */
	abstract void applyEditor(Object item, ItemEditor editor);

	/** Stores the item (new or changed) in the local tables on the connection. */
	abstract void storeItem(Object item, Connection conn, AbstractLocalDatabaseTableManager tables) throws Exception;

	/** Marks the item deleted (Status 128) in the local tables on the connection. */
	abstract void deleteItem(Object item, Connection conn) throws Exception;

	/** The local tables the module's items are written to, in the order they are sent up. */
	abstract String[] getTableNames();

	/** The tables the sync of the module's tables updates as well (code changes of the rows referring to an item). */
	abstract String[] getLinkedTableNames();

	/* list */

	/** Reads the user's items (the query brings the tables up to date first) and shows them. */
	public List<Object> loadItems() {
		// Runs on a background thread, from loadInBackground and after writeItems. A failure
		// partway keeps the rows read so far.
		List<Object> list = new ArrayList<Object>();
		AbstractCachedResultSet query = createQuery(application.getGlobalPool().getUserIDCode());
		ResultSetInterface rs = query.getResult();
		if (rs != null) {
			try {
				while (rs.moveNext()) {
					Object item = readItem(rs);
					if (item != null)
						list.add(item);
				}
			} catch (Throwable t) {
				UVCLogger.logException(t, null, true);
			} finally {
				rs.close();
			}
		}
		// The shared list is swapped on the event thread in one step, so the table never sees it
		// half filled.
		SwingUtilities.invokeLater(() -> {
			items.clear();
			items.addAll(list);
			tableModel.fireTableDataChanged();
		});
		return list;
	}

	private void loadInBackground() {
		application.getThreadPool().invokeInBackground(this::loadItems);
	}

	private List<Object> getSelectedItems() {
		List<Object> selected = new ArrayList<Object>();
		for (int row : table.getSelectedRows())
			selected.add(items.get(table.convertRowIndexToModel(row)));
		return selected;
	}

	/** The selected items, all items when none is selected. */
	List<Object> getSelectedOrAllItems() {
		List<Object> selected = getSelectedItems();
		// Returns a copy, so a later reload does not change the caller's list.
		return selected.isEmpty() ? new ArrayList<Object>(items) : selected;
	}

	/* editing */

	/** Opens the editor window of the item; an item already open is brought to the front. */
	public ItemEditor openItem(Object item) {
		Object key = getKey(item);
		// A null key (an unsaved item) always gets a fresh editor, so two New clicks give two
		// windows.
		ItemEditor editor = key != null ? editors.get(key) : null;
		if (editor == null) {
			editor = createEditor(item);
			if (key != null)
				editors.put(key, editor);
		}
		editor.setVisible(true);
		editor.toFront();
		return editor;
	}

	/**
	 * The attachment panel of a stored item (files of the table reference's attachment table),
	 * saving each file as it is attached or removed; null for a new item.
	 */
	AttachmentPanel createAttachments(int tableRef, int code, int userCode) {
		// A new item has no row for files to hang on, so it gets no attachment panel.
		if (code == 0)
			return null;
		AttachmentPanel files = new AttachmentPanel(tableRef, application);
		files.setCompletionCallback(true, null);
		files.refreshAttachments(code, userCode, 0, false);
		return files;
	}

	/** Opens the editor of a new item. */
	public ItemEditor newItem() {
		return openItem(createItem(application.getGlobalPool().getUserIDCode()));
	}

	private void openSelected() {
		for (Object item : getSelectedItems())
			openItem(item);
	}

	void editorClosed(ItemEditor editor, Object item) {
		Object key = getKey(item);
		// Removes the entry only if it still points to this editor, so a stale window closing
		// cannot drop a newer editor under the same key.
		if (key != null && editors.get(key) == editor)
			editors.remove(key);
	}

	/**
	 * Writes the item into the local tables and marks them changed; the changes are sent to the
	 * server in the background (table by table, so an alert or repeat rule goes up after the item
	 * it belongs to has its server code) and the list is read again. False when nothing could be
	 * written.
	 */
	public boolean saveItem(Object item) {
		return writeItems(java.util.Collections.singletonList(item), false);
	}

	boolean writeItems(List<Object> list, boolean delete) {
		GlobalPoolInterface gp = application.getGlobalPool();
		// Without a local cache nothing is stored, and the caller gets false.
		if (!gp.isLocalCachingEnabled()) {
			UVCLogger.log(getClass().getName() + ": no local cache to store the item in");
			return false;
		}
		AbstractLocalDatabaseTableManager tables = gp.getLocalDatabaseManager().getTableManager();
		boolean error = false;
		// Both the module's tables and the linked tables are initialized before the connection is
		// taken.
		tables.initializeTables(getTableNames());
		tables.initializeTables(getLinkedTableNames());
		Connection conn = gp.getLocalDatabaseManager().getPooledConnection(null, getClass().getName());
		try {
			// The first failure ends the loop, and the items before it have already been executed
			// on the connection. releaseConnection is then told the writes did not all succeed.
			for (Object item : list) {
				if (delete)
					deleteItem(item, conn);
				else
					storeItem(item, conn, tables);
			}
		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
			error = true;
		}
		gp.getLocalDatabaseManager().releaseConnection(conn, !error);
		if (error)
			return false;
		// Only the module's own tables are stamped, and only after a successful write.
		for (String table : getTableNames())
			tables.updateLocalLastModifiedDate(table, Calendar.getInstance().getTime());
		// Sends first and then reloads, so the list shows the rows as they stand after the send.
		// When offline it shows the local rows.
		application.getThreadPool().invokeInBackground(() -> {
			sendChanges();
			loadItems();
		});
		return true;
	}

	/** Sends the local changes of the module's tables to the server, in order. */
	public boolean sendChanges() {
		GlobalPoolInterface gp = application.getGlobalPool();
		// Offline or disconnected, nothing is sent and the dirty tables wait for a later call.
		if (gp.isWorkingOffline() || gp.isDisconnected())
			return false;
		// Stops at the first table that fails to sync, so later tables, whose rows may refer to
		// its items, are not sent before it.
		for (String table : getTableNames())
			if (gp.getLocalDatabaseManager().getTableManager().isTableLocalDataDirty(table)
					&& !gp.getLocalDatabaseManager().getTableManager().syncLocalChangesToServer(table))
				return false; // the rows referring to an item wait for its server code
		return true;
	}

	/**
	 * Stores a record as a new row or over its row: every field but those the local table lacks
	 * (the records list the server's parameters).
	 */
	static void storeRecord(Statement stmt, AbstractDatabaseObject record, String table, boolean add, String... leftOut) throws Exception {
		// Marks every field for writing, then clears the left-out fields. An update also stamps
		// localLastModifiedDate.
		record.setAllFieldsDirty(true);
		for (String field : leftOut)
			record.setFieldDirty(field, false);
		if (add)
			stmt.executeUpdate(record.buildAddQuery(table));
		else
			stmt.executeUpdate(record.buildUpdateQuery(table, 0, "localLastModifiedDate=CURRENT_TIMESTAMP", null));
	}

	/** Status 128 (deleted) on the row of the table, and on its alert and repeat rule rows. */
	static void markDeleted(Connection conn, String table, int tableRef, int code) throws Exception {
		try (PreparedStatement ps = conn.prepareStatement("UPDATE " + table + " SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ?")) {
			ps.setInt(1, code);
			ps.executeUpdate();
		}
		// TableRef 0 marks only the item's own row.
		if (tableRef == 0)
			return;
		for (String linked : new String[] {"Alert", "Repeat"})
			try (PreparedStatement ps = conn.prepareStatement("UPDATE " + linked
					+ " SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP WHERE TableRef = ? AND TableRefCode = ?")) {
				ps.setInt(1, tableRef);
				ps.setInt(2, code);
				ps.executeUpdate();
			}
	}

	/** New (the module's and DeferredWebDevAction's), Open and Delete. */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (getNewCommand().equals(command))
			newItem();
		else if ("OpenAction".equals(command))
			openSelected();
		else if ("DeleteAction".equals(command)) {
			List<Object> selected = getSelectedItems();
			// With no rows selected, nothing happens and no prompt is shown.
			if (selected.isEmpty() || OptionDialogPane.showOptionDialog(this, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete") + "?",
					getTitle(null), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
				return;
			writeItems(selected, true);
		}
	}

	/* ModuleActionComponentInterface: New in the File menu and on the tool bar while the module is shown */

	public List setupMainMenuItems(LoadingPhase phase) {
		// Contributes a menu entry only in PHASE1; other phases get null.
		if (phase != LoadingPhase.PHASE1)
			return null;
		JMenuItem item = new JMenuItem(LocaleUtils.getString("Resources/LocaleInfo", "New_Item") + " (" + getTitle(null) + ")");
		item.setActionCommand(getNewCommand());
		item.addActionListener(this);
		List list = new ArrayList();
		list.add(new ModuleActionComponentData(ParentType.FILE, 0, item));
		return list;
	}

	public List setupToolbarItems(LoadingPhase phase) {
		if (phase != LoadingPhase.PHASE1)
			return null;
		List list = new ArrayList();
		// The tool bar button sends the same New command to this module.
		list.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, 0, createButton(LocaleUtils.getString("Resources/LocaleInfo", "New_Item"), getNewCommand())));
		return list;
	}

	public void updateUIMainMenu(javax.swing.JMenu menuComponent, ParentType parentType) {
	}

	public void setupQuickLinks(JPanel quickLinkPanel, int labelCount) {
	}

	public ModuleActionComponentInterface getModuleActionComponentsInterface() {
		return this;
	}

	/* PluggableModuleInterface */

	public PluggableModulePanelInterface getModulePanel() {
		return this;
	}

	public JPanel getPanel() {
		return this;
	}

	public ComponentListener getPanelListener() {
		return this;
	}

	public String getTitle(TitleAndIconType viewType) {
		return LocaleUtils.getString("Resources/LocaleInfo", getTitleKey());
	}

	public ImageIcon getModuleIcon(TitleAndIconType viewType) {
		return IconLoader.getIcon(getIconName());
	}

	public void initialize() {
	}

	public void cleanup() {
	}

	/** The items are read the first time the panel is shown (after sign-in). */
	public void componentShown(ComponentEvent e) {
		// Ignores show events while the panel is not on screen. The flag makes the first load
		// happen only once.
		if (!isShowing())
			return;
		application.modulePanelShown(this);
		if (panelShown)
			return;
		panelShown = true;
		loadInBackground();
	}

	public void componentResized(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}

	/** A shown list is read again. */
	public void refreshScreen(RefreshType screenRefreshType, Object data) {
		// Does nothing before the first show, since that show loads the list anyway.
		if (panelShown)
			loadInBackground();
	}

	public void reconnectNotify() {
		refreshScreen(RefreshType.RECONNECTNOTIFY, null);
	}

	public void refreshCache(int table, int action, String[] moduleFolderID) {
	}

	public void updatePreferences() {
	}

	public void screenLayoutChanged(LayoutType layoutType, boolean visibility) {
	}

	public void saveUserProperties(StoreType storageType) {
	}

	public void setupTheme(Properties properties, boolean setDefault, boolean isFlat) {
	}

	/** The module's custom fields page (CustomFieldsPanel of the module's index) and its folder page, on the preferences' normal pages. */
	public PluggablePanelInterface[] getPreferencePanels(PreferencePanelType preferenceType) {
		// Only the normal preference pages get panels; other types get null.
		if (preferenceType != PreferencePanelType.NORMAL)
			return null;
		return createPreferencePanels();
	}

	abstract PluggablePanelInterface[] createPreferencePanels();

	public PluggablePanelInterface[] getPrintingPreferencePanels() {
		return null;
	}

	private class ItemTableModel extends AbstractTableModel {
		public int getRowCount() {
			return items.size();
		}

		public int getColumnCount() {
			return getColumnNames().length;
		}

		public String getColumnName(int column) {
			return getColumnNames()[column];
		}

		public Object getValueAt(int row, int column) {
			return getColumnValue(items.get(row), column);
		}
	}
}
