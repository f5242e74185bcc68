package app.followup2;

import app.contacts.records.AlertRecord;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.DatabaseUtils;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.UVCLogger;

import app.db.AbstractCachedResultSet;
import app.followup.FollowUpItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;

/**
 * Class for performing selects on follow up related stuff, both on
 * the remote server and on a local cache.
 * It uses one parameter to decide what to extract.
 * <p>
 * If the mode parameter = {@link #MODE_BY_CODE} then
 * the remote procedure <code>GV_SelectFollowUp_410</code> will be executed.
 * <p>
 * Depending on the searchType:<br>
 * - 0: the Contact record with Contact.Code = code is retrieved.<br>
 * - otherwise: the FollowUp records of the user, selected either by their code or by
 *   tableRef and table record code, are retrieved.
 * <p>
 * If the mode parameter = {@link #MODE_BY_DATE_RANGE} then the remote
 * procedure <code>GV_SelectUserFollowUps_760</code> will be executed.
 */
public class FollowUpQuery extends AbstractCachedResultSet {

	private static final String [] remoteProcedureNames =
		{"GV_SelectFollowUp_410","GV_SelectUserFollowUps_760"};
	private static final String [] tableNames8 =
		{"Contact","FollowUp","Alert"};
	private static final String [] followUpTableNames =
		new String [] {
			"FollowUp",
			"Alert"
	};

	private static final String [] sqlQueries = new String [] {
		"SELECT Contact.FollowUpFlag, Contact.FollowUpMessage, " +
		"Contact.FollowUpDate, Alert.Code, Alert.AlertType, Alert.AlertDate, Alert.MobileFlag, " +
		"Alert.MobileAddress, Alert.EmailFlag, " +
		"Alert.EmailAddress, Alert.UVCMessageFlag, Alert.TimeZoneID, Alert.TimeZoneOffset "+
		"FROM Contact LEFT JOIN Alert ON Contact.Code = Alert.TableRefCode " +
			"AND Alert.TableRef = 0 AND Alert.Status < 128 " +
		"WHERE Contact.Code = ? AND Contact.TableRefCode = ?",

		"SELECT FollowUpFlag, FollowUpMessage, FollowUpDate, Alert.Code, Alert.AlertType, " +
			"Alert.AlertDate, Alert.MobileFlag, Alert.MobileAddress, Alert.EmailFlag, " +
			"Alert.EmailAddress, Alert.UVCMessageFlag, Alert.TimeZoneID, Alert.TimeZoneOffset " +
		"FROM FollowUp LEFT JOIN Alert " +
				"ON FollowUp.TableRef = Alert.TableRef " +
				"AND FollowUp.TableRefCode = Alert.TableRefCode " +
				"AND Alert.Status < 128 " +
		"WHERE ( (? = 0 AND FollowUp.Code = ?) OR " +
		"(? = 1 AND FollowUp.TableRefCode = ? AND FollowUp.TableRef = ?) ) AND " +
		"   FollowUp.UserCode = ?"
	};


	private static final String [] userFollowUpQueries = new String [] {
		"SELECT FollowUp.Code, FollowUp.TableRef, FollowUp.TableRefCode, " +
			"FollowUp.FollowUpFlag, FollowUp.FollowUpMessage, "+
			"FollowUp.FollowUpDate, User_Messages.UserCode, User_Messages.Subject, " +
			"Alert.Code, Alert.AlertType, Alert.AlertDate, Alert.MobileFlag, Alert.MobileAddress, " +
			"Alert.EmailFlag, Alert.EmailAddress, Alert.UVCMessageFlag, Alert.TimeZoneID, Alert.TimeZoneOffset "+
		"FROM FollowUp INNER JOIN User_Messages " +
		"ON FollowUp.TableRef = 100 AND FollowUp.TableRefCode = User_Messages.Code LEFT JOIN Alert ON " +
			"FollowUp.TableRef = Alert.TableRef AND FollowUp.TableRefCode = Alert.TableRefCode AND Alert.Status < 128 " +
		"WHERE FollowUp.UserCode = ? AND ((FollowUp.FollowUpDate < ? "+
		"AND FollowUp.FollowUpFlag = 1) OR (FollowUp.FollowUpDate between ? AND ? "+
		"AND FollowUp.FollowUpFlag > 0)) ",


		"SELECT Contact.Code, 0, Contact.Code,"+
		" Contact.FollowUpFlag, Contact.FollowUpMessage, "+
		"Contact.FollowUpDate, Contact.TableRefCode, " +
		"{fn concat({fn concat(Contact.Name, \' \')}, Contact.Surname)}, " +
		"Alert.Code, Alert.AlertType, Alert.AlertDate, Alert.MobileFlag, " +
			"Alert.MobileAddress, Alert.EmailFlag, Alert.EmailAddress, " +
			"Alert.UVCMessageFlag, Alert.TimeZoneID, Alert.TimeZoneOffset "+
		"FROM Contact LEFT JOIN Alert ON Contact.Code = Alert.TableRefCode AND " +
			"Alert.TableRef = 0 AND Alert.Status < 128 " +
		"WHERE Contact.TableRefCode = ? AND ((Contact.FollowUpDate < ? "+
		"AND Contact.FollowUpFlag = 1) OR (Contact.FollowUpDate between ? AND ? "+
		"AND Contact.FollowUpFlag > 0))"

	};

