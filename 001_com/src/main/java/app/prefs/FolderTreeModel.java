/*
 * Builds and edits a tree of the current user's group folders for one record type and shows their
 * flags as checkbox columns in a tree table. load() fills the tree from the user preference data.
 * It hangs each folder under the root, a fixed owner node, a synthetic node per IMAP URL, or its
 * parent folder, then sorts every level. Add, delete and move change the child lists and keep two
 * lists in step: folders holds the data still in the tree, and removedFolders holds the data of
 * deleted nodes. Every change sets bModified on the affected data. reload() then tells the tree
 * that its whole structure changed, expands every row and selects a node. addFolder() leaves the
 * new data in pendingFolder, and the next getValueAt() call for that folder starts editing its
 * name.
 */
package app.prefs;

import com.dorritix.data.GroupFolderData;
import com.dorritix.data.UserColorsAndSettingsData;
import com.dorritix.editor.ui.IconLoader;
import com.dorritix.table.model.BaseTreeModel;
import com.dorritix.table.model.CustomCellValue;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Cell columns are matched by position: index 0 is the tree column and indexes 1 to 5 are the
 * Share, Active, Enable_Sync, Publish and ShowOnMiniView checkboxes, in the same order as the
 * switch cases in getValueAt and setValueAt.
 */
class FolderTreeModel extends BaseTreeModel {

    final com.dorritix.columns.model.ColumnInfo[] columns;
    final FolderTreePanel owner;

    /**
     * Only removeNode adds to removedFolders, and it marks each entry modified. load() clears
     * folders but leaves removedFolders as it is.
     */
    ArrayList<GroupFolderData> folders, removedFolders;
    /**
     * Set by addFolder and reset to null by getValueAt once it has queued the name editor, so
     * editing starts only once for each new folder.
     */
    private GroupFolderData pendingFolder;

    FolderTreeModel(FolderTreePanel owner, String rootDescription) {
        // The root wraps its own GroupFolderData with rootDescription as its text. That data is
        // never added to folders, and getValueAt returns null for all of its checkbox columns.
        super(new GroupFolderNode(new GroupFolderData(0, owner.ownerCode, -1, rootDescription, false, false, 0, 0, 0, 0, owner.recordType, 0, false, 0, 0), null, null, true));
        this.owner = owner;

        columns = new com.dorritix.columns.model.ColumnInfo[]{
                new com.dorritix.columns.model.ColumnInfo(null, owner.localeBundle.getString("Name"), 200, 10, true),
                new com.dorritix.columns.model.ColumnInfo(null, owner.localeBundle.getString("Share"), 20, 0, true),
                new com.dorritix.columns.model.ColumnInfo(null, owner.localeBundle.getString("Active"), 20, 0, true),
                new com.dorritix.columns.model.ColumnInfo(null, owner.localeBundle.getString("Enable_Sync"), 50, 0, true),
                new com.dorritix.columns.model.ColumnInfo(null, owner.localeBundle.getString("Publish"), 20, 0, true),
                new com.dorritix.columns.model.ColumnInfo(null, owner.localeBundle.getString("ShowOnMiniView"), 50, 0, true) };
        pendingFolder = null;

        // Initialize lists
        folders = new ArrayList<>();
        removedFolders = new ArrayList<>();

    }

    /**
     * getRowCount is read again on every pass because expanding a row adds its children as new
     * rows below it, so nested levels are also expanded before the loop ends.
     */
    void reload(Object anObject) {
        Object[] tn = {owner.treeModel.getRoot()};
        owner.treeModel.fireTreeStructureChanged(owner.treeModel, tn, null, null);

        // Expand all nodes
        int row = 0;
        while (row < owner.folderTree.getTree().getRowCount()) {
            owner.folderTree.getTree().expandRow(row);
            row++;
        }

        if (anObject != null) {
            // getChildren(node, 0) turns the node into its full path from the root, which is the
            // form setSelectedNodes takes; a null argument leaves the selection alone.
            owner.folderTree.setSelectedNodes(this.getChildren(anObject, 0));
        }
    }

