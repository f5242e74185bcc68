/*
 * Reads and maintains contact links stored in ContactLinks rows, joined to Contact for display
 * data. A query lists one object's links in either direction, using direct SQL in getServerResult
 * or a remote procedure in getOfflineResult. saveContactLink applies one action code to one link,
 * and updateLinkedContacts replaces the whole set of links for an object. Both write methods call
 * a remote procedure when online, and when offline with local caching they write local SQL and
 * update the table's local modification date. A row with Status 128 counts as deleted, so every
 * read filters on Status < 128.
 */
package app.attachments;

import app.contacts.ContactFilter;
import app.db.AbstractCachedResultSet;
import com.dorritix.core.AbstractApplication;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;

public class ContactLinkQuery extends AbstractCachedResultSet
{
	private static final String[] procedureNames = new String[] {
		"GV_SelectContactLinks_301"
	};
	
	private static final String[] tableNames = new String[] {
		"Contact",
		"ContactLinks"
	};
	
	private static final String[] linkedTableNames = new String[] {
		"Contact",
		"ContactLinks"
	};
	
	/**
	 * The two statements differ only in the second column and the filter column: the first finds
	 * links from TableRefCode and returns their ContactCodeTo, and the second finds links to
	 * ContactCodeTo and returns their TableRefCode.
	 */
	private static final String[] queryTexts = new String[] {
		"SELECT ContactLinks.Code, ContactLinks.ContactCodeTo, ContactLinks.LinkType, Contact.TableRefCode, {fn concat({fn concat(Contact.Name, ' ')}, Contact.Surname)}, Contact.Company " +
		"FROM ContactLinks INNER JOIN Contact ON ContactLinks.ContactCodeTo = Contact.Code " +
		"WHERE ContactLinks.TableRef = ? AND ContactLinks.UserCode = ? AND ContactLinks.TableRefCode = ? AND ContactLinks.Status < 128",

		"SELECT ContactLinks.Code, ContactLinks.TableRefCode, ContactLinks.LinkType, Contact.TableRefCode, {fn concat({fn concat(Contact.Name, ' ')}, Contact.Surname)}, Contact.Company " +
		"FROM ContactLinks INNER JOIN Contact ON ContactLinks.ContactCodeTo = Contact.Code " +
		"WHERE ContactLinks.TableRef = ? AND ContactLinks.UserCode = ? AND ContactLinks.ContactCodeTo = ? AND ContactLinks.Status < 128"
	};
		
	private int queryMode = MODE_DEFAULT;
	private final int linkDirection;
	private final int tableRef;
	private final int tableRefCode;
	
	public static final int MODE_DEFAULT = 0;
	
	public ContactLinkQuery(int queryMode, int linkDirection, int tableRef, int tableRefCode, int action, AbstractApplication application) {
		// Cached invalidation uses linkedTableNames. The dirty marking in markTablesDirty uses
		// tableNames, which lists the same two tables.
		super(action, application, true, linkedTableNames, procedureNames);
		this.queryMode = queryMode;
		this.linkDirection = linkDirection;
		this.tableRef = tableRef;
		this.tableRefCode = tableRefCode;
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
				// A linkDirection of 0 selects the outgoing-link query, and any other value
				// selects the incoming-link query.
				if(linkDirection == 0)
					stmt = prepareStatement(queryTexts[0]);
				else
					stmt = prepareStatement(queryTexts[1]);

				// The three bind positions match both queryTexts entries in the same order:
				// TableRef, UserCode, then the code being filtered on.
				stmt.setShort(1, (short)tableRef);
				stmt.setInt(2, userId);
				stmt.setInt(3, tableRefCode);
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
			imp = globalPool.getRemoteProcedure(procedureNames[queryMode], 4, null);
			// The remote call asks for up to 400 records, and closeResultSet stays false on this
			// path.
			imp.setRecordReqCount(400);
			imp.setParamValue(0, (short) linkDirection);
			imp.setParamValue(1, (short) tableRef);
			imp.setParamValue(2, tableRefCode);
			imp.setParamValue(3, userId);
		}
		if(imp == null)
			return null;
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
	 * Trims each entry, drops empty ones and re-emits the rest as parsed integers; for example,
	 * "4, ,9 " gives "4,9". A non-numeric entry throws NumberFormatException.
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
	
