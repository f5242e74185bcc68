/*
 * Shows users, and folder nodes beneath them, as a checkbox tree with a hidden root, a context
 * menu for tagging with a per-user buddy submenu, and an optional multi-select button. The mouse
 * adapter fills the package-visible menu fields before calling showPopupMenu. The tag actions and
 * the select button come back through actionPerformed, which checks or unchecks nodes and fires a
 * CheckActionEvent property change. saveState and restoreState keep the selection mode and the
 * expanded nodes in preference properties, and helper methods place folder nodes and convert
 * folder selections to and from strings.
 */
package app.prefs;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.UserInfoData;
import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.ContextPopupMenu;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.LocalizedMenu;
import com.dorritix.richtext.LocalizedMenuItem;
import com.dorritix.richtext.MenuSeparator;
import com.dorritix.richtext.StyledScrollPane;
import com.dorritix.ui.color.ColorPreset;
import com.dorritix.ui.color.ColorSelectButton;
import com.dorritix.h.renderer.TreeDataNode;
import com.dorritix.h.tree.CheckBoxTreeRenderer;
import com.dorritix.h.tree.CheckTree;
import com.dorritix.h.tree.CheckTreeNode;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.StringUtils;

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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree of users and optionally folders as subnodes.
 * Rendered as a list of checkboxes.
 */
public class UserTreePanel extends CheckTree implements DropTargetListener, ActionListener {
    /**
     * Context menu shown by showPopupMenu; the package-visible fields below are filled in by
     * UserTreeMouseAdapter before each showing.
     */
    private ContextPopupMenu popupMenu;
    LocalizedMenu buddyMenu;
    MenuSeparator separator;
    LocalizedMenuItem tagAllItem;
    LocalizedMenuItem untagAllItem;
    AbstractApplication application;

    private AbstractButton selectButton;
    private CheckTreeNode rootNode;
    private String prefix;
    private JScrollPane scrollPane;

    public UserTreePanel(String prefix, JScrollPane scrollPane){
        this.prefix = prefix;
        this.scrollPane = scrollPane;

        // The root is hidden, so its children appear as top-level rows with handles.
        rootNode = new CheckTreeNode("Users");
        setModel(new DefaultTreeModel(rootNode));

        setCellRenderer(new CheckBoxTreeRenderer());
        setRootVisible(false);
        setMetalStyle(true);

        setShowsRootHandles(true);

        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Horizontal scrolling is turned off, and attachToScrollPane also makes the renderer limit
        // its width.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        updateFont();

        popupMenu = new ContextPopupMenu();

        buddyMenu = new LocalizedMenu();
        separator = new MenuSeparator();

        // These action command strings are the ones actionPerformed dispatches on.
        tagAllItem = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo", "Tag_all", "UserTagAllAction", this));
        untagAllItem = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo", "Untag_all", "UserUntagAllAction", this));

        popupMenu.add(buddyMenu);
        // The separator field is reassigned here, so it refers to the instance placed in the menu,
        // which the mouse adapter shows and hides.
        popupMenu.add(separator = new MenuSeparator());
        popupMenu.add(tagAllItem);
        popupMenu.add(untagAllItem);

        addMouseListener(new UserTreeMouseAdapter(this));
    }

    @Override
    public void attachToScrollPane(javax.swing.JScrollPane scrollPane){
        super.attachToScrollPane(scrollPane);
        ((CheckBoxTreeRenderer)getCellRenderer()).setLimitWidth(true);
    }

    private void applyColors(){
        // Returns without change while scrollPane is null, as it is until the constructor assigns
        // it.
        if (scrollPane == null){
            return;
        }

        boolean isStyledPane = scrollPane instanceof StyledScrollPane;

        // Only a StyledScrollPane gets a transparent tree and a viewport background; the tree
        // background is still set to the second tab gradient colour.
        setTransparent(isStyledPane);
        if (isStyledPane){
            ((StyledScrollPane)scrollPane).setViewportBackground(isStyledPane, LafHelper.getTabGradientColors()[1]);
        }

        // set background in all cases
        setBackground(LafHelper.getTabGradientColors()[1]);
    }

