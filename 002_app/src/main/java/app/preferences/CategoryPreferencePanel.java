/*
 * Lets the user view, add, rename and delete categories in a preferences dialog, filtered by
 * module type. initializeComponents builds the layout, wires the table editors and listeners, and
 * starts a background task on the application's thread pool that loads rows for the chosen view
 * type into CategoryTableModel. The buttons and the filter combo all report to actionPerformed,
 * which dispatches on the action command, while row selection decides which buttons are enabled.
 * On OK, any cell edit in progress is committed and a second background task saves the rows.
 * isModified reads the model's deleted list and its per-entry flags.
 */
package app.preferences;

import app.prefs.UserSettings;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.CategoryData;
import com.dorritix.richtext.ButtonCellEditor;
import com.dorritix.richtext.ComboBoxModel;
import com.dorritix.richtext.EnhancedTable;
import com.dorritix.richtext.FontSizeComboBox;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.StyledLabel;
import com.dorritix.richtext.TableCellTextField;
import com.dorritix.richtext.TableTextCellEditor;
import com.dorritix.richtext.table.BorderedCellRenderer;
import com.dorritix.richtext.table.CellValue;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CategoryPreferencePanel extends AbstractPreferencePanel implements ActionListener, ListSelectionListener {
    CategoryTableModel tableModel;
    AbstractApplication application;
    UserSettings settings;
    Runnable refreshCallback;
    private JButton cellEditorButton;
    JComboBox categoryComboEditor;
    /**
     * This field initializer runs before the constructor body, so the bundle is ready for getTitle
     * even if initializeComponents has not run yet.
     */
    ResourceBundle resourceBundle = PreferencesModule.resources.getBundle("Resources/LocaleInfo");
    private JButton deleteButton;
    private JButton renameButton;
    private JLabel moduleTypeLabel;
    private JButton newButton;
    private JPanel centerPanel;
    private JPanel eastPanel;
    private JPanel buttonPanel;
    private JPanel topPanel;
    private JScrollPane tableScroll;
    JTable categoryTable;
    private JComboBox moduleTypeCombo;

    public CategoryPreferencePanel(AbstractApplication abstractApplication, UserSettings userSettings, Runnable runnable) {
        this.application = abstractApplication;
        this.settings = userSettings;
        this.refreshCallback = runnable;
    }

    /**
     * Creates all child components and lays them out. The module-type label and combo go along the
     * top, the category table in a scroll pane fills the center, and a column of three buttons
     * sits at the right.
     */
    private void initializeIfNeeded() {
        this.topPanel = new LayoutPanel();
        this.moduleTypeLabel = new StyledLabel();
        this.moduleTypeCombo = new JComboBox();
        this.centerPanel = new LayoutPanel();
        this.tableScroll = new JScrollPane();
        this.categoryTable = new EnhancedTable();
        this.eastPanel = new LayoutPanel();
        this.buttonPanel = new LayoutPanel();
        this.newButton = new JButton();
        this.deleteButton = new JButton();
        this.renameButton = new JButton();
        setLayout(new BorderLayout());
        this.topPanel.setBorder(BorderFactory.createEmptyBorder(15, 5, 10, 10));
        // FlowLayout alignment 3 is LEADING, which keeps the label and combo at the start edge in
        // both text directions, with a 5-pixel horizontal gap and no vertical gap.
        this.topPanel.setLayout(new FlowLayout(3, 5, 0));
        this.moduleTypeLabel.setLabelFor(this.moduleTypeCombo);
        this.topPanel.add(this.moduleTypeLabel);
        this.topPanel.add(this.moduleTypeCombo);
        add(this.topPanel, "North");
        this.centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        this.centerPanel.setLayout(new BorderLayout());
        this.tableScroll.setPreferredSize(new Dimension(300, 200));
        this.tableScroll.setViewportView(this.categoryTable);
        this.centerPanel.add(this.tableScroll, "Center");
        this.eastPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        this.eastPanel.setLayout(new BorderLayout());
        // One column of three rows with a 5-pixel vertical gap stacks New, Delete and Rename.
        // Placing this panel at North of eastPanel keeps the buttons at their preferred height
        // instead of stretching them down the table.
        this.buttonPanel.setLayout(new GridLayout(3, 1, 0, 5));
        this.buttonPanel.add(this.newButton);
        this.buttonPanel.add(this.deleteButton);
        this.buttonPanel.add(this.renameButton);
        this.eastPanel.add(this.buttonPanel, "North");
        this.centerPanel.add(this.eastPanel, "East");
        add(this.centerPanel, "Center");
    }

    @Override // javax.swing.event.ListSelectionListener
    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        // Intermediate events fire while a drag-selection is still changing; waiting for the final
        // one updates the buttons once per completed change.
        if (!listSelectionEvent.getValueIsAdjusting()) {
            updateButtonState();
        }
    }

    /**
     * Delete and Rename act on the selected row, so they are enabled only when getSelectedRow is
     * not -1.
     */
    private void updateButtonState() {
        boolean z = true;
        if (this.categoryTable.getSelectedRow() < 0) {
            z = false;
        }
        this.deleteButton.setEnabled(z);
        this.renameButton.setEnabled(z);
    }

    /**
     * Starts editing the selected row's name cell and selects its text, so typing replaces the
     * whole name. With no row selected it does nothing.
     */
    private void editCategory(ActionEvent actionEvent) {
        int selectedRow = this.categoryTable.getSelectedRow();
        if (selectedRow >= 0) {
            // Model column 0 is converted to its current view position, so the right cell is
            // edited even if the user has reordered the columns.
            this.categoryTable.editCellAt(selectedRow, this.categoryTable.convertColumnIndexToView(0));
            Component editorComponent = this.categoryTable.getEditorComponent();
            editorComponent.requestFocus();
            if (editorComponent instanceof JTextField) {
                ((JTextField) editorComponent).selectAll();
            }
        }
    }

    /**
     * Removes the selected row from the model; with no selection nothing happens.
     */
    private void deleteCategory(ActionEvent actionEvent) {
        int selectedRow = this.categoryTable.getSelectedRow();
        if (selectedRow >= 0) {
            if (this.categoryTable.isEditing()) {
                // The edit is cancelled, not committed, so the pending value is discarded instead
                // of being written into a row that is about to be removed.
                this.categoryTable.getCellEditor().cancelCellEditing();
            }
            this.tableModel.deleteRow(selectedRow);
        }
    }

    private void newCategory(ActionEvent actionEvent) {
        if (this.categoryTable.isEditing()) {
            // Commits a pending edit first, so the value being typed is kept before the model adds
            // its new row.
            this.categoryTable.getCellEditor().stopCellEditing();
        }
        this.tableModel.addRow();
    }

    /**
     * Creates the model before building the layout, then fills both combos, installs a cell editor
     * for each column, wires every listener and sets the initial button state.
     */
    @Override // com.dorritix.module.AbstractPreferencePanel
    protected void initializeComponents() {
        this.tableModel = new CategoryTableModel(this);
        initializeIfNeeded();
        this.moduleTypeLabel.setText(LocaleUtils.getString("Resources/LocaleInfo", "Module_Type") + ':');
        // The capacity allows for every module name plus the leading "All" entry; with four module
        // names the list holds five items.
        ArrayList arrayList = new ArrayList(PreferencesModule.resources.getStringArray("ModuleNameText").length + 1);
        arrayList.add(LocaleUtils.getString("Resources/LocaleInfo", "All"));
        arrayList.addAll(Arrays.asList(PreferencesModule.resources.getStringArray("ModuleNameText")));
        ComboBoxModel moduleModel = new ComboBoxModel(arrayList);
        this.moduleTypeCombo.setModel(moduleModel);
        this.moduleTypeCombo.setActionCommand("ViewTypeAction");
        this.moduleTypeCombo.addActionListener(this);
        // Loading starts as soon as the model exists and runs in the background, with the combo
        // still at index 0.
        loadCategories(CategoryData.ViewType.ALL);
        this.categoryTable.setModel(this.tableModel);
        ((EnhancedTable) this.categoryTable).setColumnLayout(this.tableModel.columnLayout);
        TableCellTextField textField = new TableCellTextField(this.categoryTable);
        TableTextCellEditor textCellEditor = new TableTextCellEditor(textField, true, true);
        // Column 0 is edited as text by a field bound to this table.
        this.categoryTable.getColumnModel().getColumn(0).setCellEditor(textCellEditor);
        this.categoryComboEditor = new FontSizeComboBox();
        // The column-1 editor gets its own ComboBoxModel built from the same list as the filter
        // combo, so both offer the same entries.
        ComboBoxModel editorModel = new ComboBoxModel(arrayList);
        this.categoryComboEditor.setModel(editorModel);
        DefaultCellEditor defaultCellEditor = new DefaultCellEditor(this.categoryComboEditor);
        // A single click opens the column-1 combo instead of the default double click.
        defaultCellEditor.setClickCountToStart(1);
        this.categoryTable.getColumnModel().getColumn(1).setCellEditor(defaultCellEditor);
        this.newButton.setText(this.resourceBundle.getString("New_Category"));
        this.deleteButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete"));
        this.renameButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Rename"));
        this.newButton.setActionCommand("NewAction");
        this.newButton.addActionListener(this);
        this.renameButton.setActionCommand("EditAction");
        this.renameButton.addActionListener(this);
        this.deleteButton.setActionCommand("DeleteAction");
        this.deleteButton.addActionListener(this);
        // Cells of type CellValue are edited through this button, and its clicks also go to
        // actionPerformed. BevelBorder type 1 is LOWERED.
        this.cellEditorButton = new JButton();
        this.cellEditorButton.setUI(LafHelper.getButtonUi());
        this.cellEditorButton.setBorder(new BevelBorder(1));
        this.cellEditorButton.addActionListener(this);
        this.categoryTable.setDefaultEditor(CellValue.class, new ButtonCellEditor(this.cellEditorButton));
        BorderedCellRenderer cellRenderer = new BorderedCellRenderer();
        // A 3-pixel white line border pads each CellValue cell.
        cellRenderer.setCellBorder(new LineBorder(Color.white, 3));
        this.categoryTable.setDefaultRenderer(CellValue.class, cellRenderer);
        this.categoryTable.getSelectionModel().addListSelectionListener(this);
        // The panel takes the text direction of its parent dialog, so right-to-left locales mirror
        // the layout.
        applyComponentOrientation(this.parentDialog.getComponentOrientation());
        validate();
        // There is no selection yet at this point, so Delete and Rename start out disabled.
        updateButtonState();
    }

    /**
     * Always returns true. A panel that was never initialized has nothing to save. Otherwise an
     * active edit is committed first, so the save sees the value still in the editor.
     */
    public boolean doOk(boolean z) {
        if (!this.bInitialized) {
            return true;
        }
        if (this.categoryTable.isEditing()) {
            this.categoryTable.getCellEditor().stopCellEditing();
        }
        saveCategories();
        return true;
    }

    /**
     * Reports a change if any category was deleted, or if any entry has its changed flag set or a
     * code of 0. An uninitialized panel always reports false.
     */
    @Override // com.dorritix.module.AbstractPreferencePanel
    public boolean isModified() {
        if (!this.bInitialized) {
            return false;
        }
        if (this.tableModel.deletedCategories.size() > 0) {
            return true;
        }
        Iterator it = this.tableModel.categories.iterator();
        while (it.hasNext()) {
            CategoryEntry entry = (CategoryEntry) it.next();
            if (entry.changed || entry.code == 0) {
                return true;
            }
        }
        return false;
    }

    @Override // com.dorritix.module.AbstractPreferencePanel
    public String getTitle() {
        return this.resourceBundle.getString("General\\Categories");
    }

    private void saveCategories() {
        // Saving runs on the application's thread pool, so doOk returns before the save has
        // finished.
        this.application.getThreadPool().invokeInBackground(new SaveCategoriesTask(this));
    }

    /**
     * Shows the wait cursor (predefined cursor 3) on the dialog, drops any unfinished edit, and
     * queues a background load for the given view type.
     */
    private void loadCategories(CategoryData.ViewType viewType) {
        this.parentDialog.setCursor(Cursor.getPredefinedCursor(3));
        if (this.categoryTable.isEditing()) {
            // The edit is cancelled because the rows it belongs to are about to be replaced.
            this.categoryTable.getCellEditor().cancelCellEditing();
        }
        this.application.getThreadPool().invokeInBackground(new LoadCategoriesTask(this, viewType));
    }

    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent actionEvent) {
        String actionCommand = actionEvent.getActionCommand();
        // Commands are compared by reference. This matches because the same string literals were
        // passed to setActionCommand, and identical literals are a single interned object.
        if (actionCommand == "NewAction") {
            newCategory(actionEvent);
        } else if (actionCommand == "EditAction") {
            editCategory(actionEvent);
        } else if (actionCommand == "DeleteAction") {
            deleteCategory(actionEvent);
        } else if (actionCommand == "ViewTypeAction") {
            // The combo index is used as the ViewType ordinal, so combo entries must stay in the
            // same order as the ViewType constants, with the "All" entry at index 0.
            loadCategories(CategoryData.ViewType.values()[this.moduleTypeCombo.getSelectedIndex()]);
        }
    }

    @Override // com.dorritix.module.AbstractPreferencePanel
    public ImageIcon getIcon(PluggablePanelInterface.IconType iconType) {
        // Only the large icon is supplied; any other size gets null.
        if (iconType == PluggablePanelInterface.IconType.LARGE) {
            return new ImageIcon(getClass().getResource("/Icons/Preferences32.png"));
        }
        return null;
    }
}
