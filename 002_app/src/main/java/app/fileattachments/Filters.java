/*
 * Loads message filter data from the server only; getLocalResultSet always returns null.
 * setModeAndUser must be called first to choose filters, the rules of one filter, or filter
 * actions and to set the value sent with them. getServerResultSet then builds the matching
 * procedure and returns it open, or null when the mode is unknown or the query fails.
 */
package app.fileattachments;

import app.database.DatabaseObject;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.utils.UVCLogger;

public class Filters extends DatabaseObject {
	//VARIABLES
	private static final String [] procedureNames = {
						"GV_SelectFilters_470",						//0
						"GV_SelectFilterRules_470",					//1
						"GV_SelectUserMessageFilterActions_420",	//2
						};	
	//INSTANCE VARIABLES
	protected int mode 			= 0;
	/**
	 * Sent as the second parameter in the filters and rules modes. The existing parameter comments
	 * label it user code in one and filter code in the other. It is ignored in actions mode.
	 */
	protected int userCode4		= 0;

	public static final int MODE_FILTERS				= 0;
	public static final int MODE_RULES					= 1;
	public static final int MODE_ACTIONS				= 2;

	//CONSTRUCTORS
	public Filters(int tag, AbstractApplication application) {
		super(tag, application, false, new String[0], procedureNames);
	}	

	//METHODS
	public void setModeAndUser(int mode, int userCode) {
		this.mode		= mode;
		this.userCode4	= userCode;
	}

	@Override
	public ResultSetInterface getLocalResultSet() {
		return null;
	}

	@Override
	public ResultSetInterface getServerResultSet() {
		RemoteProcedureInterface rProc = null;

		if(mode == MODE_FILTERS) {
			rProc = globalPool.getRemoteProcedure(procedureNames[mode], 3, null);
			rProc.setParamValue(0, (short) 0);	//Mode
			rProc.setParamValue(1, (short) userCode4);				//UserCode
			rProc.setParamValue(2, userCode);	//TablePermCode
		}
		else if(mode == MODE_RULES) {
			rProc = globalPool.getRemoteProcedure(procedureNames[mode], 3, null);
			rProc.setParamValue(0, (short) 0);	//Mode
			rProc.setParamValue(1, (short) userCode4);				//FilterCode
			rProc.setParamValue(2, userCode);	//TablePermCode
		}
		else if(mode == MODE_ACTIONS) {
			// Actions mode sends only the mode parameter.
			rProc = globalPool.getRemoteProcedure(procedureNames[mode], 1, null);
			rProc.setParamValue(0, (short) 0);	//Mode
		}

		if(rProc == null)
			return null;

		// Never requests reconnect-on-restore. On failure, the procedure is closed before null is
		// returned, so the caller never holds a failed handle.
		if(rProc.executeQuery(false) != 0) {
			UVCLogger.logException(null, "getRemoteResultSet failed for: " + rProc.toString(), false);
			rProc.close();
			return null;
		}

		return rProc;
	}

	@Override
	public String toString() {
		return procedureNames[mode];
	}	
}
