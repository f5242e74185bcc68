/*
 * Lets the user pick folders in a checkable tree and passes the choice back to a SearchViewDialog.
 * The constructor builds the widgets. selectFolders then installs a model over the supplied root
 * node, expands every row and preselects the nodes whose user objects are the given folders. On
 * confirm, the GroupFolderData behind the selected nodes go to the owner through
 * setSelectedFolders, and the dialog closes.
 */
package app.prefs;

import com.dorritix.AppContext;
import com.dorritix.data.GroupFolderData;
import com.dorritix.richtext.BaseDialog;
import com.dorritix.richtext.tree.FolderTreeRenderer;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.RichTree;
import com.dorritix.richtext.TitleHeader;
import com.dorritix.richtext.tree.FolderNode;
import com.dorritix.richtext.panels.DialogButtonPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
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
import resources.ResourceLoader;

final public class FolderPickerDialog extends BaseDialog {

  private ResourceBundle messages = ResourceLoader.BundleRegistry.getBundle("Resources/LocaleInfo");
  private JPanel buttonPanel;
  private JPanel mainPanel;
  private JScrollPane scrollPane;
  private JTree folderTree;
  
  private FolderNode rootNode;
  private GroupFolderData[] folders;
  /**
   * Receives the confirmed selection; confirm calls its setSelectedFolders.
   */
  private SearchViewDialog owner;
  private AppContext appContext;

  /** Creates new form FolderPickerDialog */
  public FolderPickerDialog(Dialog parent,boolean modal,
      FolderNode rootNode,GroupFolderData[] folders,SearchViewDialog owner,
      AppContext appContext) {
    super(parent,modal);
    // Must run first, because every later line uses the tree and scroll pane that initComponents
    // creates.
    initComponents();
    
    this.rootNode = rootNode;
    this.folders = folders;
    this.owner = owner;
    this.appContext = appContext;
    (new TitleHeader(false,null,messages.getString("Folders"))).applyTo(
      this.scrollPane);
    ((RichTree)this.folderTree).setCheckEnabled(true);
    this.folderTree.setRootVisible(false);
    this.folderTree.setShowsRootHandles(true);
    this.folderTree.setCellRenderer(new FolderTreeRenderer());
    // A placeholder model over an empty FolderNode; selectFolders on the next line replaces it
    // with one built on rootNode.
    this.folderTree.setModel(new DefaultTreeModel(new FolderNode()));
    selectFolders();
    
    getContentPane().add(new DialogButtonPanel(this,false),BorderLayout.SOUTH);
    LafHelper.positionWindow(this,true,true);
  }
  
  /** Selects the folders given in the "folders" member. If all folders
   *  are given, all folders will be selected.
   */
  @SuppressWarnings("unchecked") // converted into TreePath[] by toArray(TreePath[])
  void selectFolders() {
    // The model is built before the search so that getPathToRoot yields paths belonging to the
    // model that is installed afterwards.
    DefaultTreeModel model = new DefaultTreeModel(this.rootNode);
    ArrayList paths = new ArrayList();
    if (this.folders != null && this.folders.length > 0) {
      // Find all matches
      Enumeration e = this.rootNode.breadthFirstEnumeration();
      while (e.hasMoreElements()) {
        TreeNode node = (TreeNode)e.nextElement();
        if (!(node instanceof FolderNode)) 
          continue;
        for (int i=0;i<this.folders.length;i++)
          if (((FolderNode)node).getUserObject() == this.folders[i]) {
            TreeNode[] pathA = model.getPathToRoot(node);
            paths.add(new TreePath(pathA));
            break;
          }
      }
    }
    this.folderTree.setModel(model);
    // getRowCount is read again on each pass, so rows revealed by expanding a node are visited and
    // expanded too, which opens the whole tree.
    for (int i=0;i<this.folderTree.getRowCount();i++)
      this.folderTree.expandPath(this.folderTree.getPathForRow(i));
    // With no folders given, or none found in the tree, the selection stays empty.
    if (!paths.isEmpty()) {
      TreePath[] pathA = new TreePath[paths.size()];
      pathA = (TreePath[])paths.toArray(pathA);
      this.folderTree.setSelectionPaths(pathA);
    }
  }
  
  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    this.mainPanel = new javax.swing.JPanel();
    this.scrollPane = new javax.swing.JScrollPane();
    this.folderTree = new RichTree();
    this.buttonPanel = new javax.swing.JPanel();

    setTitle(messages.getString("Folders"));
    this.mainPanel.setBorder(BorderFactory.createEmptyBorder(5,0,10,0));
    this.mainPanel.setLayout(new java.awt.BorderLayout());
    this.scrollPane.setPreferredSize(new java.awt.Dimension(400, 300));
    this.scrollPane.setViewportView(this.folderTree);
    this.mainPanel.add(this.scrollPane,java.awt.BorderLayout.CENTER);
    this.buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
    this.mainPanel.add(this.buttonPanel,java.awt.BorderLayout.NORTH);
    getContentPane().add(this.mainPanel,java.awt.BorderLayout.CENTER);
  }
  
  /** What to do on display time.
   */
  @Override
  protected void onShow() {
    super.onShow();
    this.folderTree.requestFocusInWindow();
  }
  
  /** Passes the selected folders to the owner and closes the dialog */
  @Override
  public boolean confirm() {
    // getSelectionPaths returns null when nothing is selected; returning false then keeps the
    // dialog open.
    TreePath[] pathA = this.folderTree.getSelectionPaths();
    if (pathA == null)
      return false;
    // Filled with the GroupFolderData behind the selected nodes; if every node is skipped, the
    // list ends empty and the owner is not told anything.
    ArrayList v = new ArrayList(pathA.length);
    for (int i=0;i<pathA.length;i++) {
      Object o = pathA[i].getLastPathComponent();
      if (!(o instanceof FolderNode)) 
        continue;
      FolderNode node = (FolderNode)o;
      if (!(node.getUserObject() instanceof GroupFolderData))
        continue;
      // The size check comes after the add, so at most 201 folders are collected: the 201st is
      // added and then the loop stops.
      v.add((GroupFolderData)node.getUserObject());
      
      // Be sane
      if (v.size() > 200)
        break;
    }

    // Return the result
    if (v.isEmpty())
      return false;
    GroupFolderData[] folderA = new GroupFolderData[v.size()];
    folderA = (GroupFolderData[])v.toArray(folderA);
    // The owner rebuilds its folder spec and folder text field from this array.
    this.owner.setSelectedFolders(folderA);
    
    // Close the dialog
    setResult(true);
    close();
    return true;
  }
  
}