	public static boolean saveContactLink(GlobalPoolInterface globalPool, int action, int tableRef, ContactFilter record, int userCode) {
		// ContactFilter fields carry the link: kind is the link code, contactCode is the
		// TableRefCode, groupCode is the ContactCodeTo and flags is the LinkType. Actions are 0
		// insert, 1 update, 2 delete by code, 3 delete both directions and 4 insert-or-update.
		boolean success = false;
		if(!globalPool.isWorkingOffline()) {
			RemoteProcedureInterface imp = globalPool.getRemoteProcedure("GV_ContactLinks_301", 7, null);
			imp.setParamValue(0, (short) action);
			imp.setParamValue(1, record.kind);
			imp.setParamValue(2, (short) tableRef);
			imp.setParamValue(3, record.contactCode);
			imp.setParamValue(4, record.groupCode);
			imp.setParamValue(5, (short) record.flags);
			imp.setParamValue(6, userCode);
			// Actions 0 and 4 may create a row, so the generated key is written back into
			// record.kind, and 0 means failure.
			if(action == 0 || action == 4) {
				record.kind = imp.executeSqlWithPKey();
				success = record.kind != 0;
			}
			else if(imp.executeSql( 2 ) == 0)
				success = true;
			imp.close();
			markTablesDirty(globalPool, userCode);
		}
		else if(globalPool.isLocalCachingEnabled()) {
			boolean errorOccured = false;
			Connection conn = globalPool.getLocalDatabaseManager().getPooledConnection(null, "ContactLinksDb.addUpdateContactLinks");
			try	{
				try (Statement stmt = conn.createStatement()) {
					try (Statement stmt2 = conn.createStatement()) {
						// Action 4 looks up an existing link first and then updates it or inserts a new one
						if(action == 4) {
							try (ResultSet rs = stmt2.executeQuery("SELECT Code, LinkType FROM ContactLinks WHERE TableRefCode = " + record.contactCode + " AND ContactCodeTo = " + record.groupCode + " AND TableRef = " + tableRef + " AND Status < 128")) {
								// When a live link exists, its code and stored LinkType replace
								// record.kind and record.flags, so the update that follows writes
								// that stored LinkType.
								if(rs.next()) {
									record.kind = rs.getInt(1);
									record.flags = rs.getShort(2);
									action = 1;
								}
								else
									action = 0;
							}
						}
						
						if(action == 0) {
							// If the local identity counter returns 0, no row is inserted and the
							// result is false.
							record.kind = globalPool.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("ContactLinks");
							if(record.kind != 0) {
								String updateString = "INSERT INTO ContactLinks (" +
										  "Code, UserCode, TableRef, TableRefCode, ContactCodeTo, LinkType, Status, CreatedDate, LastModifiedDate,localLastModifiedDate) Values (" +
										record.kind + "," + userCode + "," + tableRef + "," + record.contactCode + "," + record.groupCode + "," + record.flags +
										", 0, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)";
								stmt.executeUpdate(updateString);
							}
							success = record.kind != 0;
						}
						else if(action == 1) {
							String updateString = "UPDATE ContactLinks SET LinkType = " + record.flags + ", localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = " + record.kind + " AND UserCode = " + userCode;
							stmt.executeUpdate(updateString);
							success = true;
						}
						else if(action == 2) {
							String updateString = "UPDATE ContactLinks SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = " + record.kind + " AND UserCode = " + userCode;
							stmt.executeUpdate(updateString);
							success = true;
						}
						else if(action == 3) {
							// Deletes the link in both directions
							String updateString = "UPDATE ContactLinks SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP" +
									" WHERE TableRef = " +  tableRef + " AND UserCode = " + userCode + " AND ( \t" +
									"     (TableRefCode = " + record.contactCode + " AND ContactCodeTo = " + record.groupCode + ") OR \t" +
									"     (ContactCodeTo = " + record.contactCode + " AND TableRefCode = " + record.groupCode + ") )";
							stmt.executeUpdate(updateString);
							success = true;
						}
					}
				}
				
				// This runs for any action that does not throw, including an unknown action code,
				// which leaves success false.
				globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("ContactLinks", Calendar.getInstance().getTime());
			}
			catch(Throwable t)
			{
				UVCLogger.logException(t, null, true);
				errorOccured = true;
			}
			if(conn != null)
				globalPool.getLocalDatabaseManager().releaseConnection(conn, !errorOccured);
		}
		return success;
	}
	
