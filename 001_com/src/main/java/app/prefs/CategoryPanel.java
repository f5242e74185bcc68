/*
 * Preference page that lists categories in a table, filtered by a module type combo, and lets the
 * user add, rename, delete and edit them. The constructor only stores its collaborators; the
 * widgets and the CategoryTableModel are created in initializeComponents, and doOk and isModified
 * return early while the inherited bInitialized flag is false. Loading goes through
 * CategoryLoadTask and saving through CategorySaveTask, both handed to the application's thread
 * pool. Edits stay in the model's entries and its deleted list until doOk starts the save, and
 * entries whose code is 0 count as unsaved.
 */
package app.prefs;

import app.contacts.UserPreferences;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.CategoryData.ViewType;
import com.dorritix.ui.ButtonCellEditor;
import com.dorritix.ui.ComboBase;
import com.dorritix.ui.EnhancedTable;
import com.dorritix.ui.ObjectListModel;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.StyledLabel;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.TableEditorField;
import com.dorritix.ui.TypedTextCellEditor;
import com.dorritix.columns.model.ListItem;
import com.dorritix.columns.model.StyledCellRenderer;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.module.PluggablePanelInterface.IconType;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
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
import resources.AppResources;

public class CategoryPanel extends AbstractPreferencePanel implements ActionListener, ListSelectionListener {

	final ResourceBundle resources = AppResources.Messages.getBundle("Resources/LocaleInfo");
	private JPanel topPanel;
	private JPanel centerPanel;
	private JScrollPane scrollPane;
	JTable table;
	private JPanel buttonPanel;
	private JPanel buttonGroupPanel;
	private JButton newButton;
	private JButton deleteButton;
	private JButton renameButton;
	private JButton editorButton;
	JComboBox editorCombo;
	/**
	 * Shared with CategoryLoadTask and CategorySaveTask, which fill and read it through this
	 * package-visible field.
	 */
	CategoryTableModel model;
	private JLabel typeLabel;
	private JComboBox viewTypeCombo;	
	final AbstractApplication application;
	final UserPreferences userData;
	/**
	 * Run by CategorySaveTask after a save that changed something; may be null.
	 */
	final Runnable callback;
 

	/**
	 * Builds no widgets; initializeComponents does, so every widget field stays null until it
	 * runs.
	 */
	public CategoryPanel(AbstractApplication application, UserPreferences userData, Runnable notifyCallback) {
		this.application = application;
		this.userData = userData;
		this.callback = notifyCallback;
	}	

	/**
	 * Creates the widgets and lays them out: the type label and combo across the top, the table in
	 * a scroll pane in the centre, and New, Delete and Rename stacked in a three-row grid on the
	 * right. Text, models and listeners are attached afterwards by initializeComponents.
	 */
	private void initializeOnShow() {
		this.topPanel  = new OpaquePanel();
		this.typeLabel = new StyledLabel();
		this.viewTypeCombo = new JComboBox();
		this.centerPanel  = new OpaquePanel();
		this.scrollPane   = new JScrollPane();
		this.table        = new EnhancedTable();
		this.buttonPanel  = new OpaquePanel();
		this.buttonGroupPanel = new OpaquePanel();
		this.newButton    = new JButton();	
		this.deleteButton     = new JButton();
		this.renameButton     = new JButton();
		  
		this.setLayout(new BorderLayout());

		topPanel.setBorder(BorderFactory.createEmptyBorder(15, 5, 10, 10));
		topPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
		typeLabel.setLabelFor(viewTypeCombo);
		topPanel.add(typeLabel);
		topPanel.add(viewTypeCombo);
		
		this.add(topPanel, BorderLayout.NORTH);
		
		centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		centerPanel.setLayout(new BorderLayout());

		scrollPane.setPreferredSize(new Dimension(300, 200));
		scrollPane.setViewportView(table);
		
		centerPanel.add(scrollPane, BorderLayout.CENTER);
		
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		buttonPanel.setLayout(new BorderLayout());
		
		buttonGroupPanel.setLayout(new GridLayout(3, 1, 0, 5));
		buttonGroupPanel.add(newButton);
		buttonGroupPanel.add(deleteButton);
		buttonGroupPanel.add(renameButton);
		buttonPanel.add(buttonGroupPanel, BorderLayout.NORTH);
		
		centerPanel.add(buttonPanel, BorderLayout.EAST);
		
		this.add(centerPanel, BorderLayout.CENTER);
	}

