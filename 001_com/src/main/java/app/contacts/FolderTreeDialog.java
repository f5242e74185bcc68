/*
 * Shows a folder tree in a sheet dialog, lets the user pick one or more folders, and passes the
 * chosen GroupFolderData objects back to a SearchViewDialog. The constructor builds the widgets
 * and then calls rebuildTree, which installs a model over the given root node, expands every row
 * and preselects the nodes that hold the incoming folders. When the sheet is confirmed,
 * canShowSheet reads the tree selection and hands it to the callback's setSelectedFolders before
 * closing. The preselected folders and the callback are fixed at construction.
 */
package app.contacts;

import com.dorritix.data.GroupFolderData;
import com.dorritix.ui.CustomTree;
import com.dorritix.ui.SwingHelper;
import com.dorritix.table2.DialogButtonPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import resources.AppResources;

public final class FolderTreeDialog
extends com.dorritix.ui.SheetDialog {

    private final com.dorritix.WebDevAppBase client;
    private final com.dorritix.columns.model.StyledTreeNode rootNode;
    /**
     * Folders to preselect; tree nodes are matched to them by object identity, not by equality.
     */
    private final GroupFolderData[] folders;
    /**
     * Receives the chosen folders through setSelectedFolders when the sheet is confirmed.
     */
    private final SearchViewDialog callback;
    private final ResourceBundle resources = AppResources.Messages.getBundle("Resources/LocaleInfo");

    private JPanel northPanel;
    private JPanel mainPanel;
    private JScrollPane treeScroll;
    private JTree folderTree;

    public FolderTreeDialog(Dialog parent, boolean modal, 
                             com.dorritix.columns.model.StyledTreeNode rootNode, 
                             GroupFolderData[] labelsOwner, 
                             SearchViewDialog onFolderSelected, 
                             com.dorritix.WebDevAppBase client) {
        super(parent, modal);
        // The widgets must exist before the tree and scroll pane are configured below.
        this.initComponents();
        this.rootNode = rootNode;
        this.folders = labelsOwner;
        this.callback = onFolderSelected;
        this.client = client;
        com.dorritix.ui.CornerComponent topCorner = 
            new com.dorritix.ui.CornerComponent(false, null, 
                resources.getString("Folders"));
        topCorner.attachTo(this.treeScroll);
        ((CustomTree)this.folderTree).setLineStyleNone(true);
        this.folderTree.setRootVisible(false);
        this.folderTree.setShowsRootHandles(true);
        this.folderTree.setCellRenderer(new com.dorritix.columns.model.TreeCellRendererBase());
        // A one-node placeholder model is set before rebuildTree swaps in the real model built
        // over rootNode.
        this.folderTree.setModel(new DefaultTreeModel(new com.dorritix.columns.model.StyledTreeNode()));
        this.rebuildTree();
        DialogButtonPanel buttonPanel = new DialogButtonPanel(this, false);
        this.getContentPane().add(buttonPanel, "South");
        SwingHelper.centerWindow(this, true, true);
    }

    /**
     * Walks rootNode breadth-first and records a path for each StyledTreeNode whose user object is
     * one of the folders. It then installs the model, expands the tree and selects the recorded
     * paths. A null or empty folders array yields a fully expanded tree with no selection.
     */
    void rebuildTree() {
        DefaultTreeModel treeModel = new DefaultTreeModel(this.rootNode);
        // The list starts empty and is filled below only when folders is non-null and non-empty.
        ArrayList<TreePath> selectedPaths = new ArrayList<TreePath>();
        if (this.folders != null && this.folders.length > 0) {
            Enumeration<?> e = this.rootNode.breadthFirstEnumeration();
            while (e.hasMoreElements()) {
                TreeNode folderNode = (TreeNode) e.nextElement();
                if (!(folderNode instanceof com.dorritix.columns.model.StyledTreeNode)) continue;
                for (int i = 0; i < this.folders.length; ++i) {
                    GroupFolderData _folder = this.folders[i];
                    // Reference comparison: a folder equal in value but a different instance is
                    // not preselected.
                    if (((com.dorritix.columns.model.StyledTreeNode)folderNode).getUserObject() != _folder) continue;
                    TreeNode[] pathToRoot = treeModel.getPathToRoot(folderNode);
                    TreePath treePath = new TreePath(pathToRoot);
                    selectedPaths.add(treePath);
                    // One path per node is enough, so the scan of folders stops at the first
                    // match.
                    break;
                }
            }
        }
        this.folderTree.setModel(treeModel);
        // getRowCount is read again on each pass, so rows revealed by an expansion are visited too
        // and the whole tree ends up expanded.
        for (int i = 0; i < this.folderTree.getRowCount(); ++i) {
            TreePath path = this.folderTree.getPathForRow(i);
            this.folderTree.expandPath(path);
        }
        if (!selectedPaths.isEmpty()) {
            this.folderTree.setSelectionPaths(selectedPaths.toArray(new TreePath[selectedPaths.size()]));
        }
    }

    private void initComponents() {
        this.mainPanel = new JPanel();
        this.treeScroll = new JScrollPane();
        this.folderTree = new CustomTree();
        this.northPanel = new JPanel();
        this.setTitle(this.resources.getString("Folders"));
        this.mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));
        this.mainPanel.setLayout(new BorderLayout());
        this.treeScroll.setPreferredSize(new Dimension(400, 300));
        this.treeScroll.setViewportView(this.folderTree);
        this.mainPanel.add(this.treeScroll, "Center");
        this.northPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        this.mainPanel.add(this.northPanel, "North");
        this.getContentPane().add(this.mainPanel, "Center");
    }

    @Override
    protected void onWindowOpened() {
        // Focus goes to the tree so that it can be driven by keyboard as soon as the sheet opens.
        super.onWindowOpened();
        this.folderTree.requestFocusInWindow();
    }

    @Override
    public boolean canShowSheet() {
        TreePath[] selectedPaths = this.folderTree.getSelectionPaths();
        if (selectedPaths == null) {
            return false;
        }
        ArrayList<GroupFolderData> foldersList = new ArrayList<GroupFolderData>(selectedPaths.length);
        for (TreePath selectedPath : selectedPaths) {
            Object selectedNodeObj = selectedPath.getLastPathComponent();
            if (!(selectedNodeObj instanceof com.dorritix.columns.model.StyledTreeNode)) continue;
            com.dorritix.columns.model.StyledTreeNode selectedNode = (com.dorritix.columns.model.StyledTreeNode)selectedNodeObj;
            if (!(selectedNode.getUserObject() instanceof GroupFolderData)) continue;
            GroupFolderData folder2 = (GroupFolderData)selectedNode.getUserObject();
            foldersList.add(folder2);
            // The size check runs after each add, so at most 201 folders are taken: the 201st add
            // makes the size 201 and breaks the loop.
            if (foldersList.size() <= 200) continue;
            break;
        }
        if (foldersList.isEmpty()) {
            return false;
        }
        this.callback.setSelectedFolders(foldersList.toArray(new GroupFolderData[foldersList.size()]));
        this.setCancelable(true);
        this.close();
        return true;
    }
}
