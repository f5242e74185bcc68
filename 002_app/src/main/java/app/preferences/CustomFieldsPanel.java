/*
 * Builds the preference page where users arrange custom fields for one record type into tabs, and
 * saves the result. The constructor only reads the stored template XML for that type.
 * initializeComponents builds the widgets, wires each button to actionPerformed through an action
 * command string, loads the XML into a FieldTreeModel and shows it in a FieldTree. Button handlers
 * change the model directly or through CustomFieldDialog, whose FieldDialogCallback applies the
 * result, and they finish with refreshTree and updateButtons. doOk turns the model back into XML
 * with buildTemplateXml and, when it differs, hands it to SaveTemplateTask on a background thread.
 */
package app.preferences;

import app.prefs.CustomFieldsPlugin;
import app.prefs.FieldOption;
import app.prefs.FormField;
import resources.BundleRegistry;
import com.dorritix.CompletionFlag;
import com.dorritix.core.AbstractApplication;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.IndentedTableField;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.TextFieldCellEditor;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.text.TextEscaper;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Listens to its own buttons and to tree selection, so the enabled state of the buttons follows
 * whatever row is selected.
 */
public class CustomFieldsPanel extends AbstractPreferencePanel implements ActionListener, TreeSelectionListener
{
    /**
     * Model behind the tree; its modified flag decides what isModified reports and whether doOk
     * rebuilds and saves anything.
     */
    FieldTreeModel template;
    GlobalPoolInterface globalPool;
    /**
     * Template XML as last loaded or saved; doOk compares the rebuilt XML with it, then replaces
     * it before SaveTemplateTask reads it from here.
     */
    String templateXml;
    /**
     * Record type index, sent with the save and mapped to a title in getTitle: 0 contact, 1 task,
     * 2 calendar, 3 note, any other value project.
     */
    int templateType;
    RefreshScreenInterface refresher;
    AbstractApplication application;
    FieldTree tree;
    ResourceBundle strings;
    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    private JButton deleteButton;
    private JButton moveDownButton;
    private JButton editButton;
    private JButton newFieldButton;
    private JButton newGroupButton;
    private JPanel mainPanel;
    private JPanel sidePanel;
    private JPanel buttonPanel;
    private JPanel northPanel;
    private JPanel arrowPanel;
    private JButton previewButton;
    private JScrollPane scrollPane;
    private JButton moveUpButton;
    
    public CustomFieldsPanel(final int templateType, final AbstractApplication application, final RefreshScreenInterface refresher) {
        this.strings = BundleRegistry.getBundle("Resources/LocaleInfo");
        this.application = application;
        this.templateType = templateType;
        this.refresher = refresher;
        this.globalPool = application.getGlobalPool();
        // No widget, model or tree exists yet at this point; every method that touches them
        // depends on initializeComponents having run first.
        this.templateXml = application.getUserPreferenceData().getModuleCustomFieldsTemplate(templateType, this.globalPool.getUserIDCode());
    }
    
    /**
     * Creates and lays out the widgets: the scroll pane in the centre and a column of buttons on
     * the east side, with both arrow buttons sharing the last row. initializeComponents needs this
     * to have run before it puts the tree into scrollPane.
     */
    private void initializeIfNeeded() {
        this.northPanel = new LayoutPanel();
        this.mainPanel = new LayoutPanel();
        this.scrollPane = new JScrollPane();
        this.sidePanel = new LayoutPanel();
        this.buttonPanel = new LayoutPanel();
        this.newGroupButton = new JButton();
        this.newFieldButton = new JButton();
        this.deleteButton = new JButton();
        this.editButton = new JButton();
        this.previewButton = new JButton();
        this.arrowPanel = new LayoutPanel();
        this.moveUpButton = new JButton();
        this.moveDownButton = new JButton();
        this.setLayout(new BorderLayout());
        this.add(this.northPanel, "North");
        this.mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.mainPanel.setLayout(new BorderLayout());
        this.scrollPane.setPreferredSize(new Dimension(300, 200));
        this.mainPanel.add((Component)this.scrollPane, "Center");
        this.sidePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        this.sidePanel.setLayout(new BorderLayout());
        // Zero rows with one column lets the grid take any number of buttons, stacked with a 5
        // pixel vertical gap.
        this.buttonPanel.setLayout(new GridLayout(0, 1, 0, 5));
        this.buttonPanel.add(this.newGroupButton);
        this.buttonPanel.add(this.newFieldButton);
        this.buttonPanel.add(this.deleteButton);
        this.buttonPanel.add(this.editButton);
        this.buttonPanel.add(this.previewButton);
        this.arrowPanel.setLayout(new GridLayout(1, 0));
        this.moveUpButton.setIcon(new ImageIcon(this.getClass().getResource("/Icons/arrowup.gif")));
        this.arrowPanel.add(this.moveUpButton);
        this.moveDownButton.setIcon(new ImageIcon(this.getClass().getResource("/Icons/arrowdown.gif")));
        this.moveDownButton.setHorizontalTextPosition(2);
        this.arrowPanel.add(this.moveDownButton);
        this.buttonPanel.add(this.arrowPanel);
        this.sidePanel.add((Component)this.buttonPanel, "North");
        this.mainPanel.add((Component)this.sidePanel, "East");
        this.add(this.mainPanel, "Center");
    }
    
