/*
 * Edits one custom form field in a sheet dialog. The constructor builds the controls and routes
 * the type combo and the four option buttons to actionPerformed. setField must then be given the
 * field, which fills the controls and the option table model. A type change calls
 * updateDecoration, which switches between an empty text card and the option list, adjusts the
 * width slider and, for a field that is not visible, warns before its kind changes, with
 * FieldDialogCallback acting on the answer. canShowSheet writes every control back into the field
 * and closes the dialog.
 */
package app.prefs;

import app.contacts.FieldType;
import app.contacts.FormField;
import app.contacts.Option;
import com.dorritix.table2.DialogButtonPanel;
import com.dorritix.ui.ComboBase;
import com.dorritix.ui.EnhancedTable;
import com.dorritix.ui.FixedWidthTextField;
import com.dorritix.ui.LengthLimitedDocument;
import com.dorritix.ui.LocalizedCheckBox;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.TableEditorField;
import com.dorritix.richtext.ComboBoxModel;
import com.dorritix.utils.LocaleUtils;
import resources.Messages;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Edit the characteristics of a user-defined field.
 */
public class CustomFieldDialog extends SheetDialog implements java.awt.event.ActionListener
{
	public CustomFieldDialog(java.awt.Dialog parent, boolean modal)
	{
		super(parent, modal);

		initComponents();

		// Adjust fields as needed for custom layout
		ComboBoxModel listModel = new ComboBoxModel(FormField.FIELD_TYPE_NAMES, true);
		typeCombo.setModel(listModel);
		typeCombo.setActionCommand(VIEWTYPECHANGED_ACTION);
		typeCombo.addActionListener(this);
		
		optionModel = new FieldOptionTableModel(this);
		optionsTable.setModel(optionModel);
		((EnhancedTable)optionsTable).applyColumnWidths(optionModel.columns);
		// Option names are edited through a TableEditorField wrapped in a standard cell editor on
		// the single column.
		TableEditorField viewEditor = new TableEditorField(optionsTable);
		DefaultCellEditor cellEditor = new DefaultCellEditor(viewEditor);
		// make the table editable with one mouse click
		cellEditor.setClickCountToStart(1);
		optionsTable.getColumnModel().getColumn(0).setCellEditor(cellEditor);

		newButton.setActionCommand(NEW_ACTION_COMMAND);
		newButton.addActionListener(this);
		deleteButton.setActionCommand(DELETE_ACTION_COMMAND);
		deleteButton.addActionListener(this);

		upButton.setActionCommand(UP_ACTION_COMMAND);
		upButton.addActionListener(this);
		downButton.setActionCommand(DOWN_ACTION_COMMAND);
		downButton.addActionListener(this);

		// Set default height
		optionsScroll.setPreferredSize(SwingHelper.isLargeFontScale() ? new Dimension(300, 150) : new Dimension(200, 100));

		// Add the buttons
		Container contentPane = getContentPane();
		contentPane.add(new DialogButtonPanel(this, false), java.awt.BorderLayout.SOUTH);

		SwingHelper.centerWindow(this, true, true);
	}
	
	/**
	 * The controls are filled while loading is false, so updateDecoration neither maximizes the
	 * width slider nor raises the type warning during the load. loading is set to true afterwards
	 * so that later user changes do both. A null field leaves the controls as they are.
	 */
	void setField(FormField data)
	{
		field = data;
		if(field != null)
		{
			loading = false;
			
			typeCombo.setSelectedIndex(field.fieldType.ordinal());
			descriptionField.setText(field.caption);
			idField.setText(field.name);
			widthSlider.setValue(field.columns);
			nonPrintableBox.setSelected(field.required);
			nextColumnBox.setSelected(field.readOnly);
			optionModel.loadOptions();
			updateDecoration();

			loading = true;
		}
	}

	private final static String NEW_ACTION_COMMAND = "NewAction";
	private final static String DELETE_ACTION_COMMAND = "DeleteAction";
	private final static String VIEWTYPECHANGED_ACTION = "ViewTypeAction";
	private final static String UP_ACTION_COMMAND = "UpAction";
	private final static String DOWN_ACTION_COMMAND = "DownAction";

