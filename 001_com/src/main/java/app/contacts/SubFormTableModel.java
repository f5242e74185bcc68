/*
 * Supplies the sub-form table with FormRecord rows and derives each cell from the record's XML.
 * Description, status and date are read by loading that XML into the owner's shared subFormFields
 * list, reloaded only when a different record is asked for; later columns come from the owner's
 * header. Cells cannot be edited through the model; addRecord and removeRow change rows and update
 * the owner's selection or dirty flag.
 */
package app.contacts;

import com.dorritix.columns.model.CellStyle;
import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.columns.model.ListItem;
import com.dorritix.table.BaseTableModel;
import com.dorritix.ui.ComboBase;
import com.dorritix.ui.ComponentCellEditor;
import com.dorritix.ui.EnhancedTable;
import com.dorritix.ui.ObjectListModel;
import com.dorritix.ui.TableEditorMouseHandler;
import com.dorritix.utils.DateUtils;
import com.dorritix.utils.NumberUtils;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import resources.AppResources;

class SubFormTableModel extends BaseTableModel {

	/**
	 * Order matches cases 0, 1 and 2 in getCellValue; any higher column index comes from the
	 * owner's header.
	 */
	final ColumnInfo columns2[] = new ColumnInfo[]{
			new ColumnInfo("Resources/MainPackage/LocaleInfo", "Description", 150, true, 10, true, String.class, null, null,
					"Description", 0),
			new ColumnInfo("Resources/MainPackage/LocaleInfo", "Status", 50, true, 10, true, ListItem.class, null, null, "Status", 0),
			new ColumnInfo("Resources/MainPackage/LocaleInfo", "Date", 50, true, 10, true, ListItem.class, null, null, "Date", 0)};
	private ListItem currentValue;
	private final CellStyle emptyValue;
	private ComboBase statusEditorCombo;
	TableEditorMouseHandler dateEditor;
	int nextRecordId = 0;
	/**
	 * Record whose values are loaded in owner.subFormFields; null forces a reload on the next
	 * read.
	 */
	FormRecord currentRecord;
	final SubFormPanel owner;

	SubFormTableModel(SubFormPanel owner, JTable table) {
		super(table);
		this.owner = owner;
		setColumns(columns2);
		setRows(new ArrayList());
		emptyValue = new CellStyle(null, null);
	}

	/**
	 * Builds a status combo editor from the same NoteStatusText messages and a date editor for
	 * columns 1 and 2.
	 */
	void configureEditors(EnhancedTable table) {

		statusEditorCombo = new ComboBase();
		ObjectListModel model = new ObjectListModel(AppResources.Messages.get("NoteStatusText"), true);
		statusEditorCombo.setModel(model);
		DefaultCellEditor typeEditor = new DefaultCellEditor(statusEditorCombo);
		columns2[1].editor = typeEditor;

		dateEditor = new TableEditorMouseHandler(table);
		ComponentCellEditor ce = new ComponentCellEditor(dateEditor, true, true);
		columns2[2].editor = ce;
	}

	synchronized void removeRow(int index) {
		getRows().remove(index);
		fireTableRowsDeleted(index, index);
		// Marking the owner dirty lets writeToDocument rebuild the Form element without the
		// removed row.
		owner.dirty = true;
	}

	synchronized void addRecord() {

		// After loading three records nextRecordId is 3, so the new empty record gets id 3 at
		// index 3; selecting it makes the owner load it into the editor.
		getRows().add(new FormRecord(nextRecordId++, ""));
		int index = getRows().size();
		notifyRowsInserted(index - 1, index - 1);
		owner.table.setRowSelectionInterval(index - 1, index - 1);
		Rectangle rect = owner.table.getCellRect(index - 1, 0, false);

		if (rect != null) {
			owner.table.scrollRectToVisible(rect);
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	@Override
	public void setValueAt(Object arg0, int arg1, int arg2) {

	}

	@Override
	public Object getCellValue(Object row, int col) {

		if (row == null) {
			return null;
		}
		FormRecord rec = (FormRecord) row;

		if (col >= columns2.length) {
			// Keyed by record id, so the owner can drop one record's cached values after it
			// changes.
			return owner.tableHeader.getCellItem(col, Integer.valueOf(rec.recordId), rec.xml, emptyValue);
		}

    Document tmpItem = FieldsForm.parseDocument(rec.xml);
		Element tmpElement = FieldsForm.findElementByName(tmpItem, "UVCFields1.0");

		if (tmpElement == null) {
			return null;
		}

		// The shared field list holds the values of one record at a time; reload it only when the record changes.
		if (currentRecord != rec) {

			for (FormField field : (ArrayList<FormField>) owner.subFormFields) {
				field.setText("");
			}
			FieldsForm.loadFieldValues(owner.subFormFields, tmpElement);
			currentRecord = rec;
		}

		FormField field;

		switch (col) {

			case 0 :
				field = FieldsForm.findField(owner.subFormFields, "CORE-DESC");
				return field != null ? field.getDisplayText() : null;

			case 1 :
				field = FieldsForm.findField(owner.subFormFields, "CORE-STATUS");
				
				// Unparsable text reads as 0, and a value past the message list, such as 5 with
				// three statuses, shows as the first status.
				int status = field != null ? NumberUtils.parseInt(field.getText(), 0) : 0;

				if (status < AppResources.Messages.get("NoteStatusText").length) {
					return new ListItem(AppResources.Messages.get("NoteStatusText")[status], emptyValue, Integer
							.valueOf(status));

				} else {
					return new ListItem(AppResources.Messages.get("NoteStatusText")[0], emptyValue, Integer
							.valueOf(0));
				}

			case 2 :
				field = FieldsForm.findField(owner.subFormFields, "CORE-DATE");
				Date date = field != null ? field.getDate() : null;

				if (date != null) {
					String displayString = DateUtils.formatRelative(date, null, null,
							DateUtils.getFormat(3), false, false);
					return new ListItem(displayString, emptyValue, date);
				}
				// A missing date shows as empty text with the epoch as the item's value.
				return new ListItem("", emptyValue, new Date(0));
			default :
				return "";
		}
	}

	ArrayList buildRecords() {

		ArrayList tmpRows = SubFormPanel.loadRecords(owner.formDefinition, owner.formElement);
		// New records get ids after the positional ids 0 to n-1 of loaded ones; with four loaded,
		// the next is 4.
		nextRecordId = tmpRows.size();

		return tmpRows;
	}
}