    /**
     * Returns false without changing anything for null or default folders. Otherwise the node is
     * detached, its data is moved from folders to removedFolders, and each child is removed the
     * same way.
     */
    private boolean removeNode(GroupFolderNode node) {
        if (node == null || node.defaultFolder) return false;

        // Detach the node from its parent
        node.getParentNode().getChildNodes().remove(node);

        folders.remove(node.folderData);
        removedFolders.add(node.folderData);
        node.folderData.bModified = true;

        // Remove all children as well
        Iterator iter = node.getChildNodes().iterator();
        while (iter.hasNext()) {
            if (removeNode((GroupFolderNode) iter.next())) {
                // Element removed start from begining again
                iter = node.getChildNodes().iterator();
            }
        }

        return true;
    }

    synchronized void deleteNode(GroupFolderNode node) {
        removeNode(node);
        // Passing null refreshes and expands the tree without choosing a new selection.
        reload(null);
    }

    /**
     * Swaps the node with its previous (up) or next sibling under the same parent. It returns
     * false at either end of the list, for a default node, or when the neighbour is a default
     * node. No tree event is fired here.
     */
    synchronized boolean moveNode(GroupFolderNode node, boolean up) {
        if (node == null || node.defaultFolder) return false;
        CustomCellValue parentNode = node.getParentNode();
        GroupFolderNode targetNode;

        int i = parentNode.getChildNodes().indexOf(node);
        if ((up && i == 0) || (!up && i == parentNode.getChildNodes().size() - 1))
            return false;

        // Example: children [X, Y, Z] and moving Z up gives i = 2 and j = 1, so the list becomes
        // [X, Z, Y].
        int j = up ? i - 1 : i + 1;
        targetNode = (GroupFolderNode) parentNode.getChildNodes().get(j);

        // Default folders keep their position
        if (targetNode.defaultFolder) {
            return false;
        }

        // Move target to other node's position
        parentNode.getChildNodes().set(j, node);
        parentNode.getChildNodes().set(i, targetNode);

        // Swap index numbers as well
        i = targetNode.folderData.getIndex();
        targetNode.folderData.setIndex(node.folderData.getIndex());
        node.folderData.setIndex(i);

        // Mark folders as modified
        node.folderData.bModified = true;
        targetNode.folderData.bModified = true;

        return true;
    }

    public GroupFolderNode getRootNode() {
        return (GroupFolderNode) super.getRoot();
    }

    synchronized void addFolder(GroupFolderNode parent) {
        // File stores get 1 for the sixth constructor argument, and calendars get bit flags 3;
        // every other record type gets 0 for both.
        int nFileStoreRootID = owner.recordType == GroupFolderData.RecordType.FILESTORE ? 1 : 0;
        int nBitFlags = (owner.recordType == GroupFolderData.RecordType.CALENDAR) ? 3 : 0;
        GroupFolderData folderData
                = new GroupFolderData(0, owner.ownerCode, 0, owner.localeBundle.getString("New_Folder"), false, false, 0, nFileStoreRootID, 0, 0,
                owner.recordType, 0, false, nBitFlags, 0);
        // Set before addFolderNode, because its reload selects the node and repaints it, and that
        // repaint reaches getValueAt, which opens the name editor.
        pendingFolder = folderData;
        // If the new folder's index is already used by a child of parent, it is moved past the
        // highest sibling index.
        this.assignIndex(parent, folderData);
        addFolderNode(parent, folderData);
    }

    /**
     * The data is added to folders and the node is placed by insertSorted rather than appended.
     * reload then expands the tree and selects the new node.
     */
    synchronized void addFolderNode(GroupFolderNode parent, GroupFolderData folderData) {
        GroupFolderNode node = new GroupFolderNode(folderData, parent, IconLoader.loadIcon("FullAccess"), false);
        folders.add(folderData);
        parent.insertSorted(node);
        reload(node);
    }