    @Override
    public void valueChanged(final TreeSelectionEvent treeSelectionEvent) {
        this.updateButtons();
    }
    
    private void onEdit(final ActionEvent actionEvent) {
        this.showFieldDialog(false);
    }
    
    /**
     * New tab only needs the app to be online. The other actions also need a selected tab, and a
     * selected field counts because getSelectedTab resolves it to its parent tab.
     */
    private void updateButtons() {
        final TabNode selectedTab = this.getSelectedTab();
        final boolean enabled = !this.globalPool.isWorkingOffline() && selectedTab != null;
        this.newGroupButton.setEnabled(!this.globalPool.isWorkingOffline());
        this.newFieldButton.setEnabled(enabled);
        this.deleteButton.setEnabled(enabled);
        this.editButton.setEnabled(enabled);
        this.moveDownButton.setEnabled(enabled);
        this.moveUpButton.setEnabled(enabled);
    }
    
    private void onDelete(final ActionEvent actionEvent) {
        // Cancelling rather than stopping throws away a pending in-place edit, so it is not
        // written into the node about to be removed.
        if (this.tree.isEditing()) {
            this.tree.getCellEditor().cancelCellEditing();
        }
        // A selected field is removed on its own; the whole selected tab is removed only when the
        // selected row is not a field.
        final FieldTreeNode selectedNode = this.getSelectedNode();
        if (selectedNode == null) {
            final TabNode selectedTab = this.getSelectedTab();
            if (selectedTab == null) {
                return;
            }
            this.template.removeTab(selectedTab);
        }
        else {
            this.template.removeField(selectedNode);
        }
        this.template.refreshTree(null);
        this.updateButtons();
    }
    
    private void onNewGroup(final ActionEvent actionEvent) {
        this.template.addCustomTab();
        this.updateButtons();
    }
    
    private void onNew(final ActionEvent actionEvent) {
        this.showFieldDialog(true);
    }
    
    /**
     * Returns the selected row only when it is a field; a selected tab or an empty selection gives
     * null.
     */
    FieldTreeNode getSelectedNode() {
        final TreePath selectionPath = this.tree.getTree().getSelectionPath();
        if (selectionPath != null && selectionPath.getLastPathComponent() instanceof FieldTreeNode) {
            return (FieldTreeNode)selectionPath.getLastPathComponent();
        }
        return null;
    }
    
    /**
     * A selected field yields its parent tab. Any other selected row is cast to TabNode, so below
     * the hidden root the tree must hold only tabs and fields.
     */
    TabNode getSelectedTab() {
        final TreePath selectionPath = this.tree.getTree().getSelectionPath();
        if (selectionPath != null) {
            if (selectionPath.getLastPathComponent() instanceof FieldTreeNode) {
                return ((FieldTreeNode)selectionPath.getLastPathComponent()).tab;
            }
            return (TabNode)selectionPath.getLastPathComponent();
        }
        return null;
    }
    
    /**
     * Opens CustomFieldDialog to create or edit a field; the tree itself changes only later, in
     * FieldDialogCallback. Stopping the editor first commits a pending in-place rename. When there
     * are no tabs at all, nothing opens.
     */
    void showFieldDialog(final boolean isNew) {
        if (this.tree.isEditing()) {
            this.tree.getCellEditor().stopCellEditing();
        }
        if (this.template.getRootNode().getChildren().isEmpty()) {
            return;
        }
        final CustomFieldDialog customFieldDialog = new CustomFieldDialog((JDialog)this.parentDialog, false);
        if (!isNew) {
            final FieldTreeNode selectedNode = this.getSelectedNode();
            if (selectedNode == null) {
                // A tab is selected: rename it in place instead of opening the dialog
                if (this.getSelectedTab() != null) {
                    // Starts in-place editing of the selected row, then focuses the editor and
                    // selects all its text so typing replaces the old name.
                    this.tree.editCellAt(this.tree.getSelectedRow(), this.tree.convertColumnIndexToView(0));
                    final Component editorComponent = this.tree.getEditorComponent();
                    editorComponent.requestFocus();
                    if (editorComponent instanceof JTextField) {
                        ((JTextField)editorComponent).selectAll();
                    }
                }
                return;
            }
            customFieldDialog.setField(selectedNode.field);
        }
        else {
            // A new field gets a generated id and a precision of 20 before the user sees it;
            // buildTemplateXml writes the precision out as Width.
            final FormField newField = new FormField();
            newField.name = this.template.generateFieldId();
            newField.precision = 20;
            customFieldDialog.setField(newField);
        }
        // The callback is told isNew so it knows whether to insert the field or only to mark the
        // model modified.
        final FieldDialogCallback fieldDialogCallback = new FieldDialogCallback(this, customFieldDialog, isNew);
        customFieldDialog.showSheetWithCallback(this.getRootPane(), fieldDialogCallback, false);
    }
    
