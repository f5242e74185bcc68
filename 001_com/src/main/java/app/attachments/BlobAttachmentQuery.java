/*
 * Reads and saves binary attachments in the BlobAttachments table, which are looked up by a
 * TableRef value and a comma-separated list of TableRefCode values. A query either runs SQL
 * directly through getServerResult or calls a remote procedure through getOfflineResult, and both
 * paths use the filter fields fixed in the constructor. The static saveBlobAttachment writes one
 * LinkedObjectRecord through a remote procedure when online, or into the local cache database when
 * offline with local caching enabled. After a successful online write, markTablesDirty flags the
 * cached BlobAttachments table for that user.
 */
package app.attachments;

import app.contacts.records.LinkedObjectRecord;
import app.db.AbstractCachedResultSet;
import com.dorritix.core.AbstractApplication;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;

public class BlobAttachmentQuery extends AbstractCachedResultSet
{
	private static final String[] procedureNames = new String[] {
		"GV_SelectBlobAttachments_750"
	};
	
	private static final String[] tableNames = new String[] {
		"BlobAttachments"
	};
	
	/**
	 * The IN list is not a bind parameter: the tableRefCodeInParam placeholder is replaced with
	 * the list rebuilt by toNumericList, and only TableRef is bound as parameter 1.
	 */
	private static final String[] queryTexts = new String[] {
		"SELECT Code, TableRefCode, ObjectType, ObjectData, BitFlags FROM BlobAttachments WHERE TableRef = ? AND TableRefCode IN (tableRefCodeInParam) "
	};
		
	private int queryMode = MODE_DEFAULT;
	private final int tableRef;
	private final int objectCode;
	private final String tableRefCodes;
	
	public static final int MODE_DEFAULT = 0;
	
	public BlobAttachmentQuery(int objectType, int objectCode, int tableRef, String tableRefCodes, int mode, AbstractApplication application) {
		super(mode, application, true, tableNames, procedureNames);
		// Only MODE_DEFAULT exists, so the query always runs in that mode whatever the objectType.
		this.queryMode = MODE_DEFAULT;
		this.objectCode = objectCode;
		this.tableRef = tableRef;
		this.tableRefCodes = tableRefCodes;
	}
	
