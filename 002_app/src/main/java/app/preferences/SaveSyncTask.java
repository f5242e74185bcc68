/*
 * Writes the panel's sync settings and device changes to the server through one 13-parameter
 * remote procedure, which is reused for every call. Parameter 0 is 0 for the account-only call, 1
 * for a new device, 2 for an edited one and 3 for a removed one. The account call is sent only
 * when the checkbox or the password differs from the values that loadDevices loaded. hasChanges
 * turns true when any device is new, edited or removed.
 */
package app.preferences;

import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.richtext.SwingTask;
import app.database.DatabaseSession;

import java.util.Iterator;

class SaveSyncTask implements SwingTask {
    boolean hasChanges;
    /**
     * saveSyncSettings reads these on the event thread, so run never reads Swing components.
     */
    final boolean enabled;
    final String password;
    final SyncPreferencePanel panel;

    SaveSyncTask(final SyncPreferencePanel panel, final boolean enabled, final String password) {
        this.panel = panel;
        this.enabled = enabled;
        this.password = password;
        this.hasChanges = false;
    }

    public void run() {
        final RemoteProcedureInterface sp = this.panel.globalPool.getRemoteProcedure("GV_SyncUser_311", 13, null);
        // Session values passed as parameters 5 and 6 of the account, insert and update calls.
        final String tsu = ((DatabaseSession)this.panel.globalPool).getSessionInfo().getTsu();
        final String scnt = ((DatabaseSession)this.panel.globalPool).getSessionInfo().getScnt();
        if (this.enabled != this.panel.syncEnabled || !this.password.equals(this.panel.syncPassword)) {
            // Parameters 8 to 10 are left unset on this call.
            sp.setParamValue(0, (short)0);
            sp.setParamValue(1, this.enabled);
            sp.setParamValue(2, "");
            sp.setParamValue(3, this.password);
            sp.setParamValue(4, "");
            sp.setParamValue(5, tsu);
            sp.setParamValue(6, scnt);
            sp.setParamValue(7, 0);
            sp.setParamValue(11, false);
            sp.setParamValue(12, false);
            sp.executeSql(2);
        }
        // New devices are inserted, edited ones updated
        final Iterator it = this.panel.tableModel.devices.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            final SyncDevice sd = (SyncDevice)obj;
            // A new device is sent even when it was never edited, so a row that is added and left
            // alone is still stored.
            if (sd.edited || sd.status == 0) {
                this.hasChanges = true;
                if (sd.status == 0) {
                    sp.setParamValue(0, (short)1);
                }
                else {
                    sp.setParamValue(0, (short)2);
                }
                sp.setParamValue(1, this.enabled);
                sp.setParamValue(2, "");
                sp.setParamValue(3, this.password);
                sp.setParamValue(4, "");
                sp.setParamValue(5, tsu);
                sp.setParamValue(6, scnt);
                sp.setParamValue(7, sd.status);
                sp.setParamValue(8, sd.deviceId);
                sp.setParamValue(9, sd.description);
                sp.setParamValue(10, sd.deviceType);
                sp.setParamValue(11, sd.active);
                sp.setParamValue(12, sd.unicode);
                sp.executeSql(2);
            }
        }
        // Removed devices that exist on the server are deleted there
        final Object[] removed = this.panel.tableModel.removedDevices.toArray();
        // Any removed row sets hasChanges, even one with status 0 that needs no server call.
        if (removed.length > 0) {
            this.hasChanges = true;
        }
        for (int i = 0; i < removed.length; ++i) {
            final SyncDevice sd2 = (SyncDevice)removed[i];
            if (sd2.status != 0) {
                sp.setParamValue(0, (short)3);
                // The delete call sends no account fields: a false flag and null strings.
                sp.setParamValue(1, false);
                sp.setParamValue(2, (String)null);
                sp.setParamValue(3, (String)null);
                sp.setParamValue(4, (String)null);
                sp.setParamValue(5, (String)null);
                sp.setParamValue(6, (String)null);
                sp.setParamValue(7, sd2.status);
                sp.setParamValue(8, sd2.deviceId);
                sp.setParamValue(9, sd2.description);
                sp.setParamValue(10, sd2.deviceType);
                sp.setParamValue(11, sd2.active);
                sp.setParamValue(12, sd2.unicode);
                sp.executeSql(2);
            }
        }
        sp.close();
    }

    public void runSwingUpdate() {
        if (this.hasChanges) {}
    }
}
