/*
 * Synchronizes one local table with a server in both directions. syncTable runs the table's
 * download procedure for a user and two since-dates, writes each returned row through syncRow as
 * an insert, update or skip, and advances the dates in the caller's array. syncLocalToServer reads
 * the table's local-changes query, sends each row through the upload procedure in processRow, then
 * rewrites local keys and dates with updateKey. Statements and procedures live in fields from
 * prepareSync or openSyncCursor until closeResources, which both entry points call, and the object
 * registers itself on the table meanwhile. Subclasses adjust behaviour through the read, build and
 * isConflict hooks.
 */
package app.localdb;

import app.db.AbstractCachedResultSet;
import app.db.RecordSetPool;
import app.sync.SyncTable;
import com.dorritix.database.AbstractDatabaseObject;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.database.ParamInterface;
import com.dorritix.database.RecordSetInterface;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SyncDatabaseObject extends AbstractDatabaseObject
{
	/**
	 * Polled once per row by both sync loops; setting it ends the loop and makes the call return
	 * false.
	 */
	protected boolean cancelled = false;
	protected Statement statement;
	protected GlobalPoolInterface pool;
	protected SyncTable tableInfo;
	protected RemoteProcedureInterface syncProcedure;
	protected RemoteProcedureInterface localProcedure;
	protected int userCode;
	protected PreparedStatement lastModifiedStatement = null;
	protected PreparedStatement addOrUpdateStatement = null;
	protected PreparedStatement updateStatement = null;
	protected PreparedStatement updateDateStatement = null;
	/**
	 * Filled by syncRow with inserted, updated or skipped keys and counted in syncTable's summary
	 * log.
	 */
	protected ArrayList insertedKeys;
	protected ArrayList updatedKeys;
	protected ArrayList skippedKeys;
	private static final int SKIP_COLUMNS = 4;
	/**
	 * Static, so the clock-ahead warning is logged at most once across all instances; syncTable
	 * clears it after the first occurrence.
	 */
	private static boolean warnFutureTime;
	
	public SyncDatabaseObject(String[] fieldNames) {
		super(fieldNames);
		this.statement = null;
		this.insertedKeys = new ArrayList();
		this.updatedKeys = new ArrayList();
		this.skippedKeys = new ArrayList();
		this.bUseRemoteProcParamValues = false;
	}
	
	public void cancel() {
		this.cancelled = true;
	}
	
	@Override
	public void setParamValues(ParamInterface params, int index) {
	}
	
	/**
	 * Field 3 stays clean while every other field is marked dirty before a download.
	 */
	protected void markDirty() {
		this.setAllFieldsDirty(true);
		this.setFieldDirty(3, false);
	}
	
	@Override
	public String fieldValueToString(int index) {
		return "?";
	}
	
	/**
	 * Local cursor columns are 1-based JDBC positions: 1 is the modified date, 2 the key and 3 the
	 * count; int keys are widened to long.
	 */
	protected Date readDate(ResultSet resultSet) throws SQLException {
		return AbstractCachedResultSet.getDate(resultSet, 1);
	}
	
	protected long readKey(ResultSet resultSet) throws SQLException {
		return this.tableInfo.hasLongKeys()?resultSet.getLong(2):resultSet.getInt(2);
	}
	
	protected int readCount(ResultSet resultSet) throws SQLException {
		return resultSet.getInt(3);
	}
	
	/**
	 * Downloaded records use 0-based positions: 0 is the key, 1 a date, 2 the modified date, and 3
	 * a short that syncRow uses as the date-slot index.
	 */
	protected long readRecordKey(RecordSetInterface recordSet) throws SQLException {
		return this.tableInfo.hasLongKeys()?recordSet.getBigLong(0):recordSet.getLong(0);
	}
	
	protected Date readRecordDate(RecordSetInterface recordSet) throws SQLException {
		return recordSet.getDate(1);
	}
	
	protected Date readRecordModifiedDate(RecordSetInterface recordSet) throws SQLException {
		return recordSet.getDate(2);
	}
	
	protected int readRecordCount(RecordSetInterface recordSet) throws SQLException {
		return recordSet.getShort(3);
	}
	
	protected int getProcedureType() {
		return 4;
	}
	
	/**
	 * Hook with no checks at this level; it always reports ready.
	 */
	public boolean isReadyToSync(Connection connection, SyncTable table, int userCode) throws InterruptedException, SQLException {
		return true;
	}
	
	/**
	 * userCode is an int, so its part of the concatenated SQL is numeric. The method returns true
	 * whenever it returns, failures come out as exceptions, and a close failure is attached to the
	 * first error as suppressed.
	 */
	public boolean deleteUserRows(Connection connection, SyncTable table, int userCode) throws SQLException {
		Statement deleteStatement = connection.createStatement();
		Throwable primaryError = null;
		
		try {
			deleteStatement.executeUpdate("DELETE FROM " + table.getTableName() + " WHERE UserCode = " + userCode);
		}
		catch(Throwable e) {
			primaryError = e;
			throw e;
		}
		finally {
			if(deleteStatement != null) {
				if(primaryError != null) {
					try {
						deleteStatement.close();
					}
					catch(Throwable closeError) {
						primaryError.addSuppressed(closeError);
					}
				}
				else {
					deleteStatement.close();
				}
			}
		}
		
		return true;
	}
	
	/**
	 * The fields are set before the statements are prepared because the query builders read
	 * tableInfo. The returned procedure is the one syncTable iterates and syncRow reads.
	 */
	protected RemoteProcedureInterface prepareSync(GlobalPoolInterface globalPool, Connection connection, SyncTable table, int userCode, Date[] dates) throws SQLException {
		this.pool = globalPool;
		this.tableInfo = table;
		this.userCode = userCode;
		this.markDirty();
		this.lastModifiedStatement = connection.prepareStatement(this.buildLastModifiedQuery());
		this.addOrUpdateStatement = connection.prepareStatement(this.buildAddOrUpdateQuery(true));
		this.updateStatement = connection.prepareStatement(this.buildAddOrUpdateQuery(false));
		return this.createSyncProcedure(globalPool, userCode, dates);
	}
	
	protected RemoteProcedureInterface createSyncProcedure(GlobalPoolInterface globalPool, int userCode, Date[] dates) {
		// Four parameters: 0 is a short 0, 1 the user code, and 2 and 3 the two since-dates. The
		// caption is the localized "Synchronizing" plus the table's display name.
		this.syncProcedure = globalPool.getRemoteProcedure(this.tableInfo.getDownloadProcedureName(), 4, LocaleUtils.getString("Resources/LocaleInfo", "Synchronizing") + ' ' + this.tableInfo.getDisplayName());
		this.syncProcedure.setShowWarningMessage(false);
		this.syncProcedure.setParamValue(0, (short)0);
		this.syncProcedure.setParamValue(1, userCode);
		this.syncProcedure.setParamValue(2, dates[0], false);
		this.syncProcedure.setParamValue(3, dates[1], false);
		return this.syncProcedure;
	}
	
	protected String buildAddOrUpdateQuery(boolean add) {
		return add?this.buildAddQuery(this.tableInfo.getTableName()):this.buildUpdateQuery(this.tableInfo.getTableName(), 0, (String)null, (String)null);
	}
	
	/**
	 * For table T keyed by Code this yields "SELECT LastModifiedDate FROM T WHERE Code = ?".
	 */
	protected String buildLastModifiedQuery() {
		return "SELECT LastModifiedDate FROM " + this.tableInfo.getTableName() + " WHERE " + this.tableInfo.getKeyColumn() + " = ?";
	}
	
	/**
	 * Returns true when the row loop finishes, even if some rows failed. syncDates is updated in
	 * place, while originalDates keeps the incoming values for the procedure, the row checks and
	 * the fallback after failures.
	 */
	public boolean syncTable(GlobalPoolInterface globalPool, Connection connection, int userCode, Date[] syncDates, SyncTable table, boolean checkExisting) {
		Date[] originalDates = syncDates.clone();
		boolean succeeded = false;
		int failedRows = 0;
		long startTime = System.currentTimeMillis();
		
		try {
			table.setSyncObject(this);
			RemoteProcedureInterface procedure = this.prepareSync(globalPool, connection, table, userCode, originalDates);
			// A non-zero status from the download ends the sync with false; the finally block
			// still closes resources.
			if(procedure.executeQuery(false) != 0) {
				return false;
			}
			
			while(procedure.moveNextCheckException()) {
				// Shutdown, a connection state of 3 or lower, or cancellation abort the sync with
				// false, so ServerToLocalSyncTask does not record the partly advanced dates.
				if(globalPool.isShutdownHookActivated() || ((RecordSetPool)globalPool).getSession().getConnectionState() <= 3 || this.cancelled) {
					return false;
				}
				
				try {
					DateIndex rowDate = this.syncRow(connection, originalDates, checkExisting);
					// Each slot keeps the latest modified date seen: with slot 0 at the 1st, a row
					// modified on the 3rd moves slot 0 to the 3rd.
					if(rowDate != null && rowDate.date.after(syncDates[rowDate.dateIndex])) {
						syncDates[rowDate.dateIndex] = rowDate.date;
					}
				}
				catch(Throwable e) {
					int errorCode = ((AbstractLocalDatabaseManager)globalPool.getLocalDatabaseManager()).getErrorCodeFromThrowable(e);
					
					// Codes 50200, 40001 and 50000 are rethrown and end the whole sync through the
					// outer catch. Any other code counts as a failed row and the loop goes on;
					// 23505, 90043 and 90044 are logged with the last logException argument false
					// instead of true.
					if(errorCode != 50200 && errorCode != 40001 && errorCode != 50000) {
						if(errorCode != 23505 && errorCode != 90043 && errorCode != 90044) {
							UVCLogger.logException(e, table.getTableName() + " - " + userCode, true);
						}
						else {
							UVCLogger.logException(e, table.getTableName() + ": " + e.toString(), false);
						}
						
						++failedRows;
					}
					else {
						throw e;
					}
				}
			}
			
			succeeded = true;
			long endTime = System.currentTimeMillis();
			// By operator precedence this reads as "slower than one second" or "log level 9 or
			// more with any key counted".
			if(endTime - startTime > 1000L || ((RecordSetPool)globalPool).getSession().getLogLevel() >= 9 && (this.insertedKeys.size() > 0 || this.updatedKeys.size() > 0 || this.skippedKeys.size() > 0)) {
				UVCLogger.logInfo(table.getTableName() + " Total Inserted: " + this.insertedKeys.size() + ", Updated: " + this.updatedKeys.size() + ", Skipped: " + this.skippedKeys.size() + " (" + (endTime - startTime) + "ms)");
			}
			
			// use the server time instead when the local clock is ahead of it
			Calendar cutoff = Calendar.getInstance();
			Calendar serverTime = ((RecordSetPool)globalPool).getServerSession().getServerTime();
			// This goes back four days; e.g. a local time of the
			// 10th gives a cutoff of the 6th.
			cutoff.add(Calendar.DAY_OF_MONTH, -4);
			if(serverTime != null && serverTime.before(cutoff)) {
				if(warnFutureTime) {
					UVCLogger.log(UVCLogger.SEVERE_LEVEL, "Local Time is Set in the Future: " + cutoff.getTime() + " Server Time: " + serverTime.getTime());
				}
				
				cutoff = serverTime;
				cutoff.add(Calendar.DAY_OF_MONTH, -4);
				warnFutureTime = false;
			}
			
			// staleLimit lies two days before newSyncDate; with newSyncDate on the 6th it is the
			// 4th, so a slot dated the 1st is stale and one dated the 5th is kept.
			Date newSyncDate = cutoff.getTime();
			cutoff.add(Calendar.DAY_OF_MONTH, -2);
			Date staleLimit = cutoff.getTime();
			// after failed rows the previous dates are kept so those rows are fetched again
			if(syncDates[0] == null || syncDates[0].before(staleLimit)) {
				if(failedRows > 0) {
					// Without failures a stale slot jumps to newSyncDate. With failures it goes
					// back to its incoming value, and an epoch value becomes one millisecond after
					// the epoch.
					syncDates[0] = originalDates[0].equals(new Date(0L))?new Date(1L):originalDates[0];
				}
				else {
					syncDates[0] = newSyncDate;
				}
			}
			
			if(syncDates[1] == null || syncDates[1].before(staleLimit)) {
				if(failedRows > 0) {
					syncDates[1] = originalDates[1].equals(new Date(0L))?new Date(1L):originalDates[1];
				}
				else {
					syncDates[1] = newSyncDate;
				}
			}
		}
		catch(Throwable e) {
			UVCLogger.logException(e, table.getTableName() + ": ", true);
		}
		finally {
			this.closeResources();
		}
		
		return succeeded;
	}
	
	/**
	 * Returns null when the key has no local row and the epoch when the row exists with a null
	 * date, so syncRow updates such rows rather than inserting them.
	 */
	protected Date getLastModifiedDate(Connection connection, long key) throws UnsupportedEncodingException, SQLException {
		this.lastModifiedStatement.clearParameters();
		this.lastModifiedStatement.setLong(1, key);
		ResultSet resultSet = this.lastModifiedStatement.executeQuery();
		Throwable primaryError = null;
		
		Date lastModified;
		try {
			lastModified = null;
			if(resultSet.next()) {
				lastModified = AbstractCachedResultSet.getDate(resultSet, 1);
				if(lastModified == null) {
					lastModified = new Date(0L);
				}
			}
		}
		catch(Throwable e) {
			primaryError = e;
			throw e;
		}
		finally {
			if(resultSet != null) {
				if(primaryError != null) {
					try {
						resultSet.close();
					}
					catch(Throwable closeError) {
						primaryError.addSuppressed(closeError);
					}
				}
				else {
					resultSet.close();
				}
			}
		}
		
		return lastModified;
	}
	
	/**
	 * Detaching from the table comes first and close failures are swallowed. All fields are nulled
	 * afterwards, so a second call has nothing left to close and the next prepare starts from
	 * empty fields.
	 */
	protected void closeResources() {
		if(this.tableInfo != null) {
			this.tableInfo.setSyncObject((SyncDatabaseObject)null);
		}
		
		try {
			if(this.addOrUpdateStatement != null) {
				this.addOrUpdateStatement.close();
			}
			
			if(this.updateStatement != null) {
				this.updateStatement.close();
			}
			
			if(this.updateDateStatement != null) {
				this.updateDateStatement.close();
			}
			
			if(this.lastModifiedStatement != null) {
				this.lastModifiedStatement.close();
			}
			
			if(this.statement != null) {
				this.statement.close();
			}
		}
		catch(Throwable ignored) {
			;
		}
		
		try {
			if(this.syncProcedure != null) {
				this.syncProcedure.close();
			}
			
			if(this.localProcedure != null) {
				this.localProcedure.close();
			}
		}
		catch(Throwable ignored) {
			;
		}
		
		this.lastModifiedStatement = null;
		this.updateDateStatement = null;
		this.updateStatement = null;
		this.addOrUpdateStatement = null;
		this.statement = null;
		this.localProcedure = null;
		this.syncProcedure = null;
	}
	
	/**
	 * Reads the key, modified date and slot from the procedure's current record. With
	 * checkExisting, a missing local row is inserted, a row with an equal date is skipped and any
	 * other row is updated; without it every row goes through the insert statement.
	 */
	protected DateIndex syncRow(Connection connection, Date[] dates, boolean checkExisting) throws UnsupportedEncodingException, SQLException {
		long key = this.readRecordKey(this.syncProcedure);
		Date modifiedDate = this.readRecordModifiedDate(this.syncProcedure);
		int dateIndex = this.readRecordCount(this.syncProcedure);
		PreparedStatement rowStatement = this.updateStatement;
		// The slot is capped at the last index: a value of 5 with two dates becomes 1.
		if(dateIndex >= dates.length) {
			dateIndex = dates.length - 1;
		}
		
		if(checkExisting) {
			Date localDate = this.getLastModifiedDate(connection, key);
			if(localDate == null) {
				rowStatement = this.addOrUpdateStatement;
			}
			else if(localDate.equals(modifiedDate)) {
				this.skippedKeys.add(Long.valueOf(key));
				return new DateIndex(modifiedDate, dateIndex);
			}
		}
		else {
			rowStatement = this.addOrUpdateStatement;
		}
		
		rowStatement = this.prepareRowStatement(rowStatement, key);
		rowStatement.executeUpdate();
		if(rowStatement == this.addOrUpdateStatement) {
			this.insertedKeys.add(Long.valueOf(key));
		}
		else {
			this.updatedKeys.add(Long.valueOf(key));
		}
		
		// A null modified date returns null, so syncTable leaves the dates alone.
		return modifiedDate == null?null:new DateIndex(modifiedDate, dateIndex);
	}
	
	/**
	 * Binds the record's fields. For the update statement the key also fills the last parameter,
	 * for example parameter 6 of 6.
	 */
	protected PreparedStatement prepareRowStatement(PreparedStatement rowStatement, long key) throws UnsupportedEncodingException, SQLException {
		rowStatement.clearParameters();
		AbstractCachedResultSet.bindFields(this.syncProcedure, rowStatement, this);
		if(rowStatement == this.updateStatement) {
			if(this.tableInfo.hasLongKeys()) {
				rowStatement.setLong(rowStatement.getParameterMetaData().getParameterCount(), key);
			}
			else {
				rowStatement.setInt(rowStatement.getParameterMetaData().getParameterCount(), (int)key);
			}
		}
		
		return rowStatement;
	}
	
	/**
	 * Parameters: 1 is the new key, 2 the local modified date and 3 the old key; updateKey fills
	 * them in that order.
	 */
	protected String buildUpdateKeyQuery() {
		return "UPDATE " + this.tableInfo.getTableName() + " SET " + this.tableInfo.getKeyColumn() + " = ?, localLastModifiedDate = ? WHERE " + this.tableInfo.getKeyColumn() + " = ?";
	}
	
	protected String buildUpdateModifiedQuery() {
		return "UPDATE " + this.tableInfo.getTableName() + " SET localLastModifiedDate = ? WHERE " + this.tableInfo.getKeyColumn() + " = ?";
	}
	
	/**
	 * Returns null, opening nothing, when the table has no upload procedure. Otherwise it reuses
	 * updateStatement for the key-rewrite query and builds an upload procedure sized from the
	 * cursor's columns.
	 */
	protected ResultSet openSyncCursor(GlobalPoolInterface globalPool, Connection connection, SyncTable table) throws SQLException {
		if(table.getUploadProcedureName() == null) {
			return null;
		}
		else {
			this.pool = globalPool;
			this.tableInfo = table;
			this.statement = connection.createStatement();
			this.updateStatement = connection.prepareStatement(this.buildUpdateKeyQuery());
			this.updateDateStatement = connection.prepareStatement(this.buildUpdateModifiedQuery());
			ResultSet cursor = this.statement.executeQuery(table.getLocalChangesQuery());
			this.syncProcedure = this.createRowProcedure(globalPool, cursor);
			this.syncProcedure.setShowWarningMessage(false);
			return cursor;
		}
	}
	
	protected RemoteProcedureInterface createRowProcedure(GlobalPoolInterface globalPool, ResultSet cursor) throws SQLException {
		// The size is one mode slot plus the cursor's columns less the key columns: 6 columns with
		// one key column give 6 parameters.
		return globalPool.getRemoteProcedure(this.tableInfo.getUploadProcedureName(), 1 + cursor.getMetaData().getColumnCount() - this.getKeyColumnCount(), LocaleUtils.getString("Resources/LocaleInfo", "Synchronizing") + ' ' + this.tableInfo.getDisplayName());
	}
	
	protected RemoteProcedureInterface createFetchProcedure(GlobalPoolInterface globalPool) {
		return globalPool.getRemoteProcedure(this.tableInfo.getFetchProcedureName(), 2, LocaleUtils.getString("Resources/LocaleInfo", "Synchronizing") + ' ' + this.tableInfo.getDisplayName());
	}
	
	protected int getKeyColumnCount() {
		return 1;
	}
	
	/**
	 * The result reflects only the last row handled. An empty cursor gives true; an earlier row
	 * that fails or throws is logged, but later rows still decide; a break on shutdown or
	 * cancellation gives false.
	 */
	public boolean syncLocalToServer(GlobalPoolInterface globalPool, Connection connection, SyncTable table) {
		try {
			ResultSet cursor = this.openSyncCursor(globalPool, connection, table);
			Throwable primaryError = null;
			
			boolean result;
			try {
				if(cursor == null) {
					return false;
				}
				
				boolean rowSynced = true;
				table.setSyncObject(this);
				ResultSetMetaData metaData = cursor.getMetaData();
				
				while(cursor.next()) {
					rowSynced = false;
					if(globalPool.isShutdownHookActivated() || ((RecordSetPool)globalPool).getSession().getConnectionState() <= 3 || this.cancelled) {
						break;
					}
					
					try {
						rowSynced = this.processRow(connection, metaData, cursor, true);
						if(!rowSynced) {
							UVCLogger.log(UVCLogger.SEVERE_LEVEL, "processLocalToServerSyncRow failed on table: " + table.getTableName() + " - Code = " + this.readKey(cursor));
						}
					}
					catch(Throwable e) {
						UVCLogger.logException(e, table.getTableName(), true);
					}
				}
				
				result = rowSynced;
			}
			catch(Throwable e) {
				primaryError = e;
				throw e;
			}
			finally {
				if(cursor != null) {
					if(primaryError != null) {
						try {
							cursor.close();
						}
						catch(Throwable closeError) {
							primaryError.addSuppressed(closeError);
						}
					}
					else {
						cursor.close();
					}
				}
				
			}
			
			this.closeResources();
			return result;
		}
		catch(Throwable e) {
			UVCLogger.logException(e, table.getTableName() + ": ", true);
			this.closeResources();
			return false;
		}
	}
	
	protected boolean isConflict(long key, int count) {
		return false;
	}
	
	/**
	 * Returns whether the server accepted the row; the key's sign and range decide whether it is
	 * sent as new or as a change.
	 */
	protected boolean processRow(Connection connection, ResultSetMetaData metaData, ResultSet row, boolean checkConflict) throws SQLException {
		long key = this.readKey(row);
		// negative keys mark rows created locally that still need a server key
		if(key < 0L && key > -1000000L) {
			// Mode 0 sends the row as new. For example, local key -5 answered with server key 120
			// rekeys the local row to 120, while a zero answer reports failure and changes nothing
			// locally.
			this.syncProcedure.setParamValue(0, (short)0);
			AbstractCachedResultSet.copyRowParams(metaData, row, this.syncProcedure, 1, this.getKeyColumnCount());
			long serverKey = 0L;
			this.syncProcedure.executeQuery(true);
			if(this.syncProcedure.moveNext()) {
				serverKey = this.tableInfo.hasLongKeys()?this.syncProcedure.getBigLong(0):this.syncProcedure.getLong(0);
			}
			
			if(serverKey != 0L && key != serverKey) {
				this.updateKey(key, serverKey, row, this.syncProcedure);
			}
			
			return serverKey != 0L;
		}
		else if(!checkConflict || this.tableInfo.getFetchProcedureName() == null || !this.isConflict(key, this.readCount(row))) {
			this.syncProcedure.setParamValue(0, (short)1);
			AbstractCachedResultSet.copyRowParams(metaData, row, this.syncProcedure, 1, this.getKeyColumnCount());
			boolean executed = this.syncProcedure.executeSql(2) == 0;
			if(executed) {
				this.updateKey(key, key, row, (ResultSetInterface)null);
			}
			
			return executed;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Both branches reset localLastModifiedDate to the epoch, and a changed key also rewrites the
	 * key column. Int-keyed tables cast keys to int, and the updated row count is returned.
	 */
	protected int updateKey(long oldKey, long newKey, ResultSet row, ResultSetInterface result) throws SQLException {
		int updated;
		if(oldKey != newKey) {
			this.updateStatement.clearParameters();
			if(this.tableInfo.hasLongKeys()) {
				this.updateStatement.setLong(1, newKey);
				AbstractCachedResultSet.setTimestamp(this.updateStatement, 2, new Date(0L), false);
				this.updateStatement.setLong(3, oldKey);
			}
			else {
				this.updateStatement.setInt(1, (int)newKey);
				AbstractCachedResultSet.setTimestamp(this.updateStatement, 2, new Date(0L), false);
				this.updateStatement.setInt(3, (int)oldKey);
			}
			
			updated = this.updateStatement.executeUpdate();
		}
		else {
			this.updateDateStatement.clearParameters();
			AbstractCachedResultSet.setTimestamp(this.updateDateStatement, 1, new Date(0L), false);
			if(this.tableInfo.hasLongKeys()) {
				this.updateDateStatement.setLong(2, oldKey);
			}
			else {
				this.updateDateStatement.setInt(2, (int)oldKey);
			}
			
			updated = this.updateDateStatement.executeUpdate();
		}
		
		return updated;
	}
	
	static {
		warnFutureTime = true;
	}
}
