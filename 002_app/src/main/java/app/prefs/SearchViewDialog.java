/*
 * Edits a search view's name and rules, and for inbox search views also whether it is saved as a
 * search folder over chosen folders. setUp builds the form, embeds a RulesPanel over the given
 * RuleGroup and copies the group's name, flag bit 2 and description into the controls. The
 * description holds a folder spec of userCode_type_folderCode entries joined by commas.
 * restoreSelectedFolders turns it into GroupFolderData taken from the folders array, and
 * FolderPickerDialog sends a new choice back through setSelectedFolders. On confirm, saveToView
 * writes the controls back into the RuleGroup; when a RefreshScreenInterface was given, the group
 * is also stored with FilterStore and the screen is refreshed.
 */
package app.prefs;

import com.dorritix.AppContext;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.data.GroupFolderData;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.richtext.BaseDialog;
import com.dorritix.richtext.tree.FolderNode;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.fields.ResizableField;
import com.dorritix.richtext.panels.DialogButtonPanel;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import app.fileattachments.FileAttachmentRegistry;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import resources.ResourceLoader;

/**
 * Searchview dialog.
 */
public class SearchViewDialog extends BaseDialog implements ActionListener 
{
  // Resources
  private ResourceBundle messages = ResourceLoader.BundleRegistry.getBundle("Resources/LocaleInfo");

  // Controls & related members
  private RulesPanel searchPanel;
  /**
   * Comma-separated userCode_type_folderCode entries, rebuilt by setSelectedFolders and stored in
   * the RuleGroup's description.
   */
  private String folderSpec = "";
  /**
   * Tree root handed to FolderPickerDialog.
   */
  private FolderNode folderRoot;
  /**
   * Every folder the spec can refer to; restoreSelectedFolders looks spec entries up here.
   */
  private GroupFolderData[] folders;
  /**
   * May hold null slots for spec entries that could not be matched.
   */
  private GroupFolderData[] selectedFolders = null;
  private AppContext session;
  /**
   * Set only by the Frame constructor; when it is null, confirm updates the RuleGroup in memory
   * but writes nothing to the database.
   */
  private RefreshScreenInterface rsi = null;
  private ButtonGroup viewTypeGroup;
  private JTextField nameField;
  private JPanel searchPanelHolder;
  private JLabel foldersLabel;
  private JTextField foldersField;
  private JLabel nameLabel;
  private JPanel formPanel;
  private JPanel viewTypePanel;
  private JRadioButton saveAsFolderButton;
  private JRadioButton saveAsViewButton;
  private JButton selectButton;

  
  /** Creates new form Search */
  public SearchViewDialog(Dialog parent,boolean modal,RuleGroup rule,RuleCellHandler cellHandler,
      GroupFolderData[] folders,FolderNode folderRoot,AppContext session) 
  {
    super(parent,modal);
    this.session = session;
    this.folderRoot = folderRoot;
    this.folders = folders;
    setUp(rule,cellHandler);
  }
  
  public SearchViewDialog(Frame parent,boolean modal,RuleGroup rule,RuleCellHandler cellHandler,
      GroupFolderData[] folders,FolderNode folderRoot,
      RefreshScreenInterface rsi,AppContext session) 
  {
    super(parent,modal);
    this.session = session;
    this.folderRoot = folderRoot;
    this.folders = folders;
    this.rsi = rsi;
    setUp(rule,cellHandler);
  }
  
  private void setUp(RuleGroup rule,RuleCellHandler cellHandler) 
  {
    // The widgets must exist before any of the steps below touch them.
    initComponents();
    ((ResizableField)this.foldersField).setWidthHint(100);

    // Created before loadFromView, which reads the name, flags and description from this panel's
    // rules.
    this.searchPanel = new RulesPanel(
        rule,
        cellHandler,
        null,
        null,
        this.session);
    this.searchPanelHolder.add(this.searchPanel);
    // Both radio buttons share one command, so a click on either reruns updateFolderControls.
    this.saveAsViewButton.setActionCommand("SaveAsAction");
    this.saveAsViewButton.addActionListener(this);
    this.saveAsFolderButton.setActionCommand("SaveAsAction");
    this.saveAsFolderButton.addActionListener(this);
    this.selectButton.setActionCommand("SelectAction");
    this.selectButton.addActionListener(this);
    // Search folders are offered only for inbox search views. This must come before loadFromView,
    // which restores the folder choice only when this button is enabled.
    this.saveAsFolderButton.setEnabled(rule.searchViewType == SearchViewType.INBOXSEARCHVIEW);
    loadFromView();
    // Runs after loadFromView so that the folder row matches the restored radio selection.
    updateFolderControls();
    getContentPane().add(new DialogButtonPanel(this,false),BorderLayout.SOUTH);
    // pack comes after the button panel is added, so the window size includes it.
    pack();
    LafHelper.positionWindow(this,true,true);
  }
  