    /**
     * Returns the path from the root of the model to the given node as an array of nodes.
     *
     * @param aValue     a node in the model
     * @param aDeepCount the number of extra slots to reserve after the node in the returned array
     * @return the nodes from the root down to aValue, or null if aValue is null and aDeepCount is zero
     */
    public Object[] getChildren(Object aValue, int aDeepCount) {
        // The recursion climbs parent links to the root and sizes the array on the way up, then
        // fills it on the way back. For root R, child A and grandchild B, getChildren(B, 0) calls
        // itself with (A, 1), (R, 2) and (null, 3). That last call returns an array of length 3,
        // and R, A and B land at indexes 0, 1 and 2. This relies on the root's parent link being
        // null.
        if (aValue == null) {
            if (aDeepCount == 0) {
                return null;
            } else {
                return new Object[aDeepCount];
            }
        }
        CustomCellValue node = (CustomCellValue) aValue;
        Object[] nodes = getChildren(node.getParentNode(), aDeepCount + 1);
        nodes[nodes.length - aDeepCount - 1] = (Object) node;

        return nodes;
    }

    public int getColumnCount() {
        return columns.length;
    }

    public String getColumnName(int column) {
        return columns[column].toString();
    }

    public Class getColumnClass(int column) {
        // Column 0 reports the tree column class so that column draws the tree. Every other column
        // is Boolean and shows a checkbox.
        return (column == 0) ? com.dorritix.table.model.TreeColumnModel.class : Boolean.class;
    }

    public boolean isCellEditable(Object nodeInfo, int column) {
        // The Share column is locked while offline. Any other cell of a folder node needs both the
        // owner's canEdit and canAcceptDrop.
        if (owner.globalPool.isWorkingOffline() && column == 1)
            return false;
        else {
            if (nodeInfo != null && nodeInfo instanceof GroupFolderNode) {
                GroupFolderNode node = (GroupFolderNode) nodeInfo;
                return owner.canEdit(node) && owner.canAcceptDrop(node, column);
            }
        }
        // Cannot edit other cells
        return false;
    }

    /**
     * A null result leaves a checkbox cell empty. This happens for every column after the name on
     * the root, on folders the owner won't let the user edit, and on folders whose bit flags
     * include 0x40; for example, flags 0x41 & 0x40 gives 0x40. The Share column of the default
     * INBOX folder is also null.
     */
    synchronized public Object getValueAt(Object nodeInfo, int column) {
        if (nodeInfo != null && nodeInfo instanceof GroupFolderNode) {
            GroupFolderNode node = (GroupFolderNode) nodeInfo;

            // no sharing on root folder
            if (column > 0 && node == this.getRootNode())
                return null;
            // no sharing on non-editable folders or folders with flag 0x40
            if (column > 0 && (!owner.canEdit(node) || (node.folderData.getBitflags() & 0x40) > 0))
                return null;
            // Disable unshare on Inbox root folder
            if (column == 1 && (node.defaultFolder) && node.folderData.getRecordType() == GroupFolderData.RecordType.INBOX) {
                return null;
            }

            // If this is the current pending folder, start edit mode.
            // Note: We really have to do this on the invokeLater to push the
            // editing mode to the end of the AWT event queue
            if (pendingFolder == node.folderData) {
                // getValueAt runs on every repaint, so the field is cleared before the editor is
                // queued. The editor uses the selected row, which reload has just set to the new
                // node.
                pendingFolder = null;
                SwingUtilities.invokeLater(() -> {
                    owner.folderTree.editCellAt(owner.folderTree.getSelectedRow(), owner.folderTree.convertColumnIndexToView(0));
                    Component editorComponent = owner.folderTree.getEditorComponent();
                    editorComponent.requestFocus();
                    if (editorComponent instanceof JTextField)
                        ((JTextField) editorComponent).selectAll();
                });
            }

            // Return proper data
            switch (column) {
                case 0:
                    return nodeInfo;
                case 1:
                    // Share is checked only when the permission type is exactly 1.
                    return ((node.folderData.getPermissionType() == 1) ? Boolean.TRUE : Boolean.FALSE);
                case 2:
                    // Status is inverted: 0 shows as active (checked), and any other value shows
                    // as inactive.
                    return ((node.folderData.getStatus() == 0) ? Boolean.TRUE : Boolean.FALSE);
                case 3:
                    return (node.folderData.isSyncEnabled() ? Boolean.TRUE : Boolean.FALSE);
                case 4:
                    return node.folderData.isPublishToPublic() ? Boolean.TRUE : Boolean.FALSE;
                case 5: {
                    return (node.folderData.isVisibleOnMiniFolderPanel()) ? Boolean.TRUE : Boolean.FALSE;
                }
                default:
                    return "";
            }
        }
        return null;
    }

