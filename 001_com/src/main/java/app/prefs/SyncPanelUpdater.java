/*
 * Two-phase task that fills SyncPreferencePanel after the panel hands it to the thread pool. run
 * loads devices into the panel's table model unless the global pool reports offline mode.
 * runSwingUpdate refreshes the table, then either shows the offline notice or sets up the sync
 * checkbox based on the subscription check. It then calls initializeOnShow and clears the wait
 * cursor the panel set before starting this task.
 */
package app.prefs;

import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.LocaleUtils;

/**
 * Background task loading the device list of the sync preference panel.
 */
class SyncPanelUpdater implements SwingUpdateTask
{
    final SyncPreferencePanel panel;

    /**
     * Initializes a new instance.
     */
    SyncPanelUpdater(SyncPreferencePanel sps)
    {
        panel = sps;
    }

    // Load device data.
    @Override
    public void run()
    {
        // load devices.
        if (!panel.globalPool.isWorkingOffline())
        {
            panel.deviceModel.loadDevices();
        }
    }

    // Update ui.
    @Override
    public void runSwingUpdate()
    {
        // The table is told its data changed even when nothing was loaded offline, so it repaints
        // from the model's current contents.
        panel.deviceModel.fireTableDataChanged();
        if (panel.globalPool.isWorkingOffline())
        {
            OptionDialogPane.showDialogSimple(panel, LocaleUtils.getLocalizedString("Resources/LocaleInfo", "ModuleNotAvailableOffline"), LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Info"),
                    1, false);
            // Offline, the box is disabled and never receives the action listener, so it cannot be
            // toggled.
            panel.enableSyncBox.setEnabled(false);
        }
        else
        {
            // The action listener and the stored sync values are set only for users passing this
            // subscription check. Other users get a disabled box with an explanatory label, and
            // the password field is left as it is.
            if (panel.application.getUserPreferenceData().isSubscribedUser("GOLD1", false, null, null))
            {
                panel.enableSyncBox.setActionCommand("EnableSyncAction");
                panel.enableSyncBox.addActionListener(panel);
                panel.enableSyncBox.setSelected(panel.syncEnabled);
                panel.passwordField.setText(panel.syncPassword);
            }
            else
            {
                panel.enableSyncBox.setEnabled(false);
                panel.enableSyncBox.setText(panel.localeBundle.getString("Enable_remote_synchronisation_(Only_available_for_UVC_Gold_users)"));
            }
        }

        panel.initializeOnShow();
        // Clears the wait cursor that initializeComponents set before queuing this task.
        panel.parentDialog.setCursor(null);
    }
}