	public void valueChanged(final ListSelectionEvent e) {
		// Skips the intermediate events of a selection that is still being dragged, so the buttons
		// update once per finished change.
		if (e.getValueIsAdjusting()) {
			return;
		}
		this.updateButtons();
	}

	/**
	 * Delete and Rename act on the selected row, so both are disabled when getSelectedRow returns
	 * -1.
	 */
	private void updateButtons() {
		boolean enabled = true;
		if (this.table.getSelectedRow() < 0) enabled = false;
		
		this.deleteButton.setEnabled(enabled);		
		this.renameButton.setEnabled(enabled);		
	}

   	/**
	 * Activate edit control of the category name.
	 * 
	 * @param e event
	 */
	private void editCategory(final ActionEvent e) {
		int rowNum = this.table.getSelectedRow();
		if (rowNum < 0) return;

		// Column 0 is given in model terms and converted to its view position, so the name column
		// is edited even after the user moves columns.
		this.table.editCellAt(rowNum, this.table.convertColumnIndexToView(0));
		java.awt.Component control = this.table.getEditorComponent();
		control.requestFocus();
		// Selecting the whole text lets the first keystroke replace the old name.
		if (control instanceof JTextField) {
			((JTextField) control).selectAll();
		}
	}

	/**
	 * Delete the currently selected category
	 * @param e event
	 */
	private void deleteCategory(final ActionEvent e) {
		int rowNum = this.table.getSelectedRow();
		if (rowNum < 0) return;
	
		// Cancelling rather than committing keeps a pending edit from being written into the row
		// being removed or into the row that shifts into its index.
		if (this.table.isEditing()) {
			this.table.getCellEditor().cancelCellEditing();
		}
		this.model.removeCategory(rowNum);
	}

	/**
	 * Create new category.
	 * @param e event
	 */
	private void createCategory(final ActionEvent e) {
		// Committing first keeps the text being typed in the current row before the model adds a
		// new one.
		if (this.table.isEditing()) {
			this.table.getCellEditor().stopCellEditing();
		}
		this.model.addCategory();
	}

	protected void initializeComponents() {
		// The model must exist before loadCategories runs below, because the load task writes into
		// it.
		this.model = new CategoryTableModel(this);

		this.initializeOnShow();

		// setup view type list
		this.typeLabel.setText(LocaleUtils.getString("Resources/LocaleInfo", "Module_Type") + ':');
		// Capacity is the number of module names plus one for the leading All entry; the same list
		// later fills the combo editor of column 1.
		ArrayList items = new ArrayList(AppResources.Messages.getStringArray("ModuleNameText").length + 1);
		items.add(LocaleUtils.getString("Resources/LocaleInfo", "All"));
		items.addAll(Arrays.asList(AppResources.Messages.getStringArray("ModuleNameText")));
		ObjectListModel comboModel = new ObjectListModel(items);
		this.viewTypeCombo.setModel(comboModel);
		this.viewTypeCombo.setMaximumRowCount(15);
		this.viewTypeCombo.setActionCommand("ViewTypeAction");
		this.viewTypeCombo.addActionListener(this);
		
		// load categories
		this.loadCategories(ViewType.ALL);

    	// The table is bound to the model while the load started above may still be running;
    	// CategoryLoadTask fires a full data change when it finishes.
    	this.table.setModel(this.model);
		((EnhancedTable) this.table).applyColumnWidths(this.model.columns);
		TableEditorField textField = new TableEditorField(table);
		TypedTextCellEditor cellEditor = new TypedTextCellEditor(textField, true, true, true);
		this.table.getColumnModel().getColumn(0).setCellEditor(cellEditor);

		this.editorCombo = new ComboBase();
		ObjectListModel moduleModel = new ObjectListModel(items);
		this.editorCombo.setModel(moduleModel);
		// Column 1 is edited through a combo holding the same entries as the type filter, starting
		// on a single click.
		DefaultCellEditor cellEditor2 = new DefaultCellEditor(this.editorCombo);
		cellEditor2.setClickCountToStart(1);
		this.table.getColumnModel().getColumn(1).setCellEditor(cellEditor2);
		this.editorCombo.setMaximumRowCount(15);
    	
		this.newButton.setText(this.resources.getString("New_Category"));    	
		this.deleteButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete"));    	
		this.renameButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Rename"));    	

		this.newButton.setActionCommand("NewAction");
		this.newButton.addActionListener(this);
		this.renameButton.setActionCommand("EditAction");
		this.renameButton.addActionListener(this);
		this.deleteButton.setActionCommand("DeleteAction");
		this.deleteButton.addActionListener(this);

		// add list button to editor
		this.editorButton = new JButton();
		// ListItem cells are edited through this button wrapped in a ButtonCellEditor and drawn by
		// a StyledCellRenderer with a three-pixel white border.
		this.editorButton.setUI(SwingHelper.getButtonUI());
		this.editorButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		this.editorButton.addActionListener(this);
		this.table.setDefaultEditor(ListItem.class, new ButtonCellEditor(this.editorButton));
		StyledCellRenderer styledRenderer = new StyledCellRenderer();
		styledRenderer.setDefaultBorder(new LineBorder(Color.white, 3));
		this.table.setDefaultRenderer(ListItem.class, styledRenderer);
		
		// Registered once every button exists; the updateButtons call at the end then disables
		// Delete and Rename because no row is selected yet.
		this.table.getSelectionModel().addListSelectionListener(this);
		this.applyComponentOrientation(this.parentDialog.getComponentOrientation());
		this.validate();

		this.updateButtons();

	}

