/*
 * Builds and drives a folder management panel for one record type. initializeForWindow performs
 * one-time setup: it creates the tree model, starts a background load, lays out the tree table and
 * buttons, and wires their actions. Button commands reach actionPerformed, which opens the folder
 * dialog, deletes nodes or moves them. These actions change only the in-memory model and mark
 * folders modified, while pending access lists and color settings wait in maps keyed by folder
 * data. prepareSave hands the work to a background FolderTreeSaveTask, which walks the tree
 * through saveChildren and writes those maps. Protected can*, save and factory hooks let
 * subclasses change the rules.
 */
package app.prefs;

import app.contacts.ContactUtils;
import app.contacts.UserPreferences;
import app.attachments.UserPreferencesQuery;

import com.dorritix.WaitableFlag;
import com.dorritix.core.AbstractApplication;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.GroupFolderData.DefaultGroupFolderData;
import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.data.UserColorsAndSettingsData;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.LocalizedButton;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.TableEditorField;
import com.dorritix.ui.TypedTextCellEditor;
import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.table.model.BaseTreeModel;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;
import resources.AppResources;

/**
 * Contains the user interface for adding, deleting, and
 * arranging folders.
 */
public class FolderTreePanel extends OpaquePanel implements ActionListener, TreeSelectionListener {
	/**
	 * Null until initializeForWindow runs while the panel is showing; most methods below assume it
	 * is set.
	 */
	FolderTreeModel treeModel;
	protected GlobalPoolInterface globalPool;
	int ownerCode;
	RecordType recordType;
	RefreshScreenInterface refreshScreen;
	AbstractApplication application;
	/**
	 * Guards the one-time setup; prepareSave and hasUnsavedChanges return early while it is false.
	 */
	private boolean initialized = false;
	/**
	 * Recorded on every initializeForWindow call, even when setup is skipped; the window passed in
	 * must be a Dialog or the cast fails.
	 */
	Dialog dialog;
	/**
	 * Maps each folder to its user access list. It is filled by the edit dialog and read back
	 * during save.
	 */
	HashMap userAccessListsByFolder;
	/**
	 * Maps each folder to its group access list, keyed the same way as userAccessListsByFolder.
	 */
	HashMap groupAccessListsByFolder;
	/**
	 * Pending color settings from confirmed folder dialogs, keyed by folder data; saveChildren
	 * removes each entry as it writes it and does not put it back.
	 */
	private HashMap colorSettingsByFolder = new HashMap();
	/**
	 * Set by the constructor from the record type and passed to the folder dialog and to the new
	 * color settings.
	 */
	int recordTypeCode;
	FolderTreeTable folderTree;
	/**
	 * A local object-reference flavor, so a drop inside the same JVM receives the
	 * FolderTransferable object itself.
	 */
	static final DataFlavor dragFlavor = new DataFlavor("application/x-java-jvm-local-objectref", "DragNode");
	static final DataFlavor[] dragFlavors = new DataFlavor[]{dragFlavor};
	/**
	 * Supplies the root label and the New button text that vary by record type.
	 */
	ResourceBundle localeBundle = AppResources.Messages.getBundle("Resources/LocaleInfo");
	/**
	 * Built-in folder nodes created by addDefaultFolderNodes; the four inbox nodes are set only
	 * for INBOX, and defaultNode only for TASK, CALENDAR and PROJECT.
	 */
	GroupFolderNode inboxNode;
	GroupFolderNode sentItemsNode;
	GroupFolderNode draftsNode;
	GroupFolderNode deletedItemsNode;
	GroupFolderNode defaultNode;
	private JButton deleteButton;
	private JButton downButton;
	private JButton editButton;
	private JButton newButton;
	private JPanel mainPanel;
	private JPanel sideButtonPanel;
	private JPanel buttonPanel;
	JButton detailsButton;
	private JScrollPane scrollPane;
	private JButton upButton;
	private JPanel arrowPanel;

