/*
 * Runs on the event thread to open the id cell of the row that was last when it was scheduled,
 * focus its editor and select its text so that typing replaces it.
 */
package app.preferences;

import java.awt.Component;

import javax.swing.JTextField;

class StartCellEditTask implements Runnable {
    final int rowCount;
    final DeviceTableModel model;

    StartCellEditTask(final DeviceTableModel model, final int rows) {
        this.model = model;
        this.rowCount = rows;
    }

    public void run() {
        this.model.panel.deviceTable.editCellAt(this.rowCount - 1, this.model.panel.deviceTable.convertColumnIndexToView(0));
        final Component c = this.model.panel.deviceTable.getEditorComponent();
        c.requestFocus();
        if (c instanceof JTextField) {
            ((JTextField)c).selectAll();
        }
    }
}
