/*
 * Syncer for User_LocalMachine whose only change is the remote procedure it builds. That procedure
 * takes five parameters identifying the user and this machine plus two dates from startDate, with
 * warning messages turned off.
 */
package app.sync2;

import app.sync.TableSyncer;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.Utils;

import java.util.Date;

class LocalMachineSync extends TableSyncer {
    final LocalMachineTable table;

    LocalMachineSync(LocalMachineTable table, String[] columns) {
        super(columns);
        this.table = table;
    }

    @Override
    protected RemoteProcedureInterface createRemoteProcedure(GlobalPoolInterface pool, int userIDCode, Date[] startDate) {
        // The progress text is the Synchronizing string, a space and the table's display name; 5
        // is the parameter count filled in below. The result is stored in remoteProc as well as
        // returned.
        this.remoteProc = pool.getRemoteProcedure(this.tableSync.getFetchQuery(), 5, LocaleUtils.getString("Resources/LocaleInfo", "Synchronizing") + ' ' + this.tableSync.getDisplayName());
        this.remoteProc.setShowWarningMessage(false);
        this.remoteProc.setParamValue(0, (short) 0);
        this.remoteProc.setParamValue(1, userIDCode);
        // Identifies this machine: a host-name hash of 12345 becomes "V1-12345", and a negative
        // hash keeps its sign, as in "V1--7".
        this.remoteProc.setParamValue(2, "V1-" + Long.toString(Utils.getHostNameHash()));
        // startDate must have at least two elements; indices 0 and 1 go into parameters 3 and 4.
        this.remoteProc.setParamValue(3, startDate[0], false);
        this.remoteProc.setParamValue(4, startDate[1], false);
        return this.remoteProc;
    }
}
