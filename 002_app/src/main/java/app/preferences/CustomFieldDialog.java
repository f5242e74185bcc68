/*
 * A dialog for editing one custom form field: its type, description, field id, width, a checkbox
 * stored as required, and for some types a list of options edited in a table. setField copies a
 * FormField into the widgets and loads its options. On OK, isCancelable writes every widget back
 * into that same object and closes the dialog. The type combo picks which card is shown under the
 * form and whether the width slider keeps the field's width or jumps to its maximum. The add and
 * remove buttons and the combo all report to actionPerformed.
 */
package app.preferences;

import app.prefs.FieldOption;
import app.prefs.FieldType;
import app.prefs.FormField;

import com.dorritix.dialogs.OkCancelPanel;
import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.ComboBoxModel;
import com.dorritix.richtext.EnhancedTable;
import com.dorritix.richtext.FontSizeComboBox;
import com.dorritix.richtext.IndentedTableField;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.LimitedTextField;
import com.dorritix.richtext.MaxLengthDocument;
import com.dorritix.richtext.StyledCheckBox;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;

import resources.BundleRegistry;

public class CustomFieldDialog extends CancelableDialog
  implements ActionListener
{
  /**
   * Holds the option rows edited in the table; on OK its fields list becomes the field's options.
   */
  private FieldTableModel tableModel;
  /**
   * The field being edited; it is changed in place on OK, so whoever passed it in sees the result
   * through the same object.
   */
  FormField field;
  ResourceBundle localeBundle = 
    BundleRegistry.get("Resources/LocaleInfo");
  private ResourceBundle mainBundle = 
    BundleRegistry.get("Resources/MainPackage/LocaleInfo");
  private JPanel cardPanel;
  private JComboBox typeCombo;
  private JButton deleteButton;
  private JTextField fieldIdField;
  private JLabel typeLabel;
  private JLabel fieldIdLabel;
  private JLabel descriptionLabel;
  private JLabel widthLabel;
  private JPanel multiPanel;
  private JTextField descriptionField;
  private JButton addButton;
  private JCheckBox nonPrintableCheck;
  private JPanel mainPanel;
  private JPanel buttonPanel;
  private JScrollPane tableScroll;
  JTable table;
  private JPanel textPanel;
  private JSlider widthSlider;

  public CustomFieldDialog(Dialog parent, boolean modal)
  {
    super(parent, modal);

    initialize2();

    // The combo lists FormField.typeNames in order, and its index is used as the FieldType ordinal
    // both ways, so that list and the enum must stay in the same order.
    ComboBoxModel typeModel = 
      new ComboBoxModel(FormField.typeNames, true);
    typeCombo.setModel(typeModel);
    typeCombo.addActionListener(this);

    tableModel = new FieldTableModel(this);
    table.setModel(tableModel);
    ((EnhancedTable)table).applyColumnWidths(tableModel.columns);

    IndentedTableField indentEditor = 
      new IndentedTableField(table);
    DefaultCellEditor editor = new DefaultCellEditor(indentEditor);
    // An option's text starts editing on a single click instead of DefaultCellEditor's usual
    // double click.
    editor.setClickCountToStart(1);
    table
      .getColumnModel()
      .getColumn(0)
      .setCellEditor(editor);

    addButton.setActionCommand("NewAction");
    addButton.addActionListener(this);
    deleteButton.setActionCommand("DeleteAction");
    deleteButton.addActionListener(this);

    // The OK and Cancel bar goes in the South region of the content pane, below mainPanel.
    getContentPane().add(
      new OkCancelPanel(this, false), 
      "South");

    LafHelper.positionWindow(this, true, true);
  }

  void setField(FormField f)
  {
    field = f;
    
    // A null field leaves the widgets at their defaults.
    if (f != null) {
      typeCombo.setSelectedIndex(f.type.ordinal());
      descriptionField.setText(f.label);
      fieldIdField.setText(f.name);
      widthSlider.setValue(f.precision);
      nonPrintableCheck.setSelected(f.required);
      tableModel.loadFields();
      // Called after the widgets are filled, so the slider ends on field.precision for type
      // indexes up to 8 and on its maximum of 60 above that.
      updateWindowDecorations();
    }
  }


/**
 * Builds the widgets and lays them out on a GridBagLayout. The gridy values, not the add order,
 * set the rows: description 0, type 1, width 3, checkbox 4, option card 5, field id 7.
 */
private void initialize2()
 {
   this.mainPanel = new JPanel();
   this.typeLabel = new JLabel();
   this.typeCombo = new FontSizeComboBox();
   this.fieldIdLabel = new JLabel();
   this.fieldIdField = new LimitedTextField();
   this.descriptionLabel = new JLabel();
   this.descriptionField = new LimitedTextField();
   this.widthLabel = new JLabel();
   this.widthSlider = new JSlider();
   this.nonPrintableCheck = new StyledCheckBox();
   this.cardPanel = new JPanel();
   this.textPanel = new JPanel();
   this.multiPanel = new JPanel();
   this.tableScroll = new JScrollPane();
   this.table = new EnhancedTable();
   this.buttonPanel = new JPanel();
   this.addButton = new JButton();
   this.deleteButton = new JButton();

   setTitle(this.localeBundle.getString("New_Custom_Field"));
   this.mainPanel.setLayout(new GridBagLayout());

   this.typeLabel.setLabelFor(this.typeCombo);
   this.typeLabel.setText(this.localeBundle.getString("Type:"));
   GridBagConstraints inset = new GridBagConstraints();
   inset.gridx = 0;
   inset.gridy = 1;
   inset.anchor = 21;
   inset.insets = new Insets(10, 
     10, 0, 0);
   this.mainPanel.add(this.typeLabel, inset);

   this.typeCombo.setMaximumRowCount(12);
   inset = new GridBagConstraints();
   inset.gridx = 1;
   inset.gridy = 1;
   inset.fill = 2;
   inset.insets = new Insets(
     10, 20, 0, 10);
   this.mainPanel.add(this.typeCombo, inset);

   this.fieldIdLabel.setLabelFor(this.fieldIdField);
   this.fieldIdLabel.setText(this.localeBundle
     .getString("Field_ID"));
   inset = new GridBagConstraints();
   inset.gridx = 0;
   inset.gridy = 7;
   inset.anchor = 21;
   inset.insets = new Insets(10, 
     10, 10, 0);
   this.mainPanel.add(this.fieldIdLabel, inset);

   this.fieldIdField.setColumns(10);
   // A field id is limited to 8 characters.
   this.fieldIdField.setDocument(new MaxLengthDocument(8, false));
   inset = new GridBagConstraints();
   inset.gridx = 1;
   inset.gridy = 7;
   inset.anchor = 21;
   inset.insets = new Insets(
     10, 20, 10, 10);
   this.mainPanel.add(this.fieldIdField, inset);

   this.descriptionLabel.setLabelFor(this.descriptionField);
   this.descriptionLabel.setText(this.mainBundle
     .getString("Description:"));
   inset = new GridBagConstraints();
   inset.gridx = 0;
   inset.gridy = 0;
   inset.anchor = 21;
   inset.insets = new Insets(20, 10, 
     0, 0);
   this.mainPanel.add(this.descriptionLabel, inset);

   this.descriptionField.setColumns(20);
   // A description is limited to 50 characters.
   this.descriptionField.setDocument(new MaxLengthDocument(50, false));
   inset = new GridBagConstraints();
   inset.gridx = 1;
   inset.gridy = 0;
   inset.fill = 2;
   inset.insets = new Insets(
     20, 20, 0, 10);
   this.mainPanel.add(this.descriptionField, inset);

   this.widthLabel.setLabelFor(this.widthSlider);
   this.widthLabel.setText(this.localeBundle
     .getString("Field_Width:"));
   inset = new GridBagConstraints();
   inset.gridx = 0;
   inset.gridy = 3;
   inset.anchor = 21;
   inset.insets = new Insets(10, 
     10, 0, 0);
   this.mainPanel.add(this.widthLabel, inset);

   // The slider runs from 0, the JSlider default minimum, to 60 with ticks every 4; snapping makes
   // dragged values land on multiples of 4, and it starts at 20.
   this.widthSlider.setMajorTickSpacing(4);
   this.widthSlider.setMaximum(60);
   this.widthSlider.setPaintTicks(true);
   this.widthSlider.setSnapToTicks(true);
   this.widthSlider.setValue(20);
   inset = new GridBagConstraints();
   inset.gridx = 1;
   inset.gridy = 3;
   inset.fill = 2;
   inset.insets = new Insets(
     10, 20, 0, 10);
   this.mainPanel.add(this.widthSlider, inset);

   this.nonPrintableCheck.setText(this.localeBundle
     .getString("NonPrintableCustomField"));
   inset = new GridBagConstraints();
   inset.gridx = 1;
   inset.gridy = 4;
   inset.anchor = 23;
   inset.insets = new Insets(10, 20, 
     0, 0);
   this.mainPanel.add(this.nonPrintableCheck, inset);

   // Two cards share one slot: an empty panel for the plain types, and the options table with its
   // buttons.
   this.cardPanel.setLayout(new CardLayout());

   this.cardPanel.add(this.textPanel, "textfield");

   this.multiPanel.setLayout(new BorderLayout());

   this.tableScroll.setPreferredSize(new Dimension(200, 100));
   this.tableScroll.setViewportView(this.table);

   this.multiPanel.add(this.tableScroll, "Center");

   // The 50-pixel bottom border keeps the two buttons, stacked in two rows with a 5-pixel gap,
   // near the top of the table's edge.
   this.buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 50, 0));
   this.buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));

   this.addButton.setText("+");
   this.buttonPanel.add(this.addButton);

   this.deleteButton.setText("-");
   this.buttonPanel.add(this.deleteButton);

   this.multiPanel.add(this.buttonPanel, "East");

   this.cardPanel.add(this.multiPanel, "multichoise");

   inset = new GridBagConstraints();
   inset.gridx = 1;
   inset.gridy = 5;
   inset.fill = 2;
   inset.insets = new Insets(
     10, 20, 0, 10);
   this.mainPanel.add(this.cardPanel, inset);

   getContentPane().add(this.mainPanel, "Center");
 }

  

  public boolean isCancelable()
  {
    // The combo index becomes the FieldType ordinal; this expects field to have been set by
    // setField first.
    field.type = FieldType.values()[typeCombo.getSelectedIndex()];
    field.label = descriptionField.getText();
    field.name = fieldIdField.getText();
    field.precision = widthSlider.getValue();
    field.required = nonPrintableCheck.isSelected();
    
    // The option rows are copied into a new array sized to the list.
    field.options = (FieldOption[])tableModel.fields.toArray(
    		new FieldOption[tableModel.fields.size()]);

    // The dialog is marked dismissible and closed, and true is returned with the field already
    // updated.
    setDismissible(true);

    closeDialog();
    return true;
  }

  private void onDeleteClicked(ActionEvent actionEvent)
  {
    int row = table.getSelectedRow();
    if (row < 0) {
      return;
    }
    // The edit is cancelled, not committed, so the editor cannot write its text into the row being
    // removed or into the row that moves up into its place.
    if (table.isEditing()) {
      table.getCellEditor().cancelCellEditing();
    }
    tableModel.removeField(row);
  }

  private void onAddClicked(ActionEvent actionEvent)
  {
    // A pending edit is committed first, so its text is kept before the new row is added.
    if (table.isEditing()) {
      table.getCellEditor().stopCellEditing();
    }
    tableModel.addNewField();
  }

  private void updateWindowDecorations()
  {
    int index = typeCombo.getSelectedIndex();
    CardLayout cl = (CardLayout)cardPanel.getLayout();
    // Type indexes 7, 8, and 10 and up show the options table; 0 to 6 and 9 show the empty text
    // card.
    if ((index > 6) && (index != 9)) {
      cl.show(cardPanel, "multichoise");
    } else {
      cl.show(cardPanel, "textfield");
    }

    // Indexes up to 8 restore the field's stored width, and with no field they leave the slider as
    // it is; higher indexes set the slider to its maximum of 60.
    if (index <= 8) {
      if (field != null) {
        widthSlider.setValue(field.precision);
      }
    } else {
      widthSlider.setValue(widthSlider.getMaximum());
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    String actionCommand = e.getActionCommand();
    // The commands set in the constructor pick the button; any other action from the type combo
    // updates the card and the slider.
    if (actionCommand == "NewAction")
      onAddClicked(e);
    else if (actionCommand == "DeleteAction")
      onDeleteClicked(e);
    else if (e.getSource() == this.typeCombo)
      updateWindowDecorations();
  }
}