	public boolean doOk(final boolean checkMods) {

		if (!this.bInitialized) return true;

		// Committing the open editor puts the value being typed into the model before the save
		// task reads it.
		if (this.table.isEditing()) {
			this.table.getCellEditor().stopCellEditing();
		}

		// The save runs in the background, so doOk returns true before anything is written.
		this.saveChanges();

		return true;

	}

	public boolean isModified() {
		if (! this.bInitialized) return false;
		
		// Any deletion counts as a change; otherwise an entry counts if it was edited or still has
		// code 0, which CategorySaveTask saves as a new record.
		if (this.model.deletedCategories.size() > 0) return true;
		Iterator iter = this.model.allCategories.iterator();
		while (iter.hasNext()) {
			CategoryEntry c = (CategoryEntry) iter.next();
			if (c.modified || (c.code == 0)) return true;
		}
		return false;
	}

	public String getTitle() {
		return this.resources.getString("General\\Categories");
	}

	
	private void saveChanges() {
		// Start the save thread.
		this.application.getThreadPool().invokeInBackground(new CategorySaveTask(this));
	
	}

	/**
	 * Load the categories.
	 * @param viewType view type
	 */
	private void loadCategories(final ViewType viewType) {
		
		// The wait cursor stays until CategoryLoadTask.runSwingUpdate resets it with null.
		this.parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// An open editor is cancelled because the rows it belongs to are about to be replaced.
		if (this.table.isEditing()) {
			this.table.getCellEditor().cancelCellEditing();			
		}

		this.application.getThreadPool().invokeInBackground(new CategoryLoadTask(this, viewType));		
	
	}

	public void actionPerformed(final ActionEvent e) {
		String action = e.getActionCommand();
		// Compares by reference; the commands were set from the same string literals, which Java
		// interns, so identity matches.
		if (action == "NewAction") {
			this.createCategory(e);
		}
		else if (action == "EditAction") {
			this.editCategory(e);
		}
		else if (action == "DeleteAction") {
			this.deleteCategory(e);
		}
		else if (action == "ViewTypeAction") {
			// The combo's selected position is used as the ViewType ordinal, so the combo order,
			// All first and then the module names, must follow the enum's declaration order.
			this.loadCategories(ViewType.values()[this.viewTypeCombo.getSelectedIndex()]);
		}
	}

	public ImageIcon getIcon(IconType iType) {
		// Only the large icon is provided; any other IconType gets null.
		if (iType == IconType.LARGE) return new ImageIcon(this.getClass().getResource("/Icons/Preferences32.png"));
		return null;
	}
}
