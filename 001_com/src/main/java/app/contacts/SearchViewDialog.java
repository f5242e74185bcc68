/*
 * Edits a search view's name, its filter rules and, for inbox search views, whether it is saved as
 * a search folder and which folders it searches. The dialog wraps a FilterPanel over the given
 * FilterData. loadSettings copies the filter's name, folder flag and folder-key description into
 * the widgets, and canShowSheet writes them back through saveSettings. The Select button opens a
 * FolderTreeDialog, which reports back through setSelectedFolders; that method keeps
 * selectedFolders, the folderKeys string and the folders text field in step. Only when a refresh
 * listener is present does confirming also save the filter remotely and refresh the screen.
 */
package app.contacts;

import app.attachments.LocalFilterQuery;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.GroupFolderData;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.ui.SwingHelper;
import com.dorritix.table2.DialogButtonPanel;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import resources.AppResources;

public class SearchViewDialog
extends com.dorritix.ui.SheetDialog
implements ActionListener {

    private final ResourceBundle resources = AppResources.Messages.getBundle("Resources/LocaleInfo");
    private FilterPanel searchPanel;
    /**
     * Comma-separated userCode_type_folderCode keys mirroring selectedFolders; saved into the
     * filter's description.
     */
    private String folderKeys = "";
    private final com.dorritix.columns.model.StyledTreeNode rootNode;
    private final GroupFolderData[] allFolders;
    /**
     * May hold null entries for keys that matched no folder in allFolders.
     */
    private GroupFolderData[] selectedFolders = null;
    private final com.dorritix.WebDevAppBase client;
    /**
     * Non-null only when passed to the Frame constructor; when it is null, canShowSheet just
     * updates the FilterData in memory.
     */
    private RefreshScreenInterface refreshListener = null;


    private ButtonGroup viewTypeGroup;
    private JTextField nameField;
    private JPanel searchPanelHolder;
    private JLabel foldersLabel;
    private JTextField foldersField;
    private JLabel nameLabel;
    private JPanel formPanel;
    private JPanel radioPanel;
    private JRadioButton saveAsFolderRadio;
    private JRadioButton saveAsViewRadio;
    private JButton selectButton;

    /**
     * No refresh listener is set here, so confirming this dialog does not run the remote save.
     */
    public SearchViewDialog(Dialog parent, boolean modal, FilterData filter, 
                             RuleCellEditors editors, GroupFolderData[] folders, 
                             com.dorritix.columns.model.StyledTreeNode foldersRoot, 
                             com.dorritix.WebDevAppBase client) {
        super(parent, modal);
        this.client = client;
        this.rootNode = foldersRoot;
        this.allFolders = folders;
        this.initialize(filter, editors);
    }

    public SearchViewDialog(Frame parent, boolean modal, FilterData filter, 
                             RuleCellEditors editors, GroupFolderData[] folders, 
                             com.dorritix.columns.model.StyledTreeNode foldersRoot, 
                             RefreshScreenInterface refreshListener, 
                             com.dorritix.WebDevAppBase client) {
        super(parent, modal);
        this.client = client;
        this.rootNode = foldersRoot;
        this.allFolders = folders;
        this.refreshListener = refreshListener;
        this.initialize(filter, editors);
    }

    /**
     * loadSettings must run after the FilterPanel exists, since it reads the filter through it.
     * updateDecoration comes after loadSettings because loading may switch on the search-folder
     * radio, which decides whether the folder controls are visible.
     */
    private void initialize(FilterData filter, RuleCellEditors editors) {
        this.initComponents();
        this.foldersField.setDocument(new com.dorritix.ui.LengthLimitedDocument(100, false));
        this.searchPanel = new FilterPanel(filter, editors, null, null, this.client);
        this.searchPanelHolder.add(this.searchPanel);
        this.saveAsViewRadio.setActionCommand("SaveAsAction");
        this.saveAsViewRadio.addActionListener(this);
        this.saveAsFolderRadio.setActionCommand("SaveAsAction");
        this.saveAsFolderRadio.addActionListener(this);
        this.selectButton.setActionCommand("SelectAction");
        this.selectButton.addActionListener(this);
        // Search-folder mode is offered only for filters whose operator is INBOXSEARCHVIEW.
        this.saveAsFolderRadio.setEnabled(filter.operator == SearchViewType.INBOXSEARCHVIEW);
        this.loadSettings();
        this.updateDecoration();
        if (SwingHelper.isLargeFontScale()) {
            // The preferred size is set before pack so that pack sizes the dialog to it; large
            // font scaling gets a bigger window.
            this.setPreferredSize(new Dimension(900, 600));
        } else {
            this.setPreferredSize(new Dimension(600, 400));
        }
        DialogButtonPanel buttonPanel = new DialogButtonPanel(this, false);
        this.getContentPane().add(buttonPanel, "South");
        this.pack();
        SwingHelper.centerWindow(this, true, true);
    }

    /**
     * The FilterPanel's filter, which canShowSheet has already updated with name, flags and
     * description.
     */
    public FilterData getSearchData() {
        return this.searchPanel.getFilter();
    }

    /**
     * Grid rows, top to bottom: 1 holds the name, 2 the save-as radios, 3 the folders field with
     * its Select button, and 4 the filter panel.
     */
    private void initComponents() {
        this.viewTypeGroup = new ButtonGroup();
        this.formPanel = new JPanel();
        this.nameLabel = new JLabel();
        this.nameField = new JTextField();
        this.foldersLabel = new JLabel();
        this.foldersField = new com.dorritix.ui.FixedWidthTextField();
        this.selectButton = new JButton();
        this.searchPanelHolder = new JPanel();
        this.radioPanel = new JPanel();
        this.saveAsViewRadio = new JRadioButton();
        this.saveAsFolderRadio = new JRadioButton();
        this.setTitle(this.resources.getString("Search_View_Setup"));
        this.formPanel.setLayout(new GridBagLayout());
        this.nameLabel.setText(this.resources.getString("Search_View_Name:"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        this.formPanel.add(this.nameLabel, gridBagConstraints);
        this.nameField.setColumns(15);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 5, 0, 10);
        this.formPanel.add(this.nameField, gridBagConstraints);
        this.foldersLabel.setText(this.resources.getString("Folders_to_search:"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        this.formPanel.add(this.foldersLabel, gridBagConstraints);
        this.foldersField.setColumns(15);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        this.formPanel.add(this.foldersField, gridBagConstraints);
        this.selectButton.setText(this.resources.getString("Select"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 10);
        this.formPanel.add(this.selectButton, gridBagConstraints);
        this.searchPanelHolder.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // Only the filter panel row has vertical weight, so it takes all extra height when the
        // dialog grows.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        this.formPanel.add(this.searchPanelHolder, gridBagConstraints);
        this.radioPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 5));
        this.viewTypeGroup.add(this.saveAsViewRadio);
        // View mode is the default; loadSettings may switch to folder mode.
        this.saveAsViewRadio.setSelected(true);
        this.saveAsViewRadio.setText(this.resources.getString("Save_as_a_View"));
        this.radioPanel.add(this.saveAsViewRadio);
        this.viewTypeGroup.add(this.saveAsFolderRadio);
        this.saveAsFolderRadio.setText(this.resources.getString("Save_as_a_Search_Folder"));
        this.radioPanel.add(this.saveAsFolderRadio);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.formPanel.add(this.radioPanel, gridBagConstraints);
        this.getContentPane().add(this.formPanel, "Center");
    }

    /**
     * The folder label, field and Select button are shown only while search-folder mode is chosen.
     */
    private void updateDecoration() {
        this.foldersLabel.setVisible(this.saveAsFolderRadio.isSelected());
        this.foldersField.setVisible(this.saveAsFolderRadio.isSelected());
        this.selectButton.setVisible(this.saveAsFolderRadio.isSelected());
    }

    @Override
    public boolean canShowSheet() {
        this.searchPanel.applyChanges(true);
        this.saveSettings();
        if (this.refreshListener != null) {
            RemoteProcedureInterface saveFilter = this.client.getGlobalPool().getRemoteProcedure("GV_Filters_470", 10, null);
            RemoteProcedureInterface saveRules = this.client.getGlobalPool().getRemoteProcedure("GV_FilterRules_470", 9, null);
            // Marked as modified before the save call.
            this.searchPanel.getFilter().modified = true;
            if (SearchViewListDialog.saveSearchView(this.searchPanel.getFilter(), this.client.getGlobalPool().getUserIDCode(), saveFilter, saveRules)) {
                LocalFilterQuery.markTablesDirty(this.client.getGlobalPool(), this.client.getGlobalPool().getUserIDCode());
                ((UserPreferences)this.client.getUserPreferenceData()).clearGroupMembers();
            }
            // Both procedures are closed whether or not the save succeeded.
            saveFilter.close();
            saveRules.close();
            this.refreshListener.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
        }
        this.setCancelable(true);
        this.close();
        return true;
    }

    /**
     * Rebuilds selectedFolders from folderKeys, one slot per comma-separated item. For example,
     * "5_1_12" is user 5, type 1, folder 12, and fills the slot with the first folder in
     * allFolders that has those three codes. A non-numeric part parses as 0.
     */
    private void parseFolderKeys() {
        String[] items = StringUtils.split(this.folderKeys, ',');
        this.selectedFolders = new GroupFolderData[items.length];
        for (int i = 0; i < this.selectedFolders.length; ++i) {
            String[] parts = StringUtils.split(items[i], '_');
            // An item with fewer than three parts leaves its slot null.
            if (parts.length < 3) continue;
            int user = NumberUtils.parseIntOrDefault(parts[0], 0);
            int type = NumberUtils.parseIntOrDefault(parts[1], 0);
            int folder = NumberUtils.parseIntOrDefault(parts[2], 0);
            // A key with no matching folder also leaves its slot null; setSelectedFolders later
            // skips such slots.
            for (int j = 0; j < this.allFolders.length; ++j) {
                if (this.allFolders[j].getUserCode() != user || this.allFolders[j].getFolderCode() != folder || this.allFolders[j].getType() != type) continue;
                this.selectedFolders[i] = this.allFolders[j];
                break;
            }
        }
    }

    /**
     * The folder keys are read from the filter's description field. Search-folder mode is
     * preselected only when it is allowed and the filter's isRequired() is true.
     */
    private void loadSettings() {
        this.folderKeys = this.searchPanel.getFilter().description;
        this.nameField.setText(this.searchPanel.getFilter().name);
        if (this.saveAsFolderRadio.isEnabled() && this.searchPanel.getFilter().isRequired()) {
            this.saveAsFolderRadio.setSelected(true);
        }
        this.parseFolderKeys();
        // Rewrites folderKeys from the parsed folders, so unmatched or malformed keys are dropped.
        // For example, "5_1_12,bad" becomes "5_1_12" if the first key matches.
        this.setSelectedFolders(this.selectedFolders);
    }

    private void saveSettings() {
        this.searchPanel.getFilter().name = this.nameField.getText();
        // Bit 2 marks the filter as a search folder
        this.searchPanel.getFilter().flags &= ~2;
        if (this.saveAsFolderRadio.isSelected()) {
            this.searchPanel.getFilter().flags |= 2;
        }
        // The keys are stored even in view mode, so a later switch to folder mode keeps the
        // earlier selection.
        this.searchPanel.getFilter().description = this.folderKeys;
    }

    private void showFolderPicker() {
        // The picker is non-modal and is given this dialog as its callback, with the current
        // selection to preselect.
        FolderTreeDialog dialog = new FolderTreeDialog(this, false, this.rootNode, this.selectedFolders, this, this.client);
        dialog.showAttached(this.getRootPane(), false);
    }

    /**
     * Joins keys with "," and display names with ", ", skipping null entries. For example, folders
     * A (5,1,12) and B (5,1,13) give "5_1_12,5_1_13" and "A, B". The field's length limit is
     * chosen by array length, counting null slots.
     */
    void setSelectedFolders(GroupFolderData[] userFolders) {
        this.selectedFolders = userFolders;
        this.folderKeys = "";
        String names = "";
        for (GroupFolderData userFolder : userFolders) {
            if (userFolder == null) continue;
            // The separator is added only when a key is already present, so a leading null does
            // not leave a stray comma.
            if (this.folderKeys.length() > 0) {
                this.folderKeys = this.folderKeys + ",";
                names = names + ", ";
            }
            // Each key is userCode_type_folderCode
            this.folderKeys = this.folderKeys + userFolder.getUserCode() + "_" + userFolder.getType() + "_" + userFolder.getFolderCode();
            names = names + userFolder.toString();
        }
        // The longer limit for several folders comes first: a new document starts empty.
        this.foldersField.setDocument(new com.dorritix.ui.LengthLimitedDocument(userFolders.length > 1 ? 200 : 100, false));
        this.foldersField.setText(names);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both radios share "SaveAsAction", so either one refreshes the folder controls'
        // visibility; "SelectAction" opens the folder picker.
        String command = e.getActionCommand();
        if (command == "SaveAsAction") {
            this.updateDecoration();
        } else if (command == "SelectAction") {
            this.showFolderPicker();
        }
    }
}