	public static void markTablesDirty(GlobalPoolInterface pool, int userCode) {
		if(pool.isLocalCachingEnabled())
			pool.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode, tableNames);
	}
		
	@Override
	public ResultSetInterface getServerResult()
	{
		try
		{
			PreparedStatement stmt = null;
			if(queryMode == MODE_DEFAULT) {
				// For example, tableRefCodes " 3, 8" turns the clause into "TableRefCode IN
				// (3,8)", and a non-numeric entry throws before any statement is prepared.
				String queryText = StringUtils.replaceString(queryTexts[0], "tableRefCodeInParam", toNumericList(tableRefCodes));
				// A tableRef of 0 also limits the rows to the current user by appending a UserCode
				// filter.
				if(tableRef == 0)
					queryText += " AND UserCode = " + userId;
				
				stmt = prepareStatement(queryText);
				stmt.setInt(1, (short) tableRef);
			}
			executeQuery(stmt);
			return this;
		}
		catch(Throwable t)
		{
			UVCLogger.logException(t, null, true);
			keepConnectionOpen = true;
			close();
		}
		return null;
	}
	
	@Override
	public ResultSetInterface getOfflineResult()
	{
		RemoteProcedureInterface imp = null;
		boolean closeResultSet = false;
		if(queryMode == MODE_DEFAULT) {
			// closeResultSet is true only when the list has no comma, that is, when it holds a
			// single code.
			closeResultSet = tableRefCodes.indexOf(',') == -1;
			imp = globalPool.getRemoteProcedure(procedureNames[queryMode], 4, null);
			imp.setParamValue(0, (short) objectCode);
			imp.setParamValue(1, tableRef);
			imp.setParamValue(2, tableRefCodes);
			imp.setParamValue(3, userId);
		}
		if(imp == null)
			return null;
		// A nonzero return from executeQuery is treated as failure: the procedure is closed and
		// null is returned, so callers must check for null.
		if(imp.executeQuery(closeResultSet) != 0) {
			UVCLogger.logException(null, "getRemoteResultSet failed for: " + imp.toString(), false);
			imp.close();
			return null;
		}
		return imp; 
	}
	
	@Override
	public String toString()
	{
		return procedureNames[queryMode];
	}
	
	/**
	 * Trims each entry, drops empty ones and re-emits the rest as parsed integers; for example, "
	 * 12, ,7" gives "12,7" and "" gives "". A non-numeric entry throws NumberFormatException.
	 */
	private static String toNumericList(String codeList) {
		StringBuilder result = new StringBuilder();
		for(String code : codeList.split(",")) {
			if(code.trim().length() == 0)
				continue;
			if(result.length() > 0)
				result.append(',');
			result.append(Integer.parseInt(code.trim()));
		}
		return result.toString();
	}
	
	
	// ---------------------------------------------------------------------------------------------------- 	
	
	public static boolean saveBlobAttachment(GlobalPoolInterface globalPool, LinkedObjectRecord record) {
		// Returns false when offline without local caching, because neither branch runs.
		boolean success = false;
		if(!globalPool.isWorkingOffline()) {
			RemoteProcedureInterface imp = globalPool.getRemoteProcedure("GV_BlobAttachments_630", 8, null);
			// Parameter 0 selects insert (0) for a record whose code is 0 and update (1)
			// otherwise; setParamValues then fills the remaining parameters from index 1.
			imp.setParamValue(0, record.code == 0 ? (short) 0 : (short) 1);
			record.setParamValues(imp, 1);
			// For a new record the generated key becomes record.code, and a returned 0 counts as
			// failure.
			if(record.code == 0) {
				record.code = imp.executeSqlWithPKey();
				success = record.code != 0;
			}
			else if(imp.executeSql( 2 ) == 0)
				success = true;
			imp.close();
			markTablesDirty(globalPool, record.userCode);
		}
		else if(globalPool.isLocalCachingEnabled()) {
			boolean errorOccured = false;
			PreparedStatement stmt = null;
			Connection conn = globalPool.getLocalDatabaseManager().getPooledConnection(null, "ContactDb.updateBlobAttachments");;
			try	{
				if(record.code == 0) {
					// A new local row needs every field marked dirty so that buildAddQuery
					// includes all columns; the code comes from the local identity counter, and if
					// that returns 0 nothing is inserted and the result is false.
					record.setAllFieldsDirty(true);
					record.code = globalPool.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("BlobAttachments");
					if(record.code != 0) {
						String updateString = record.buildAddQuery("BlobAttachments");
						stmt = conn.prepareStatement(updateString);
						stmt.setBytes(1, record.objectData);
						stmt.executeUpdate();
					}
					success = record.code != 0;
				}
				else {
					String updateString = record.buildUpdateQuery("BlobAttachments", 0, "localLastModifiedDate = CURRENT_TIMESTAMP", null);
					// An empty update string means no field changed, and that still counts as
					// success; in both insert and update the object data is bound as parameter 1.
					if(updateString.length() > 0) {
						stmt = conn.prepareStatement(updateString);
						stmt.setBytes(1, record.objectData);
						stmt.executeUpdate();
					}
					success = true;
				}
				if(stmt != null)
					stmt.close();
				
				globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("BlobAttachments", Calendar.getInstance().getTime());
			}
			catch(Throwable t)
			{
				UVCLogger.logException(t, null, true);
				errorOccured = true;
			}
			// The connection is returned to the pool with a flag that is false when an exception
			// occurred.
			if(conn != null)
				globalPool.getLocalDatabaseManager().releaseConnection(conn, !errorOccured);
		}
		return success;
	}
}
