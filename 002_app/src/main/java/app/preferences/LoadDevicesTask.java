/*
 * Background task that loads the device list and sync settings, then applies them to the panel's
 * controls. run queries the server unless the pool is offline. runSwingUpdate refreshes the table,
 * then either shows a notice and disables the checkbox, or fills the checkbox and password from
 * the loaded values, depending on the offline state and the user-preference check.
 */
package app.preferences;

import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.SwingTask;
import com.dorritix.utils.LocaleUtils;

class LoadDevicesTask implements SwingTask {
    final SyncPreferencePanel panel;

    LoadDevicesTask(final SyncPreferencePanel panel) {
        this.panel = panel;
    }

    public void run() {
        if (!this.panel.globalPool.isWorkingOffline()) {
            this.panel.tableModel.loadDevices();
        }
    }

    public void runSwingUpdate() {
        this.panel.tableModel.fireTableDataChanged();
        if (this.panel.globalPool.isWorkingOffline()) {
            final String message = LocaleUtils.getString("Resources/LocaleInfo", "ModuleNotAvailableOffline");
            final String caption = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info");
            DialogUtils.showMessage(DialogUtils.getFrameForComponent(this.panel), message, caption, 1, false);
            this.panel.enableSyncCheckBox.setEnabled(false);
        }
        else {
            if (this.panel.application.getUserPreferenceData().isGoldUser("GOLD1", false, null, null)) {
                this.panel.enableSyncCheckBox.setActionCommand("EnableSyncAction");
                this.panel.enableSyncCheckBox.addActionListener(this.panel);
                this.panel.enableSyncCheckBox.setSelected(this.panel.syncEnabled);
                this.panel.passwordField.setText(this.panel.syncPassword);
            }
            else {
                this.panel.enableSyncCheckBox.setEnabled(false);
                this.panel.enableSyncCheckBox.setText(this.panel.resources.getString("Enable_remote_synchronisation_(Only_available_for_UVC_Gold_users)"));
            }
        }
        // setSelected fires no action event, so the enabled state of the password field and the
        // table is applied here explicitly.
        this.panel.initializeIfNeeded();
        // Clears the wait cursor that initializeComponents set.
        this.panel.parentDialog.setCursor(null);
    }
}
