/*
 * Dialog that shows the owner folder plus the current user's folders as a tree, with every row
 * expanded. It preselects the given current folder and records the folder the user confirms. The
 * constructor builds the widgets, installs the renderer and model, and then calls populateTree.
 * populateTree keeps only the folders whose user code matches the global pool's user ID. It puts
 * top-level folders directly under the hidden root and nests the others through
 * UserTreePanel.applyFolderToTree. confirm reads the selected node's folder into selectedFolder,
 * which getSelectedFolder returns afterwards.
 */
package app.prefs;

import app.contacts.UserTreePanel;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.border.Borders;
import com.dorritix.ui.CornerComponent;
import com.dorritix.ui.CustomTree;
import com.dorritix.ui.MouseWheelScrollPane;
import com.dorritix.ui.SwingHelper;
import com.dorritix.table2.BaseDialog;
import com.dorritix.table2.DialogButtonType;
import com.dorritix.h.renderer.TreeDataNode;
import com.dorritix.columns.model.TreeCellRendererBase;
import com.dorritix.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Dialog for selecting a folder to share.
 */
@SuppressWarnings("serial")
public class SelectFolderDialog extends BaseDialog
{
	private JTree folderTree;
	private final TreeDataNode rootNode;
	private final TreeDataNode ownerNode;
	private final DefaultTreeModel treeModel;
	/**
	 * Stays null until confirm succeeds with a selected row.
	 */
	private GroupFolderData selectedFolder;
	private final AbstractApplication application;
	private JPanel mainPanel;
	private JPanel buttonPanel;
	private JScrollPane scrollPane;
	
	public SelectFolderDialog(java.awt.Frame parent, boolean modal, RecordType callType, 
							  GroupFolderData[] folders, GroupFolderData ownerFolder, 
							  GroupFolderData current, AbstractApplication application)
	{
		super(parent, modal, null, LocaleUtils.getString("Resources/LocaleInfo", "SelectFolderToShareDialogTitle"), 
			  LocaleUtils.getString("Resources/LocaleInfo", "SelectFolderToShareDialogBanner"), DialogButtonType.OKCANCEL);
		// Must run first, because the lines below use folderTree and scrollPane, which it creates.
		initComponents();
		this.application = application;
		rootNode = new TreeDataNode("root");
		// ownerFolder must be non-null, because its icon is read here.
		ownerNode = new TreeDataNode(ownerFolder, ownerFolder.getIcon(), null, null);
		TreeCellRendererBase renderer = new TreeCellRendererBase();
		renderer.forceForeground = true;
		folderTree.setCellRenderer(renderer);
		Borders.installBorder(scrollPane, true, false, true, false, null, 160);
		new CornerComponent(false, null, LocaleUtils.getString("Resources/LocaleInfo", "Folder_Name")).attachTo(scrollPane);
		treeModel = new DefaultTreeModel(rootNode);
		folderTree.setModel(treeModel);
		populateTree(folders, current);
		SwingHelper.centerWindow(this, true, true);
	}
	
	private void populateTree(GroupFolderData[] folders, GroupFolderData current)
	{
		// Clears the root so the tree holds only the nodes added below.
		rootNode.removeAllChildren();
		rootNode.add(ownerNode);
		// add current user's folders
        int curIndex = -1;
        ArrayList<TreeDataNode> nodes = new ArrayList<TreeDataNode>();
        ArrayList<TreeDataNode> secLevel = new ArrayList<TreeDataNode>();
        // Every kept node, including the owner node, is gathered here so that applyFolderToTree
        // can look up parents among them.
        nodes.add(ownerNode);
        for (GroupFolderData folder : folders)
        {
            GroupFolderData cloned = new GroupFolderData(folder);
            // Folders belonging to other users are skipped and never appear in the tree.
            if (cloned.getUserCode() == application.getGlobalPool().getUserIDCode())
            {
                TreeDataNode node = new TreeDataNode(cloned, cloned.getIcon(), null, null);
                nodes.add(node);
                if (cloned.getParentCode() == 0)
                {
                    rootNode.add(node);
                }
                else
                {
                    // Child folders are attached only after the loop, once all possible parents
                    // exist in nodes.
                    secLevel.add(node);
                }
                
                // in case there are more folders with same index, shift others by one
                if (cloned.getIndex() == curIndex)
                {
                	cloned.setIndex(cloned.getIndex() + 1);
                	cloned.bModified = true;
                }
                curIndex = cloned.getIndex();
            }
        }
        for (TreeDataNode node : secLevel)
        {
            UserTreePanel.applyFolderToTree(node, nodes, rootNode, null, null);
        }
        // reload tree and expand all rows
        treeModel.reload(rootNode);
        // getRowCount is read on every pass and grows as rows expand, so children that become
        // visible are expanded too.
        for (int i = 0; i < folderTree.getRowCount(); i++)
        {
        	folderTree.expandRow(i);
        }
        
        if (current != null)
        {
        	// now iterate through model and select desired node
			Enumeration<?> e = rootNode.preorderEnumeration();
        	TreeDataNode node;
        	while (e.hasMoreElements())
        	{
        		if ((node = (TreeDataNode) e.nextElement()).getUserObject().equals(current))
        		{
        			// ok, found it
        			TreeNode[] treePath = treeModel.getPathToRoot(node);
        			folderTree.setSelectionPath(new TreePath(treePath));
        			break;
        		}
        	}
        }
	}
	
    private void initComponents()
    {
    	mainPanel = new javax.swing.JPanel();
        scrollPane = new MouseWheelScrollPane();
        folderTree = new CustomTree();
        buttonPanel = new javax.swing.JPanel();

        mainPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 0, 0, 0));
        mainPanel.setLayout(new java.awt.BorderLayout());

        scrollPane.setPreferredSize(new java.awt.Dimension(500, 400));
        // The root is hidden, so the owner folder and the top-level folders appear as the first
        // rows.
        folderTree.setRootVisible(false);
        folderTree.setShowsRootHandles(true);
        scrollPane.setViewportView(folderTree);

        mainPanel.add(scrollPane, java.awt.BorderLayout.CENTER);
        buttonPanel.setLayout(new java.awt.GridBagLayout());

        mainPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);
    }
    
    public GroupFolderData getSelectedFolder()
    {
    	return selectedFolder;
    }

	@Override
	public boolean confirm()
	{
		// get result from selected tree node
		TreePath path = folderTree.getSelectionPath();
		// With no selection, confirm returns false without setting selectedFolder or closing.
		if (path == null)
		{
			return false;
		}
		TreeDataNode selected = (TreeDataNode) path.getLastPathComponent();
		Object data = selected.getUserObject();
		// Every node below the root holds a GroupFolderData, the owner node included, so the cast
		// holds for any selectable row.
		selectedFolder = (GroupFolderData) data;
		setConfirmed(true);
		close();
		return true;
	}
}