    /**
     * Places a multi-select toggle in the centre of the parent panel; when isSingleSelect is true
     * the toggle starts unselected, so the tree starts in single-select mode.
     */
    public void addSelectControl(javax.swing.JPanel parent, boolean isSingleSelect) {
        // add a multiselect button here
        ColorSelectButton tempButton = new ColorSelectButton();
        tempButton.setAction(ActionFactory.create("Resources/MainPackage/LocaleInfo", "Multi-Select", "SelectAction", this));
        tempButton.setFlat(true);
        tempButton.setBordered(true);
        tempButton.setColorPreset(ColorPreset.JUG_GREEN);
        selectButton = tempButton;
        parent.add(selectButton, BorderLayout.CENTER);
        setSelectMode(!isSingleSelect);
    }

    public boolean isSelectMode() {
        // Without a select button, the tree counts as multi-select.
        return selectButton == null || selectButton.isSelected();
    }

    // Sets the state of the multi-select button, if there is one
    public void setSelectMode(boolean multiSelect) {
        if ( selectButton == null )
            return;

        selectButton.setSelected(multiSelect);
    }

    /**
     * The object argument is not read here; the method is protected and can be overridden.
     */
    protected void showPopupMenu(Component c, Point where, Object selectedUserObject){
        LafHelper.showPopupSafely(popupMenu, c, where);
    }


    @Override
    public void updateUI() {
        super.updateUI();

        // The popup is not a child of the tree, so a look-and-feel change must be pushed to it
        // explicitly; popupMenu is null if this runs before the constructor has created it.
        if ( popupMenu != null )
            SwingUtilities.updateComponentTreeUI(popupMenu);

        updateFont();
        applyColors();
    }

    private void updateFont(){
        // Only under Aqua is the font shrunk to 95 percent; for example, a missing Tree.font falls
        // back to Dialog 12, which becomes 11.4.
        boolean isAquaGlass = LookUtils.isAqua();
        if (isAquaGlass){
            Font treeFont = UIManager.getFont("Tree.font");
            if ( treeFont == null )
                treeFont = new Font("Dialog", Font.PLAIN, 12);
            float multiplier = 0.95f;
            treeFont = treeFont.deriveFont(Font.PLAIN, (treeFont.getSize() * multiplier));
            setFont(treeFont);
        }
    }

    @Override
    public void applyComponentOrientation(ComponentOrientation o) {
        super.applyComponentOrientation(o);
        // The popup is a separate component tree, so the orientation is passed on to it.
        if ( popupMenu!= null )
            popupMenu.applyComponentOrientation(o);

    }

    public void setApplication(AbstractApplication application){
        this.application = application;
    }

    public ContextPopupMenu getPopupMenu() {
        return popupMenu;
    }

    public void setCheckedRecursive(CheckTreeNode node, boolean isChecked) {
        // Works depth first, setting each node before its children.
        node.setChecked(isChecked);
        for (Enumeration children = node.children(); children.hasMoreElements(); ) {
            setCheckedRecursive((CheckTreeNode) children.nextElement(), isChecked);
        }
    }

    // sets ALL nodes to the given checked state
    private void setAllChecked(boolean isChecked) {
        // Unchecking uses this class's recursion from the root, while checking uses the node's own
        // setCheckedRecursive.
        if (!isChecked) {
            setCheckedRecursive(rootNode, false);
        } else {
            rootNode.setCheckedRecursive(true);
        }
        // The old and new values always differ, so listeners of CheckActionEvent are notified
        // every time.
        firePropertyChange("CheckActionEvent", !isChecked, isChecked);
        repaint();
    }

    public CheckTreeNode getRootNode(){
        return rootNode;
    }

    /**
     * Handles the three action commands registered in the constructor and addSelectControl; any
     * other command is ignored.
     */
    public void actionPerformed(ActionEvent e){
        String cmd = e.getActionCommand();
        if ( cmd == "UserTagAllAction" ) {
            this.setAllChecked(true);
        } else if ( cmd == "UserUntagAllAction" ) {
            this.setAllChecked(false);
        } else if ( cmd == "SelectAction" ){
            checkSelected();
        }
    }