    /**
     * Writes each edit back into the folder data and sets bModified. Values for any object that is
     * not a GroupFolderNode are dropped, and a column outside 0 to 5 changes nothing.
     */
    public void setValueAt(Object aValue, Object nodeInfo, int column) {
        if (!(nodeInfo instanceof GroupFolderNode)) return;

        GroupFolderNode node = (GroupFolderNode) nodeInfo;

        switch (column) {
            case 0:
                // If force new name, trim starting and ending spaces
                if (!aValue.toString().equals(node.folderData.getDescription())) {
                    node.folderData.bModified = true;
                    node.folderData.setDescription(aValue.toString().trim());
                    if (node.folderData.getDescription().length() > 100)
                        node.folderData.setDescription(node.folderData.getDescription().substring(0, 100));
                    node.text = node.folderData.getDescription();
                }
                break;
            case 1:
                node.folderData.bModified = true;
                // Checked stores 1 and unchecked stores 0. Turning sharing on opens the folder
                // dialog right away.
                node.folderData.setPermissionType(
                        ((Boolean) aValue).booleanValue() ? 1
                                : 0);
                // If shared
                if (node.folderData.getPermissionType() > 0) {
                    // open Details dialog
                    owner.openFolderDialog(false, false);
                }
                break;
            case 2:
                node.folderData.bModified = true;
                // The stored status is the opposite of the checkbox: checked stores 0 and
                // unchecked stores 1.
                node.folderData.setStatus(((Boolean) aValue).booleanValue() ? 0
                        : 1);
                break;
            case 3:
                node.folderData.bModified = true;
                node.folderData.setSyncEnabled((Boolean) aValue);
                break;
            case 4:
                node.folderData.bModified = true;
                node.folderData.setPublishToPublic((Boolean) aValue);
                // Details are only available for published folders while online
                owner.detailsButton.setEnabled((node.folderData.isPublishToPublic() && !owner.globalPool.isWorkingOffline()));
                // Show Details Dialog
                if (node.folderData.isPublishToPublic()) {
                    owner.openFolderDialog(false, false);
                }
                break;
            case 5:
                node.folderData.bModified = true;
                // Bit 0x80 is cleared and then set only when the box is unchecked, so checking
                // gives flags 0x03 and unchecking gives 0x83. The other bits are kept.
                int bitFlags = node.folderData.getBitflags() & ~0x80;
                if (!((Boolean) aValue).booleanValue()) {
                    bitFlags |= 0x80;
                }
                node.folderData.setBitflags(bitFlags);
                break;
        }
    }

