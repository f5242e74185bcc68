package app.preferences;

import com.dorritix.border.BorderFactory2;
import com.dorritix.core.AbstractApplication;
import com.dorritix.data.GroupFolderData;
import com.dorritix.richtext.ColumnHeader2;
import com.dorritix.richtext.EnhancedTree;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.StyledScrollPane;
import com.dorritix.dialogs.ButtonType;
import com.dorritix.dialogs.PanelDialog;
import com.dorritix.h.renderer.TreeDataNode;
import com.dorritix.h.renderer.TreeNodeRenderer;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * 
 * Display a tree of the user's folders. We can choose
 * a single folder and dismiss the dialog
 * 
 */
public class ShareFolderDialog extends PanelDialog implements ActionListener
{
	private TreeDataNode rootNode;
	private DefaultTreeModel treeModel;
	private GroupFolderData selectedFolder;
	private TreeDataNode dataNode;
	private AbstractApplication application;

	public ShareFolderDialog
			(
				Frame frame,
				boolean modal,
				GroupFolderData.RecordType recordType,
				GroupFolderData[] folders, 
				GroupFolderData rootFolder,
				GroupFolderData selection, 
				AbstractApplication application
			)
	{
		//Call the parent with a cancelable dialog
		super
			(
			frame,
			modal,
			null, //ImageIcon
			LocaleUtils.getString("Resources/LocaleInfo","SelectFolderToShareDialogTitle"),
			LocaleUtils.getString("Resources/LocaleInfo","SelectFolderToShareDialogBanner"),
			ButtonType.OKCANCEL
			);

		
		// The tree and scroll pane must exist before the renderer, border, header and model are
		// attached below.
		updateWindowDecorations();
		
		// rootFolder must not be null, since its icon is read for the base node. folders must not
		// be null either.
		this.application = application;
		
		//Prepare for the usual tree view
		rootNode = new TreeDataNode ("root");

		//Prepare the base node
		dataNode = new TreeDataNode
			(
				rootFolder,
				rootFolder.getIcon(),
				null,
				null
			);

		TreeNodeRenderer treeRenderer = new TreeNodeRenderer();
		treeRenderer.ignoreNodeColors = true; //Don't apply folder's color to interface
		this.folderTree.setCellRenderer(treeRenderer);
		
		//Add a border to the tree view
		BorderFactory2.applyBorder (this.treeScroll,true,false,true,false,null,130);
		
		//Attach a column header to the outer scroll pane
		new ColumnHeader2(
				false,
				null,
				LocaleUtils.getString("Resources/LocaleInfo","Folder_Name")).attachToScrollPane(this.treeScroll);
	
		treeModel = new DefaultTreeModel (rootNode);
		this.folderTree.setModel (treeModel);

		//Populate the tree model if we have some data
		populateTree (folders,selection);	//Set up the tree view

		//Position the window and display the dialog
		LafHelper.positionWindow(this,true,true);
	}

	@SuppressWarnings("unchecked")
	private void populateTree (GroupFolderData[] folders, GroupFolderData selection)
	{
		//Remove anything from the tree node that is already there
		rootNode.removeAllChildren();
		// The base folder node is always the first top-level entry.
		rootNode.add (dataNode);	//Add the base folder node

		ArrayList folderNodes = new ArrayList ();
		ArrayList pasteParents = new ArrayList ();
		// Only adjacent duplicates are bumped, and only on the node's folder object, not the array
		// passed in. Indexes 3, 3, 3 become 3, 4, 3, because the bumped value becomes the new
		// comparison point.
		int oldIndex = -1;
		TreeDataNode folderNode;

		//We go through the entire list twice. The first time we add our top level links,
		// and cross reference any links that we can
		for (int scan = 0; scan < folders.length; scan ++)
		{
			//Get a copy of the folder so we don't affect the original list
			GroupFolderData folder = new GroupFolderData (folders [scan]);

			//If this isn't for us, get rid of it
			if (folder.getUserCode() != application.getGlobalPool().getUserIDCode())
			{
				// Skipped folders are never added to folderNodes. A child whose parent was skipped
				// therefore ends up under the root.
				continue;	//Skip any folders that don't belong to us
			}

			//Create a new folder node for this item
			folderNode = new TreeDataNode
				(
					folder,
					folder.getIcon(),
					null,
					null
				);

			//Remember the folder node for later
			folderNodes.add (folderNode);

			//If this is top level, add it directly to our tree
			if (folder.getParentCode() == 0)
			{
				rootNode.add (folderNode);	//Make it part of our big picture
			}
			else
			{
				//Otherwise, remember it for our second pass
				pasteParents.add (folderNode);
			}

			//Fix any indexes that might have duplicates
			if (folder.getIndex() == oldIndex)
			{
				folder.setIndex (folder.getIndex() + 1);
				folder.bModified = true;	//Make a note that we have to save this one
			}

			oldIndex = folder.getIndex();
		}

		//Now go through each pasted parent and look for/add in each
		for (Iterator pasteIterator = pasteParents.iterator(); pasteIterator.hasNext (); )
		{
			//Get to the next one to relink
			folderNode = (TreeDataNode)pasteIterator.next ();
			attachNode (folderNode, folderNodes);
		}

		//We should be set up now
		treeModel.reload (rootNode);

		//Expand all rows so we can select our folder
		for (int scan = 0; scan < folderTree.getRowCount (); scan ++)
		{
			//Expand each row
			folderTree.expandRow (scan);
		}

		//Try and find the correct folder to open
		if (selection != null)
		{
			//Scan through the tree node until we find a match
			for (Enumeration scan = rootNode.preorderEnumeration (); scan.hasMoreElements (); )
			{
				TreeDataNode newFolderNode = (TreeDataNode)scan.nextElement ();

				//If this is the chap we are after, get right on with it
				if (newFolderNode.getUserObject().equals (selection))
				{
					TreeNode[] nodePath = treeModel.getPathToRoot(newFolderNode);
						
					TreePath nodeTreePath = new TreePath (nodePath);
					folderTree.setSelectionPath (nodeTreePath);
					break;
				}
			}	//for
		}
		
	}	//populateTree(.)