	private int mode = MODE_BY_CODE;
	private int tableRefCode;
	private int tableRef;
	private int code;
	private final int searchType;
	private Date fromDate;
	private Date toDate;

	/**
	 * Tells the query to search by the <code>code</code> value. See class comments for details.
	 */
	public final static int MODE_BY_CODE = 0;
	/**
	 * Tells the query to return the list of follow ups within the started date-time range.
	 */
	public final static int MODE_BY_DATE_RANGE = 1;

	/**
	 * Constructor.<br>
	 * Depending on the searchType:<br>
	 * - 0: the Contact with Contact.Code = code is extracted.<br>
	 * - otherwise: the FollowUp records of the user are extracted.
	 *
	 * @param mode The query mode.
	 * @param searchType The type of search to perform.
	 * @param tableRefCode The follow up code to select.
	 * @param tableRef	The id of the table of the record.
	 * @param code		The record to select.
	 * @param userCode	The user requesting the query.
	 * @param application	The application the query needs.
	 */
	public FollowUpQuery(int mode, int searchType, int tableRefCode, int tableRef, int code, int userCode, AbstractApplication application) {
		super(userCode, application, true, tableNames8, remoteProcedureNames);
		this.mode = mode;
		this.searchType = searchType;
		this.tableRefCode = tableRefCode;
		this.tableRef = tableRef;
		this.code = code;

	}

	/**
	 * Constructor.<br>
	 * This query will perform a GV_SelectUserFollowUps_760
	 * @param searchType The type of search to perform.
	 * @param userCode	The user requesting the query.
	 * @param start	The start of the date range.
	 * @param end	The end of the date range.
	 * @param application	The application the query needs.
	 */
	public FollowUpQuery(int searchType, int userCode, Date start, Date end, AbstractApplication application) {
		super(userCode, application, true, tableNames8, remoteProcedureNames);
		this.mode = MODE_BY_DATE_RANGE;
		this.searchType = searchType;

		this.fromDate = start;
		this.toDate = end;

	}