    /**
     * Give the folder an index after all of the node's children if its index
     * is already used by another child of the node.
     */
    void assignIndex(GroupFolderNode node, GroupFolderData folder) {
        // Identity, not index, excludes the folder itself, so it may already be in the child list;
        // even then its own index still counts toward maxIndex. For siblings with indexes 0, 1 and
        // 2 and a folder with index 1, the result is a conflict and the folder gets index 3. With
        // no children, maxIndex stays -1 and nothing changes. Children that are not
        // GroupFolderNode are ignored.
        int maxIndex = -1;
        boolean hasConflict = false;
        for (Object folderObject : node.getChildNodes()) {
            if (folderObject instanceof GroupFolderNode) {
                GroupFolderNode otherFolderNode = (GroupFolderNode) folderObject;
                if (otherFolderNode.folderData.getIndex() > maxIndex) {
                    maxIndex = otherFolderNode.folderData.getIndex();
                }
                if (!hasConflict && otherFolderNode.folderData != folder
                        && otherFolderNode.folderData.getIndex() == folder.getIndex()) {
                    hasConflict = true;
                }
            }
        }
        if (hasConflict) {
            folder.setIndex(maxIndex + 1);
            folder.bModified = true;
        }
    }

    /**
     * Load all personal folders for this record type.
     */
    int load() {
        // folderNodes holds every personal folder node and is used to look up parents.
        // waitingNodes holds the folders that are not top level, and topFolders holds the
        // synthetic IMAP group nodes. This method always returns 1.
        ArrayList<GroupFolderNode> folderNodes = new ArrayList<>(), waitingNodes = new ArrayList<>();
        HashMap<String, GroupFolderNode> urlFolders = new HashMap<>(10);
        ArrayList<GroupFolderNode> topFolders = new ArrayList<>();
        folders.clear();

        // Retrieve folders data
        UserColorsAndSettingsData userColorsAndSettings[]
                = owner.application.getUserPreferenceData().getUserColorsAndSettingsData(owner.recordTypeCode);

        ImageIcon nodeIcon = IconLoader.loadIcon("FullAccess");
        ImageIcon imapEmailIcon = new ImageIcon(getClass().getResource("/Icons/IMAP16.png"));

        ArrayList<GroupFolderData> folderList;

        // Add the default folder *before* any user-defined folders.
        owner.addDefaultFolderNodes(getRootNode(), nodeIcon, userColorsAndSettings);

        folderList = new ArrayList<GroupFolderData>(Arrays.asList(owner.application.getUserPreferenceData().getGroupFolderData(owner.recordType, true)));

        // Copy each folder's data before adding it to the tree
        Iterator<GroupFolderData> folderi = folderList.iterator();
        while (folderi.hasNext()) {
            GroupFolderData anfolder = folderi.next();
            GroupFolderData aFolder = new GroupFolderData(anfolder);

            // Add only personal folders
            if (aFolder.getUserCode() == owner.globalPool.getUserIDCode()) {
                aFolder.applyColorSettingsToFolder(userColorsAndSettings);

                GroupFolderNode folderNode = new GroupFolderNode(aFolder, null, nodeIcon, false);

                // Add node to list
                folderNodes.add(folderNode);

                // Add internal data into our custom array which will be stored
                // in our client Folder list
                folders.add(aFolder);

                // If folder is top level insert it now, otherwise
                // wait until all top folders are processed
                if (aFolder.getParentCode() == 0) {
                    // Group top level imap folders by url for easy maintenance
                    if (aFolder.isIMAPFolder()) {
                        // The key joins user code and URL, so top-level IMAP folders with the same
                        // URL share one group node. That node is made here with parent code -1,
                        // flags 16 and the IMAP icon. It is kept out of folders and joins the root
                        // only after the loop.
                        GroupFolderNode rootImapNode = urlFolders.get(aFolder.getUserCode() + "-" + aFolder.getURL());

                        if (rootImapNode == null) {
                            // Create imap top folders on the fly
                            rootImapNode = new GroupFolderNode(new GroupFolderData(0, owner.ownerCode, -1,
                                    aFolder.getURL(), false, false, 0, 0, 0, 0, owner.recordType, 0, false,
                                    16, 0), null, imapEmailIcon, true);
                            rootImapNode.folderData.setURL(aFolder.getURL());

                            urlFolders.put(aFolder.getUserCode() + "-" + aFolder.getURL(), rootImapNode);
                            topFolders.add(rootImapNode);
                        }
                        rootImapNode.getChildNodes().add(folderNode);
                        folderNode.setParentNode(rootImapNode);
                    } else {
                        // Indexes are checked against the root's current children, so the folder's
                        // index is compared only with the siblings added before it.
                        this.assignIndex(this.getRootNode(), aFolder);
                        this.getRootNode().getChildNodes().add(folderNode);
                        folderNode.setParentNode(this.getRootNode());
                    }
                } else {
                    // Add to pending nodes to be attached to parent nodes
                    waitingNodes.add(folderNode);
                }
            }
        }

        // Add child folders to their parents
        Iterator<GroupFolderNode> folderNodeIterator = waitingNodes.iterator();
        while (folderNodeIterator.hasNext()) {
            GroupFolderNode folderNode = folderNodeIterator.next();
            attachToParent(folderNode, folderNodes);
            // The index check runs against whatever parent attachToParent picked, including the
            // root when no parent was found.
            this.assignIndex((GroupFolderNode) folderNode.getParentNode(), folderNode.folderData);
        }

        // Add top folders to root
        folderNodeIterator = topFolders.iterator();
        while (folderNodeIterator.hasNext()) {
            GroupFolderNode folderNode = folderNodeIterator.next();
            // IMAP group nodes are added after the plain top folders, but sortChildren then
            // decides their final order.
            this.getRootNode().getChildNodes().add(folderNode);
            folderNode.setParentNode(this.getRootNode());
        }

        // sort nodes recursively
        this.sortChildren(this.getRootNode());
        return 1;
    }

