/*
 * Row handler for UserLocalMachineTable that builds its own download call instead of the inherited
 * one.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.Utils;

import java.util.Date;

class SyncRequest extends SyncDatabaseObject {
	final UserLocalMachineTable parent;

	SyncRequest(UserLocalMachineTable request, String[] fields) {
		super(fields);
		parent = request;
	}

	/**
	 * Fetches the download procedure by name with five parameters, stores it in the inherited
	 * syncProcedure field and returns it. The parameters are: 0 a short zero, 1 the user code, 2
	 * "V1-" plus the host name hash, and 3 and 4 the first two sync dates, so syncDate needs at
	 * least two entries.
	 */
	@Override
	protected RemoteProcedureInterface createSyncProcedure(GlobalPoolInterface globalPool, int userCode, Date[] syncDate) {
		String proc = tableInfo.getDownloadProcedureName();
		syncProcedure = globalPool.getRemoteProcedure(proc, 5, LocaleUtils.getString("Resources/LocaleInfo", "Synchronizing") + " " + tableInfo.getDisplayName());
		syncProcedure.setShowWarningMessage(false);
		syncProcedure.setParamValue(0, (short)0);
		syncProcedure.setParamValue(1, userCode);
		syncProcedure.setParamValue(2, "V1-" + Long.toString(Utils.getHostNameHash()));
		syncProcedure.setParamValue(3, syncDate[0], false);
		syncProcedure.setParamValue(4, syncDate[1], false);
		return syncProcedure;
	}
}
