/*
 * Shows the folders of one record type as an editable tree table and saves the user's changes to
 * them. onWindowOpened builds the model and layout once and starts FolderLoadTask; the buttons
 * route through actionPerformed to create, edit, delete, reorder or show details. Dialog results
 * come back through FolderCreateCallback and FolderEditCallback, which mark folder data modified
 * and fill childLists, sortLists and colorSettings. save commits any cell edit and runs
 * FolderSaveTask, which walks the tree with saveFolders and signals the returned CompletionFlag.
 * The protected methods can be overridden to change loading, saving, and which folders may be
 * renamed, deleted, moved or dropped onto.
 */
package app.preferences;

import app.fileattachments.UserDataQuery;
import app.prefs.UserAccessChecker;
import app.prefs.UserSettings;
import resources.BundleRegistry;

import com.dorritix.CompletionFlag;
import com.dorritix.core.AbstractApplication;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.data.UserColorsAndSettingsData;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.IndentedTableField;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.TextFieldCellEditor;
import com.dorritix.richtext.ToolbarActionButton;
import com.dorritix.h.renderer.TableColumnInfo;
import com.dorritix.h.treetable.AbstractTreeModel;
import com.dorritix.services.GlobalPoolInterface;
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

public class FolderPanel extends LayoutPanel implements ActionListener,
        TreeSelectionListener {

    /**
     * Created in onWindowOpened and null until that first runs while the panel is showing.
     */
    FolderTreeModel treeModel;
    protected GlobalPoolInterface globalPool;
    /**
     * Owner code given to new folder dialogs, default folders and saved color settings.
     */
    int ownerCode;
    GroupFolderData.RecordType recordType;
    RefreshScreenInterface refresher;
    AbstractApplication application;
    /**
     * Set once onWindowOpened has built the tree; save and hasChanges return early while it is
     * false.
     */
    private boolean initialized = false;
    /**
     * Enclosing dialog from onWindowOpened; owner of child dialogs and target of the wait cursor.
     */
    Dialog dialog;
    /**
     * Keyed by folder data, holding share target lists from FolderDetailDialog; created in
     * onWindowOpened and read by FolderSaveTask to save permissions.
     */
    HashMap childLists;
    /**
     * Keyed by folder data, holding the excluded target lists kept alongside childLists.
     */
    HashMap sortLists;
    /**
     * Keyed by folder data, holding color settings from the detail dialog that saveFolders
     * persists.
     */
    HashMap colorSettings = new HashMap();
    /**
     * Derived in the constructor from recordType and passed to dialogs and buildFolderSettings.
     */
    int folderType;
    FolderTreeTable folderTree;
    /**
     * Flavor for dragging nodes within this JVM as local object references, presented as DragNode.
     */
    static final DataFlavor dragFlavor = new DataFlavor(
            "application/x-java-jvm-local-objectref", "DragNode");
    static final DataFlavor[] dragFlavors = {dragFlavor,};

    ResourceBundle labels = BundleRegistry.getBundle("Resources/LocaleInfo");

    /**
     * The four mail folders are set only by addDefaultFolders for INBOX panels.
     */
    FolderNode inboxFolder;
    FolderNode sentFolder;
    FolderNode draftsFolder;
    FolderNode trashFolder;
    /**
     * Set only by addDefaultFolders for TASK, CALENDAR and PROJECT panels.
     */
    FolderNode defaultFolder;

    private JButton deleteButton;
    private JButton downButton;
    private JButton editButton;
    private JButton newButton;
    private JPanel contentPanel;
    private JPanel eastPanel;
    private JPanel buttonPanel;
    JButton publishButton;
    private JScrollPane treeScroll;
    private JButton upButton;
    private JPanel arrowPanel;

    public FolderPanel(int ownerCode, GroupFolderData.RecordType rType,
                       RefreshScreenInterface refresher,
                       AbstractApplication application) {
        this.ownerCode = ownerCode;
        this.recordType = rType;
        this.refresher = refresher;
        this.application = application;
        this.globalPool = application.getGlobalPool();

        // folderType stays 1 unless the type is TASK (2) or INBOX (101); CALENDAR, PROJECT and any
        // other type keep 1.
        this.folderType = 1;

        if (recordType == RecordType.TASK)
            folderType = 2;
        else if (recordType == RecordType.INBOX)
            folderType = 101;
    }

    protected AbstractTreeModel getModel() {
        return treeModel;
    }

    /**
     * Called from FolderLoadTask with the loaded folders; does nothing here.
     */
    protected void onFoldersLoaded(GroupFolderData[] folderData) {
    }

    /**
     * Used by FolderCreateCallback to attach a newly created folder under parent.
     */
    protected void updateFolder(FolderNode parent, GroupFolderData folder) {
        treeModel.setFolderData(parent, folder);
    }

    protected boolean confirmFolderChange(GroupFolderData folder,
                                          GroupFolderData oldFolder, boolean isNew) {
        return UserDataQuery.saveGroupFolder(globalPool, folder, isNew, true);
    }

    protected boolean deleteFolder(GroupFolderData folderData) {
        return UserDataQuery.deleteGroupFolder(globalPool, folderData, true);
    }

    /**
     * Every move is allowed here; overrides may narrow it.
     */
    protected boolean canMoveFolder(FolderNode folder, FolderNode newParent) {
        return true;
    }

    /**
     * Rejects a drop onto the system INBOX folder, or onto a parent with bit 0x40 set in its flags
     * when folderType is 1 or more (each value the constructor assigns qualifies). It also rejects
     * a drop onto a default group folder when folderType is 2; everything else is accepted.
     */
    protected boolean canAcceptDrop(FolderNode newParent, int folderType) {
        if (newParent.systemFolder
                && newParent.data.getRecordType() == RecordType.INBOX)
            return false;
        if (((newParent.data.getBitflags() & 0x40) > 0)
                && folderType >= 1)
            return false;
        if (newParent.data instanceof GroupFolderData.DefaultGroupFolderData
                && folderType == 2)
            return false;
        return true;
    }

    /**
     * True for non-system folders and for any DefaultGroupFolderData, which covers every node
     * addDefaultFolders creates; saveFolders uses the same test to decide what to save.
     */
    protected boolean canRename(FolderNode folder) {
        return !folder.systemFolder
                || folder.data instanceof GroupFolderData.DefaultGroupFolderData;
    }

    /**
     * canDelete and canEdit both return false for system nodes, including all default folders.
     */
    protected boolean canDelete(FolderNode folder) {
        return !folder.systemFolder;
    }

    protected boolean canEdit(FolderNode folder) {
        return !folder.systemFolder;
    }

    /**
     * editFolder always passes null for parentFolder; the other fixed arguments are supplied here.
     */
    protected FolderDetailDialog createFolderDialog(Dialog dialog,
                                                    GroupFolderData oldFolder, boolean systemFolder,
                                                    GroupFolderData parentFolder, List folders, ArrayList shareTargets,
                                                    ArrayList sortTargets, boolean newTargets, int folderType) {
        return new FolderDetailDialog(dialog, false, oldFolder, systemFolder,
                ownerCode, recordType, parentFolder, folders, false,
                shareTargets, sortTargets, newTargets, folderType, null,
                application);
    }

    /**
     * INBOX gets four mail folders that share the permission type of the user's default folder.
     * TASK, CALENDAR and PROJECT get one default folder wrapping the user's default folder, with
     * folderSettings applied. Other types add nothing, and every node built here is marked as a
     * system folder.
     */
    protected void addDefaultFolders(FolderNode root, ImageIcon icon,
                                     UserColorsAndSettingsData[] folderSettings) {
        if (recordType == RecordType.INBOX) {
            // One lookup supplies the permission type for all four inbox folders.
            int permCode = application.getUserPreferenceData()
                    .getDefaultFolder(recordType, globalPool.getUserIDCode(),
                            0).getPermissionType();

            GroupFolderData.DefaultGroupFolderData inbox = new GroupFolderData.DefaultGroupFolderData(
                    ownerCode, LocaleUtils.getString(
                    "Resources/Messenger/LocaleInfo", "Inbox"),
                    0, 0, RecordType.INBOX);
            inbox.setPermissionType(permCode);
            inboxFolder = new FolderNode(inbox, root,
                    new ImageIcon(getClass().getResource(
                            "/Icons/Inbox16.png")), true);
            root.getChildren().add(inboxFolder);

            GroupFolderData.DefaultGroupFolderData sentItems = new GroupFolderData.DefaultGroupFolderData(
                    ownerCode, LocaleUtils.getString(
                    "Resources/Messenger/LocaleInfo", "Sent_Items"),
                    2, 0, RecordType.INBOX);
            sentItems.setPermissionType(permCode);
            sentFolder = new FolderNode(sentItems, root, new ImageIcon(
                    getClass().getResource("/Icons/SentItems16.png")), true);
            root.getChildren().add(sentFolder);

            GroupFolderData.DefaultGroupFolderData drafts = new GroupFolderData.DefaultGroupFolderData(
                    ownerCode, LocaleUtils.getString(
                    "Resources/Messenger/LocaleInfo", "Drafts"),
                    3, 0, RecordType.INBOX);
            drafts.setPermissionType(permCode);
            draftsFolder = new FolderNode(drafts, root, new ImageIcon(
                    getClass().getResource("/Icons/Drafts16.png")), true);
            root.getChildren().add(draftsFolder);

            GroupFolderData.DefaultGroupFolderData trash = new GroupFolderData.DefaultGroupFolderData(
                    ownerCode, LocaleUtils.getString(
                    "Resources/Messenger/LocaleInfo", "Deleted_Items"),
                    5, 0, RecordType.INBOX);
            trash.setPermissionType(permCode);
            trashFolder = new FolderNode(trash, root, new ImageIcon(
                    getClass().getResource("/Icons/Garbage16.png")), true);
            root.getChildren().add(trashFolder);
        } else if (recordType == RecordType.TASK
                || recordType == RecordType.CALENDAR
                || recordType == RecordType.PROJECT) {
            GroupFolderData tasksFolder = application
                    .getUserPreferenceData().getDefaultFolder(recordType,
                    globalPool.getUserIDCode(), 0);

            GroupFolderData.DefaultGroupFolderData defaultFolder = new GroupFolderData.DefaultGroupFolderData(
                    tasksFolder, 1, 0, recordType);
            defaultFolder.applyColorSettingsToFolder(folderSettings);
            this.defaultFolder = new FolderNode(defaultFolder, root, icon, true);
            root.getChildren().add(this.defaultFolder);
        }
    }

    /**
     * Called once from onWindowOpened: the tree scroll sits in the center and a column of buttons
     * sits on the east, with the up and down arrows side by side in the last row.
     */
    private void buildLayout() {
        contentPanel = new LayoutPanel();
        treeScroll = new JScrollPane();
        eastPanel = new LayoutPanel();
        buttonPanel = new LayoutPanel();
        newButton = new ToolbarActionButton();
        deleteButton = new ToolbarActionButton();
        editButton = new ToolbarActionButton();
        publishButton = new ToolbarActionButton();
        arrowPanel = new LayoutPanel();
        upButton = new ToolbarActionButton();
        downButton = new ToolbarActionButton();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPanel.setLayout(new BorderLayout());

        treeScroll.setPreferredSize(new Dimension(300, 200));
        contentPanel.add(treeScroll, BorderLayout.CENTER);

        eastPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        eastPanel.setLayout(new BorderLayout());

        // Zero rows and one column stacks the buttons vertically with 5-pixel gaps.
        buttonPanel.setLayout(new GridLayout(0, 1, 0, 5));
        buttonPanel.add(newButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(editButton);

        // Publish starts disabled; updateButtons enables it only for a selected folder flagged to
        // publish to the public.
        publishButton.setEnabled(false);
        buttonPanel.add(publishButton);

        arrowPanel.setLayout(new GridLayout(1, 0));

        upButton.setIcon(new ImageIcon(getClass().getResource(
                "/Icons/arrowup.gif")));
        arrowPanel.add(upButton);

        downButton.setIcon(new ImageIcon(getClass().getResource(
                "/Icons/arrowdown.gif")));
        downButton.setHorizontalTextPosition(SwingConstants.LEFT);
        arrowPanel.add(downButton);

        buttonPanel.add(arrowPanel);
        eastPanel.add(buttonPanel, BorderLayout.NORTH);

        contentPanel.add(eastPanel, BorderLayout.EAST);

        add(contentPanel);
    }

    /**
     * Each tree selection change re-evaluates which buttons are enabled.
     */
    public void valueChanged(TreeSelectionEvent e) {
        updateButtons();
    }

    /**
     * Enables or disables buttons
     *
     */
    private void updateButtons() {
        // Every button needs a selection. Delete follows canEdit, edit follows canRename and the
        // arrows follow canDelete. As a result, system nodes can't be moved, but default folders
        // stay editable.
        FolderNode selected = getSelectedFolder();

        deleteButton.setEnabled((selected != null) && canEdit(selected));
        editButton.setEnabled((selected != null) && canRename(selected));
        upButton.setEnabled((selected != null) && canDelete(selected));
        downButton.setEnabled((selected != null) && canDelete(selected));

        publishButton.setEnabled((selected != null)
                && selected.data.isPublishToPublic());
    }

    /**
     * Deletes the currently selected folder.
     *
     * @param evt ActionEvent
     */
    private void deleteSelected(final java.awt.event.ActionEvent evt) {
        // A name edit in progress is cancelled, not committed, before deleting.
        if (folderTree.isEditing())
            folderTree.getCellEditor().cancelCellEditing();
        FolderNode folder = getSelectedFolder();
        if (folder == null)
            return;

        // Saved folders may have linked tasks, so ask first;
        // unsaved folders are removed right away
        if (folder.data.getFolderCode() != 0) {

            // The localized message has %1 replaced by the folder's display text, and
            // CompletionListener receives the user's answer.
            DialogUtils
                    .showWithCallback(
                            this,
                            StringUtils
                                    .replaceAll(
                                            LocaleUtils
                                                    .getString(
                                                            "Resources/LocaleInfo",
                                                            "This_action_will_cause_all_tasks_linked_to_this_folder_to_be_deleted.\nAre_you_sure_you_want_to_continue?"),
                                            "%1", folder.toString()),
                            LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
                                    "Info"),
                            0, 3,
                            0,
                            new CompletionListener(this, folder), true);
        } else
            new CompletionListener(this, folder).start(
                    0, 100);
    }

    public JPanel asPanel() {
        return this;
    }

    /**
     * Stores the dialog on every call but builds everything only once, and only while the panel is
     * showing; a call made while hidden leaves initialized false so a later call can still set up.
     */
    public void onWindowOpened(Window dlg) {
        dialog = (Dialog) dlg;
        if (initialized || !isShowing())
            return;
        initialized = true;

        if (recordType == RecordType.PROJECT)
            treeModel = new FolderTreeModel(this, labels.getString("Sheets"));
        else if (recordType == RecordType.CALENDAR)
            treeModel = new FolderTreeModel(this,
                    labels.getString("Calendars"));
        else
            treeModel = new FolderTreeModel(this, labels.getString("Folders"));
        // FolderLoadTask.runSwingUpdate clears this wait cursor after loading.
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Loading starts before the layout and tree table exist; the model is created first so the
        // task and folderTree share the same instance.
        application.getThreadPool().invokeInBackground(new FolderLoadTask(this));

        // Build layout
        buildLayout();
        folderTree = new FolderTreeTable(this, treeModel);
        folderTree.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
        treeScroll.setViewportView(folderTree);

        TableColumnModel columnModel = folderTree.getColumnModel();
        // Model columns 0 and 1 always show; TASK adds 2 and 3, PROJECT adds 2, CALENDAR adds 2 to
        // 4, and INBOX adds only 5. Because each TableColumn keeps its model index, skipped
        // columns need no remapping.
        columnModel.addColumn(createColumn(0, treeModel.columns[0]));
        columnModel.addColumn(createColumn(1, treeModel.columns[1]));
        if (recordType == RecordType.TASK) {
            columnModel.addColumn(createColumn(2, treeModel.columns[2]));
            columnModel.addColumn(createColumn(3, treeModel.columns[3]));
        } else if (recordType == RecordType.PROJECT) {
            columnModel.addColumn(createColumn(2, treeModel.columns[2]));
        } else if (recordType == RecordType.CALENDAR) {
            columnModel.addColumn(createColumn(2, treeModel.columns[2]));
            columnModel.addColumn(createColumn(3, treeModel.columns[3]));
            columnModel.addColumn(createColumn(4, treeModel.columns[4]));
        } else if (recordType == RecordType.INBOX) {
            columnModel.addColumn(createColumn(5, treeModel.columns[5]));
        }

        IndentedTableField indentedField = new IndentedTableField(folderTree);
        TextFieldCellEditor editor = new TextFieldCellEditor(indentedField);
        // Only the name column, model column 0, gets an inline text editor.
        treeModel.columns[0].editor = editor;

        ((ToolbarActionButton) newButton).setAction(ActionFactory
                .getOrCreate("Resources/LocaleInfo", "New_Folder", "NewAction",
                        this));
        ((ToolbarActionButton) deleteButton).setAction(ActionFactory
                .getOrCreate("Resources/MainPackage/LocaleInfo", "Delete",
                        "DeleteAction", this));
        ((ToolbarActionButton) editButton).setAction(ActionFactory
                .getOrCreate("Resources/MainPackage/LocaleInfo", "Edit",
                        "EditAction", this));
        // The publish button has an action only on CALENDAR panels and is hidden elsewhere.
        if (recordType == RecordType.CALENDAR) {
            ((ToolbarActionButton) publishButton).setAction(ActionFactory
                    .getOrCreate("Resources/LocaleInfo", "Publish_Detail",
                            "DetailsButtonAction", this));
        } else {
            publishButton.setVisible(false);
        }
        // The arrows use plain action commands handled in actionPerformed rather than
        // ActionFactory actions.
        upButton.setActionCommand("UpAction");
        upButton.addActionListener(this);
        downButton.setActionCommand("DownAction");
        downButton.addActionListener(this);

        if (recordType == RecordType.PROJECT) {
            newButton.setText(labels.getString("New_Sheet"));
        } else if (recordType == RecordType.CALENDAR) {
            newButton.setText(labels.getString("New_Calendar"));
        }

        // The target maps are created here, after the background load has started, and stay null
        // until the panel first initializes.
        childLists = new HashMap();
        sortLists = new HashMap();

        // The selection listener is attached last, and updateButtons then sets the starting states
        // with nothing selected.
        folderTree.getTree().addTreeSelectionListener(this);
        validate();
        updateButtons();
    }

    private TableColumn createColumn(int modelIndex,
                                     TableColumnInfo columnInfo) {
        // 100 is only the initial width; the preferred width comes from columnInfo, with a minimum
        // of 5 and the model index as identifier.
        TableColumn column = new TableColumn(modelIndex, 100);
        column.setPreferredWidth(columnInfo.width);
        column.setMinWidth(5);
        column.setIdentifier(modelIndex);
        column.setHeaderValue(columnInfo.toString());
        return column;
    }

    public CompletionFlag save(boolean validate) {
        // Returns null when the panel never initialized, so callers must allow for null.
        if (!initialized)
            return null;
        CompletionFlag obj = new CompletionFlag();
        // A pending cell edit is committed so a typed name is part of the save; FolderSaveTask
        // signals the returned flag when its work ends.
        if (folderTree.isEditing())
            folderTree.getCellEditor().stopCellEditing();
        saveAsync(obj);
        return obj;
    }

    public boolean hasChanges() {
        if (!initialized)
            return false;
        // Any pending deletion counts as a change, even if no folder data is modified.
        if (treeModel.deletedFolders.size() > 0)
            return true;
        return hasModifiedFolder(treeModel.getRoot());
    }

    private boolean hasModifiedFolder(FolderNode parentNode) {
        // Depth-first search that stops at the first node with bModified set; a root with no
        // children gives false.
        for (FolderNode node : (ArrayList<FolderNode>) parentNode.getChildren()) {
            if (node.data.bModified)
                return true;
            if (hasModifiedFolder(node))
                return true;
        }
        return false;
    }

    /**
     * Recursively saves child folders.
     *
     * @param parentNode Node whose child folders will be saved
     * @param lastParent Dummy parent of parent node
     * @param permFolder Previous folder to have been created with "new
     *                   permissions group" permission rights
     * @return true if any saves were done
     */
    boolean saveFolders(FolderNode parentNode, FolderNode lastParent,
                        int permFolder) {
        // Each child is handled before its own children are walked, so a parent is saved first and
        // its data can then be set as each child's parent.
        boolean userDataChanged = false;
        for (FolderNode node : (ArrayList<FolderNode>) parentNode.getChildren()) {
            GroupFolderData data = node.data;
            // A reset publish date is sent by a remote procedure call with the folder code and
            // current user, whether or not the folder is modified.
            if (data.bResetLastPublishDate) {
                RemoteProcedureInterface proc = globalPool
                        .getRemoteProcedure("GV_UpdatePublishCalendar_410", 3,
                                null);
                proc.setParamValue(0, (short) 1);
                proc.setParamValue(1, data.getFolderCode());
                proc.setParamValue(2, globalPool.getUserIDCode());
                proc.executeSql(2);
                proc.close();
                userDataChanged = true;
            }
            // Only renamable, modified folders are saved; other system folders are skipped, but
            // their children are still walked.
            if (canRename(node) && data.bModified) {
                userDataChanged = true;
                data.setParentFolderData(parentNode.data);
                data.setPermissionsGroupCode(0);
                if (data.getPermissionType() == 1)
                    data.setPermissionsGroupCode(data.getFolderCode());

                // Entries are removed before confirmFolderChange and put back after it, so each
                // HashMap stores the folder under the state it has after the save.
                ArrayList children = (ArrayList) childLists.remove(data);
                ArrayList sorts = (ArrayList) sortLists.remove(data);
                UserColorsAndSettingsData settings = (UserColorsAndSettingsData) colorSettings
                        .remove(data);
                // isNew is true only when the folder code is still 0 and the node is not a system
                // folder; parentNode.data goes in as the old-folder argument.
                confirmFolderChange(data, parentNode.data, data.getFolderCode() == 0
                        && !node.systemFolder);
                childLists.put(data, children);
                sortLists.put(data, sorts);
                if (settings != null)
                    colorSettings.put(data, settings);

                // New settings are built from the saved folder and the stored string value,
                // persisted for ownerCode and applied to the live user settings.
                if (settings != null) {
                    UserColorsAndSettingsData newSet = UserAccessChecker
                            .buildFolderSettings(data, folderType,
                                    node.systemFolder, settings.getStrValue());

                    UserDataQuery.saveUserChatContactSettings(globalPool,
                            newSet, ownerCode, true);
                    ((UserSettings) application.getUserPreferenceData())
                            .setFolderColors(newSet);

                }
            }
            // permFolder carries the code of the nearest ancestor with permission type 1 down the
            // recursion; a folder of that type replaces it for its own subtree.
            int permFolderNext = permFolder;
            if (data.getPermissionType() == 1)
                permFolderNext = data.getFolderCode();
            if (saveFolders(node, parentNode, permFolderNext))
                userDataChanged = true;
        }
        // True if any folder in this subtree was saved or had its publish date reset.
        return userDataChanged;
    }

    private void saveAsync(CompletionFlag completion) {
        // The save work runs through the application's thread pool rather than on the caller.
        application.getThreadPool().invokeInBackground(
                new FolderSaveTask(this, completion));
    }

    FolderNode getSelectedFolder() {
        // Single selection mode means at most one path; its last component is the chosen node, and
        // no selection gives null.
        TreePath path = folderTree.getTree().getSelectionPath();
        if (path != null)
            return (FolderNode) path.getLastPathComponent();
        return null;
    }

    /**
     * Moves currently selected folder down in the tree.
     *
     * @param evt ActionEvent
     */
    private void moveDown(java.awt.event.ActionEvent evt) {
        if (folderTree.isEditing())
            folderTree.getCellEditor().cancelCellEditing();
        FolderNode folder = getSelectedFolder();
        if (folder == null)
            return;
        // The node is refreshed only when canMove returns true; false means down here and true
        // means up in moveUp.
        if (treeModel.canMove(folder, false)) {
            treeModel.refreshNode(folder);
        }
    }

    /**
     * Moves currently selected folder up in the tree.
     *
     * @param evt ActionEvent
     */
    private void moveUp(java.awt.event.ActionEvent evt) {
        if (folderTree.isEditing())
            folderTree.getCellEditor().cancelCellEditing();
        FolderNode folder = getSelectedFolder();
        if (folder == null)
            return;
        if (treeModel.canMove(folder, true)) {
            treeModel.refreshNode(folder);
        }
    }

    final void showDetails() {
        // Does nothing without a selection; FolderEditCallback handles the dialog result.
        FolderNode folder = getSelectedFolder();
        if (folder == null)
            return;
        EditFolderDialog edit = new EditFolderDialog(dialog, false,
                application);
        edit.setFolder(folder.data);
        FolderEditCallback callback = new FolderEditCallback(this, edit);
        edit.showSheetWithCallback(this.getRootPane(), callback, true);
    }

    /**
     * Displays a FolderDetailDialog for entering or selecting a folder in the
     * current tree. For instance, adds a child of the current selected node if
     * indicated.
     *
     * @param create    If true, adds a child; otherwise, edits the currently
     *                  selected folder
     * @param confirmed If true, commits any cell edit in progress first
     */
    private void editFolder(boolean create, boolean confirmed) {
        // With confirmed set, a pending name edit is committed so the dialog sees the typed name.
        if (confirmed && folderTree.isEditing())
            folderTree.getCellEditor().stopCellEditing();
        FolderNode folder = getSelectedFolder();
        if (!create && folder == null)
            return;
        // New items go under the selection, or under the root when nothing is selected or the
        // selection is a PROJECT record, so creating while a sheet is selected adds a sibling at
        // the top level.
        FolderNode parent = (folder == null || folder.data.getRecordType() == RecordType.PROJECT) ? treeModel
                .getRoot() : folder;
        // When creating, the selection serves only as the parent, so the dialog opens with no
        // folder.
        if (create)
            folder = null;
        ArrayList shareLists = null;
        ArrayList permissionLists = null;
        if (folder != null) {
            shareLists = (ArrayList) childLists.get(folder.data);
            permissionLists = (ArrayList) sortLists.get(folder.data);
        }
        boolean newTargets = false;
        // A folder with no stored lists, and every new folder, gets fresh empty lists, and
        // newTargets tells the dialog they are new.
        if (shareLists == null) {
            shareLists = new ArrayList();
            permissionLists = new ArrayList();
            newTargets = true;
        }
        FolderDetailDialog dlg = createFolderDialog(dialog,
                folder == null ? null : folder.data, folder == null ? false
                        : folder.systemFolder, null, treeModel.folders, shareLists,
                permissionLists, newTargets, folderType);
        // For example, with a TASK folder selected, New passes isNew true and that folder as
        // parent, while Edit passes the folder itself for FolderCreateCallback to refresh.
        FolderCreateCallback callback = new FolderCreateCallback(this, dlg,
                create, create ? parent : folder);
        dlg.showSheetWithCallback(this.getRootPane(), callback, false);
    }

    public void actionPerformed(ActionEvent evt) {
        // Commands come from the ActionFactory action names and the arrow buttons' action
        // commands; any other command is ignored.
        String cmd = evt.getActionCommand();
        if (cmd == "NewAction")
            editFolder(true, true);
        else if (cmd == "EditAction")
            editFolder(false, true);
        else if (cmd == "DeleteAction")
            deleteSelected(evt);
        else if (cmd == "UpAction")
            moveUp(evt);
        else if (cmd == "DownAction")
            moveDown(evt);
        else if (cmd == "DetailsButtonAction")
            showDetails();
    }
}
