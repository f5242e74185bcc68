/*
 * Shows a check-box tree of users and group folders under a hidden root, with a right-click menu
 * and an optional multi-select toggle. The tag-all, untag-all and toggle actions come back through
 * actionPerformed, and check changes fire a CheckActionEvent property change. Selection mode and
 * expanded user and folder nodes are saved to preferences under keys built from keyPrefix plus an
 * optional unique suffix, and restored later. Static helpers attach folder nodes under their
 * parent nodes and turn checked-folder lists into and out of comma-separated
 * "userCode_folderCode_type" strings.
 */
package app.contacts;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.UserInfoData;
import com.dorritix.ui.CustomPopupMenu;
import com.dorritix.ui.ModuleMenu;
import com.dorritix.ui.MouseWheelScrollPane;
import com.dorritix.h.renderer.TreeDataNode;
import com.dorritix.ui.tree.CheckTree;
import com.dorritix.ui.tree.CheckTreeCellRenderer;
import com.dorritix.ui.tree.CheckTreeNode;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.Point;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class UserTreePanel extends CheckTree implements DropTargetListener, ActionListener {

    /**
     * Besides the fixed items, the popup holds userMenu, which UserTreeMouseListener empties and
     * refills before each display, and the tag-all and untag-all items, which it enables only in
     * multi-select mode.
     */
    private final com.dorritix.ui.CustomPopupMenu popupMenu;
    com.dorritix.ui.ModuleMenu userMenu;
    com.dorritix.ui.PopupSeparator separatorItem;
    com.dorritix.ui.ActionMenuItem tagAllItem, untagAllItem;
    /**
     * The application (used by the right-click menu)
     */
    AbstractApplication application;
    /**
     * The (optional) multi-select checkbox button
     */
    private AbstractButton multiSelectButton;
    /**
     * Prefix of the preference keys
     */
    private final String keyPrefix;
    /**
     * The default root node
     */
    private final CheckTreeNode rootNode;
    /**
     * Cleared by clearDragHighlight, which also resets the tree's drop highlight and redraws that
     * node.
     */
    protected CheckTreeNode dragHighlightNode = null;
    /**
     * The scroll pane
     */
    private final JScrollPane scrollPane;

    /**
     * The scroll pane must not be null here, because its scroll bar policy is set in this
     * constructor; the tree starts in single-selection mode with the root hidden and check boxes
     * enabled.
     */
    public UserTreePanel(String keyPrefix, JScrollPane scrollPane) {
        this.keyPrefix = keyPrefix;
        this.scrollPane = scrollPane;

        rootNode = new CheckTreeNode("Users");    //NOI18N
        this.setModel(new DefaultTreeModel(rootNode));
        this.setCellRenderer(new CheckTreeCellRenderer());
        this.setRootVisible(false);
        this.setCheckBoxesEnabled(true);
        this.setShowsRootHandles(true);

        this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        this.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.applyLookFont();

        popupMenu = new CustomPopupMenu();
        userMenu = new ModuleMenu();
        separatorItem = new com.dorritix.ui.PopupSeparator();

        // Both items use this panel as their listener, and their action commands are matched in
        // actionPerformed.
        tagAllItem = new com.dorritix.ui.ActionMenuItem(com.dorritix.ui.LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Tag_all", "UserTagAllAction", this));    //NOI18N
        untagAllItem = new com.dorritix.ui.ActionMenuItem(com.dorritix.ui.LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Untag_all", "UserUntagAllAction", this));    //NOI18N

        popupMenu.add(userMenu);
        // The separator created here replaces the one assigned above, so separatorItem refers to
        // the separator that is actually in the popup.
        popupMenu.add(separatorItem = new com.dorritix.ui.PopupSeparator());
        popupMenu.add(tagAllItem);
        popupMenu.add(untagAllItem);

        //right-click on the tree shows the popup menu
        this.addMouseListener(new UserTreeMouseListener(this));
    }

    /**
     * The cast relies on the CheckTreeCellRenderer set in the constructor; installing a renderer
     * of another type would make it fail.
     */
    @Override
    public void attachScrollPane(JScrollPane scrollPane) {
        super.attachScrollPane(scrollPane);
        ((CheckTreeCellRenderer) this.getCellRenderer()).setInScrollPane(true);
    }

    /**
     * Palette color index 1 is used for the tree background, and for the viewport too when the
     * pane is a MouseWheelScrollPane. The null check covers calls made before the constructor has
     * stored scrollPane.
     */
    private void updateBackgroundColor() {
        if (this.scrollPane == null) {
            return;
        }

        boolean isMouseWheelPane = this.scrollPane instanceof MouseWheelScrollPane;

        this.setUseViewportBackground(isMouseWheelPane);
        if (isMouseWheelPane) {
            ((MouseWheelScrollPane) this.scrollPane).setViewportColor(false, com.dorritix.ui.SwingHelper.getPaletteColors()[1]);
        }
        this.setBackground(com.dorritix.ui.SwingHelper.getPaletteColors()[1]);
    }

    /**
     * The toggle goes into the CENTER of the panel, so the panel is expected to use BorderLayout.
     * Its SelectAction command reaches onMultiSelectAction, and passing singleSelection as true
     * starts it unselected.
     */
    public void addMultiSelectButton(JPanel panel, boolean singleSelection) {
        com.dorritix.ui.widgets.StyledToggleButton button = new com.dorritix.ui.widgets.StyledToggleButton();
        button.setAction(com.dorritix.ui.LocalizedAction.createAction("Resources/MainPackage/LocaleInfo", "Multi-Select", "SelectAction", this));                                      //NOI18N
        button.setFlatStyle(true);
        button.setShowLabel(true);
        button.setColorScheme(com.dorritix.ui.widgets.ButtonColor.JUG_GREEN);

        this.multiSelectButton = button;
        panel.add(this.multiSelectButton, BorderLayout.CENTER);

        if (singleSelection) {
            this.setMultiSelect(false);
        } else {
            this.setMultiSelect(true);
        }
    }

    /**
     * With no toggle button the tree counts as multi-select, so the tag-all and untag-all items
     * stay enabled.
     */
    public boolean isMultiSelect() {
        if (this.multiSelectButton == null) {
            return true;
        }
        return this.multiSelectButton.isSelected();
    }

    /**
     * Does nothing without a toggle button, so a saved selection mode is applied by
     * loadPreferences only if addMultiSelectButton ran first.
     */
    public void setMultiSelect(boolean multiSelect) {
        if (this.multiSelectButton == null) {
            return;
        }

        this.multiSelectButton.setSelected(multiSelect);
    }

    /**
     * Show up the popup menu
     */
    protected void showPopupMenu(Component component, Point location, Object pathComponent) {
        com.dorritix.ui.SwingHelper.showPopupMenu(this.popupMenu, component, location);
    }

    /**
     * popupMenu is final and set in the constructor body, so the null check covers calls that come
     * before that assignment, such as one from a superclass constructor. The popup is not a child
     * component, so it must be given the new look and feel explicitly.
     */
    public void updateUI() {
        super.updateUI();

        if (popupMenu != null) {
            SwingUtilities.updateComponentTreeUI(this.popupMenu);
        }
        this.applyLookFont();
        updateBackgroundColor();
    }

    /**
     * Only the compact look changes the font, to 95 percent of Tree.font, or of a plain 12-point
     * Dialog font when none is defined; for example 12 becomes 11.4.
     */
    private void applyLookFont() {
        if (LookUtils.isCompactLook()) {
            Font font = UIManager.getFont("Tree.font");               //NOI18N
            if (font == null) {
                font = new Font("Dialog", Font.PLAIN, 12);          //NOI18N
            }

            font = font.deriveFont(Font.PLAIN, font.getSize() * 0.95f);
            this.setFont(font);
        }
    }

    /**
     * The popup is not in the component hierarchy, so it is given the orientation here, and the
     * mouse listener gives the rebuilt user submenu its orientation again.
     */
    public void applyComponentOrientation(ComponentOrientation orientation) {
        super.applyComponentOrientation(orientation);
        if (this.popupMenu != null) {
            popupMenu.applyComponentOrientation(orientation);
        }
    }

    public void setApplication(AbstractApplication application) {
        this.application = application;
    }

    public com.dorritix.ui.CustomPopupMenu getPopupMenu() {
        return popupMenu;
    }

    /**
     * Depth-first walk that sets the same flag on the node and every descendant, casting each
     * child to CheckTreeNode.
     */
    public void setCheckedRecursive(CheckTreeNode node, boolean isChecked) {
        node.setChecked(isChecked);
        Enumeration n = node.children();
        while (n.hasMoreElements()) {
            CheckTreeNode e = (CheckTreeNode) n.nextElement();
            setCheckedRecursive(e, isChecked);
        }
    }

    /**
     * Unchecking walks the tree with setCheckedRecursive, while checking uses setSubtreeChecked on
     * the root. Old and new values passed to firePropertyChange always differ, so listeners are
     * told on every call.
     */
    private void setAllChecked(boolean isChecked) {
        if (!isChecked) {
            this.setCheckedRecursive(rootNode, false);
        } else {
            rootNode.setSubtreeChecked(true);
        }
        this.firePropertyChange("CheckActionEvent", !isChecked, isChecked);//NOI18N
        this.repaint();
    }

    public CheckTreeNode getRootNode() {
        return rootNode;
    }

    /**
     * Other action commands are ignored.
     */
    public void actionPerformed(ActionEvent ev) {
        String actionCommand = ev.getActionCommand();
        //---- Users tree
        if (actionCommand == "UserTagAllAction")        //NOI18N
        {
            this.setAllChecked(true);
        } else if (actionCommand == "UserUntagAllAction")     //NOI18N
        {
            this.setAllChecked(false);
        } else if (actionCommand == "SelectAction") {   //NOI18N
            this.onMultiSelectAction();
        }
    }

    /**
     * When the toggle is switched to single-select, all checks are cleared and only the selected
     * node's subtree is checked again, so checking a user also checks its folders. Switching to
     * multi-select keeps the current checks.
     */
    protected void onMultiSelectAction() {
        if (!this.isMultiSelect()) {
            this.rootNode.setSubtreeChecked(false);

            CheckTreeNode node = (CheckTreeNode) this.getLastSelectedPathComponent();
            if (node != null) {
                node.setSubtreeChecked(true);
            }
            this.firePropertyChange("CheckActionEvent", false, true);//NOI18N
            this.repaint();
        }
    }

    /**
     * Keys are keyPrefix + name + uniquePrefix, and a null uniquePrefix counts as empty. A stored
     * mode of 0 means multi-select and 1 single-select, while -1, the default for a missing key,
     * leaves the mode as it is.
     */
    public void loadPreferences(PreferenceProperties preferences, String uniquePrefix) {
        if (uniquePrefix == null) {
            uniquePrefix = "";
        }

        int selectionMode = preferences.getInt(null, this.keyPrefix + "UserTreeSelectionMode" + uniquePrefix, -1);//NOI18N
        if (selectionMode != -1) {
            this.setMultiSelect(selectionMode == 0);
        }

        String expandedUserNodes = preferences.getString(null, this.keyPrefix + "UserTreeExpandedNodes" + uniquePrefix);//NOI18N
        String extensionsFolderNodes = preferences.getString(null, this.keyPrefix + "FolderTreeExpandedNodes" + uniquePrefix);//NOI18N

        if (expandedUserNodes != null) {
            this.expandSavedNodes(expandedUserNodes,
                    extensionsFolderNodes,
                    this.rootNode);
        } else if (!rootNode.isLeaf()) {
            // With no saved expansion, only the first child is expanded; the isLeaf check ensures
            // there is a child to fetch, and the cast expects it to be a TreeDataNode.
            TreeDataNode firstNode = (TreeDataNode) this.rootNode.getFirstChild();
            //expand the first user
            if (firstNode != null) {
                this.expandPath(new TreePath(firstNode.getPath()));
            }
        }
    }

    /**
     * An empty tree returns early, so values saved earlier are left as they are rather than
     * overwritten with an empty state.
     */
    public void savePreferences(PreferenceProperties preferences, String uniquePrefix) {
        if (this.rootNode == null || this.rootNode.getChildCount() == 0) {
            return;
        }

        if (uniquePrefix == null) {
            uniquePrefix = "";            //NOI18N
        }

        // 0 = multi-select, 1 = single select
        preferences.setInt(null,
                this.keyPrefix + "UserTreeSelectionMode" + uniquePrefix,
                this.isMultiSelect() ? 0 : 1);


        // The list starts with "-1", so two expanded users with codes 5 and 9 give "-1,5,9". Only
        // direct children of the root are checked for users.
        StringBuffer expandedUserNodes = new StringBuffer("-1");//NOI18N
        Enumeration enumeration = this.rootNode.children();
        while (enumeration.hasMoreElements()) {
            TreeDataNode node = (TreeDataNode) enumeration.nextElement();
            Object data = node.getUserObject();
            //save the code of the expanded user
            if (data instanceof UserInfoData) {
                UserInfoData u = (UserInfoData) data;
                TreeNode[] path = node.getPath();
                if (path != null && this.isExpanded(new TreePath(path))) {
                    expandedUserNodes.append(',').append(u.getUserCode());
                }
            }
        }
        preferences.setString(null,
                this.keyPrefix + "UserTreeExpandedNodes" + uniquePrefix,
                expandedUserNodes.toString());

        //save the codes of the expanded folder nodes
        StringBuffer expandedFolderNodes = new StringBuffer("-1");//NOI18N
        // Preorder covers folders at every depth; an expanded folder adds an entry such as
        // ",5_12_3", built from user code, folder code and type.
        enumeration = this.rootNode.preorderEnumeration();
        while (enumeration.hasMoreElements()) { //NOI18N
            CheckTreeNode folderNode = (CheckTreeNode) enumeration.nextElement();
            if (false == folderNode.getUserObject() instanceof GroupFolderData) {
                continue;
            }
            GroupFolderData folder = (GroupFolderData) folderNode.getUserObject();
            TreeNode[] path = folderNode.getPath();
            if (path != null && this.isExpanded(new TreePath(path))) {
                expandedFolderNodes.append(',').append(folder.getUserCode())//NOI18N
                        .append('_').append(folder.getFolderCode())
                        .append('_').append(folder.getType());
            }
        }
        preferences.setString(null,
                this.keyPrefix + "FolderTreeExpandedNodes" + uniquePrefix,
                expandedFolderNodes.toString());
    }

    //expand the saved user nodes and folder nodes
    private void expandSavedNodes(String expandedUserNodes, String expandedFolderNodes, TreeDataNode node) {
        String[] userCodes = StringUtils.split(expandedUserNodes, ',');
        for (String userCode1 : userCodes) {
            int userCode = NumberUtils.toInt(userCode1, 0);
            if (userCode == 0) {
                continue;
            }
            Enumeration enumeration = node.children();
            while (enumeration.hasMoreElements()) {
                TreeDataNode child = (TreeDataNode) enumeration.nextElement();
                if (false == child.getUserObject() instanceof UserInfoData) {
                    continue;
                }
                UserInfoData userInfo = (UserInfoData) child.getUserObject();
                if (userInfo.getUserCode() == userCode) {
                    TreeNode[] path = child.getPath();
                    this.expandPath(new TreePath(path));
                }
            }//inside user nodes
        }//for all saved users

        if (expandedFolderNodes == null) {
            return;
        }

        String[] extensionsFolders = StringUtils.split(expandedFolderNodes, ',');
        for (int i = 1/*skip the [-1]*/; i < extensionsFolders.length; i++) {
            String[] codes = StringUtils.split(extensionsFolders[i], '_');
            //userCode_folderCode_type
            if (codes.length < 3) {
                continue;
            }
            int userCode = NumberUtils.toInt(codes[0], 0);
            int parentCode = NumberUtils.toInt(codes[1], 0);
            int recordType = NumberUtils.toInt(codes[2], 0);

            Enumeration enumeration = this.rootNode.preorderEnumeration();
            while (enumeration.hasMoreElements()) {
                CheckTreeNode folderNode = (CheckTreeNode) enumeration.nextElement();
                if (false == folderNode.getUserObject() instanceof GroupFolderData) {
                    continue;
                }
                GroupFolderData folderData = (GroupFolderData) folderNode.getUserObject();
                if (folderData.getUserCode() == userCode
                        && folderData.getFolderCode() == parentCode
                        && folderData.getType() == recordType) {
                    TreeNode[] path = folderNode.getPath();
                    this.expandPath(new TreePath(path));
                }
            }//resolve the TreeNode path to expand
        }//for all saved folders
    }

    /**
     * Searches extensions in order for a parent node with the same user code as the folder. A
     * folder whose parent code is 1 goes under a DefaultGroupFolderData node with the same record
     * type, and any other folder goes under the node whose folder code equals its parent code. The
     * first match wins and the method returns. With no match, TASK folders go to tasksNode and
     * PROJECT folders to projectsNode when those nodes are non-null; every other folder goes to
     * othersNode, which must then be non-null.
     */
    public static void applyFolderToTree(TreeDataNode folderNode, ArrayList extensions,
            TreeDataNode othersNode, TreeDataNode tasksNode, TreeDataNode projectsNode) {
        //[1] find the parent node of this folder
        GroupFolderData folderData = (GroupFolderData) folderNode.getUserObject();
        for (Iterator iterator = extensions.iterator(); iterator.hasNext();) {
            TreeDataNode extensionNode = (TreeDataNode) iterator.next();
            GroupFolderData rootFolderData = (GroupFolderData) extensionNode.getUserObject();
            if (rootFolderData.getUserCode() != folderData.getUserCode()) {
                continue;
            }
            //is root folder or sub-folder
            boolean isRootFolder = folderData.getParentCode() == 1;
            if (isRootFolder) {
                //belongs to a default folder of the same record type
                if (rootFolderData instanceof GroupFolderData.DefaultGroupFolderData && rootFolderData.getRecordType() == folderData.getRecordType()) {
                // correct parent
                } else {
                    continue;
                }
            } else if (rootFolderData.getFolderCode() == folderData.getParentCode()) {/*it's a sub-folder*/
                //ok
            } else {
                continue;
            }

            //[2] detect cirulare dependancy
            if (extensionNode.isNodeAncestor(folderNode)) {
                UVCLogger.log(UVCLogger.SEVERE_LEVEL, "applyFolderToTree cirular dependancy for: " + folderData.toString()
                        + " and " + rootFolderData.toString());//NOI18N
                if (folderNode == extensionNode) {
                    break;
                }
                return;
            }

            //[3] add the folder
            try {
                // A failed add is logged and the method still returns, so no fallback parent is
                // tried.
                extensionNode.add(folderNode);
            } catch (Throwable exc) {
                UVCLogger.logException(exc, "applyFolderToTree failed for: " + folderData.toString(), true); //NOI18N
            }
            return;
        }

        if (tasksNode != null && folderData.getRecordType() == GroupFolderData.RecordType.TASK) {
            tasksNode.add(folderNode);
        } else if (projectsNode != null && folderData.getRecordType() == GroupFolderData.RecordType.PROJECT) {
            projectsNode.add(folderNode);
        } else {
            othersNode.add(folderNode);
        }
    }

    /**
     * Compares by reference, so a different object carrying the same codes is not found.
     */
    public static boolean containsFolder(GroupFolderData[] list, GroupFolderData f) {
        for (GroupFolderData groupFolderData : list) {
            if (groupFolderData == f) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing or empty preference gives just rootFolder. A one-part entry is read as a folder
     * code; when it is 0, the group code becomes the root's user code. Entries with three or more
     * parts give group code, folder code and a record type through fromDbValue, and a two-part
     * entry keeps the zero codes and the root's type. Each entry adds the first matching folder in
     * list; unmatched entries are dropped, so the result can be empty, and a repeated entry adds
     * its folder twice.
     */
    public static GroupFolderData[] resolveFolders(GroupFolderData rootFolder, List list, PreferenceProperties prefs, String prefKey) {
        ArrayList<GroupFolderData> folders = new ArrayList<GroupFolderData>();
        String[] codes = new String[0];

        //read preferences
        String prefValue = prefs.getString(null, prefKey);
        if (prefValue != null && prefValue.length() > 0) {
            codes = StringUtils.split(prefValue, ',');
        }

        if (codes.length == 0) {
            folders.add(rootFolder);
        } else {
            for (String groupCode_folderCode_recordType : codes) {
                String[] items = StringUtils.split(groupCode_folderCode_recordType, '_');
                int folderCode = 0;
                int groupCode = 0;
                GroupFolderData.RecordType type = rootFolder.getRecordType();
                if (items.length == 1) {
                    folderCode = NumberUtils.toInt(items[0], 0);
                    if (folderCode == 0) {
                        groupCode = rootFolder.getUserCode();
                    }
                } else if (items.length > 2) {
                    //set to the found folder value
                    groupCode = NumberUtils.toInt(items[0], 0);
                    folderCode = NumberUtils.toInt(items[1], 0);
                    type = GroupFolderData.RecordType.fromDbValue(NumberUtils.toInt(items[2], 0));
                }

                for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                    GroupFolderData folder = (GroupFolderData) iterator.next();
                    if (type == folder.getRecordType()
                            && groupCode == folder.getUserCode()
                            && folderCode == folder.getFolderCode()) {
                        folders.add(folder);
                        break;
                    }
                }
            }//for all folders preferences
        }

        return folders.toArray(new GroupFolderData[folders.size()]);
    }

    /**
     * Writes the format read by resolveFolders, for example "5_12_3,5_14_3", with no leading "-1".
     * An empty array stores "", which resolveFolders treats as no preference and falls back to the
     * root folder.
     */
    public void saveFolders(GroupFolderData[] checkedFolders, PreferenceProperties prefs, String prefKey) {
        StringBuilder foldersInfo = new StringBuilder();
        for (int j = 0; j < checkedFolders.length; j++) {
            if (j > 0) {
                foldersInfo.append(',');
            }
            foldersInfo.append(checkedFolders[j].getUserCode()).append('_').append(checkedFolders[j].getFolderCode()).append('_').append(checkedFolders[j].getRecordType().dbValue());
        }
        prefs.setString(null, prefKey, foldersInfo.toString());
    }

    /**
     * nodeChanged lets the model repaint the node without its highlight; the null check makes
     * repeated calls do nothing.
     */
    protected void clearDragHighlight() {
        if (this.dragHighlightNode == null) {
            return;
        }

        this.setDropHighlightNode(null);
        ((DefaultTreeModel) this.getModel()).nodeChanged(this.dragHighlightNode);
        this.dragHighlightNode = null;
    }

    /**
     * Entering the tree is handled like the first drag-over event.
     */
    public void dragEnter(DropTargetDragEvent dtde) {
        this.dragOver(dtde);
    }

    public void dragExit(DropTargetEvent dte) {
        this.clearDragHighlight();
    }

    public void dragOver(DropTargetDragEvent dtde) {
    }

    public void drop(DropTargetDropEvent dtde) {
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
    }
}
