/*
 * Reads the contact links of one record, either links from a given code or links pointing to a
 * given contact. Local cache reads join the Contact table to add the contact's code and full name;
 * server reads use a stored procedure. saveContactLink adds, updates or soft-deletes a link on the
 * server or in the local cache. replaceContactLinks works only offline with local caching: it
 * makes one record's live links match a given list of contact codes. In both cache paths, removal
 * sets Status to 128, and every read keeps only rows with Status below 128.
 */
package app.fileattachments;

import app.prefs.ContactGroupLink;
import app.database.DatabaseObject;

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

public class ContactLinks extends DatabaseObject {
	//VARIABLES
	private static final String [] procedureNames = {
						"GV_SelectContactLinks_301",				//0
					};	

	/**
	 * Used by markTablesDirty. The constructor passes ownerTableNames, which lists the same two
	 * tables.
	 */
	private static final String [] tableNames3 = {"Contact", "ContactLinks"};
	private static final String [] ownerTableNames = {"Contact", "ContactLinks"};

	/**
	 * Query 0 matches links by the owning TableRefCode. Query 1 matches them by the target
	 * ContactCodeTo and returns the owner code in the second column. The fifth column joins Name
	 * and Surname with a space.
	 */
	private static final String [] queries = {
		"SELECT ContactLinks.Code, ContactLinks.ContactCodeTo, ContactLinks.LinkType," +
			" Contact.TableRefCode, {fn concat({fn concat(Contact.Name, ' ')}, Contact.Surname)} " +
		"FROM ContactLinks INNER JOIN Contact ON ContactLinks.ContactCodeTo = Contact.Code " +
		"WHERE ContactLinks.TableRef = ? AND ContactLinks.UserCode = ? AND ContactLinks.TableRefCode = ? AND ContactLinks.Status < 128",
		//ContactLink by ContactCodeTo
		"SELECT ContactLinks.Code, ContactLinks.TableRefCode, ContactLinks.LinkType," +
			" Contact.TableRefCode, {fn concat({fn concat(Contact.Name, ' ')}, Contact.Surname)} " +
		"FROM ContactLinks INNER JOIN Contact ON ContactLinks.ContactCodeTo = Contact.Code " +
		"WHERE ContactLinks.TableRef = ? AND ContactLinks.UserCode = ? AND ContactLinks.ContactCodeTo = ? AND ContactLinks.Status < 128",
	};

	//INSTANCE VARIABLES
	private int mode = 0;	
	/**
	 * Zero selects query 0. Any other value selects query 1, and the server receives it as
	 * ReturnByContacts.
	 */
	private int byContact;
	private int userCode3;
	private int refCode;
	public static final int MODE_DEFAULT		= 0;

	//CONSTRUCTORS
	public ContactLinks(int mode, int byContact, int userCode, int refCode, int tag, AbstractApplication application) {
		super(tag, application, true, ownerTableNames, procedureNames);

		this.mode = mode;
		this.byContact = byContact;
		this.userCode3 = userCode;
		this.refCode = refCode;
	}

	//METHODS
	public static void markTablesDirty(GlobalPoolInterface gPool, int tableRef) {
		if(gPool.isLocalCachingEnabled())
			gPool.getLocalDatabaseManager().getTableManager().setTablesDirty(tableRef, tableNames3);
	}	

	@Override
 	public ResultSetInterface getLocalResultSet() {
		try {
	 		PreparedStatement pStmt = null;

	 		if(mode == MODE_DEFAULT) {
	 			if(byContact == 0)
	 				pStmt = prepareQuery(queries[0]);
	 			else
	 				pStmt = prepareQuery(queries[1]); //by ContactCodeTo
				// The placeholders are bound in query order: TableRef, UserCode, then the code
				// column. The values are userCode3, the inherited userCode and refCode.
				pStmt.setShort(1, (short) userCode3);
				pStmt.setInt(2, userCode);
				pStmt.setInt(3, refCode);
	 		}

			executeQuery(pStmt);
			return this;
		}
		catch (Throwable e) {UVCLogger.logException(e, null, true);}
		// On any exception, keepAlive is set before close() and null is returned.
		keepAlive = true;
		close();

		return null;
	}

