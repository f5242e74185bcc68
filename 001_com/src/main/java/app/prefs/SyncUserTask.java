/*
 * Sends the sync checkbox and password to the server in the background. run obtains a remote
 * procedure from the panel's global pool and reads the session's user name and password. Only if
 * the enabled flag or the password differs from the panel's stored syncEnabled and syncPassword
 * does it fill the parameters and execute the call. It then closes the dispatcher.
 */
package app.prefs;

import app.db.RecordSetPool;

import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.ui.SwingUpdateTask;

/**
 * Background task submitting the sync settings to the server.
 */
class SyncUserTask implements SwingUpdateTask
{
    boolean cancelled;
    final boolean syncEnabled;
    final String password;
    final SyncPreferencePanel panel;

    /**
     * Initializes a new instance.
     */
    SyncUserTask(SyncPreferencePanel spp, boolean enabled, String password)
    {
        panel = spp;
        syncEnabled = enabled;
        this.password = password;
        cancelled = false;
    }

    // Submit sync settings.
    @Override
    public void run()
    {
        // The dispatcher is obtained before the comparison, so it is created and closed even when
        // nothing is sent.
        RemoteProcedureInterface dispatcher = panel.globalPool.getRemoteProcedure("GV_SyncUser_311", 13, null);
        // The global pool is cast to RecordSetPool, so any other implementation throws
        // ClassCastException here.
        final String userId = ((RecordSetPool) panel.globalPool).getServerSession().getUserName();
        final String userId1 = ((RecordSetPool) panel.globalPool).getServerSession().getPassword();
        // For example, if the panel's stored syncEnabled is false and the box was checked, the
        // flags differ and the call is sent. Matching flag and password skip it.
        if (!(syncEnabled == panel.syncEnabled && password.equals(panel.syncPassword)))
        {
            // Parameters go by fixed position: 1 is the new flag, 3 the new password, and 5 and 6
            // the session user name and password. Slots 8 to 10 are not set here.
            dispatcher.setParamValue(0, (short) 0);
            dispatcher.setParamValue(1, syncEnabled);
            dispatcher.setParamValue(2, "");
            dispatcher.setParamValue(3, password);
            dispatcher.setParamValue(4, "");
            dispatcher.setParamValue(5, userId);
            dispatcher.setParamValue(6, userId1);
            dispatcher.setParamValue(7, 0);
            dispatcher.setParamValue(11, false);
            dispatcher.setParamValue(12, false);
            dispatcher.executeSql(2);
        }
        // Closed whether or not the call was executed.
        dispatcher.close();
    }

    @Override
    public void runSwingUpdate()
    {
        if (cancelled)
        {}
    }
}
