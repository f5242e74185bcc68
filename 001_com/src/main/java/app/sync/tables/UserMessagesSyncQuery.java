/*
 * Synchronizes User_Messages rows through the SyncDatabaseObject base and keeps dependent local
 * tables consistent. openSyncCursor prepares five update statements; updateKey uses them to move
 * child rows in the details, email details, instance, recipients and attachment tables to a
 * message's new key; closeResources closes them. During the sync, syncRow copies LastModifiedDate
 * into localBlobLastModifiedDate for batches of newly inserted messages. getLastModifiedDate
 * collects codes whose local blob date differs from the server row, and syncTable clears those
 * dates at the end. Before a sync starts, isReadyToSync deletes purgeable messages and their
 * children.
 */
package app.sync.tables;

import app.db.AbstractCachedResultSet;
import app.localdb.DateIndex;
import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.database.DatabaseUtils;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.UVCLogger;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * User messages synchronization implementation.
 */
class UserMessagesSyncQuery extends SyncDatabaseObject
{
    /**
     * These statements are prepared in openSyncCursor only when the base class returns a cursor,
     * and updateKey executes them, so openSyncCursor has to run before updateKey.
     */
    protected PreparedStatement detailsUpdateStatement = null;
    protected PreparedStatement emailDetailsUpdateStatement = null;
    protected PreparedStatement instanceUpdateStatement = null;
    protected PreparedStatement recipientsUpdateStatement = null;
    protected PreparedStatement attachmentsUpdateStatement = null;
    
    /**
     * Position in the base class's insertedKeys list of the first key that resetBlobDates has not
     * handled yet. It only ever moves forward.
     */
    private int processedIndex = 0;
    /**
     * Raw list filled with autoboxed long codes by getLastModifiedDate. syncTable relies on this
     * when it casts the list to a list of Long.
     */
    private final ArrayList blobDateResetCodes = new ArrayList(5);
    
    final UserMessagesSync owner;
    
    /**
     * Constructor.
     * @param owner owner class
     * @param columnNames column names
     */
    UserMessagesSyncQuery(UserMessagesSync owner, String[] columnNames)
    {
        super(columnNames);
        this.owner = owner;
    }
    
    @Override
    protected void closeResources()
    {
        // Base resources are released first. Any exception from a close is ignored, and all five
        // fields are set to null afterwards, so a repeated call finds nothing to close.
        super.closeResources();
        
        try
        {
            if (detailsUpdateStatement != null)
                detailsUpdateStatement.close();
            if (emailDetailsUpdateStatement != null)
                emailDetailsUpdateStatement.close();
            if (instanceUpdateStatement != null)
                instanceUpdateStatement.close();
            if (recipientsUpdateStatement != null)
                recipientsUpdateStatement.close();
            if (attachmentsUpdateStatement != null)
                attachmentsUpdateStatement.close();
        }
        catch (Throwable ignore)
        {}

        attachmentsUpdateStatement = null;
        recipientsUpdateStatement = null;
        instanceUpdateStatement = null;
        emailDetailsUpdateStatement = null;
        detailsUpdateStatement = null;
    }
    
    @Override
    public boolean syncTable(GlobalPoolInterface globalPool, Connection cn, int userCode, Date[] lastSyncTimestamp, SyncTable syncTable, boolean offlineMode)
    {
        // The base sync result is returned unchanged, even if the blob date reset below fails.
        boolean rc = super.syncTable(globalPool, cn, userCode, lastSyncTimestamp, syncTable, offlineMode);
        
        if (!blobDateResetCodes.isEmpty())
        {
            try (Statement statement = cn.createStatement())
            {
                StringBuilder sb = new StringBuilder();
                // Joins the codes with commas; for example, codes 12 and 15 produce IN (12,15).
                for (Long codeVal : (ArrayList<Long>)blobDateResetCodes)
                {
                    if (sb.length() > 0)
                        sb.append(',');
                    sb.append(codeVal);
                }
                statement.executeUpdate("UPDATE User_Messages SET localBlobLastModifiedDate = NULL WHERE Code IN (" + sb.toString() + ")");
                // The list is cleared only after the update succeeds. On failure the exception is
                // logged and the codes stay queued for the next call.
                blobDateResetCodes.clear();
            }
            catch (Throwable t)
            {
                UVCLogger.logException(t, null, false);
            }
        }
        return rc;
    }
    
    @Override
    protected DateIndex syncRow(Connection cn, Date[] lastSyncTimestamp, boolean offlineMode) throws UnsupportedEncodingException, SQLException
    {
        DateIndex newLog = super.syncRow(cn, lastSyncTimestamp, offlineMode);
        
        // Runs only when unhandled inserted keys exist and their total count is a multiple of 200.
        // Example: after the 200th insert, processedIndex is 0, so keys 0 to 199 go to
        // resetBlobDates and processedIndex becomes 200; the next batch runs at 400. Keys inserted
        // after the last multiple of 200 are not passed on by this method.
        if ((processedIndex < insertedKeys.size()) && (insertedKeys.size() % 200 == 0))
            resetBlobDates(cn);
        
        return newLog;
    }
    