    // in single-select mode, sets ALL non-selected nodes to unchecked, BUT
    // ensures that the SELECTED node is checked.
    protected void checkSelected() {
        // Runs when the select button fires. Switching to multi-select changes nothing, while
        // switching to single-select leaves only the selected node and its subtree checked.
        boolean nowSingleSelect = !isSelectMode();
        if ( nowSingleSelect ) {
            rootNode.setCheckedRecursive(false);

            CheckTreeNode node = (CheckTreeNode)(getLastSelectedPathComponent());
            if ( node != null )
                node.setCheckedRecursive(true);
            // Fired as false to true, so the change always reaches listeners.
            firePropertyChange("CheckActionEvent", false, true);
            repaint();
        }
    }


    /**
     * Keys are built from prefix, a fixed name and userIdSequence; for example, prefix Mail with a
     * null sequence reads MailUserTreeSelectionMode.
     */
    public void restoreState(PreferenceProperties preferenceProperties, String userIdSequence){
        int selectionMode;

        if(userIdSequence == null) userIdSequence = "";
        selectionMode = preferenceProperties.getIntProperty(null, prefix+"UserTreeSelectionMode"+userIdSequence, -1);
        // A stored 0 means multi-select and any other stored value means single-select; -1 marks a
        // missing entry and keeps the current mode.
        if (selectionMode != -1) setSelectMode((selectionMode == 0));

        String expandedUserNodes = preferenceProperties.getPrefixedProperty(null, prefix+"UserTreeExpandedNodes"+userIdSequence);
        String expandedDisplayNodes = preferenceProperties.getPrefixedProperty(null, prefix+"FolderTreeExpandedNodes"+userIdSequence);

        // Saved folder nodes are expanded only together with saved user nodes; when there are
        // none, the first top-level node is expanded instead.
        if (expandedUserNodes != null)
            expandSavedNodes(expandedUserNodes, expandedDisplayNodes, rootNode);
        else if (!rootNode.isLeaf()){
            TreeDataNode userTreeNode = (TreeDataNode)rootNode.getFirstChild();
            if (userTreeNode != null){
                TreePath treePath = new TreePath(userTreeNode.getPath());
                UserTreePanel.this.expandPath(treePath);
            }
        }
    }

    /**
     * Writes the selection mode as 0 for multi-select and 1 for single-select. It then writes the
     * expanded nodes as comma lists that start with -1, for example -1,12,45 for users and
     * -1,12_3_0 for folders. An empty tree writes nothing, which keeps the earlier saved state.
     */
    public void saveState(PreferenceProperties preferenceProperties, String userIdSequence){
        //do not save state for the root node if we have not populated UserTree yet
        if (rootNode == null || rootNode.getChildCount() == 0)
            return;

        if(userIdSequence == null) userIdSequence = "";
        preferenceProperties.setIntProperty(null, prefix+"UserTreeSelectionMode"+userIdSequence, (isSelectMode() ? 0 : 1));

        StringBuffer toSave = new StringBuffer("-1");
        // Only direct children of the root are checked for expanded users.
        for (Enumeration enu = rootNode.children(); enu.hasMoreElements(); ) {
            TreeDataNode childNode = (TreeDataNode) enu.nextElement();
            if (childNode.getUserObject() instanceof UserInfoData){
                UserInfoData user = (UserInfoData) childNode.getUserObject ();
                TreeNode[] nodePath = childNode.getPath();
                if (nodePath != null){
                    TreePath path = new TreePath(nodePath);

                    if (UserTreePanel.this.isExpanded(path)){
                        toSave.append(',').append(user.getUserCode());
                    }
                }
            }
        }
        preferenceProperties.setPrefixedProperty(null, prefix+"UserTreeExpandedNodes"+userIdSequence, toSave.toString());

        StringBuffer toSave2 = new StringBuffer("-1"); 
        // Folders are searched at every depth in preorder, and each is saved as user code, folder
        // code and type joined by underscores.
        for (Enumeration enu = rootNode.preorderEnumeration(); enu.hasMoreElements(); ) {
            CheckTreeNode childNode = (CheckTreeNode) enu.nextElement();
            if (childNode.getUserObject() instanceof GroupFolderData){
                GroupFolderData userDisplayData = (GroupFolderData)childNode.getUserObject ();
                TreeNode[] nodePath = childNode.getPath();
                if (nodePath != null){
                    TreePath path2 = new TreePath(nodePath);
                    
                    if (UserTreePanel.this.isExpanded(path2)){
                        toSave2.append(',').append(userDisplayData.getUserCode()).append('_').append(userDisplayData.getFolderCode()).append('_').append(userDisplayData.getType());
                    }
                }
            }
        }
        
        preferenceProperties.setPrefixedProperty(null, prefix+"FolderTreeExpandedNodes"+userIdSequence, toSave2.toString());
    }