    /**
     * Recursively sort a node's children.
     */
    private void sortChildren(GroupFolderNode node) {
        // Sorting uses the nodes' natural ordering, level by level from the root down.
        Collections.sort(node.getChildNodes());
        for (Object childNodeObject : node.getChildNodes()) {
            if (childNodeObject instanceof GroupFolderNode) {
                sortChildren((GroupFolderNode) childNodeObject);
            }
        }
    }

    private void attachToParent(GroupFolderNode folderNode, ArrayList folderNodes) {
        // Parent codes 1 to 4 point at the owner's fixed nodes: 1 goes to defaultNode when it
        // exists and to inboxNode otherwise, 2 to sent items, 3 to drafts and 4 to deleted items.
        if (owner.defaultNode != null && folderNode.folderData.getParentCode() == 1) {
            folderNode.setParentNode(owner.defaultNode);
            owner.defaultNode.getChildNodes().add(folderNode);
        } else if (folderNode.folderData.getParentCode() == 1) {
            folderNode.setParentNode(owner.inboxNode);
            owner.inboxNode.getChildNodes().add(folderNode);
        } else if (folderNode.folderData.getParentCode() == 2) {
            folderNode.setParentNode(owner.sentItemsNode);
            owner.sentItemsNode.getChildNodes().add(folderNode);
        } else if (folderNode.folderData.getParentCode() == 3) {
            folderNode.setParentNode(owner.draftsNode);
            owner.draftsNode.getChildNodes().add(folderNode);
        } else if (folderNode.folderData.getParentCode() == 4) {
            folderNode.setParentNode(owner.deletedItemsNode);
            owner.deletedItemsNode.getChildNodes().add(folderNode);
        } else {

            // Any other parent code is matched against each personal folder's folder code,
            // skipping the node itself, and the first match wins. A folder whose parent is not
            // among the loaded personal folders, for example parent code 57 with no folder 57, is
            // placed under the root.
            Iterator iter = folderNodes.iterator();
            while (iter.hasNext()) {
                GroupFolderNode parentNode = (GroupFolderNode) iter.next();
                if (folderNode.folderData.getParentCode() == parentNode.folderData.getFolderCode()
                        && folderNode != parentNode) {
                    folderNode.setParentNode(parentNode);
                    parentNode.getChildNodes().add(folderNode);
                    return;
                }
            }
            // Parent not found so make folder a top node
            folderNode.setParentNode(this.getRootNode());
            this.getRootNode().getChildNodes().add(folderNode);
        }
    }
}