    /**
     * For every inserted key not yet handled, copies LastModifiedDate into a NULL
     * localBlobLastModifiedDate. This applies only to messages last modified more than one day ago
     * that have at least one User_MessageDetails row. processedIndex advances while the list is
     * built, so if the update fails those keys are not retried; errors are logged, not thrown.
     */
    private void resetBlobDates(Connection cn)
    {
        try (Statement statement = cn.createStatement())
        {
            // The cutoff is one calendar day before the current time.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            StringBuilder sb = new StringBuilder();
            while (processedIndex < insertedKeys.size())
            {
                if (sb.length() > 0)
                    sb.append(',');
                sb.append(insertedKeys.get(processedIndex));
                processedIndex++;
            }
            statement.executeUpdate("UPDATE User_Messages SET localBlobLastModifiedDate = LastModifiedDate WHERE localBlobLastModifiedDate Is NULL AND Code IN (" + sb.toString() + ") AND LastModifiedDate < " + DatabaseUtils.getDbDateString(cal.getTime(), true) + " AND EXISTS(SELECT Code FROM User_MessageDetails WHERE User_MessageDetails.UserMessageCode = User_Messages.Code)");
        }
        catch (Throwable t)
        {
            UVCLogger.logException(t, null, false);
        }
    }
    
    @Override
    protected ResultSet openSyncCursor(GlobalPoolInterface globalPool, Connection cn, SyncTable syncTable) throws SQLException
    {
        // With no cursor the method returns early, and the child update statements stay null.
        ResultSet rs = super.openSyncCursor(globalPool, cn, syncTable);
        
        if (rs == null)
            return null;
        
        detailsUpdateStatement = cn.prepareStatement("UPDATE User_MessageDetails SET UserMessageCode = ? WHERE UserMessageCode = ?");
        emailDetailsUpdateStatement = cn.prepareStatement("UPDATE User_MessageEmailDetails SET UserMessageCode = ? WHERE UserMessageCode = ?");
        instanceUpdateStatement = cn.prepareStatement("UPDATE User_MessageInstance SET UserMessageCode = ? WHERE UserMessageCode = ?");
        recipientsUpdateStatement = cn.prepareStatement("UPDATE User_MessageEmailRecipients SET UserMessageCode = ? WHERE UserMessageCode = ?");
        // Attachments refer to messages through TableRefCode, and only rows with TableRef 100 are
        // moved.
        attachmentsUpdateStatement = cn.prepareStatement("UPDATE UserMessageFileAttachments SET TableRefCode = ? WHERE TableRef = 100 AND TableRefCode = ?");
        
        return rs;
    }
    
    @Override
    protected int updateKey(long fromKey, long toKey, ResultSet syncSet, ResultSetInterface dbSet)
      throws SQLException
    {
        // The base class handles the User_Messages row itself, and child rows are touched only
        // when the key actually changes. Example: fromKey 7 and toKey 42 rewrite every child row
        // that refers to 7 so it refers to 42. Both keys are narrowed to int when bound.
        int rowCount = super.updateKey(fromKey, toKey, syncSet, dbSet);
        
        if (fromKey != toKey)
        {
            detailsUpdateStatement.clearParameters();
            detailsUpdateStatement.setInt(1, (int)toKey);
            detailsUpdateStatement.setInt(2, (int)fromKey);
            detailsUpdateStatement.executeUpdate();
            
            emailDetailsUpdateStatement.clearParameters();
            emailDetailsUpdateStatement.setInt(1, (int)toKey);
            emailDetailsUpdateStatement.setInt(2, (int)fromKey);
            emailDetailsUpdateStatement.executeUpdate();
            
            instanceUpdateStatement.clearParameters();
            instanceUpdateStatement.setInt(1, (int)toKey);
            instanceUpdateStatement.setInt(2, (int)fromKey);
            instanceUpdateStatement.executeUpdate();
            
            recipientsUpdateStatement.clearParameters();
            recipientsUpdateStatement.setInt(1, (int)toKey);
            recipientsUpdateStatement.setInt(2, (int)fromKey);
            recipientsUpdateStatement.executeUpdate();
            
            attachmentsUpdateStatement.clearParameters();
            attachmentsUpdateStatement.setInt(1, (int)toKey);
            attachmentsUpdateStatement.setInt(2, (int)fromKey);
            attachmentsUpdateStatement.executeUpdate();
        }
        
        return rowCount;
    }
    
    @Override
    protected String buildAddOrUpdateQuery(boolean checkCurrentKey)
    {
        String addOrUpdateQuery;
        
        // With checkCurrentKey, the last entry of UserMessagesSync.columns is marked dirty and the
        // base class builds its normal statement. Otherwise that entry is cleared and an update is
        // built with the extra condition UserCode = userCode, for example UserCode = 17.
        if (checkCurrentKey)
        {
            setFieldDirty(UserMessagesSync.columns.length - 1, true);
            addOrUpdateQuery = super.buildAddOrUpdateQuery(checkCurrentKey);
        }
        else
        {
            setFieldDirty(UserMessagesSync.columns.length - 1, false);
            addOrUpdateQuery = buildUpdateQuery(tableInfo.getTableName(), 0, null, "UserCode = " + userCode);
        }
        return addOrUpdateQuery;
    }
    