	public FolderTreePanel(int ownerCode, RecordType recordType, RefreshScreenInterface refreshScreen, AbstractApplication application) {
		this.ownerCode = ownerCode;
		this.recordType = recordType;
		this.refreshScreen = refreshScreen;
		this.application = application;
		this.globalPool = application.getGlobalPool();
		// Default is 1; TASK maps to 2 and INBOX to 101. For example, CALENDAR and PROJECT both
		// keep 1.
		this.recordTypeCode = 1;
		if (recordType == RecordType.TASK) {
			this.recordTypeCode = 2;
		} else if (recordType == RecordType.INBOX) {
			this.recordTypeCode = 101;
		}
	}

	protected BaseTreeModel getTreeModel() {
		return this.treeModel;
	}

	/**
	 * Hook that FolderTreeLoader.run calls with the loaded folders; the loader is submitted to the
	 * background thread pool. It does nothing here.
	 */
	protected void onFoldersLoaded(GroupFolderData[] folders) {
	}

	/**
	 * Called from the new-folder dialog's close callback to attach the confirmed folder under the
	 * chosen parent node.
	 */
	protected void addChildFolder(GroupFolderNode parent, GroupFolderData folder) {
		this.treeModel.addFolderNode(parent, folder);
	}

	/**
	 * Only the folder and the isFirstSave flag reach addUpdateGroup; parentFolder is not passed
	 * on. saveChildren ignores the returned result.
	 */
	protected boolean saveFolderInParent(GroupFolderData folder, GroupFolderData parentFolder, boolean isFirstSave) {
		return UserPreferencesQuery.addUpdateGroup(this.globalPool, folder, isFirstSave, true);
	}

	/**
	 * Deletes the folder's group record through deleteGroup. FolderTreeSaveTask calls it for each
	 * removed folder with a non-zero folder code.
	 */
	protected boolean saveFolder(GroupFolderData folder) {
		return UserPreferencesQuery.deleteGroup(this.globalPool, folder, true);
	}

	/**
	 * Allows every move here; subclasses can narrow this.
	 */
	protected boolean canMoveFolder(GroupFolderNode node, GroupFolderNode parentNode) {
		return true;
	}

	/**
	 * The default INBOX folder is always refused. A folder whose bitflags include 64 is refused
	 * once parentNumberChildren is at least 1. Otherwise, only a DefaultGroupFolderData with
	 * parentNumberChildren exactly 2 is refused. Examples: a plain folder with flag 64 clear and a
	 * count of 2 gives true, and the same folder with flag 64 set gives false.
	 */
	protected boolean canAcceptDrop(GroupFolderNode node, int parentNumberChildren) {
		if (node.defaultFolder && node.folderData.getRecordType() == RecordType.INBOX) {
			return false;
		} else if ((node.folderData.getBitflags() & 64) <= 0 || parentNumberChildren < 1) {
			return !(node.folderData instanceof DefaultGroupFolderData) || parentNumberChildren != 2;
		} else {
			return false;
		}
	}

	/**
	 * Non-default folders are editable, and so are default folders whose data is a
	 * DefaultGroupFolderData, like every folder that addDefaultFolderNodes builds.
	 */
	protected boolean canEdit(GroupFolderNode node) {
		return !node.defaultFolder || node.folderData instanceof DefaultGroupFolderData;
	}

	/**
	 * Default folders cannot be moved up or down.
	 */
	protected boolean canReorder(GroupFolderNode node) {
		return !node.defaultFolder;
	}

	/**
	 * Default folders cannot be deleted.
	 */
	protected boolean canDelete(GroupFolderNode node) {
		return !node.defaultFolder;
	}

	/**
	 * Factory hook for the folder detail dialog. The arguments are passed through, and
	 * openFolderDialog always supplies null for parentFolder.
	 */
	protected FolderDetailDialog createFolderDialog(Dialog dialog, GroupFolderData folder, boolean isDefault, GroupFolderData parentFolder, List otherFolders, ArrayList userAccessList, ArrayList groupAccessList, boolean isFirstSave, int recordTypeCode) {
		return new FolderDetailDialog(dialog, false, folder, isDefault, this.ownerCode, this.recordType, parentFolder, otherFolders, false, userAccessList, groupAccessList, isFirstSave, recordTypeCode, null, this.application);
	}

