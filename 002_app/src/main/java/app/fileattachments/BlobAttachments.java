/*
 * Loads blob attachment rows for one table reference and a comma-separated list of record codes.
 * The rows come from the local cache through SQL or from the server through a stored procedure.
 * The static saveAttachment writes one record: to the server when online, where it also marks the
 * cached tables dirty, or straight into the local cache table when offline with caching enabled.
 * Offline without caching, it writes nothing and returns false.
 */
package app.fileattachments;

import app.prefs.ObjectRecord;
import app.database.DatabaseObject;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;

public class BlobAttachments extends DatabaseObject {
	//VARIABLES	
	private static final String [] procedureNames = {
						"GV_SelectBlobAttachments_750",				//0
						};	

	/**
	 * These names are given to the superclass and are also the tables markTablesDirty flags.
	 */
	private static final String [] tableNames2 = {"BlobAttachments"};

	/**
	 * The tableRefCodeInParam placeholder is replaced with the raw text of tableRefCode. For
	 * example, "5,7,9" becomes IN (5,7,9). Only TableRef stays a bound parameter.
	 */
	private static final String [] selectQuery = {
		"SELECT Code, TableRefCode, ObjectType, ObjectData, BitFlags" +
		" FROM BlobAttachments " +
		"WHERE TableRef = ? AND TableRefCode IN (tableRefCodeInParam) ",			//0		
	};

	//INSTANCE VARIABLES
	private int mode = 0;	
	private int tableRef;
	/**
	 * Holds the constructor's user code, kept apart from the inherited userCode. The server call
	 * sends this as UserCode and the inherited value as TablePermCode.
	 */
	private int userCode2;
	private String tableRefCode;
	public static final int MODE_SELECT				= 0;

	//CONSTRUCTORS
	public BlobAttachments(int mode, int tableRef, int userCode, String tableRefCode, int tag, AbstractApplication application) {
		super(tag, application, true, tableNames2, procedureNames);

		this.mode			= mode;
		this.tableRef		= tableRef;
		this.userCode2		= userCode;
		this.tableRefCode	= tableRefCode;
	}

	/**
	 * Does nothing when local caching is off.
	 */
	public static void markTablesDirty(GlobalPoolInterface gPool, int tableRef) {
		if(gPool.isLocalCachingEnabled())
			gPool.getLocalDatabaseManager().getTableManager().setTablesDirty(tableRef, tableNames2);
	}	

	@Override
 	public ResultSetInterface getLocalResultSet() {
		try {
		 	PreparedStatement pStmt = null;

		 	if(mode == MODE_SELECT) {
		 		String selectQ = StringUtils.replaceAll(selectQuery[mode], "tableRefCodeInParam", tableRefCode);

		 		// When userCode2 is not 15, rows are further limited to the inherited userCode,
		 		// appended as literal SQL.
		 		if(userCode2 != 15)
		 			selectQ = selectQ + " AND UserCode = " + userCode;

				pStmt = prepareQuery(selectQ);
				pStmt.setInt(1, tableRef);
		 	}

			executeQuery(pStmt);
			return this;
		}
		catch (Throwable e) {UVCLogger.logException(e, null, true);}
		// On any exception, keepAlive is set before close() and null is returned, so the caller
		// sees no result set.
		keepAlive = true;
		close();

		return null;
	}

	@Override
	public ResultSetInterface getServerResultSet() {
		RemoteProcedureInterface rProc = null;
		boolean onRestoreFailToReconnect = false;

		if(mode == MODE_SELECT) {
			// Reconnect-on-restore is requested only for a single code. For example, "12" gives
			// true and "12,13" gives false.
			onRestoreFailToReconnect = (tableRefCode.indexOf(',') == -1);

			rProc = globalPool.getRemoteProcedure(procedureNames[mode], 4, null);
			rProc.setParamValue(0, (short) tableRef);//TableRef 
			rProc.setParamValue(1, userCode2);//UserCode
			rProc.setParamValue(2, tableRefCode);//TableRefCodes
			rProc.setParamValue(3, userCode);//TablePermCode
		}

		if(rProc == null)
			return null;

		if(rProc.executeQuery(onRestoreFailToReconnect) != 0) {
			UVCLogger.logException(null, "getRemoteResultSet failed for: " + rProc.toString(), false);
			rProc.close();
			return null;
		}

		return rProc;
	}

	@Override
	public String toString() {
		// Used as the label in failure logs, such as the one in getServerResultSet.
		return procedureNames[mode];
	}	

	/**
	 * When online, a record with code 0 is inserted in mode 0 and gets its new key from
	 * executeSqlWithPKey, where 0 means failure. Any other code is updated in mode 1.
	 * setParamValues fills the remaining parameters from index 1.
	 */
	public static boolean saveAttachment(GlobalPoolInterface gPool, ObjectRecord broj) {	
		RemoteProcedureInterface rProc = null;
		boolean reveretVal = false;

		if(!gPool.isWorkingOffline()) {
			rProc = gPool.getRemoteProcedure("GV_BlobAttachments_630", 8, null);
			rProc.setParamValue(0, (short) (broj.code == 0 ? 0 : 1));		//Mode
			broj.setParamValues(rProc, 1);

			if(broj.code == 0) {
				broj.code = rProc.executeSqlWithPKey();
				reveretVal = broj.code != 0; 
			}
			else {
				reveretVal = (rProc.executeSql(2) == 0);
			}

			rProc.close();
			// broj.userCode is passed as the tableRef argument of markTablesDirty.
			markTablesDirty(gPool, broj.userCode);
		}
		else if(gPool.isLocalCachingEnabled()){
			boolean error = false;
			Connection lCon = null;
			PreparedStatement updStmt = null;
			PreparedStatement pStmt = null;

			lCon = gPool.getLocalDatabaseManager().getPooledConnection(null, "ContactDb.updateBlobAttachments");

			try {
				if(broj.code == 0) {
					// A new row gets its code from the local identity counter, with every field
					// marked dirty for the add query. A code of 0 skips the insert and yields
					// false.
					broj.setAllFieldsDirty(true);
					broj.code = gPool.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("BlobAttachments");

					if(broj.code != 0) {
						pStmt = lCon.prepareStatement(broj.buildAddQuery("BlobAttachments"));
						PreparedStatement updPStmt = pStmt;
						// objectData is bound as the first placeholder of the built query.
						updPStmt.setBytes(1, broj.objectData);
						updPStmt.executeUpdate();																								
					}

					reveretVal = broj.code != 0;
				}
				else {
					// An empty update query means there is nothing to write. The method still
					// reports true.
					String updateQuery = broj.buildUpdateQuery("BlobAttachments", 0, "localLastModifiedDate = CURRENT_TIMESTAMP", null);

					if(updateQuery.length() > 0) {
						updStmt = lCon.prepareStatement(updateQuery);
						updStmt.setBytes(1, broj.objectData);
						updStmt.executeUpdate();
					}

					reveretVal = true;
				}

				if(updStmt != null)
					updStmt.close();
				if(pStmt != null)
					pStmt.close();					

				// The table's local last-modified date is set to now after a successful write.
				gPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("BlobAttachments", Calendar.getInstance().getTime());
			}
			catch (Throwable e) {UVCLogger.logException(e, null, true); error = true;}							

			// The connection is released with a flag that is true only when no exception occurred.
			if(lCon != null)
				gPool.getLocalDatabaseManager().releaseConnection(lCon, !error);
		}

		return reveretVal;
	}
}
