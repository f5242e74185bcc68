/*
 * Lets the user edit one module's custom-field template as a tree of tabs and the fields inside
 * them. initializeComponents builds the widgets and loads the first stored template XML into a
 * CustomFieldsTreeModel. It then routes each button through actionPerformed to a handler that
 * changes the model, which raises the model's modified flag. doOk turns the tree back into XML
 * with buildTemplateXml. If that XML changed and is short enough, doOk stores it in templateXml
 * and gives a TemplateSaveTask to the thread pool. Preview renders the same XML without saving,
 * and the editing buttons are disabled while working offline.
 */
package app.prefs;

import app.contacts.FieldsForm;
import app.contacts.FormField;
import app.contacts.Option;
import com.dorritix.WaitableFlag;
import com.dorritix.core.AbstractApplication;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.browser.HtmlEscaper;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.TableEditorField;
import com.dorritix.ui.TypedTextCellEditor;
import com.dorritix.utils.LocaleUtils;
import resources.Messages;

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
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Panel allowing users to edit custom fields
 */
public class CustomFieldsPanel extends AbstractPreferencePanel implements ActionListener, TreeSelectionListener {
    /**
     * Prefix of every XML string that buildTemplateXml produces, for both preview and save.
     */
    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * Holds the tabs (ThemeNode) and their fields (FieldNode). FieldTree, DeleteConfirmListener
     * and the save path all share it, and its modified flag decides whether doOk saves anything.
     */
    CustomFieldsTreeModel fieldModel;
    private JButton newTabButton, newFieldButton, deleteButton, downButton, upButton, previewButton;
    private JPanel northPanel, mainPanel, arrowPanel, buttonPanel, eastPanel;
    private JButton editButton;
    private JScrollPane treeScroll;
    final GlobalPoolInterface globalPool;
    /**
     * Last template loaded or saved, or null when no stored template was found. doOk compares new
     * XML against it to skip unchanged saves, and TemplateSaveTask reads it as the value to
     * persist.
     */
    String templateXml = null;
    final int moduleIndex;
    final RefreshScreenInterface refresher;
    final AbstractApplication application;
    FieldTree fieldTree;
    final ResourceBundle resources;

    /**
     * Only stores dependencies; fieldModel and fieldTree stay null until initializeComponents
     * runs.
     */
    public CustomFieldsPanel(final int moduleIndex, final AbstractApplication application, final RefreshScreenInterface refresher) {
        super();
        resources = Messages.getBundle("Resources/LocaleInfo");
        this.application = application;
        this.moduleIndex = moduleIndex;
        this.refresher = refresher;
        this.globalPool = application.getGlobalPool();
    }