	/**
	 * Marks the tables relative to follow ups as dirty.
	 * The tables to mark locally depend on the type of the follow up: for a normal one they are
	 * Contact, FollowUp and Alert, while for one associated to a User_Messages record (tableRef 100)
	 * they are FollowUp and Alert, plus User_Messages when the user is 0 or the current user.
	 * @param globalPool
	 * @param userCode
	 * @param tableRef
	 */
	public static void markTablesDirty(GlobalPoolInterface globalPool, int userCode, int tableRef)
	{
		// Without local caching there is nothing to invalidate.
		if(globalPool.isLocalCachingEnabled()) {
			// TableRef 100 follow ups are linked to User_Messages rather than Contact.
			// User_Messages is marked only for user 0 or the current user.
			if(tableRef == 100) {
				if(userCode == 0 || userCode == globalPool.getUserIDCode()) {			
					globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode, new String[] {"User_Messages"});
				}
				globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode, followUpTableNames);
			} else {
				globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode, tableNames8);			
			}
		}
	}
	
    /**
     * Runs the follow up select as a prepared statement.
     */
    @Override
    public ResultSetInterface getServerResult() {
        try {

        	PreparedStatement prepared = null;

			// Each mode must bind its parameters in exactly the order of the placeholders in its
			// SQL text. An unknown mode leaves prepared null.
			if(mode == MODE_BY_CODE) {
				if(searchType == 0) {
	
					prepared = prepareStatement(sqlQueries[0]);
					prepared.setInt(1, code);
					prepared.setInt(2, userId);
	
				} else {
	
					// This query tests the search type against 0 and 1, so parameters 1 and 3 both
					// receive searchType. With 1, the TableRefCode/TableRef branch applies. With
					// 0, tableRefCode is matched against FollowUp.Code. Other values match neither
					// branch, so no rows come back.
					prepared = prepareStatement(sqlQueries[1]);
					prepared.setShort(1, (short)searchType);
					prepared.setInt(2, tableRefCode);
					prepared.setShort(3, (short)searchType);
					prepared.setInt(4, code);
					prepared.setShort(5, (short)tableRef);
					prepared.setInt(6, userId);
	
				}
			}
			else if(mode == MODE_BY_DATE_RANGE) {
	
				// UNION ALL needs both selects to return the same 18 columns in the same order.
				// The Contact half pads this with Contact.Code, 0 and Contact.Code in place of
				// Code, TableRef and TableRefCode. It also puts the concatenated name where
				// Subject goes. Duplicate rows are kept.
				prepared = prepareStatement(userFollowUpQueries[0]+" UNION ALL "+userFollowUpQueries[1]);
	
				// Parameters 1 to 4 belong to the FollowUp/User_Messages half. fromDate is bound
				// twice: flag 1 items dated before fromDate are returned as overdue, and any
				// flagged item between fromDate and toDate is returned as well.
				prepared.setInt(1, userId);
				setTimestamp(prepared, 2, fromDate, false);
				setTimestamp(prepared, 3, fromDate,false);
				setTimestamp(prepared, 4, toDate,false);
	
				// Parameters 5 to 8 repeat the same pattern for the Contact half, where userId is
				// matched against Contact.TableRefCode.
				prepared.setInt(5, userId);
				setTimestamp(prepared, 6, fromDate,false);
				setTimestamp(prepared, 7, fromDate,false);
				setTimestamp(prepared, 8, toDate,false);
	
			}
			executeQuery(prepared);

			return this;

        } catch (Throwable e) {
            UVCLogger.logException(e, null, true);
            // The connection is kept open while close() releases this result set after a failure,
            // and null is returned to the caller.
            keepConnectionOpen = true;
            close();
        }
        return null;
    }

    /**
     * Runs the follow up select through the remote procedure.
     */
    @Override
    public ResultSetInterface getOfflineResult() {

		RemoteProcedureInterface remoteProcedure = null;
		boolean cache = false;
		
		if(mode == MODE_BY_CODE) {
			cache = true;
			// remoteProcedureNames is indexed by mode, so MODE_BY_CODE (0) and MODE_BY_DATE_RANGE
			// (1) must keep matching the array order. toString relies on the same order. Only this
			// mode asks for the result to be cached.
			remoteProcedure = globalPool.
					getRemoteProcedure(remoteProcedureNames[mode], 5, null);
			remoteProcedure.setParamValue(0, (short)searchType);
			remoteProcedure.setParamValue(1, tableRefCode);
			remoteProcedure.setParamValue(2, tableRef);
			remoteProcedure.setParamValue(3, code);
			remoteProcedure.setParamValue(4, userId);
		}
		else if(mode == MODE_BY_DATE_RANGE) {
	
			remoteProcedure = globalPool.
					getRemoteProcedure(remoteProcedureNames[mode], 4, null);
			remoteProcedure.setParamValue(0, (short)searchType);
			remoteProcedure.setParamValue(1, userId);
			remoteProcedure.setParamValue(2, fromDate,false);
			remoteProcedure.setParamValue(3, toDate,false);
		}
		// Reached when the mode is neither known value.
		if(remoteProcedure == null) {
			return null;
		}
		// A non-zero result means the call failed. The procedure is closed here because the caller
		// receives null and cannot close it.
		if(remoteProcedure.executeQuery(cache) != 0) {
			UVCLogger.logException(null, "getRemoteResultSet failed for: "+remoteProcedure.toString(), false);
			remoteProcedure.close();
			return null;
		}
		return remoteProcedure;
    }

    @Override
    public String toString() {
    	return remoteProcedureNames[mode];
    }

	/**
	 * Saves the follow up flag on the server (when online) and in the local cache.
	 * @return the code of the saved follow up.
	 */
	public static int saveFollowUp(GlobalPoolInterface globalPool, int userCode, FollowUpItem followUpItem, AlertRecord alert)
	{
		int flagCode = 0;
		boolean success = false;
		// This defaults to the local time. It is replaced by the update date returned by the
		// server when one comes back, and is then used for the local LastModifiedDate.
		Date date = Calendar.getInstance().getTime();

		// With no alert given, an empty AlertRecord is used so that the procedure still receives
		// its full set of alert parameters after the 8 follow-up ones.
		if(alert == null) {
			alert = new AlertRecord(true);
		}

		if(!globalPool.isWorkingOffline()) {
			// In the local SQL below, the FollowUpItem getters are read this way: priority is the
			// record code, offset the TableRef, duration the TableRefCode and interval the user
			// code.
			RemoteProcedureInterface rp = globalPool.getRemoteProcedure("GV_UpdateFollowUpFlag_810", 8 + alert.getNumFields(), null);
			rp.setParamValue(0, (short)userCode);
			rp.setParamValue(1, followUpItem.getPriority());
			rp.setParamValue(2, (short)followUpItem.getOffset());
			rp.setParamValue(3, followUpItem.getDuration());
			rp.setParamValue(4, followUpItem.getInterval());
			rp.setParamValue(5, (short)followUpItem.getState());
			rp.setParamValue(6, followUpItem.getMessage());
			rp.setParamValue(7, followUpItem.getDueDate(),false);

			alert.setParamValues(rp, 8);

			//takes the retrieved DB codes and dates
			if(rp.executeQuery(true) == 0) {
				// An executed call with no returned row still counts as success, leaving flagCode
				// at 0 and date at the local time.
				if(rp.moveNext()) {
					try {
						//field 0 in the result set is the code
						flagCode = rp.getLong(0);
						//field 1 in the result set is the update date
						date = rp.getDate(1);
					} catch (Throwable t) {
						UVCLogger.logException(t, null, true);
					}
				}
				success = true;
			}
			rp.close();
		} else {
			// Working offline, the change is written only to the local cache.
			success = true;
		}

		if(success && globalPool.isLocalCachingEnabled()) {
			boolean errors = false;
			Connection connection = globalPool.getLocalDatabaseManager().getPooledConnection(null, "FollowUpDb.addUpdateFollowUpFlag");
			try {
				// Offset 0 means the follow up is stored directly on the Contact row identified by
				// priority and interval.
				if(followUpItem.getOffset() == 0) {

					try (PreparedStatement prepared = connection.prepareStatement(
							"UPDATE Contact SET FollowUpFlag = "+followUpItem.getState()+
							", FollowUpMessage = "+toSqlLiteral(followUpItem.getMessage(), false)+
							", FollowUpDate = "+DatabaseUtils.getDbDateString(followUpItem.getDueDate(), true)+
							", LastModifiedDate = ?, localLastModifiedDate = ? WHERE Code = "+followUpItem.getPriority()+
							" AND TableRefCode = "+followUpItem.getInterval())) {
						setTimestamp(prepared, 1, date, false);
						// Online saves store Date(0) as localLastModifiedDate. Offline saves store
						// the save date, so that only offline changes carry a local modification
						// time.
						setTimestamp(prepared, 2, (globalPool.isWorkingOffline() ? date : new Date(0)), false);
						prepared.executeUpdate();
					}
					if(globalPool.isWorkingOffline()) {
						globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Contact", Calendar.getInstance().getTime());
					}
					flagCode = followUpItem.getPriority();
					
				} else {

					int codeToSearch = followUpItem.getPriority();
					// Without a known code, the most recent FollowUp for the same TableRef,
					// TableRefCode and user is reused. MAX returns NULL on no match, which getInt
					// reads as 0.
					if(codeToSearch == 0) {
						//in this case: try to find an existing followUp code using the other parameters
						try (Statement statement = connection.createStatement();
							ResultSet resultSet = statement.executeQuery(
									"SELECT MAX(Code) FROM FollowUp WHERE TableRef = "
											+ followUpItem.getOffset() + " AND TableRefCode = "
											+ followUpItem.getDuration() + " AND UserCode = "
											+ followUpItem.getInterval())) {
							if (resultSet.next()) {
								// take the code (if exists)
								codeToSearch = resultSet.getInt(1);
							}
						}
					}

					// No existing local row was found: offline a new local identity is taken,
					// online the code returned by the server is used.
					if(codeToSearch == 0) {
						//no followUp record found: offline a new local code is generated,
						//online the code returned by the server is used
						if(globalPool.isWorkingOffline()) {
							codeToSearch = globalPool.getLocalDatabaseManager().getTableManager().
								getNextLocalIdentity("FollowUp");
						} else {
							codeToSearch = flagCode;
						}

						// When the server returned no code online, or no local identity was given
						// offline, nothing is inserted and 0 is returned.
						if(codeToSearch != 0) {
							try (PreparedStatement prepared = connection.prepareStatement(
									"INSERT INTO FollowUp (Code, TableRef, TableRefCode, UserCode,"+
									" FollowUpFlag, FollowUpMessage, FollowUpDate, CreatedDate,"+
									" LastModifiedDate, localLastModifiedDate) "+
									"VALUES ("+
									codeToSearch+","+
									followUpItem.getOffset()+","+
									followUpItem.getDuration()+","+
									followUpItem.getInterval()+","+
									followUpItem.getState()+","+
									toSqlLiteral(followUpItem.getMessage(), false)+","+
									DatabaseUtils.getDbDateString(followUpItem.getDueDate(), true)+","+
									"?,?,?)")) {
								setTimestamp(prepared, 1, date, false);
								setTimestamp(prepared, 2, date, false);
								setTimestamp(prepared, 3, (globalPool.isWorkingOffline() ? date : new Date(0)), false);
								prepared.executeUpdate();
							}
						}
					} else {

						//try to update the record
						try (PreparedStatement prepared = connection.prepareStatement(
									"UPDATE FollowUp SET FollowUpFlag = "+followUpItem.getState()+
									", FollowUpMessage = "+toSqlLiteral(followUpItem.getMessage(), false)+
									", FollowUpDate = "+DatabaseUtils.getDbDateString(followUpItem.getDueDate(), true)+
									", LastModifiedDate = ?, localLastModifiedDate = ? WHERE Code = "+codeToSearch+
									" AND UserCode = "+followUpItem.getInterval())) {
							setTimestamp(prepared, 1, date, false);
							setTimestamp(prepared, 2, (globalPool.isWorkingOffline() ? date : new Date(0)), false);
							prepared.executeUpdate();
						}
					}
					if(globalPool.isWorkingOffline())
					{
						globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("FollowUp", Calendar.getInstance().getTime());
					}

					// TableRef 100 follow ups also mirror their flag and date onto the linked
					// User_Messages row.
					if (followUpItem.getOffset() == 100) {
						try (Statement statement = connection.createStatement()) {
							statement.executeUpdate("UPDATE User_Messages SET FollowUpFlag = "
									+ followUpItem.getState() + ", FollowUpDate = "
									+ DatabaseUtils.getDbDateString(followUpItem.getDueDate(), true)
									+ " WHERE Code = " + followUpItem.getDuration()
									+ " AND UserCode = " + followUpItem.getInterval());
						}
					}
					flagCode = codeToSearch;
				}

				// Offline, the alert is written locally. A new alert, one with code 0 and a type
				// set, gets a local identity and the row's TableRef, TableRefCode and user.
				if(globalPool.isWorkingOffline()) {
					if(alert.code == 0 && alert.alertType != 0) {

						alert.tableRef = followUpItem.getOffset();
						alert.tableRefCode = followUpItem.getDuration();
						alert.userCode = followUpItem.getInterval();

						alert.setAllFieldsDirty(true);

						alert.code = globalPool.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("Alert");

						if(alert.code != 0) {
							try (Statement statement = connection.createStatement()) {
								statement.executeUpdate(alert.buildAddQuery("Alert"));
							}
							globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Alert", Calendar.getInstance().getTime());
						}
					}
					else if( alert.code != 0 ) {

						String sqlQuery = alert.buildUpdateQuery("Alert", 0, null, null);

						// An empty update query means there is nothing to write, so the modified
						// date is left unchanged.
						if(sqlQuery.length() > 0) {
							try (Statement statement = connection.createStatement()) {
								statement.executeUpdate(sqlQuery);
							}
							globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Alert", Calendar.getInstance().getTime());
						}
					}
				} else if(alert.code != 0 || alert.alertType != 0) {
					globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(followUpItem.getInterval(), new String[]{"Alert"});
				}

			} catch (Throwable t) {
				UVCLogger.logException(t, null, true);
				errors = true;
				markTablesDirty(globalPool, followUpItem.getInterval(), followUpItem.getOffset());
			}
			if(connection != null ) {
				// The connection is released with !errors, false after a local failure.
				globalPool.getLocalDatabaseManager().releaseConnection(connection, !errors);
			}
		}
		return flagCode;
	}

}