    @Override
    protected void initializeComponents() {
        this.template = new FieldTreeModel(this);
        this.parentDialog.setCursor(Cursor.getPredefinedCursor(3));
        this.initializeIfNeeded();
        this.tree = new FieldTree(this, this.template);
        this.tree.getTree().setRootVisible(false);
        this.tree.getTree().setShowsRootHandles(true);
        this.scrollPane.setViewportView(this.tree);
        this.tree.setTreeModel(this.template.columns);
        // Column 1 gets a text field cell editor built around an indented field bound to this
        // tree.
        this.tree.getColumnModel().getColumn(1).setCellEditor(new TextFieldCellEditor(new IndentedTableField(this.tree)));
        this.newGroupButton.setText(this.strings.getString("New_Tab"));
        this.newFieldButton.setText(this.strings.getString("New_Field"));
        this.deleteButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete"));
        this.editButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Edit"));
        this.previewButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Preview"));
        this.newGroupButton.setActionCommand("NewGroupAction");
        this.newGroupButton.addActionListener(this);
        this.newFieldButton.setActionCommand("NewAction");
        this.newFieldButton.addActionListener(this);
        this.editButton.setActionCommand("EditAction");
        this.editButton.addActionListener(this);
        this.deleteButton.setActionCommand("DeleteAction");
        this.deleteButton.addActionListener(this);
        this.moveUpButton.setActionCommand("UpAction");
        this.moveUpButton.addActionListener(this);
        this.moveDownButton.setActionCommand("DownAction");
        this.moveDownButton.addActionListener(this);
        this.previewButton.setActionCommand("ShowAction");
        this.previewButton.addActionListener(this);
        this.tree.getTree().addTreeSelectionListener(this);
        this.template.loadTemplate(this.templateXml);
        this.template.refreshTree(null);
        this.parentDialog.setCursor(null);
        // Runs once after loading, because no selection event has fired yet to set the buttons.
        this.updateButtons();
        this.applyComponentOrientation(this.parentDialog.getComponentOrientation());
        this.validate();
    }
    
    @Override
    public String getTitle() {
        if (this.templateType == 0) {
            return this.strings.getString("Contact\\Custom_Fields");
        }
        if (this.templateType == 1) {
            return this.strings.getString("Task\\Custom_Fields");
        }
        if (this.templateType == 2) {
            return this.strings.getString("Calendar\\Custom_Fields");
        }
        if (this.templateType == 3) {
            return this.strings.getString("Note\\Custom_Fields");
        }
        return this.strings.getString("Project\\Custom_Fields");
    }
    
    /**
     * Serialises the model in tree order: one Tab element per tab, named by its text; one
     * CustomField per field with Uid, Title, Type and Width; and one ObjectExtract per option.
     * Names, titles and option labels go through the XML escaper. For example, tab Main holding
     * field x1 titled Size, type 2, precision 20, not required gives <Tab Name="Main"><CustomField
     * Uid="x1" Title="Size" Type="2" Width="20"></CustomField></Tab>. The result of
     * template.serialize is what doOk compares and saves.
     */
    private String buildTemplateXml() {
        final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<UVCFieldTemplate1.0>");
        for (final TabNode tab : (ArrayList<TabNode>)this.template.getRootNode().getChildren()) {
            sb.append("<Tab Name=\"");
            sb.append(TextEscaper.xmlEscaper.escape(tab.toString())).append("\">");
            if (tab.getChildren().size() > 0) {
                for (final FieldTreeNode node : (ArrayList<FieldTreeNode>)tab.getChildren()) {
                    final FormField field = node.field;
                    sb.append("<CustomField Uid=\"").append(TextEscaper.xmlEscaper.escape(field.name));
                    sb.append("\" Title=\"").append(TextEscaper.xmlEscaper.escape(field.label));
                    sb.append("\" Type=\"").append(field.type);
                    sb.append("\" Width=\"").append(field.precision);
                    // The required flag is stored as NoPrint="1"; when it is false the attribute
                    // is left out and the start tag is closed.
                    if (field.required) {
                        sb.append("\" NoPrint=\"1\">");
                    }
                    else {
                        sb.append("\">");
                    }
                    // A field with null options gets no ObjectExtract children.
                    if (field.options != null) {
                        for (int i = 0; i < field.options.length; ++i) {
                            final FieldOption fieldOption = field.options[i];
                            sb.append("<ObjectExtract Uid=\"").append(fieldOption.code);
                            sb.append("\" Name=\"").append(TextEscaper.xmlEscaper.escape(fieldOption.toString()));
                            sb.append("\"/>");
                        }
                    }
                    sb.append("</CustomField>");
                }
            }
            sb.append("</Tab>");
        }
        sb.append("</UVCFieldTemplate1.0>");
        return this.template.serialize(sb.toString());
    }
    