	/**
	 * Makes the live links from one object match newContactCodeList. contactCodeList is sent only
	 * to the online procedure, and linkType is used only by the offline inserts.
	 */
	public static boolean updateLinkedContacts(GlobalPoolInterface globalPool, int tableRef, int tableRefCode, int userCode, int flags, int linkType, String contactCodeList, String newContactCodeList) {
		boolean success = false;
		if(globalPool.isWorkingOffline() == false) {
			// Online, only a tableRef of 100 is handled; any other value does nothing and returns
			// false.
			if(tableRef == 100) {
				RemoteProcedureInterface imp = globalPool.getRemoteProcedure("GV_UpdateLinkedContacts_790", 7, null);
				imp.setParamValue(0, (short) 0);
				imp.setParamValue(1, (short) tableRef);
				imp.setParamValue(2, tableRefCode);
				imp.setParamValue(3, contactCodeList);
				imp.setParamValue(4, newContactCodeList);
				imp.setParamValue(5, flags);
				imp.setParamValue(6, userCode);
				if(imp.executeSql( 2 ) == 0)
					success = true;
				imp.close();
				// The procedure can also change message tables, so those are flagged dirty
				// together with ContactLinks.
				if(globalPool.isLocalCachingEnabled())
					globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode, new String[] {"ContactLinks", "User_Messages", "User_MessageInstance"});
			}
		}
		else if(globalPool.isLocalCachingEnabled()) {
			boolean errorOccured = false;
			Connection conn = globalPool.getLocalDatabaseManager().getPooledConnection(null, "ContactLinksDb.updateContactLinks");
			try	{
				int nextCode;
				// The list is rebuilt as parsed integers before it goes into the SQL text, so a
				// malformed entry throws and the catch block marks the connection as failed.
				String contactCodes = toNumericList(newContactCodeList);
				Statement stmt = conn.createStatement();
				// Links whose target is missing from the new list are soft-deleted first. If the
				// new list is empty, every live link is soft-deleted.
				String updateString = "UPDATE ContactLinks SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP WHERE TableRef = " + tableRef + 
						" AND TableRefCode = " + tableRefCode + " AND UserCode = " + userCode + " AND Status < 128" +
						(contactCodes.length() > 0 ? "  AND ContactLinks.ContactCodeTo NOT IN (" + contactCodes + ")" : "");
				stmt.executeUpdate(updateString);
				// A row is inserted for every code in the new list that has no existing live link.
				for(String contactCode : StringUtils.split(contactCodes, ',')) {
					if(contactCode.length() == 0)
						continue;
					// For example, with live links to 5 and 9 and a new list "9, 12", the soft
					// delete removes 5, this lookup skips 9, and a row for 12 is inserted.
					try (ResultSet rs = stmt.executeQuery("SELECT Code FROM ContactLinks WHERE TableRef = " + tableRef + " AND TableRefCode = " + tableRefCode +
							" AND ContactCodeTo = " + contactCode + " AND UserCode = " + userCode + " AND Status < 128")) {
						if(rs.next())
							continue;
					}
					nextCode = globalPool.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("ContactLinks");
					// A zero identity stops the remaining inserts, but success is still set
					// afterwards.
					if(nextCode == 0)
						break;
					updateString = "INSERT INTO ContactLinks (Code, TableRef, TableRefCode, ContactCodeTo, UserCode, LinkType, Status, CreatedDate, LastModifiedDate, localLastModifiedDate) VALUES(" +
							nextCode + "," + tableRef + "," + tableRefCode + "," + contactCode + "," + userCode + "," + linkType + ",0,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP)";
					stmt.executeUpdate(updateString);
				}
				// The one Statement serves the update, the lookups and the inserts, and each
				// ResultSet is closed by its try block before the next statement runs on it.
				stmt.close();

				globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("ContactLinks", Calendar.getInstance().getTime());
				success = true;
			}
			catch(Throwable t)
			{
				UVCLogger.logException(t, null, true);
				errorOccured = true;
			}
			if(conn != null)
				globalPool.getLocalDatabaseManager().releaseConnection(conn, !errorOccured);
		}
		// Offline, success is set once every update has run without an exception.
		return success;
	}
}