	/************************************************************************
	 *
	 * attachNode(.)
	 *
	 ************************************************************************/
	@SuppressWarnings("unchecked")
	private void attachNode (TreeDataNode folderNode, ArrayList folderNodes)
	{
		//See if we match any parents in the list
		GroupFolderData folder = (GroupFolderData)folderNode.getUserObject();
		TreeDataNode node = null;

		//A parent code of 1 makes us a child of the base folder node
		if (dataNode != null)
		{
			// Parent code 1 always means the base folder node. A listed folder whose own code is 1
			// therefore never receives children.
			if (folder.getParentCode() == 1)
			{
				//We are a direct descendant of the category
				dataNode.add (folderNode);
				return;	//We're all done
			}
		}

		ArrayList nodes = folderNodes;
		GroupFolderData thisFolder;

		//Look for a folder node that owns this one
		for (Iterator i = nodes.iterator(); i.hasNext ();)
		{
			node = (TreeDataNode)i.next ();

			//Is this our guy?
			thisFolder = (GroupFolderData)node.getUserObject();

			// The first node whose folder code matches takes the child. With no match the child
			// goes under the root.
			if (folder.getParentCode() == thisFolder.getFolderCode())
			{
				node.add (folderNode);
				return;
			}
		}

		//We'll put it under the root if we can't find a home
		rootNode.add (folderNode);

	}	//attachNode(.)

	private void updateWindowDecorations()
	{
		// ------------------------------------------------------
		// Create and initialize variables
		// ------------------------------------------------------
		contentPanel = new JPanel ();
		treeScroll = new StyledScrollPane ();
		folderTree = new EnhancedTree ();
		buttonPanel = new JPanel ();

		// ------------------------------------------------------
		// Begin content panel init (top level)
		// ------------------------------------------------------
		contentPanel.setBorder (BorderFactory.createEmptyBorder (10,0,0,0));
		contentPanel.setLayout(new BorderLayout());

		// ------------------------------------------------------
		// Scroll pane
		// ------------------------------------------------------
		this.treeScroll.setPreferredSize(new Dimension(500, 400));

		// The root stays hidden, so the base folder and top-level folders appear as the first
		// level.
		this.folderTree.setRootVisible (false);
		this.folderTree.setShowsRootHandles (true);
		this.treeScroll.setViewportView(this.folderTree);

		contentPanel.add(this.treeScroll, BorderLayout.CENTER);

		// ------------------------------------------------------
		// Button panel
		// ------------------------------------------------------
		buttonPanel.setLayout (new GridBagLayout ());

		// ------------------------------------------------------
		// End content panel init (top level)
		// ------------------------------------------------------
		contentPanel.add(this.buttonPanel, BorderLayout.SOUTH);

		// ------------------------------------------------------
		// Finally assemble
		// ------------------------------------------------------
		this.getContentPane ().add (contentPanel, BorderLayout.CENTER);
	}

	@Override
	public boolean isCancelable()
	{
		//That's ok, just return the selected folder to the caller
		TreePath path = folderTree.getSelectionPath ();

		// Returning false keeps the dialog open until a folder is selected.
		if (path == null)
		{
			//Can't go further if no selection
			return (false);
		}

		//Take the folder from the selected node
		TreeDataNode folderNode = (TreeDataNode)path.getLastPathComponent ();
		// This may be the base folder itself or the node's folder object for a listed folder, and
		// not necessarily the array element passed in.
		selectedFolder = (GroupFolderData)folderNode.getUserObject ();

		//Handle the standard prompt and dismissal code
		setDismissible (true);	//Allow the dialog to close
		closeDialog ();			//Get rid of us

		//We will accept a folder
		return (true);
	}

	public GroupFolderData getSelectedFolder()
	{
		// This stays null unless OK was accepted with a selection.
		return (selectedFolder);
	}

	public void actionPerformed(ActionEvent event)
	{
	}

	private JPanel contentPanel;
	private JPanel buttonPanel;
	private JScrollPane treeScroll;
	private JTree folderTree;
}