    /**
     * Moves the selected field down, or the selected tab when no field is selected. The tree is
     * rebuilt with that node only when moveNode reports that something moved.
     */
    private void onMoveDown(final ActionEvent actionEvent) {
        if (this.tree.isEditing()) {
            this.tree.getCellEditor().cancelCellEditing();
        }
        Object selectedNode = this.getSelectedNode();
        if (selectedNode == null) {
            selectedNode = this.getSelectedTab();
            if (selectedNode == null) {
                return;
            }
        }
        if (this.template.moveNode(selectedNode, false)) {
            this.template.refreshTree(selectedNode);
        }
    }
    
    /**
     * Mirror of onMoveDown that passes true to move the node upward.
     */
    private void onMoveUp(final ActionEvent actionEvent) {
        if (this.tree.isEditing()) {
            this.tree.getCellEditor().cancelCellEditing();
        }
        Object selectedNode = this.getSelectedNode();
        if (selectedNode == null) {
            selectedNode = this.getSelectedTab();
            if (selectedNode == null) {
                return;
            }
        }
        if (this.template.moveNode(selectedNode, true)) {
            this.template.refreshTree(selectedNode);
        }
    }
    
    /**
     * Renders the current, still unsaved model in a separate window: CustomFieldsPlugin fills the
     * tabbed pane from buildTemplateXml. Close operation 2 disposes the window when it is closed.
     */
    private void onPreview(final ActionEvent actionEvent) {
        final CancelableDialog cancelableDialog = new CancelableDialog((JDialog)this.parentDialog, false);
        final JTabbedPane tabbedPane = new JTabbedPane();
        cancelableDialog.getContentPane().setLayout(new BorderLayout());
        cancelableDialog.getContentPane().add(tabbedPane, "Center");
        new CustomFieldsPlugin(tabbedPane).loadForm(this.buildTemplateXml(), "");
        cancelableDialog.setDefaultCloseOperation(2);
        cancelableDialog.setTitle(this.strings.getString("Preview"));
        cancelableDialog.setSize(700, 500);
        cancelableDialog.setEscapeEnabled(true);
        LafHelper.positionWindow(cancelableDialog, false, true);
        cancelableDialog.setVisible(true);
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final String actionCommand = actionEvent.getActionCommand();
        if (actionCommand == "NewGroupAction") {
            this.onNewGroup(actionEvent);
        }
        else if (actionCommand == "NewAction") {
            this.onNew(actionEvent);
        }
        else if (actionCommand == "EditAction") {
            this.onEdit(actionEvent);
        }
        if (actionCommand == "DeleteAction") {
            this.onDelete(actionEvent);
        }
        else if (actionCommand == "UpAction") {
            this.onMoveUp(actionEvent);
        }
        else if (actionCommand == "DownAction") {
            this.onMoveDown(actionEvent);
        }
        else if (actionCommand == "ShowAction") {
            this.onPreview(actionEvent);
        }
    }
    
    @Override
    public boolean doOk(final boolean closing) {
        if (!this.bInitialized) {
            return true;
        }
        if (this.tree.isEditing()) {
            this.tree.getCellEditor().stopCellEditing();
        }
        if (!this.template.modified) {
            return true;
        }
        final String xml = this.buildTemplateXml();
        if (xml != null && !xml.equals(this.templateXml)) {
            // Templates longer than 8000 characters are refused: at 8001 characters the error is
            // shown and nothing is stored.
            if (xml.length() > 8000) {
                DialogUtils.showMessage(this, "Too many custom fields created. Please delete some and re-save.", LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0, true);
                return false;
            }
            // templateXml is replaced before the task is queued, because SaveTemplateTask reads it
            // from the panel. saveWaitObj is created first so the task has a flag to signal when
            // it finishes.
            this.templateXml = xml;
            this.saveWaitObj = new CompletionFlag();
            this.application.getThreadPool().invokeInBackground(new SaveTemplateTask(this));
            return true;
        }
        else {
            return true;
        }
    }
    
    @Override
    public boolean isModified() {
        if (!this.bInitialized) {
            return false;
        }
        return this.template.modified;
    }
}
