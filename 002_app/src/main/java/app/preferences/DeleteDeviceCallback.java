/*
 * Option-pane callback that hides one device row in the panel's table model when given a progress
 * value of 0 or MAX_PROGRESS; the row index is fixed when it is built.
 */
package app.preferences;

import com.dorritix.richtext.OptionPaneCallback;

class DeleteDeviceCallback implements OptionPaneCallback {
    private int row;
    private boolean done;
    static final int MAX_PROGRESS = 100;
    final SyncPreferencePanel panel;

    DeleteDeviceCallback(final SyncPreferencePanel panel, final int row) {
        this.panel = panel;
        this.done = false;
        this.row = row;
    }

    public void onOptionSelected(final int result, final int progress) {
        if (progress == 0 || progress == DeleteDeviceCallback.MAX_PROGRESS) {
            this.panel.tableModel.hideDevice(this.row);
        }
    }
}
