/*
 * A Runnable, queued on the Swing event thread, that starts editing the name column of the tree
 * table's selected row, focuses the editor and selects all its text when it is a text field.
 */
package app.preferences;

import java.awt.Component;

import javax.swing.JTextField;

class FieldEditStarter implements Runnable
{
	FieldEditStarter(CustomFieldsPanel2 panel) {
		this.panel = panel;
	}
	
	public void run() {
		panel.parent.tree.editCellAt(panel.parent.tree.getSelectedRow(), panel.parent.tree.convertColumnIndexToView(0));
		Component editor = panel.parent.tree.getEditorComponent();
		if (editor == null) {
			return;
		}
		editor.requestFocus();
		if ( editor instanceof JTextField) {
			((JTextField)editor).selectAll();
		}
	}
	
	final CustomFieldsPanel2 panel;
}