	/**
	 * Appends built-in folder nodes to the parent's child list, each flagged as default. INBOX
	 * gets four nodes that share the permission type of the user's default folder. TASK, CALENDAR
	 * and PROJECT each get one node that wraps the user's stored default folder with the given
	 * color settings applied. Other record types get no nodes.
	 */
	protected void addDefaultFolderNodes(GroupFolderNode parentNode, ImageIcon iconFolder, UserColorsAndSettingsData[] colorSettings) {
		GroupFolderData folder;
		if (this.recordType == RecordType.INBOX) {
			// Read once and copied onto each of the four inbox folders below.
			int defaultPermissions = this.application.getUserPreferenceData().getDefaultFolder(this.recordType, this.globalPool.getUserIDCode(), 0).getPermissionType();
			folder = new DefaultGroupFolderData(this.ownerCode, LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Inbox"), 0, 0, RecordType.INBOX);
			folder.setPermissionType(defaultPermissions);
			this.inboxNode = new GroupFolderNode(folder, parentNode, new ImageIcon(this.getClass().getResource("/Icons/Inbox16.png")), true);
			parentNode.getChildren().add(this.inboxNode);
			folder = new DefaultGroupFolderData(this.ownerCode, LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Sent_Items"), 2, 0, RecordType.INBOX);
			folder.setPermissionType(defaultPermissions);
			this.sentItemsNode = new GroupFolderNode(folder, parentNode, new ImageIcon(this.getClass().getResource("/Icons/SentItems16.png")), true);
			parentNode.getChildren().add(this.sentItemsNode);
			folder = new DefaultGroupFolderData(this.ownerCode, LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Drafts"), 3, 0, RecordType.INBOX);
			folder.setPermissionType(defaultPermissions);
			this.draftsNode = new GroupFolderNode(folder, parentNode, new ImageIcon(this.getClass().getResource("/Icons/Drafts16.png")), true);
			parentNode.getChildren().add(this.draftsNode);
			folder = new DefaultGroupFolderData(this.ownerCode, LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Deleted_Items"), 5, 0, RecordType.INBOX);
			folder.setPermissionType(defaultPermissions);
			this.deletedItemsNode = new GroupFolderNode(folder, parentNode, new ImageIcon(this.getClass().getResource("/Icons/Garbage16.png")), true);
			parentNode.getChildren().add(this.deletedItemsNode);
		} else if (this.recordType == RecordType.TASK || this.recordType == RecordType.CALENDAR || this.recordType == RecordType.PROJECT) {
			GroupFolderData userPrefsFolder = this.application.getUserPreferenceData().getDefaultFolder(this.recordType, this.globalPool.getUserIDCode(), 0);
			folder = new DefaultGroupFolderData(userPrefsFolder, 1, 0, this.recordType);
			folder.applyColorSettingsToFolder(colorSettings);
			this.defaultNode = new GroupFolderNode(folder, parentNode, iconFolder, true);
			parentNode.getChildren().add(this.defaultNode);
		}
	}

	/**
	 * Creates the child components and lays them out: the scroll pane fills the center and a
	 * column of buttons sits on the east side. It is called once from initializeForWindow, before
	 * the tree table is placed in the scroll pane.
	 */
	private void $$$setupUI$$$() {
		this.mainPanel = new OpaquePanel();
		this.scrollPane = new JScrollPane();
		this.sideButtonPanel = new OpaquePanel();
		this.buttonPanel = new OpaquePanel();
		this.newButton = new LocalizedButton();
		this.deleteButton = new LocalizedButton();
		this.editButton = new LocalizedButton();
		this.detailsButton = new LocalizedButton();
		this.arrowPanel = new OpaquePanel();
		this.upButton = new LocalizedButton();
		this.downButton = new LocalizedButton();
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		this.mainPanel.setLayout(new BorderLayout());
		this.scrollPane.setPreferredSize(new Dimension(300, 200));
		this.mainPanel.add(this.scrollPane, "Center");
		this.sideButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		this.sideButtonPanel.setLayout(new BorderLayout());
		// Zero rows with one column stacks the buttons vertically, and rows grow as buttons are
		// added, with 5-pixel gaps between them.
		this.buttonPanel.setLayout(new GridLayout(0, 1, 0, 5));
		this.buttonPanel.add(this.newButton);
		this.buttonPanel.add(this.deleteButton);
		this.buttonPanel.add(this.editButton);
		// Starts disabled; updateButtonStates enables it only for a selected folder that is
		// published to public.
		this.detailsButton.setEnabled(false);
		this.buttonPanel.add(this.detailsButton);
		// A single row, so the up and down arrows sit side by side in one grid cell of the button
		// column.
		this.arrowPanel.setLayout(new GridLayout(1, 0));
		this.upButton.setIcon(new ImageIcon(this.getClass().getResource("/Icons/arrowup.gif")));
		this.arrowPanel.add(this.upButton);
		this.downButton.setIcon(new ImageIcon(this.getClass().getResource("/Icons/arrowdown.gif")));
		// Places any text left of the down arrow icon.
		this.downButton.setHorizontalTextPosition(SwingConstants.LEFT);
		this.arrowPanel.add(this.downButton);
		this.buttonPanel.add(this.arrowPanel);
		this.sideButtonPanel.add(this.buttonPanel, "North");
		this.mainPanel.add(this.sideButtonPanel, "East");
		this.add(this.mainPanel);
	}

	/**
	 * Re-evaluates button enablement on every tree selection change.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		this.updateButtonStates();
	}

	/**
	 * With no selection, Delete, Edit, the arrows and Details are all disabled; New is not touched
	 * here. With a selection, each button follows its can* hook, and Details follows the folder's
	 * publish-to-public flag.
	 */
	private void updateButtonStates() {
		GroupFolderNode selectedNode = this.getSelectedNode();
		this.deleteButton.setEnabled(selectedNode != null && this.canDelete(selectedNode));
		this.editButton.setEnabled(selectedNode != null && this.canEdit(selectedNode));
		this.upButton.setEnabled(selectedNode != null && this.canReorder(selectedNode));
		this.downButton.setEnabled(selectedNode != null && this.canReorder(selectedNode));
		this.detailsButton.setEnabled(selectedNode != null && selectedNode.folderData.isPublishToPublic());
	}

	/**
	 * Cancels any active cell edit, discarding typed text before the node can be removed.
	 */
	private void onDeleteClicked(ActionEvent e) {
		if (this.folderTree.isEditing()) {
			this.folderTree.getCellEditor().cancelCellEditing();
		}

		GroupFolderNode selectedNode = this.getSelectedNode();
		if (selectedNode == null) {
			return;
		}

		// A non-zero folder code means the folder is already stored, so the user must confirm and
		// the callback deletes it. A folder with code 0 is removed at once by calling the callback
		// directly with category 100.
		if (selectedNode.folderData.getFolderCode() != 0) {
			String deleteMsg = LocaleUtils.getString("Resources/LocaleInfo", "This_action_will_cause_all_tasks_linked_to_this_folder_to_be_deleted.\nAre_you_sure_you_want_to_continue?");
			// The %1 placeholder in the localized message is replaced by the node's display text.
			deleteMsg = StringUtils.replaceString(deleteMsg, "%1", selectedNode.toString());
			OptionDialogPane.showDialogOptions(this, deleteMsg, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 0, 3, 0, new FolderActionCallback(this, selectedNode), true);
		} else {
			(new FolderActionCallback(this, selectedNode)).onChoice(0, 100);
		}
	}

	public JPanel getPanel() {
		return this;
	}

	/**
	 * Called with the hosting window. Setup runs only once and only while the panel is showing, so
	 * a call made before the panel is visible just records the dialog and a later call must
	 * follow.
	 */
	public void initializeForWindow(Window dialog) {
		this.dialog = (Dialog) dialog;
		if (!this.initialized && this.isShowing()) {
			this.initialized = true;
			if (this.recordType == RecordType.PROJECT) {
				this.treeModel = new FolderTreeModel(this, this.localeBundle.getString("Sheets"));
			} else if (this.recordType == RecordType.CALENDAR) {
				this.treeModel = new FolderTreeModel(this, this.localeBundle.getString("Calendars"));
			} else {
				this.treeModel = new FolderTreeModel(this, this.localeBundle.getString("Folders"));
			}

			// The wait cursor set here is cleared by FolderTreeLoader.runSwingUpdate after
			// loading.
			this.dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			this.application.getThreadPool().invokeInBackground(new FolderTreeLoader(this));
			this.$$$setupUI$$$();
			// The tree table is built on the model created above and then placed into the scroll
			// pane that setupUI created.
			this.folderTree = new FolderTreeTable(this, this.treeModel);
			// getSelectedNode relies on single selection.
			this.folderTree.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.scrollPane.setViewportView(this.folderTree);
			TableColumnModel colModel = this.folderTree.getColumnModel();
			// Columns 0 and 1 appear for every record type. TASK adds columns 2 and 3, PROJECT
			// adds 2, CALENDAR adds 2 to 4, and INBOX adds only 5. Each column's model index
			// equals its position in treeModel.columns.
			colModel.addColumn(this.createColumn(0, this.treeModel.columns[0]));
			colModel.addColumn(this.createColumn(1, this.treeModel.columns[1]));
			if (this.recordType == RecordType.TASK) {
				colModel.addColumn(this.createColumn(2, this.treeModel.columns[2]));
				colModel.addColumn(this.createColumn(3, this.treeModel.columns[3]));
			} else if (this.recordType == RecordType.PROJECT) {
				colModel.addColumn(this.createColumn(2, this.treeModel.columns[2]));
			} else if (this.recordType == RecordType.CALENDAR) {
				colModel.addColumn(this.createColumn(2, this.treeModel.columns[2]));
				colModel.addColumn(this.createColumn(3, this.treeModel.columns[3]));
				colModel.addColumn(this.createColumn(4, this.treeModel.columns[4]));
			} else if (this.recordType == RecordType.INBOX) {
				colModel.addColumn(this.createColumn(5, this.treeModel.columns[5]));
			}

			TableEditorField popupEditor = new TableEditorField(this.folderTree);
			TypedTextCellEditor cellEditor = new TypedTextCellEditor(popupEditor);
			// Column 0 gets a typed text cell editor backed by a TableEditorField on the tree
			// table.
			this.treeModel.columns[0].editor = cellEditor;
			((LocalizedButton) this.newButton).setAction(LocalizedAction.createSharedAction("Resources/LocaleInfo", "New_Folder", "NewAction", this));
			((LocalizedButton) this.deleteButton).setAction(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Delete", "DeleteAction", this));
			((LocalizedButton) this.editButton).setAction(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Edit", "EditAction", this));
			// Hidden and given no action here, so this panel's own buttons never send
			// DetailsButtonAction.
			this.detailsButton.setVisible(false);
			this.upButton.setActionCommand("UpAction");
			this.upButton.addActionListener(this);
			this.downButton.setActionCommand("DownAction");
			this.downButton.addActionListener(this);
			if (this.recordType == RecordType.PROJECT) {
				// Only PROJECT and CALENDAR relabel the New button; other types keep the shared
				// action's text.
				this.newButton.setText(this.localeBundle.getString("New_Sheet"));
			} else if (this.recordType == RecordType.CALENDAR) {
				this.newButton.setText(this.localeBundle.getString("New_Calendar"));
			}

			// Both access-list maps are created here, so they stay null until setup has run.
			this.userAccessListsByFolder = new HashMap();
			this.groupAccessListsByFolder = new HashMap();
			this.folderTree.getTree().addTreeSelectionListener(this);
			this.validate();
			// Sets the initial button states, which assume nothing is selected yet.
			this.updateButtonStates();
		}

	}

	/**
	 * Builds a column bound to model index i, using the ColumnInfo's width as the preferred width
	 * and its toString as the header; the index also serves as the identifier.
	 */
	private TableColumn createColumn(int i, ColumnInfo columnInfo) {
		TableColumn column = new TableColumn(i, 100);
		column.setPreferredWidth(columnInfo.width);
		column.setMinWidth(5);
		column.setIdentifier(i);
		column.setHeaderValue(columnInfo.toString());
		return column;
	}

	/**
	 * Returns null if the panel was never initialized; otherwise it returns a flag that the
	 * background save task signals. The boolean argument is not read. An active cell edit is
	 * committed first so the typed value is included in the save.
	 */
	public WaitableFlag prepareSave(boolean ignored) {
		if (!this.initialized) {
			return null;
		} else {
			WaitableFlag done = new WaitableFlag();
			if (this.folderTree.isEditing()) {
				this.folderTree.getCellEditor().stopCellEditing();
			}

			this.runSaveTask(done);
			return done;
		}
	}

	/**
	 * Reports unsaved work when any folder was removed or any folder in the tree is flagged
	 * modified; returns false before setup.
	 */
	public boolean hasUnsavedChanges() {
		if (!this.initialized) {
			return false;
		} else if (this.treeModel.removedFolders.size() > 0) {
			return true;
		} else {
			return this.hasModifiedDescendant(this.treeModel.getRootNode());
		}
	}

	/**
	 * Depth-first search that stops at the first modified folder. The node passed in is not
	 * checked, only its descendants.
	 */
	private boolean hasModifiedDescendant(GroupFolderNode parentNode) {
		Iterator i = parentNode.getChildren().iterator();
		while (i.hasNext()) {
			GroupFolderNode child = (GroupFolderNode) i.next();
			if (child.folderData.bModified) {
				return true;
			}

			if (this.hasModifiedDescendant(child)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Walks the subtree depth-first, writing each child before its own children, and returns true
	 * if anything was written; grandParentNode is not read. inheritedPermissionsCode carries the
	 * folder code of the nearest ancestor with permission type 1, and is 0 at the root. Example:
	 * root → A (type 1, code 40) → B (type 2); B is saved with permissions group code 40.
	 */
	boolean saveChildren(GroupFolderNode parentNode, GroupFolderNode grandParentNode, int inheritedPermissionsCode) {
		boolean changed = false;
		Iterator i = parentNode.getChildren().iterator();
		while (i.hasNext()) {
			GroupFolderNode child = (GroupFolderNode) i.next();
			GroupFolderData folder = child.folderData;
			// The publish-date reset is sent as its own remote call, whether or not the folder is
			// otherwise modified, and counts as a change.
			if (folder.bResetLastPublishDate) {
				RemoteProcedureInterface rp = this.globalPool.getRemoteProcedure("GV_UpdatePublishCalendar_410", 3, null);
				rp.setParamValue(0, (short) 1);
				rp.setParamValue(1, folder.getFolderCode());
				rp.setParamValue(2, this.globalPool.getUserIDCode());
				rp.executeSql(2);
				rp.close();
				changed = true;
			}

			// Only editable, modified folders are written. The parent link is set from the current
			// tree position first, so a moved folder is saved under its new parent.
			if (this.canEdit(child) && folder.bModified) {
				changed = true;
				folder.setParentFolderData(parentNode.folderData);
				if (folder.getPermissionType() == 2) {
					folder.setPermissionsGroupCode(inheritedPermissionsCode);
				}

				// The pending entries are taken out before the save and put back after it, so they
				// are re-inserted under the folder's post-save state. After this step, every
				// folder saved here has a key in both access maps, with a null value if it had no
				// pending list.
				ArrayList userAccessList = (ArrayList) this.userAccessListsByFolder.remove(folder);
				ArrayList groupAccessList = (ArrayList) this.groupAccessListsByFolder.remove(folder);
				UserColorsAndSettingsData colorSettings = (UserColorsAndSettingsData) this.colorSettingsByFolder.remove(folder);
				// Counts as a first save only for a non-default folder with code 0. For example, a
				// new folder has code 0, while an existing folder or a default node does not.
				this.saveFolderInParent(folder, parentNode.folderData, folder.getFolderCode() == 0 && !child.defaultFolder);
				this.userAccessListsByFolder.put(folder, userAccessList);
				this.groupAccessListsByFolder.put(folder, groupAccessList);
				// Color settings are written only if the dialog produced some. They are rebuilt
				// for the folder after its save, stored through the query, and pushed into the
				// in-memory user preferences.
				if (colorSettings != null) {
					UserColorsAndSettingsData newColorSettings = ContactUtils.newFolderSettings(folder, this.recordTypeCode, child.defaultFolder, colorSettings.getStrValue());
					UserPreferencesQuery.updateUserChatContactSettings(this.globalPool, newColorSettings, this.ownerCode, true);
					((UserPreferences) this.application.getUserPreferenceData()).updateColorSettings(newColorSettings);
				}
			}

			// A folder with permission type 1 becomes the source of the code for its descendants;
			// otherwise the inherited code passes through unchanged.
			int nextInheritedPermissionsCode = inheritedPermissionsCode;
			if (folder.getPermissionType() == 1) {
				nextInheritedPermissionsCode = folder.getFolderCode();
			}

			// The recursion runs for every child, edited or not, so modified folders nested under
			// unmodified ones are still saved.
			if (this.saveChildren(child, parentNode, nextInheritedPermissionsCode)) {
				changed = true;
			}
		}

		return changed;
	}

	private void runSaveTask(WaitableFlag done) {
		this.application.getThreadPool().invokeInBackground(new FolderTreeSaveTask(this, done));
	}

	/**
	 * Returns the last component of the selected path, or null when nothing is selected;
	 * initializeForWindow sets single selection.
	 */
	GroupFolderNode getSelectedNode() {
		TreePath path = this.folderTree.getTree().getSelectionPath();
		return path != null ? (GroupFolderNode) path.getLastPathComponent() : null;
	}

	private void onMoveDown(ActionEvent e) {
		// Cancels rather than commits an active edit, so typed text is lost when a move is
		// requested.
		if (this.folderTree.isEditing()) {
			this.folderTree.getCellEditor().cancelCellEditing();
		}

		GroupFolderNode selectedNode = this.getSelectedNode();
		if (selectedNode == null) {
			return;
		}

		// When the move succeeds, the tree is reloaded with the moved node selected.
		if (this.treeModel.moveNode(selectedNode, false)) {
			this.treeModel.reload(selectedNode);
		}

	}

	/**
	 * Same steps as onMoveDown, but with moveNode's direction flag set to true.
	 */
	private void onMoveUp(ActionEvent e) {
		if (this.folderTree.isEditing()) {
			this.folderTree.getCellEditor().cancelCellEditing();
		}

		GroupFolderNode selectedNode = this.getSelectedNode();
		if (selectedNode == null) {
			return;
		}

		if (this.treeModel.moveNode(selectedNode, true)) {
			this.treeModel.reload(selectedNode);
		}

	}

	/**
	 * Opens the publish dialog for the selected folder and does nothing without a selection.
	 */
	private void onDetailsClicked() {
		GroupFolderNode selectedNode = this.getSelectedNode();
		if (selectedNode == null) {
			return;
		}

		PublishDialog dialog = new PublishDialog(this.dialog, false, this.application);
		dialog.loadFolder(selectedNode.folderData);
		Runnable launchAfterClose = () -> {
			if (dialog.isConfirmed()) {
				// Marking the folder modified makes saveChildren write it on the next save.
				dialog.folder.bModified = true;
				// Re-reads the selection when the dialog closes, because it may have changed while
				// the dialog was open.
				GroupFolderNode currentlySelectedNode = this.getSelectedNode();
				this.treeModel.reload(currentlySelectedNode);
			}

		};
		dialog.showAttached(this.getRootPane(), launchAfterClose, true);
	}

	/**
	 * Serves both New and Edit. New attaches the folder under the selected node, or under the root
	 * when nothing is selected or the selection is a PROJECT folder; Edit needs a selection.
	 * Example: New with a task folder selected nests the new folder inside that folder.
	 */
	void openFolderDialog(boolean newMode, boolean modifyingTable) {
		if (modifyingTable && this.folderTree.isEditing()) {
			this.folderTree.getCellEditor().stopCellEditing();
		}

		GroupFolderNode selectedNode = this.getSelectedNode();
		// Edit with no selection does nothing.
		if (newMode || selectedNode != null) {
			GroupFolderNode parentNode = selectedNode != null && selectedNode.folderData.getRecordType() != RecordType.PROJECT ? selectedNode : this.treeModel.getRootNode();
			if (newMode) {
				selectedNode = null;
			}
			// Copied into an effectively final local because selectedNode is reassigned above and
			// the close callback needs the node.
			GroupFolderNode editNode = selectedNode;

			ArrayList userAccessList = null;
			ArrayList groupAccessList = null;
			if (selectedNode != null) {
				userAccessList = (ArrayList) this.userAccessListsByFolder.get(selectedNode.folderData);
				groupAccessList = (ArrayList) this.groupAccessListsByFolder.get(selectedNode.folderData);
			}

			// isFirstSave is true whenever no user access list is stored for the folder yet,
			// including every new folder; the dialog then receives fresh empty lists.
			boolean isFirstSave = false;
			if (userAccessList == null) {
				userAccessList = new ArrayList();
				groupAccessList = new ArrayList();
				isFirstSave = true;
			}

			FolderDetailDialog dialog = this.createFolderDialog(this.dialog, selectedNode == null ? null : selectedNode.folderData, selectedNode == null ? false : selectedNode.defaultFolder, null, this.treeModel.folders, userAccessList, groupAccessList, isFirstSave, this.recordTypeCode);
			Runnable launchAfterClose = () -> {
				if (dialog.isConfirmed()) {
					dialog.getFolder().bModified = true;
					// The dialog's lists are stored only if no entry exists yet for its folder; an
					// existing entry is left as it is.
					if (this.userAccessListsByFolder.get(dialog.getFolder()) == null) {
						this.userAccessListsByFolder.put(dialog.getFolder(), dialog.getUserAccessList());
						this.groupAccessListsByFolder.put(dialog.getFolder(), dialog.getGroupAccessList());
					}

					if (newMode) {
						this.addChildFolder(parentNode, dialog.getFolder());
					} else {
						// For an edit, the node's display text is refreshed from the folder's
						// description before the tree reloads around the node.
						editNode.text = editNode.folderData.getDescription();
						this.treeModel.reload(editNode);
					}

					// Color settings are queued only if the dialog built some; saveChildren writes
					// them and removes them from the map.
					UserColorsAndSettingsData folderSettings = dialog.buildColorSettings();
					if (folderSettings != null) {
						this.colorSettingsByFolder.put(dialog.getFolder(), folderSettings);
					}

				}
			};
			dialog.showAttached(this.getRootPane(), launchAfterClose, false);
		}
	}

	/**
	 * Dispatches button commands. New and Edit commit an active cell edit before opening the
	 * folder dialog, while Delete and the moves cancel it.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command == "NewAction") {
			this.openFolderDialog(true, true);
		} else if (command == "EditAction") {
			this.openFolderDialog(false, true);
		} else if (command == "DeleteAction") {
			this.onDeleteClicked(e);
		} else if (command == "UpAction") {
			this.onMoveUp(e);
		} else if (command == "DownAction") {
			this.onMoveDown(e);
		} else if (command == "DetailsButtonAction") {
			this.onDetailsClicked();
		}

	}
}