    /**
     * The rootNode parameter shadows the field and is used for users, while folders are searched
     * from the field; restoreState passes the field, so both are the same tree.
     */
    private void expandSavedNodes(String userTree, String displayTree, TreeDataNode rootNode){
        //Expand user list saved last
        String[] expandedUserNodes = StringUtils.split(userTree, ',');
        for (int i = 0; i < expandedUserNodes.length; i++ ){
            // Entries that are zero or not numbers are skipped, and every remaining code is
            // matched against all top-level user nodes.
            int userCode = NumberUtils.parseIntOrDefault(expandedUserNodes[i], 0);
            if( userCode != 0 ) {
                for (Enumeration enu = rootNode.children(); enu.hasMoreElements(); ) {
                    TreeDataNode childNode = (TreeDataNode) enu.nextElement();
                    if (childNode.getUserObject() instanceof UserInfoData){
                        UserInfoData user = (UserInfoData) childNode.getUserObject ();
                        if (user.getUserCode() == userCode){
                            TreeNode[] nodePath = childNode.getPath();
                            TreePath path = new TreePath(nodePath);
                            UserTreePanel.this.expandPath(path);
                        }
                    }
                }
            }
        }

        //Expand display tree saved last
        if (displayTree == null)
            return;

        String[] ids = StringUtils.split(displayTree, ',');
        // Starts at 1 to skip the leading -1; entries with fewer than three underscore parts are
        // ignored.
        for (int i = 1; i < ids.length; i++) {
            String[] parts = StringUtils.split(ids[i], '_');
            if (parts.length >= 3) {
                int userCode = NumberUtils.parseIntOrDefault(parts[0], 0);
                int displayCode = NumberUtils.parseIntOrDefault(parts[1], 0);
                int type = NumberUtils.parseIntOrDefault(parts[2], 0);

                for (Enumeration enu = this.rootNode.preorderEnumeration(); enu.hasMoreElements(); ) {
                    CheckTreeNode childNode = (CheckTreeNode) enu.nextElement();
                    if (childNode.getUserObject() instanceof GroupFolderData) {
                        GroupFolderData displayData = (GroupFolderData) childNode.getUserObject();

                        // Every folder matching all three values is expanded, not just the first.
                        if (displayData.getUserCode() == userCode && displayData.getFolderCode() == displayCode && displayData.getType() == type ) {
                            TreeNode[] nodePath = childNode.getPath();
                            TreePath path = new TreePath(nodePath);
                            UserTreePanel.this.expandPath(path);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds node under the first parent with the same user code. A parent code of 1 selects the
     * DefaultGroupFolderData parent of the same record type, and any other value selects the
     * parent whose folder code equals it. With no match, a TASK goes to taskOrphans and a PROJECT
     * to projectOrphans when those are non-null, and everything else goes to orphans.
     */
    public static void insertNode(CheckTreeNode node, ArrayList parents, TreeDataNode orphans, TreeDataNode taskOrphans, TreeDataNode projectOrphans){
        GroupFolderData nodeData = (GroupFolderData) node.getUserObject();
        Iterator parentsIt = parents.iterator();
        while(parentsIt.hasNext()){
            CheckTreeNode parentNode = (CheckTreeNode)parentsIt.next();
            // Every parent must carry GroupFolderData, or this cast throws.
            GroupFolderData parentData = (GroupFolderData) parentNode.getUserObject();

            if(parentData.getUserCode() == nodeData.getUserCode()){
                if(nodeData.getParentCode() == 1){
                    if(parentData instanceof GroupFolderData.DefaultGroupFolderData && parentData.getRecordType() == nodeData.getRecordType()){
                        parentNode.add(node);
                        return;
                    }
                }
                else{
                    if(parentData.getFolderCode() == nodeData.getParentCode()){
                        parentNode.add(node);
                        return;
                    }
                }
            }
        }
        if(taskOrphans != null &&
            nodeData.getRecordType() == GroupFolderData.RecordType.TASK)
            taskOrphans.add(node);
        else
            if(projectOrphans != null &&
            nodeData.getRecordType() == GroupFolderData.RecordType.PROJECT)
            projectOrphans.add(node);
        else
            orphans.add(node);
    }

    public static boolean containsData(GroupFolderData[] array, GroupFolderData data){
        // Compares by identity rather than equals, so an equal but distinct object is not found.
        for(int i = 0; i < array.length; i++)
            if(array[i] == data) return true;
        return false;
    }

    /**
     * Turns a saved comma list into matching entries of data, and a missing or empty value yields
     * only defaultData. A one-part entry N means folder N of user 0, or of the default user when N
     * is 0. Three or more parts give user, folder and record type, for example 7_12_2, while two
     * parts leave both codes 0. Each entry takes the first match with equal type, user and folder;
     * unmatched entries are dropped, so the result can be empty.
     */
    public static GroupFolderData[] restoreDataArray(GroupFolderData defaultData, List data, PreferenceProperties preferenceProperties, String key){
        ArrayList selectedData = new ArrayList();
        String[] userFolders = new String[] {};
        String usersFoldersStr = preferenceProperties.getPrefixedProperty(null, key);
        if (usersFoldersStr != null && usersFoldersStr.length() > 0)
            userFolders = StringUtils.split(usersFoldersStr, ',');
        if(userFolders.length == 0){
            selectedData.add(defaultData);
        }
        else{
            for(int i = 0; i < userFolders.length; i++){
                String[] codes = StringUtils.split(userFolders[i], '_');
                int userCode = 0, folderCode = 0;
                GroupFolderData.RecordType recType = defaultData.getRecordType();
                if(codes.length == 1){
                    folderCode = NumberUtils.parseIntOrDefault(codes[0], 0);
                    if(folderCode == 0) userCode = defaultData.getUserCode();
                }
                else
                    if(codes.length > 2){
                    userCode = NumberUtils.parseIntOrDefault(codes[0], 0);
                    folderCode = NumberUtils.parseIntOrDefault(codes[1], 0);
                    recType = GroupFolderData.RecordType.fromDbValue(
                            NumberUtils.parseIntOrDefault(codes[2], 0));
                }
                Iterator dataIt = data.iterator();
                while(dataIt.hasNext()){
                    GroupFolderData folderData = (GroupFolderData)dataIt.next();
                    if(recType == folderData.getRecordType()){
                        if(userCode == folderData.getUserCode()){
                            if(folderCode == folderData.getFolderCode()){
                                selectedData.add(folderData);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return (GroupFolderData[])selectedData.toArray(new GroupFolderData[selectedData.size()]);
    }

    /**
     * Writes user_folder_type entries joined by commas, the three-part form that restoreDataArray
     * reads; an empty array writes an empty string, which reads back as the default.
     */
    public void saveDataArray(GroupFolderData[] array, PreferenceProperties preferenceProperties, String key){
        StringBuilder foldersStr = new StringBuilder();
        for(int i = 0; i < array.length; i++){
            if(i > 0)
                foldersStr.append(',');
            foldersStr.append(array[i].getUserCode()).append('_').append(
                array[i].getFolderCode()).append('_').append(
                array[i].getRecordType().dbValue());
        }
        preferenceProperties.setPrefixedProperty(null, key, foldersStr.toString());
    }


    /**
     * Node drawn as the drop target; clearDropTarget clears the drop path, refreshes this node
     * through the model and resets the field to null.
     */
    protected CheckTreeNode dropHighlightNode = null;

    protected void clearDropTarget(){
        if (dropHighlightNode == null)
            return;

        this.setDropPath(null);

        // dim old target
        ((DefaultTreeModel)getModel()).nodeChanged(dropHighlightNode);

        dropHighlightNode = null;
    }

    /**
     * Entering a drag is handled like a drag move. dragOver, drop and dropActionChanged do nothing
     * here, while leaving the tree clears the highlight.
     */
    public void dragEnter(DropTargetDragEvent dtde){
        dragOver(dtde);
    }

    public void dragExit(DropTargetEvent dte){
        clearDropTarget();
    }

    public void dragOver(DropTargetDragEvent dtde){
    }

    public void drop(DropTargetDropEvent dtde){
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

}