	/**
	 * The list holds the field's own Option objects, so a rename changes an option at once. Order,
	 * additions and removals reach the field only in canShowSheet.
	 */
	final FieldOptionTableModel optionModel;
	FormField field;
	/**
	 * Package-visible because the option table model reads its labels from it.
	 */
	final java.util.ResourceBundle localeBundle = Messages.getBundle("Resources/LocaleInfo");
	private final java.util.ResourceBundle mainBundle = Messages.getBundle("Resources/MainPackage/LocaleInfo");
	/**
	 * False while setField fills the controls and true afterwards. updateDecoration only maximizes
	 * the slider or warns about a type change when it is true, and FieldDialogCallback clears it
	 * while restoring the type.
	 */
	boolean loading;

	// The components in this panel
	private JPanel cardPanel;
	private JButton deleteButton;
	private JButton downButton;
	private JTextField idField;
	/**
	 * typeCombo and optionsTable are package-visible for FieldDialogCallback and the option table
	 * model.
	 */
	JComboBox typeCombo;
	private JLabel typeLabel;
	private JLabel idLabel;
	private JLabel descriptionLabel;
	private JLabel widthLabel;
	private JCheckBox nextColumnBox;
	private JPanel optionsPanel;
	private JTextField descriptionField;
	private JButton newButton;
	private JCheckBox nonPrintableBox;
	private JPanel mainPanel;
	private JPanel buttonPanel;
	private JPanel arrowPanel;
	private JScrollPane optionsScroll;
	JTable optionsTable;
	private JPanel textPanel;
	private JButton upButton;
	private JSlider widthSlider;