    /**
     * Creates and lays out the widgets only. initializeComponents gives the buttons text and
     * listeners afterwards and relies on treeScroll existing.
     */
    private void initializeOnShow() {
        northPanel = new OpaquePanel();
        mainPanel = new OpaquePanel();
        treeScroll = new JScrollPane();
        eastPanel = new OpaquePanel();
        buttonPanel = new OpaquePanel();
        newTabButton = new JButton();
        newFieldButton = new JButton();
        deleteButton = new JButton();
        editButton = new JButton();
        previewButton = new JButton();
        arrowPanel = new OpaquePanel();
        upButton = new JButton();
        downButton = new JButton();

        setLayout(new BorderLayout());
        this.add(northPanel, BorderLayout.NORTH);

        // mainPanel
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        mainPanel.setLayout(new BorderLayout());

        // treeScroll
        treeScroll.setPreferredSize(new Dimension(300, 200));
        mainPanel.add(treeScroll, BorderLayout.CENTER);

        // eastPanel
        eastPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        eastPanel.setLayout(new BorderLayout());

        // buttonPanel
        buttonPanel.setLayout(new GridLayout(0, 1, 0, 5));
        buttonPanel.add(newTabButton);
        buttonPanel.add(newFieldButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(editButton);
        buttonPanel.add(previewButton);

        // arrowPanel
        arrowPanel.setLayout(new GridLayout(1, 0));
        upButton.setIcon(new ImageIcon(getClass().getResource("/Icons/arrowup.gif")));
        arrowPanel.add(upButton);
        downButton.setIcon(new ImageIcon(getClass().getResource("/Icons/arrowdown.gif")));
        downButton.setHorizontalTextPosition(SwingConstants.LEFT);
        arrowPanel.add(downButton);
        buttonPanel.add(arrowPanel);

        eastPanel.add(buttonPanel, BorderLayout.NORTH);
        mainPanel.add(eastPanel, BorderLayout.EAST);
        this.add(mainPanel, BorderLayout.CENTER);
    }

    @Override
    public void valueChanged(final TreeSelectionEvent event) {
        updateButtonStates();
    }

    private void handleEditAction(final ActionEvent event) {
    	openFieldEditor(false);
    }

    /**
     * New Tab needs only an online state. The other buttons also need a tab, and getSelectedTab
     * also returns a tab when a field is selected, so selecting a field enables them too. The
     * preview button is not touched here.
     */
    final void updateButtonStates() {
        final ThemeNode tab = getSelectedTab();
        final boolean enabled = !this.globalPool.isWorkingOffline() && tab != null;
        this.newTabButton.setEnabled(!this.globalPool.isWorkingOffline());
        this.newFieldButton.setEnabled(enabled);
        this.deleteButton.setEnabled(enabled);
        this.editButton.setEnabled(enabled);
        this.downButton.setEnabled(enabled);
        this.upButton.setEnabled(enabled);
    }

    private void onDeleteAction(final ActionEvent event) {
        // Any in-place edit still open is cancelled, discarding its text, before the confirmation
        // opens.
        if (this.fieldTree.isEditing()) {
            this.fieldTree.getCellEditor().cancelCellEditing();
        }
        // The message depends on whether a field or only a tab is selected. DeleteConfirmListener
        // repeats this test on the selection as it stands when the user answers.
        final String confirmMsg = getSelectedField() != null
            ? LocaleUtils.getString("Resources/LocaleInfo", "DeleteCustomFieldWarning")
            : LocaleUtils.getString("Resources/LocaleInfo", "DeleteCustomFormWarning");

        OptionDialogPane.showDialogOptions(this, confirmMsg,
            LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"),
            0, 3,
            0, new DeleteConfirmListener(this), true);
    }

    private void onNewGroupAction(final ActionEvent event) {
        this.fieldModel.addCustomTab();
        updateButtonStates();
    }

    /**
     * Show the dialog to create a new field
     */
    private void onNewFieldAction(final ActionEvent event) {
    	openFieldEditor(true);
    }

    /**
     * @return the field that's currently selected in the tree.
     */
    FieldNode getSelectedField() {
        // Null when nothing is selected or when the selected row is a tab.
        final TreePath selectionPath = this.fieldTree.getTree().getSelectionPath();
        if (selectionPath != null && selectionPath.getLastPathComponent() instanceof FieldNode)
            return (FieldNode)selectionPath.getLastPathComponent();
        return null;
    }

    /**
     * @return the tab that's currently selected in the tree (or the tab that the selected field belongs to)
     */

    ThemeNode getSelectedTab() {
        // A selected field yields its parentTab; any other last path component is cast to
        // ThemeNode.
        final TreePath selectionPath = this.fieldTree.getTree().getSelectionPath();
        if (selectionPath != null)
            return selectionPath.getLastPathComponent() instanceof FieldNode
                ? ((FieldNode)selectionPath.getLastPathComponent()).parentTab
                : (ThemeNode)selectionPath.getLastPathComponent();
        return null;
    }

    /**
     * With createNew the dialog opens on a fresh field. Otherwise it edits the selected field, or,
     * when only a tab is selected, starts renaming that tab inside the tree instead of opening the
     * dialog.
     */
    void openFieldEditor(final boolean createNew) {        
        if (this.fieldTree.isEditing()) {
            // Stopping the edit commits pending text, unlike delete and move, which cancel it.
            this.fieldTree.getCellEditor().stopCellEditing();
        }
        // Without any tab there is nothing to hold a field, so no dialog is shown.
        if (this.fieldModel.getRootNode().getSubItems().isEmpty()) {
        	// if no tab exists, just return
        	return;
        }
        final CustomFieldDialog dialog = new CustomFieldDialog((JDialog)this.parentDialog, false);

        if (!createNew) {
            final FieldNode selected = getSelectedField();
            if (selected == null) {
                if (getSelectedTab() != null) {
                    // Edits column 0 of the selected row, converted to its view index, then
                    // focuses and selects the text so typing replaces the tab name.
                    this.fieldTree.editCellAt(this.fieldTree.getSelectedRow(), this.fieldTree.convertColumnIndexToView(0));
                    final Component editorComponent = this.fieldTree.getEditorComponent();
                    editorComponent.requestFocus();
                    if (editorComponent instanceof JTextField) ((JTextField)editorComponent).selectAll();
                }
                return;
            }
            dialog.setField(selected.fieldData);
        }
        else {
            // The new field gets a generated id, a width of 20 and is visible. The id can be
            // changed in the dialog, so uniqueness is checked only after it closes.
            final FormField newField = new FormField();
            newField.name = this.fieldModel.generateFieldId();
            newField.columns = 20;
            newField.visible = true;
            dialog.setField(newField);
        }

        // Runs when showAttached invokes it, and does something only when dialog.isCancelable()
        // returns true.
        final Runnable runnable = () -> {
            if (dialog.isCancelable()) {
                FieldNode node = getSelectedField();

                if (createNew) {
                    // With no tab selected, the new field goes into the first tab.
                    ThemeNode selTab = getSelectedTab();
                    if (selTab == null) {
                        if (this.fieldModel.getRootNode().getSubItems().isEmpty()) {
                            selTab = this.fieldModel.getRootNode();
                        }
                        else {
                            selTab = (ThemeNode) this.fieldModel.getRootNode().getSubItems().get(0);
                        }
                    }

                    // A duplicate id shows an error and the new field is dropped, along with
                    // everything entered in the dialog.
                    if (!this.fieldModel.isFieldIdUnique(dialog.field, dialog.field.name)) {
                        OptionDialogPane.showDialogSimple(this, this.resources.getString("Field_ID_already_exists!"),
                            LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"),
                            0, true);
                        return;
                    }
                    node = this.fieldModel.addField(dialog.field, selTab);
                }
                else {
                    // An edited field is not re-added; only the modified flag is raised so that
                    // doOk will save.
                    this.fieldModel.modified = true;
                }
                // Reloads the tree, passing the new or edited node.
                this.fieldModel.reloadTree((Object) node);
            }
        };
        dialog.showAttached(this.getRootPane(), runnable, false);
    }

    @Override
    protected void initializeComponents() {
        // The model must exist before FieldTree is built, and initializeOnShow must run first
        // because the tree goes into treeScroll. A wait cursor covers the loading until it is
        // reset below.
        this.fieldModel = new CustomFieldsTreeModel(this);
        this.parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        initializeOnShow();
        this.fieldTree = new FieldTree(this, this.fieldModel);
        this.fieldTree.getTree().setRootVisible(false);
        this.fieldTree.getTree().setShowsRootHandles(true);
        this.treeScroll.setViewportView(this.fieldTree);
        this.fieldTree.setColumns(this.fieldModel.columns);
        final TableEditorField editorField = new TableEditorField(this.fieldTree);
        final TypedTextCellEditor cellEditor = new TypedTextCellEditor(editorField);
        // Column 1 gets a typed text editor built around the tree itself.
        this.fieldTree.getColumnModel().getColumn(1).setCellEditor(cellEditor);
        this.newTabButton.setText(this.resources.getString("New_Tab"));
        this.newFieldButton.setText(this.resources.getString("New_Field"));
        this.deleteButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete"));
        this.editButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Edit"));
        this.previewButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Preview"));
        // These command strings are exactly the ones actionPerformed compares against.
        this.newTabButton.setActionCommand("NewGroupAction");
        this.newTabButton.addActionListener(this);
        this.newFieldButton.setActionCommand("NewAction");
        this.newFieldButton.addActionListener(this);
        this.editButton.setActionCommand("EditAction");
        this.editButton.addActionListener(this);
        this.deleteButton.setActionCommand("DeleteAction");
        this.deleteButton.addActionListener(this);
        this.upButton.setActionCommand("UpAction");
        this.upButton.addActionListener(this);
        this.downButton.setActionCommand("DownAction");
        this.downButton.addActionListener(this);
        this.previewButton.setActionCommand("ShowAction");
        this.previewButton.addActionListener(this);
        this.fieldTree.getTree().addTreeSelectionListener(this);

        // Only the first stored template is used. A null or empty array leaves templateXml null,
        // and that null is what loadFromXml receives.
        final String []templates = this.application.getUserPreferenceData()
            .getModuleCustomFieldsTemplates(this.moduleIndex, this.globalPool.getUserIDCode());
        if (templates != null && templates.length > 0) {
            this.templateXml = templates[0];
        }
        this.fieldModel.loadFromXml(this.templateXml);
        this.fieldModel.reloadTree((Object) null);
        this.parentDialog.setCursor(null);
        updateButtonStates();
        this.applyComponentOrientation(this.parentDialog.getComponentOrientation());
        this.validate();
    }

    @Override
    public String getTitle() {
        // Module index 0 to 3 picks the Contact, Task, Calendar or Note title; any other value
        // picks Project.
        return this.moduleIndex == 0
            ? this.resources.getString("Contact\\Custom_Fields")
            : this.moduleIndex == 1
            ? this.resources.getString("Task\\Custom_Fields")
            : this.moduleIndex == 2
            ? this.resources.getString("Calendar\\Custom_Fields")
            : this.moduleIndex == 3
            ? this.resources.getString("Note\\Custom_Fields")
            : this.resources.getString("Project\\Custom_Fields");
    }

    /**
     * Writes the tabs in tree order, each with its fields in order. For example, a hidden tab
     * "Main" holding a field f1 of width 20 becomes <Tab Name="Main" Type="Main"><CustomField
     * Uid="f1" Title=... Width="20"></CustomField></Tab>. The result passes through
     * fieldModel.applyTemplate, and a null from there makes doOk skip saving.
     */
    private String buildTemplateXml() {
        final StringBuilder buf = new StringBuilder(XML_HEADER);
        buf.append("<UVCFieldTemplate1.0>");

        for (final ThemeNode tabNode : (ArrayList<ThemeNode>) this.fieldModel.getRootNode().getSubItems()) {
            buf.append("<Tab Name=\"").append(HtmlEscaper.INSTANCE.escape(tabNode.toString()));
            if (tabNode.hidden) buf.append("\" Type=\"Main");
            buf.append("\">");

            if (tabNode.getSubItems().size() > 0) {
                // scan and add fields in this tab
                for (final FieldNode fieldNode : (ArrayList<FieldNode>) tabNode.getSubItems()) {
                    final FormField f = fieldNode.fieldData;
                    buf.append("<CustomField Uid=\"").append(HtmlEscaper.INSTANCE.escape(f.name));
                    buf.append("\" Title=\"").append(HtmlEscaper.INSTANCE.escape(f.caption));
                    // The field type, width and option values go in unescaped; names, captions and
                    // option labels are escaped.
                    buf.append("\" Type=\"").append(f.fieldType);
                    buf.append("\" Width=\"").append(f.columns);

                    // readOnly is written as XLayout="1" and required as NoPrint="1". Each branch
                    // of the required test also closes the start tag, so the tag ends with ">"
                    // either way.
                    if (f.readOnly)
                        buf.append("\" XLayout=\"1");
                    if (f.required)
                        buf.append("\" NoPrint=\"1\">");
                    else
                        buf.append("\">");

                    // add list options info if it's a list field
                    if (f.options != null) {
                        for (final Option o : f.options) {
                            buf.append("<ObjectExtract Uid=\"").append(o.value);
                            buf.append("\" Name=\"").append(HtmlEscaper.INSTANCE.escape(o.toString()));
                            buf.append("\"/>");
                        }
                    }

                    buf.append("</CustomField>");
                }
            }

            buf.append("</Tab>");
        }

        buf.append("</UVCFieldTemplate1.0>");
        return this.fieldModel.applyTemplate(buf.toString());
    }

    /**
     * Moves the selected field, or the selected tab when no field is selected, one place down. The
     * tree is reloaded only when moveItem reports a move.
     */
    private void onDownAction(final ActionEvent event) {
        if (this.fieldTree.isEditing()) {
            this.fieldTree.getCellEditor().cancelCellEditing();
        }
        Object selection = getSelectedField();
        if (selection == null) {
            selection = getSelectedTab();
            if (selection == null)
                return;
        }
        if (this.fieldModel.moveItem(selection, false))
            this.fieldModel.reloadTree(selection);
    }

    /**
     * Same as onDownAction, but moves the item one place up.
     */
    private void onUpAction(final ActionEvent event) {
        if (this.fieldTree.isEditing()) {
            this.fieldTree.getCellEditor().cancelCellEditing();
        }
        Object selection = getSelectedField();
        if (selection == null) {
            selection = getSelectedTab();
            if (selection == null)
                return;
        }
        if (this.fieldModel.moveItem(selection, true))
            this.fieldModel.reloadTree(selection);
    }

    /**
     * @param event The event that triggered this action
     */
    private void onPreviewAction(final ActionEvent event) {
        // Builds XML from the current, unsaved tree and renders it in a FieldsForm over a tabbed
        // pane with empty data. Nothing is stored.
        final SheetDialog sheetDialog = new SheetDialog((JDialog)this.parentDialog, false);
        final JTabbedPane pane = new JTabbedPane();
        sheetDialog.getContentPane().setLayout(new BorderLayout());
        sheetDialog.getContentPane().add(pane, BorderLayout.CENTER);
        final FieldsForm form = new FieldsForm(pane, null);
        final String xml = buildTemplateXml();
        form.loadTemplatesWithData(new String[]{xml}, "");
        sheetDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        sheetDialog.setTitle(this.resources.getString("Preview"));
        // A larger window is used when fonts are scaled up.
        if(SwingHelper.isLargeFontScale())
            sheetDialog.setSize(1200, 800);
        else
            sheetDialog.setSize(1000, 600);
        sheetDialog.setEscapeEnabled(true);
        SwingHelper.centerWindow(sheetDialog, false, true);
        sheetDialog.setVisible(true);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Dispatches on the commands set in initializeComponents; any other command is ignored.
        final String cmd = e.getActionCommand();
        if (cmd == "NewGroupAction") {
            onNewGroupAction(e);
        }
        else if (cmd == "NewAction") {
            onNewFieldAction(e);
        }
        else if (cmd == "EditAction") {
            handleEditAction(e);
        }
        else if (cmd == "DeleteAction") {
            onDeleteAction(e);
        }
        else if (cmd == "UpAction") {
            onUpAction(e);
        }
        else if (cmd == "DownAction") {
            onDownAction(e);
        }
        else if (cmd == "ShowAction") {
            onPreviewAction(e);
        }
    }

    @Override
    public boolean doOk(final boolean save) {
        // A panel that was never initialized has nothing to save, so it reports success.
        if (!this.bInitialized) {
            return true;
        }

        // Commits a pending cell edit so that it counts towards modified and appears in the XML.
        if (this.fieldTree.isEditing()) {
            this.fieldTree.getCellEditor().stopCellEditing();
        }

        if (!this.fieldModel.modified) {
            return true;
        }

        final String xml = buildTemplateXml();
        // A null or unchanged template counts as success without a save.
        if (xml == null || xml.equals(this.templateXml)) {
            return true;
        }
        // Templates longer than 32000 characters are refused with a message, and this is the only
        // path that returns false.
        if (xml.length() > 32000) {
            OptionDialogPane.showDialogSimple(this, "Too many custom fields created. Please delete some and re-save.",
                LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"),
                0, true);
            return false;
        }

        // templateXml is updated before the task starts because the task reads it. A fresh
        // WaitableFlag is created for the task to signal once the remote call is done.
        this.templateXml = xml;
        this.saveWaitObj = new WaitableFlag();
        this.application.getThreadPool().invokeInBackground(new TemplateSaveTask(this));
        return true;
    }

    @Override
    public boolean isModified() {
        // Reports no changes until the panel has been initialized.
        if (!this.bInitialized) {
            return false;
        }
        return this.fieldModel.modified;
    }
}