  public RuleGroup getSearchView() {
    return this.searchPanel.getRules();
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    this.viewTypeGroup = new javax.swing.ButtonGroup();
    this.formPanel = new javax.swing.JPanel();
    this.nameLabel = new javax.swing.JLabel();
    this.nameField = new javax.swing.JTextField();
    this.foldersLabel = new javax.swing.JLabel();
    this.foldersField = new ResizableField();
    this.selectButton = new javax.swing.JButton();
    this.searchPanelHolder = new javax.swing.JPanel();
    this.viewTypePanel = new javax.swing.JPanel();
    this.saveAsViewButton = new javax.swing.JRadioButton();
    this.saveAsFolderButton = new javax.swing.JRadioButton();

    setTitle(this.messages.getString("Search_View_Setup"));
    this.formPanel.setLayout(new java.awt.GridBagLayout());

    this.nameLabel.setText(this.messages.getString("Search_View_Name:"));
    GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 1;
    gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new java.awt.Insets(10, 10, 0, 0);
    this.formPanel.add(this.nameLabel,gridBagConstraints1);

    this.nameField.setColumns(15);
    GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
    gridBagConstraints2.gridx = 1;
    gridBagConstraints2.gridy = 1;
    gridBagConstraints2.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints2.weightx = 1.0;
    gridBagConstraints2.insets = new java.awt.Insets(10, 5, 0, 10);
    this.formPanel.add(this.nameField,gridBagConstraints2);

    this.foldersLabel.setText(this.messages.getString("Folders_to_search:"));
    GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
    gridBagConstraints3.gridx = 0;
    gridBagConstraints3.gridy = 3;
    gridBagConstraints3.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints3.insets = new java.awt.Insets(5, 10, 0, 0);
    this.formPanel.add(this.foldersLabel,gridBagConstraints3);

    this.foldersField.setColumns(15);
    GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
    gridBagConstraints4.gridx = 1;
    gridBagConstraints4.gridy = 3;
    gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints4.insets = new java.awt.Insets(5, 5, 0, 0);
    this.formPanel.add(this.foldersField,gridBagConstraints4);

    this.selectButton.setText(this.messages.getString("Select"));
    GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
    gridBagConstraints5.gridx = 2;
    gridBagConstraints5.gridy = 3;
    gridBagConstraints5.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints5.insets = new java.awt.Insets(5, 5, 0, 10);
    this.formPanel.add(this.selectButton,gridBagConstraints5);

    // Holds the RulesPanel added in setUp; weighty 1.0 gives it all extra vertical space.
    this.searchPanelHolder.setPreferredSize(new java.awt.Dimension(500, 200));
    this.searchPanelHolder.setLayout(new java.awt.BorderLayout());
    GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
    gridBagConstraints6.gridx = 0;
    gridBagConstraints6.gridy = 4;
    gridBagConstraints6.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints6.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints6.weighty = 1.0;
    gridBagConstraints6.insets = new java.awt.Insets(10, 10, 0, 10);
    this.formPanel.add(this.searchPanelHolder,gridBagConstraints6);

    this.viewTypePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING, 10, 5));
    this.viewTypeGroup.add(this.saveAsViewButton);
    // Saving as a view is preselected; loadFromView may switch to the folder button.
    this.saveAsViewButton.setSelected(true);
    this.saveAsViewButton.setText(this.messages.getString("Save_as_a_View"));
    this.viewTypePanel.add(this.saveAsViewButton);

    this.viewTypeGroup.add(this.saveAsFolderButton);
    this.saveAsFolderButton.setText(this.messages.getString("Save_as_a_Search_Folder"));
    this.viewTypePanel.add(this.saveAsFolderButton);

    GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
    gridBagConstraints7.gridx = 0;
    gridBagConstraints7.gridy = 2;
    gridBagConstraints7.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
    this.formPanel.add(this.viewTypePanel,gridBagConstraints7);

    getContentPane().add(this.formPanel,java.awt.BorderLayout.CENTER);

  }

  private void updateFolderControls() {
    // The folder label, field and Select button are shown only in search-folder mode.
    this.foldersLabel.setVisible(this.saveAsFolderButton.isSelected());
    this.foldersField.setVisible(this.saveAsFolderButton.isSelected());
    this.selectButton.setVisible(this.saveAsFolderButton.isSelected());
  }
  
  /** Saves the search view and closes the dialog */
  @Override
  public boolean confirm() {
    // Pending edits in the rules panel are applied before saveToView copies the form into the same
    // RuleGroup.
    this.searchPanel.applyChanges(true);
    saveToView();

    // Update to database and in memory
    if (this.rsi != null) {
      // Procedure handles for the filter and rule tables; both are closed below whether or not the
      // save succeeds.
      RemoteProcedureInterface filterRpi = this.session.getGlobalPool().getRemoteProcedure(
        "GV_Filters_470",10,null);
      RemoteProcedureInterface rulesRpi = this.session.getGlobalPool().getRemoteProcedure(
        "GV_FilterRules_470",9,null);
      // Marked enabled, RuleGroup's changed mark, so that FilterStore.save writes it out.
      this.searchPanel.getRules().enabled = true;
      // Only a successful save reloads the file attachment registry and the user settings; the
      // screen is refreshed either way.
      if (FilterStore.save(this.searchPanel.getRules(),
                               this.session.getGlobalPool().getUserIDCode(),
                               filterRpi,rulesRpi)) {
        // Update file attachment registry
        FileAttachmentRegistry.reload(this.session.getGlobalPool(),
          this.session.getGlobalPool().getUserIDCode());
        ((UserSettings)this.session.getUserPreferenceData()).reload();
      }
      filterRpi.close();
      rulesRpi.close();
      this.rsi.refreshScreen(RefreshType.NORMAL,null);
    }

    setResult(true);
    close();
    // Always true, so the dialog closes even when the database save fails.
    return true;
  }
  
  /** Restores the selected folders from the folder specification */
  private void restoreSelectedFolders() {
    
    // Get the info
    String[] folderSpecA = StringUtils.a(this.folderSpec,',');
    // One slot per spec entry; entries with fewer than three parts, or with no matching folder,
    // stay null, and setSelectedFolders skips them.
    this.selectedFolders = new GroupFolderData[folderSpecA.length];
    for (int i=0;i<this.selectedFolders.length;i++) {
      String[] parts = StringUtils.a(folderSpecA[i],'_');
      if (parts.length < 3)
        continue;
      // The entry order is userCode, type, folderCode, as setSelectedFolders writes it; for
      // example, "7_1_42" selects the folder with user code 7, type 1 and folder code 42.
      int userCode = NumberUtils.a_4(parts[0],0);
      int type = NumberUtils.a_4(parts[1],0);
      int folderCode = NumberUtils.a_4(parts[2],0);
      for (int j=0;j<this.folders.length;j++)
        if (this.folders[j].getUserCode() == userCode &&
            this.folders[j].getFolderCode() == folderCode &&
            this.folders[j].getType() == type) {
          this.selectedFolders[i] = this.folders[j];
          break;
        }
    }
  }
  
  //
  // Load & save rules
  //
  
  private void loadFromView() {
    // The description carries the folder spec, not display text.
    this.folderSpec = this.searchPanel.getRules().description;
    this.nameField.setText(this.searchPanel.getRules().name);
    if (this.saveAsFolderButton.isEnabled()) {
      // Bit 2 in flags marks the view as a search folder; it is ignored when the folder option is
      // disabled.
      if ((this.searchPanel.getRules().flags & 2) != 0)
          this.saveAsFolderButton.setSelected(true);
    }
    restoreSelectedFolders();
    // Passing the restored folders back through setSelectedFolders rebuilds folderSpec without the
    // unmatched entries and fills the field with the folder names.
    setSelectedFolders(this.selectedFolders);
  }

  private void saveToView() {
    this.searchPanel.getRules().name = this.nameField.getText();
    // Bit 2 is cleared first, so deselecting the folder button removes an earlier search-folder
    // mark.
    this.searchPanel.getRules().flags &= ~2;
    if (this.saveAsFolderButton.isSelected())
      this.searchPanel.getRules().flags |= 2;
    // The spec is stored even in view mode.
    this.searchPanel.getRules().description = this.folderSpec;
  }
  
  /** 
   * Chooses the folders to be searched.
   */
  private void chooseFolders() 
  {
    (new FolderPickerDialog(this,false,this.folderRoot,this.selectedFolders,this,this.session))
      .showRelativeTo(getRootPane(),false);
  }

  /** Sets the folders to be searched */
  void setSelectedFolders(GroupFolderData[] folders) {
    // Called by loadFromView and by FolderPickerDialog.confirm.
    this.selectedFolders = folders;
    
    // Update the GUI & spec
    this.folderSpec = "";
    String names = "";
    for (int i=0;i<folders.length;i++) {
      if (folders[i] == null)
        continue;
      // Separators are added only once something has been written, so null slots leave no stray
      // commas; two folders give, for example, "7_1_42,7_2_3".
      if (this.folderSpec.length() > 0) {
        this.folderSpec = this.folderSpec + ",";
        names = names + ", ";
      }
      this.folderSpec = this.folderSpec + folders[i].getUserCode() + '_' +
          folders[i].getType() +
        '_' + folders[i].getFolderCode();
      names = names + folders[i].toString();
    }
    // The width hint counts array slots including nulls, so two slots with one null still get 200.
    this.foldersField.setText(names);
    ((ResizableField)this.foldersField).setWidthHint(folders.length > 1 ? 200 : 100);
  }
  
  //
  // Implementation of ActionListener
  //
  
  public void actionPerformed(ActionEvent ae) {
    String action = ae.getActionCommand();
    
    // Either radio button sends SaveAsAction and refreshes the folder controls; SelectAction opens
    // the folder picker.
    if (action == "SaveAsAction")
      updateFolderControls();
    else if (action == "SelectAction")
      chooseFolders();
  }
  
}