    @Override
    protected PreparedStatement prepareRowStatement(PreparedStatement pstmt, long code)
      throws UnsupportedEncodingException, SQLException
    {
        // The last column is marked clean before the base class binds the row. For any statement
        // other than updateStatement, the final placeholder is then bound to userCode.
        setFieldDirty(UserMessagesSync.columns.length - 1, false);
        
        super.prepareRowStatement(pstmt, code);
        
        if (pstmt != updateStatement)
        {
            // Set user code if this is an insert
            pstmt.setInt(pstmt.getParameterMetaData().getParameterCount(), userCode);
        }
        
        return pstmt;
    }
    
    @Override
    protected Date getLastModifiedDate(Connection cn, long code) throws SQLException
    {
        lastModifiedStatement.clearParameters();
        
        // The key is bound as a long or an int, according to the table's key type.
        if (tableInfo.hasLongKeys())
            lastModifiedStatement.setLong(1, code);
        else
            lastModifiedStatement.setInt(1, (int)code);
        
        Date lastModifiedDate = null;
        
        try(ResultSet rs = lastModifiedStatement.executeQuery())
        {
            // Only the first row is required.
            if (rs.next())
            {
                lastModifiedDate = AbstractCachedResultSet.getDate(rs, 1);
                // A code is queued for clearing only when three things hold: the procedure value
                // at index getProcedureType() is not -1, the local blob date is set, and that date
                // differs from the record modified date read from the procedure.
                Date localBlobLastModifiedDate = AbstractCachedResultSet.getDate(rs, 2);
                // A matching row with a NULL LastModifiedDate yields the epoch date, while no
                // matching row yields null, so the two cases stay distinguishable.
                if (lastModifiedDate == null)
                    lastModifiedDate = new Date(0L);
                else if ((syncProcedure.getLong(getProcedureType()) != -1) && (localBlobLastModifiedDate != null) && !localBlobLastModifiedDate.equals(readRecordModifiedDate(syncProcedure)))
                {
                    // Remember the code so its local blob date is cleared after the sync.
                    blobDateResetCodes.add(code);
                }
            }
        }
        return lastModifiedDate;
    }
    
    @Override
    protected String buildLastModifiedQuery()
    {
	    // userCode is concatenated into the SQL text. The second column supplies the blob date
	    // that getLastModifiedDate compares.
	    return "SELECT LastModifiedDate, localBlobLastModifiedDate FROM User_Messages WHERE UserCode = " + userCode + " AND Code = ?";
    }

    /**
     * Archive expired messages.
     * @param cn connection
     * @param syncTable {@link SyncTable}
     * @param userCode not used
     * @return always true
     * @throws InterruptedException thread interrupted
     */
    @Override
    public boolean isReadyToSync(Connection cn, SyncTable syncTable, int userCode)
      throws InterruptedException, SQLException
    {
        // One statement reads the purgeable codes and a second one deletes them, for types 0, 1
        // and 2 in turn.
        try (Statement writeStatement = cn.createStatement())
        {
            try (Statement stmt = cn.createStatement())
            {
                int type = 0;
                while (type <= 2)
                {
                    String codes = UserMessagesSync.getPurgeableMessageCodes(stmt, type);
                    if (codes.length() == 0)
                    {
                        type++;
                        continue;
                    }
                    // Counts messages as commas plus one; for example, "3,8,9" gives 3.
                    int n = 1;
                    for (int i = 0; i < codes.length(); i++)
                    {
                        if (codes.charAt(i) == ',')
                            n++;
                    }
                    UVCLogger.logInfo("Archiving " + n + " messages.");
                    
                    // Child rows are deleted before their User_Messages rows, with a one-second
                    // pause before and after the parent delete. An interrupt during a pause ends
                    // the method with InterruptedException.
                    writeStatement.executeUpdate("DELETE FROM User_MessageEmailDetails WHERE UserMessageCode IN (" + codes + ")");
                    writeStatement.executeUpdate("DELETE FROM User_MessageInstance WHERE UserMessageCode IN (" + codes + ")");
                    writeStatement.executeUpdate("DELETE FROM User_MessageEmailRecipients WHERE UserMessageCode IN (" + codes + ")");
                    writeStatement.executeUpdate("DELETE FROM User_MessageDetails WHERE UserMessageCode IN (" + codes + ")");
                    Thread.sleep(1000);
                    writeStatement.executeUpdate("DELETE FROM User_Messages WHERE Code IN (" + codes + ")");
                    // A short code list means no more messages of this type remain.
                    if (codes.length() < 4000)
                        type++;
                    // A code list of 4000 or more characters leaves type unchanged, so the next
                    // pass fetches the remaining codes of the same type.
                    Thread.sleep(1000);
                }
            }
        }
        return true;
    }
}