	private void initComponents()
	{
		mainPanel = new JPanel();
		typeLabel = new JLabel();
		typeCombo = new ComboBase();
		idLabel = new JLabel();
		idField = new FixedWidthTextField();
		descriptionLabel = new JLabel();
		descriptionField = new FixedWidthTextField();
		widthLabel = new JLabel();
		widthSlider = new JSlider();
		nonPrintableBox = new LocalizedCheckBox();
		nextColumnBox = new LocalizedCheckBox();
		cardPanel = new JPanel();
		textPanel = new JPanel();
		optionsPanel = new JPanel();
		optionsScroll = new JScrollPane();
		optionsTable = new EnhancedTable();
		buttonPanel = new JPanel();
		newButton = new JButton();
		deleteButton = new JButton();
		arrowPanel = new OpaquePanel();
		upButton = new JButton();
		downButton = new JButton();

		// Rows are placed by gridy, not by the order of the add calls: description 0, type 1,
		// width 3, next-column box 4, non-printable box 5, option card 9 and field ID 12.
		setTitle(localeBundle.getString("New_Custom_Field"));
		mainPanel.setLayout(new GridBagLayout());

		typeLabel.setLabelFor(typeCombo);
		typeLabel.setText(localeBundle.getString("Type:"));
		GridBagConstraints gridBagConstraints1;
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints1.insets = new Insets(10, 10, 0, 0);
		mainPanel.add(typeLabel, gridBagConstraints1);

		typeCombo.setMaximumRowCount(15);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(10, 20, 0, 10);
		mainPanel.add(typeCombo, gridBagConstraints1);

		idLabel.setLabelFor(idField);
		idLabel.setText(localeBundle.getString("Field_ID"));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 12;
		gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints1.insets = new Insets(10, 10, 10, 0);
		mainPanel.add(idLabel, gridBagConstraints1);

		idField.setColumns(10);
		// The field ID accepts at most 10 characters and the description 100.
		idField.setDocument(new LengthLimitedDocument(10, false));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 12;
		gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints1.insets = new Insets(10, 20, 10, 10);
		mainPanel.add(idField, gridBagConstraints1);

		descriptionLabel.setLabelFor(descriptionField);
		descriptionLabel.setText(mainBundle.getString("Description:"));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints1.insets = new Insets(20, 10, 0, 0);
		mainPanel.add(descriptionLabel, gridBagConstraints1);

		descriptionField.setColumns(20);
		descriptionField.setDocument(new LengthLimitedDocument(100, false));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new Insets(20, 20, 0, 10);
		mainPanel.add(descriptionField, gridBagConstraints1);

		widthLabel.setLabelFor(widthSlider);
		widthLabel.setText(localeBundle.getString("Field_Width:"));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints1.insets = new Insets(10, 10, 0, 0);
		mainPanel.add(widthLabel, gridBagConstraints1);

		// The slider runs from the default minimum 0 to 60. Dragging snaps to the ticks every 4,
		// so 20 or 24 can be reached this way but 22 cannot. 20 is the start value until setField.
		widthSlider.setMajorTickSpacing(4);
		widthSlider.setMaximum(60);
		widthSlider.setPaintTicks(true);
		widthSlider.setSnapToTicks(true);
		widthSlider.setValue(20);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(10, 20, 0, 10);
		mainPanel.add(widthSlider, gridBagConstraints1);

		nonPrintableBox.setText(localeBundle.getString("NonPrintableCustomField"));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.anchor = GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints1.insets = new Insets(5, 20, 0, 0);
		mainPanel.add(nonPrintableBox, gridBagConstraints1);

		nextColumnBox.setText(localeBundle.getString("Layout_Field_Next_Column"));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.anchor = GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints1.insets = new Insets(10, 20, 0, 0);
		mainPanel.add(nextColumnBox, gridBagConstraints1);

		// The two card names must match the strings updateDecoration passes to CardLayout.show;
		// the text card is an empty panel, so text-like types show no option list.
		cardPanel.setLayout(new CardLayout());

		cardPanel.add(textPanel, "textfield");

		optionsPanel.setLayout(new BorderLayout());

		optionsScroll.setPreferredSize(new Dimension(200, 100));
		optionsScroll.setViewportView(optionsTable);

		optionsPanel.add(optionsScroll, BorderLayout.CENTER);

		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 50, 0));
		// Three rows: add, remove, and the up and down arrows sharing the third row.
		buttonPanel.setLayout(new GridLayout(3, 0, 0, 5));

		newButton.setText("+");
		buttonPanel.add(newButton);

		deleteButton.setText("-");
		buttonPanel.add(deleteButton);

		arrowPanel.setLayout(new GridLayout());

		upButton.setIcon(new ImageIcon(getClass().getResource("/Icons/arrowup.gif")));
		arrowPanel.add(upButton);

		downButton.setIcon(new ImageIcon(getClass().getResource("/Icons/arrowdown.gif")));
		downButton.setHorizontalTextPosition(SwingConstants.LEFT);
		arrowPanel.add(downButton);

		buttonPanel.add(arrowPanel);

		optionsPanel.add(buttonPanel, BorderLayout.EAST);

		cardPanel.add(optionsPanel, "multichoise");

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 9;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(10, 20, 0, 10);
		mainPanel.add(cardPanel, gridBagConstraints1);

		getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

	}

	@Override
	public boolean canShowSheet()
	{
		// The combo index becomes the FieldType ordinal, the non-printable box is stored in
		// required and the next-column box in readOnly, matching how setField read them.
		field.fieldType = FieldType.values()[typeCombo.getSelectedIndex()];
		field.caption = descriptionField.getText();
		field.name = idField.getText();
		field.columns = widthSlider.getValue();
		field.required = nonPrintableBox.isSelected();
		field.readOnly = nextColumnBox.isSelected();
		// The array follows the table's current order, so moves, additions and removals made in
		// the dialog replace the field's options here.
		field.options = (Option[])optionModel.options.toArray(new Option[optionModel.options.size()]);

		setCancelable(true);
		close();
		return true;
	}

	private void onDelete(java.awt.event.ActionEvent actionEvent)
	{
		// Nothing happens without a selected row. Editing is cancelled rather than committed, so
		// text typed into a row that is about to go is dropped.
		if(optionsTable.getSelectedRow() < 0)
			return;

		// Stop any editing
		if(optionsTable.isEditing())
			optionsTable.getCellEditor().cancelCellEditing();

		// For a field that is not visible and a type index above 7, the user is warned first and
		// the callback acts on the answer. Otherwise the callback is called at once with
		// DELETE_ACTION and MAX_OPTIONS, which it treats as a confirmed removal of the selected
		// row.
		if(!field.visible && typeCombo.getSelectedIndex() > 7)
			OptionDialogPane.showDialogOptions(this,
													 LocaleUtils.getString("Resources/LocaleInfo", "ChangingFieldOptionsWarning"),
													 LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"),
													 0, 3, 1, new FieldDialogCallback(this), true);
		else
			new FieldDialogCallback(this).onChoice(1, FieldDialogCallback.MAX_OPTIONS);
	}

	private void onNew(java.awt.event.ActionEvent actionEvent)
	{
		// Unlike delete and move, a pending edit is committed first, so text typed into the
		// current row is kept before the new row is appended.
		if(optionsTable.isEditing())
			optionsTable.getCellEditor().stopCellEditing();
		optionModel.addOption();
	}

	final void updateDecoration()
	{
		// Type indexes 0 to 6 and 9, 12, 13 and 14 show the empty text card; 7, 8, 10, 11 and
		// those above 14 show the option list. Index 8 shows the list and keeps the field's width.
		// Index 10 shows the list and, when loading is true, sets the slider to its maximum of 60.
		int codeType = typeCombo.getSelectedIndex();
		CardLayout layout = (CardLayout)cardPanel.getLayout();
		if(codeType <= 6 || codeType == 9 || codeType == 12
				|| codeType == 13 || codeType == 14)
			layout.show(cardPanel, "textfield");
		else
			layout.show(cardPanel, "multichoise");

		if(codeType > 8 && codeType != 13 && loading)
			widthSlider.setValue(widthSlider.getMaximum());
		else
			widthSlider.setValue(field.columns);

		// The warning appears only for a user change (loading true) on a field that is not
		// visible, and only when the new type is not of the same kind as the stored one;
		// FieldDialogCallback handles the answer.
		if(loading && field != null && !field.visible && !FormField.isSameKind(field.fieldType, FieldType.values()[codeType]))
			OptionDialogPane.showDialogOptions(this, LocaleUtils.getString("Resources/LocaleInfo", "ChangingFieldTypeWarning"),
													 LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"),
													 0, 3, 0, new FieldDialogCallback(this), true);
	}

	private void onMoveDown(java.awt.event.ActionEvent actionEvent)
	{
		// Moving down needs a selected row above the last. With 4 options, row 3 stays put. Row 1
		// is swapped with row 2, both rows repaint and the selection follows to row 2. Any open
		// edit is cancelled first.
		int row = optionsTable.getSelectedRow();
		if(row < 0 || row >= optionModel.getRowCount() - 1)
			return;

		// Stop any editing
		if(optionsTable.isEditing())
			optionsTable.getCellEditor().cancelCellEditing();

		optionModel.swapOptions(row, row + 1);
		optionModel.fireTableRowsUpdated(row, row + 1);
		optionsTable.getSelectionModel().setSelectionInterval(row + 1, row + 1);
	}

	private void onMoveUp(java.awt.event.ActionEvent actionEvent)
	{
		// Row 0 cannot move up; any other selected row swaps with the one above and the selection
		// follows it, after any open edit is cancelled.
		int row = optionsTable.getSelectedRow();
		if(row <= 0)
			return;

		// Stop any editing
		if(optionsTable.isEditing())
			optionsTable.getCellEditor().cancelCellEditing();

		optionModel.swapOptions(row, row - 1);
		optionModel.fireTableRowsUpdated(row - 1, row);
		optionsTable.getSelectionModel().setSelectionInterval(row - 1, row - 1);
	}

	// Handle the actions
	public void actionPerformed(java.awt.event.ActionEvent actionEvent)
	{
		// Commands are compared with ==, which matches because the buttons and the combo were
		// given these same constant strings in the constructor; any other command is ignored.
		String ac = actionEvent.getActionCommand();
		if(ac == NEW_ACTION_COMMAND)
			onNew(actionEvent);
		else if(ac == DELETE_ACTION_COMMAND)
			onDelete(actionEvent);
		else if(ac == VIEWTYPECHANGED_ACTION)
			updateDecoration();
		else if(ac == UP_ACTION_COMMAND)
			onMoveUp(actionEvent);
		else if(ac == DOWN_ACTION_COMMAND)
			onMoveDown(actionEvent);

		return;
	}
}
