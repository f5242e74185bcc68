/*
 * Swing table for journal activities that, when an editor is prepared, refills the owner's shared
 * status combo box with the status names for the edited row's item type.
 */
package app.contacts;

import com.dorritix.ui.EnhancedTable;
import com.dorritix.ui.ObjectListModel;
import resources.Messages;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;

class ActivityTable extends EnhancedTable
{
	final JournalActivitiesPanel owner;

ActivityTable(JournalActivitiesPanel owner)
{
	this.owner = owner;
}
/**
 * Builds the editor component first, then swaps the combo model: item type 1 uses appointment
 * statuses, 2 task, 100 message, 35 invoice, and any other type note statuses. The current cell
 * text is then selected in the combo.
 */
public Component prepareEditor(TableCellEditor editor, int row, int col)
{
	Object value = getValueAt(row, col);
	Component comp = editor.getTableCellEditorComponent(this, value, this.isCellSelected(row, col), row, col);
	if ((comp instanceof JComponent)) {
		JComponent jComp = (JComponent)comp;
		if (jComp.getNextFocusableComponent() == null)
			jComp.setNextFocusableComponent(this);
	}
	ActivityItem item = this.owner.tableModel.getItem(row);
	String[] statuses;
	if (item.itemType == 1) {
		statuses = Messages.getStrings("AppointmentStatusText");
	} else if (item.itemType == 2) {
		statuses = Messages.getStrings("TaskStatusText");
	} else if (item.itemType == 100) {
		statuses = Messages.getStrings("MessageStatusText");
	} else if (item.itemType == 35) {
		statuses = Messages.getStrings("InvoiceStatusText");
	} else {
		statuses = Messages.getStrings("NoteStatusText");
	}
	owner.parentPanel.setModel(new ObjectListModel(statuses, true));
	owner.parentPanel.setSelectedItem(value.toString());
	return comp;
	}
}