	@Override
	public ResultSetInterface getServerResultSet() {
		RemoteProcedureInterface rProc = null;
		boolean onRestoreFailToReconnect = false;

		if(mode == MODE_DEFAULT) {
			rProc = globalPool.getRemoteProcedure(procedureNames[mode], 4, null);
			// Asks the procedure for 200 records per request. Unlike the other readers, this one
			// never requests reconnect-on-restore.
			rProc.setRecordReqCount(200);
			rProc.setParamValue(0, (short) byContact);			//ReturnByContacts
			rProc.setParamValue(1, (short) userCode3);			//UserCode
			rProc.setParamValue(2, refCode);					//RefCode
			rProc.setParamValue(3, userCode);					//TablePermCode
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
		return procedureNames[mode];
	}	

	//STATIC UTILITY
	/**
		Adds, updates or removes a contact link on the server, or in the local cache when working offline.
	**/
	public static boolean saveContactLink(GlobalPoolInterface gPool, int mode, int tableRef, ContactGroupLink broj, int userCode) {	
		// broj.kind carries two meanings. It goes to the server as the kind parameter, and it
		// receives the new or found link code on insert or upsert.
		RemoteProcedureInterface rProc = null;
		boolean reveretVal = false;

		if(!gPool.isWorkingOffline()) {
			rProc = gPool.getRemoteProcedure("GV_ContactLinks_301", 7, null);
			rProc.setParamValue(0, (short) mode);		//Mode
			rProc.setParamValue(1, broj.kind);			//kind
			rProc.setParamValue(2, (short) tableRef);	//TableRef 
			rProc.setParamValue(3, broj.code);
			rProc.setParamValue(4, broj.groupCode);
			rProc.setParamValue(5, (short) broj.flags);
			rProc.setParamValue(6, userCode);			//UserCode

			// Server modes 0 and 4 return a new key, where 0 means failure. Every other mode
			// succeeds only when executeSql returns 0.
			if(mode == 0 || mode == 4) {
				broj.kind = rProc.executeSqlWithPKey();
				reveretVal = broj.kind != 0;
			}
			else {
				reveretVal = (rProc.executeSql(2) == 0);
			}

			rProc.close();
			// The userCode is passed as the tableRef argument of markTablesDirty.
			markTablesDirty(gPool, userCode);
		}
		else if(gPool.isLocalCachingEnabled()){
			boolean error = false;
			ResultSet resultSet = null;			
			Statement stmt = null;
			Statement stmtLocal = null;
			Connection lCon = null;

			lCon = gPool.getLocalDatabaseManager().getPooledConnection(null, "ContactLinksDb.addUpdateContactLinks");

			try {
				stmt 		= lCon.createStatement();
				stmtLocal 	= lCon.createStatement();

				// Mode 4 is an upsert. If a live link already runs from broj.code to
				// broj.groupCode, its Code and LinkType are loaded into broj.kind and broj.flags
				// and mode becomes 1. Otherwise, mode becomes 0.
				if(mode == 4) {
					resultSet = stmtLocal.executeQuery("SELECT Code, LinkType FROM ContactLinks WHERE " +
						"TableRefCode = " +  broj.code +							
						" AND ContactCodeTo = " + broj.groupCode +
						" AND TableRef = " + tableRef +
						" AND Status < 128"
					);

					if(resultSet.next()) {
						broj.kind	= resultSet.getInt(1);
						broj.flags	= resultSet.getShort(2);
						mode 		= 1;
					}
					else
						mode = 0;

					resultSet.close();
				}

				// A local identity of 0 skips the insert and returns false. A new row starts with
				// Status 0 and all three timestamps set to now.
				if(mode == 0) {
					broj.kind = gPool.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("ContactLinks");				

					if(broj.kind != 0) {
						String insertQuery = "INSERT INTO ContactLinks (Code, UserCode, TableRef, TableRefCode, ContactCodeTo, LinkType, Status, CreatedDate, LastModifiedDate,localLastModifiedDate) Values (" +
						broj.kind + "," +
						userCode + "," +
						tableRef + "," +
						broj.code + "," +
						broj.groupCode + "," +
						broj.flags + ", 0, CURRENT_TIMESTAMP" +
						", CURRENT_TIMESTAMP" +										
						", CURRENT_TIMESTAMP" +
						")";	
						stmt.executeUpdate(insertQuery);
					}

					reveretVal = broj.kind != 0;
				}
				else if(mode == 1) {
					stmt.executeUpdate("UPDATE ContactLinks SET LinkType = " + broj.flags +
								", localLastModifiedDate = CURRENT_TIMESTAMP " + 
								"WHERE Code = " + broj.kind +
								" AND UserCode = " + userCode);
					reveretVal = true;
				}
				else if(mode == 2) {
					stmt.executeUpdate("UPDATE ContactLinks SET Status = 128" +
							", localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = " + 
							broj.kind + " AND UserCode = " + userCode);
					reveretVal = true;
				}
				else if(mode == 3) {
					stmt.executeUpdate("UPDATE ContactLinks SET Status = 128" +
							", localLastModifiedDate = CURRENT_TIMESTAMP" + 
							" WHERE TableRef = " + tableRef +
							" AND UserCode = " + userCode +
							" AND " +
							"( \t     (TableRefCode = " + broj.code + " AND ContactCodeTo = " + broj.groupCode + ") OR " +
							"\t     (ContactCodeTo = " + broj.code + " AND TableRefCode = " + broj.groupCode + ") " +
							")");
					reveretVal = true;
				}

				stmtLocal.close();
				stmt.close();				

				// This also runs for a mode outside 0 to 4, which writes nothing and returns
				// false.
				gPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("ContactLinks", Calendar.getInstance().getTime());
			}
			catch (Throwable e) {UVCLogger.logException(e, null, true); error = true;}							

			// The connection is released with a flag that is true only when no exception occurred.
			if(lCon != null)
				gPool.getLocalDatabaseManager().releaseConnection(lCon, !error);
		}

		return reveretVal;
	}

	public static boolean replaceContactLinks(
		GlobalPoolInterface gPool, 
		int tableRef, 
		int tableRefCode, 
		int userCode, 
		int linkType,
		String notInContactCodes
	) {	
		// Outside offline mode with caching enabled, nothing is done and false is returned.
		boolean reveretVal = false;

		if(gPool.isWorkingOffline() && gPool.isLocalCachingEnabled()) {
			boolean error = false;
			Connection lCon = null;
			PreparedStatement stmt = null;

			lCon = gPool.getLocalDatabaseManager().getPooledConnection(null, "ContactLinksDb.updateContactLinks");

			try {
				// Each code must parse as an integer. A bad entry throws, which the catch below
				// turns into a logged error and false.
				String [] contactCodes = StringUtils.split(notInContactCodes, ',');
				int [] contactCodeValues = new int[contactCodes.length];
				StringBuilder inParams = new StringBuilder();

				// Builds one placeholder per code. For example, three codes give "?,?,?".
				for(int i = 0; i < contactCodes.length; i++) {
					contactCodeValues[i] = Integer.parseInt(contactCodes[i].trim());
					if(i > 0)
						inParams.append(',');
					inParams.append('?');
				}

				// First pass: live links whose target is not in the list are soft-deleted. For
				// example, with existing targets 3 and 4 and the list "4,5", the link to 3 is
				// removed.
				stmt 		= lCon.prepareStatement("UPDATE ContactLinks SET Status = 128" +
						", localLastModifiedDate = CURRENT_TIMESTAMP WHERE TableRef = " + tableRef +
						" AND TableRefCode = " + tableRefCode + " AND UserCode = " + userCode + " AND Status < 128 " +
						" AND ContactLinks.ContactCodeTo NOT IN (" + inParams.toString() + ")"
				);

				for(int i = 0; i < contactCodeValues.length; i++)
					stmt.setInt(i + 1, contactCodeValues[i]);

				stmt.executeUpdate();
				stmt.close();

				// Only the new code and the target contact are placeholders. The other values are
				// written in as literals.
				String insertQuery = 
				"INSERT INTO ContactLinks (" +
					"Code, " + 		//0
					"TableRef, " +  //1
					"TableRefCode, "+
					"ContactCodeTo, " +
					"UserCode, " +
					"LinkType, " +
					"Status, " +
					"CreatedDate, " +
					"LastModifiedDate, " +
					"localLastModifiedDate" +
				") VALUES(" +
					"?," +
					tableRef + "," +
					tableRefCode + "," +
					"?," +
					userCode + "," +
					linkType + ",0," +
					"CURRENT_TIMESTAMP," +
					"CURRENT_TIMESTAMP," +
					"CURRENT_TIMESTAMP" +						
				")";	

				stmt = lCon.prepareStatement(insertQuery);
				PreparedStatement linkStmt = lCon.prepareStatement("SELECT Code FROM ContactLinks WHERE TableRef = " + tableRef +
						" AND TableRefCode = " + tableRefCode + " AND ContactCodeTo = ? AND UserCode = " + userCode + " AND Status < 128");

				for(int i = 0; i < contactCodeValues.length; i++) {
					linkStmt.setInt(1, contactCodeValues[i]);
					// A code that already has a live link is skipped. In the example above, 4 is
					// kept and only 5 is inserted.
					try (ResultSet resultSet = linkStmt.executeQuery()) {
						if(resultSet.next())
							continue;
					}

					int PKey = gPool.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("ContactLinks");

					// When the identity counter returns 0, the loop stops. The remaining codes get
					// no link, yet the method still returns true.
					if(PKey == 0)
						break;

					stmt.setInt(1, PKey);
					stmt.setInt(2, contactCodeValues[i]);
					stmt.executeUpdate();
				}
				
				linkStmt.close();
				stmt.close();

				gPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("ContactLinks", Calendar.getInstance().getTime());
				reveretVal = true;
			}
			catch (Throwable e) {UVCLogger.logException(e, null, true); error = true;}							

			// The connection is released with a flag that is true only when no exception occurred.
			if(lCon != null)
				gPool.getLocalDatabaseManager().releaseConnection(lCon, !error);
		}

		return reveretVal;
	}
}
