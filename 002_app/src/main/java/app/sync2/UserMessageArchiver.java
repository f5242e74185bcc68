package app.sync2;

import app.database.DatabaseObject;
import app.sync.DateIndex;
import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.database.DatabaseUtils;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.UVCLogger;

import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Syncer for the user messages table. Keeps the dependent message tables in step with code changes and tracks
 * the blob dates of the messages.
 */
class UserMessageArchiver extends TableSyncer {

  final MessagesTable archive;
  protected PreparedStatement detailsStatement = null;
  protected PreparedStatement emailDetailsStatement = null;
  protected PreparedStatement instanceStatement = null;
  protected PreparedStatement recipientsStatement = null;
  protected PreparedStatement attachmentsStatement = null;

  /**
   * Zero-based index into the list of inserted records. Records before it have had their blob dates marked.
   */
  private int archiveIndex = 0;

  /**
   * Keeps track of records whose blob fields have to be reset after the sync is complete.
   */
  private ArrayList blobResetCodes = new ArrayList(5);

  UserMessageArchiver(MessagesTable aArchiveTable, String[] aColumns) {
    super(aColumns);
    archive = aArchiveTable;
  }

  /**
   * Override to close the additional statements.
   */
  @Override
  protected void closeStatements() {
    super.closeStatements();
    try {
      if (detailsStatement != null) detailsStatement.close();
      if (emailDetailsStatement != null) emailDetailsStatement.close();
      if (instanceStatement != null) instanceStatement.close();
      if (recipientsStatement != null) recipientsStatement.close();
      if (attachmentsStatement != null) attachmentsStatement.close();
    }
    catch (Throwable thr) {}
    // Close errors are ignored. The fields are nulled regardless, so the next openLocalChanges
    // prepares fresh statements.
    attachmentsStatement = recipientsStatement = instanceStatement = emailDetailsStatement = detailsStatement = null;
  }

  /**
   * Decrease the count of records that we request from the server at once and don't use overlapped buffers.
   */
  @Override
  protected RemoteProcedureInterface createRemoteProcedure(GlobalPoolInterface cf, int userCode, Date[] aLastSyncDate) {
    RemoteProcedureInterface proc = super.createRemoteProcedure(cf, userCode, aLastSyncDate);
    if (proc != null) {
      // Fetches 400 records per request from the server.
      proc.setRecordReqCount(400);
      proc.setOverlappedBuffersEnabled(false);
    }
    return proc;
  }

  @Override
  public boolean syncServerChanges(GlobalPoolInterface cf, Connection db, int userCode, Date[] aLastSyncDate, SyncTable aTableDef, boolean abUpdateSyncDate) {
    boolean result = super.syncServerChanges(cf, db, userCode, aLastSyncDate, aTableDef, abUpdateSyncDate);
    // set the localBlobLastModifiedDate to NULL for all the entries in the resetCodes list
    if ( !blobResetCodes.isEmpty()) {
      try {
        Statement st = db.createStatement();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < blobResetCodes.size(); i += 1) {
          if (sb.length() > 0) sb.append(',');
          sb.append(blobResetCodes.get(i));
        }
        st.executeUpdate("UPDATE User_Messages SET localBlobLastModifiedDate = NULL WHERE Code IN (" + sb.toString() + ")");
        st.close();
        blobResetCodes.clear();
      }
      catch (Throwable thr) {
        UVCLogger.logException(thr, null, false);
      }
    }
    return result;
  }

  /**
   * Override to update the blobs every 200 new records.
   */
  @Override
  protected DateIndex syncRemoteRow(Connection db, Date[] aDates, boolean aboInsert) throws SQLException {
    DateIndex result = super.syncRemoteRow(db, aDates, aboInsert);
    // Marking runs only when the inserted count reaches a multiple of 200 and unmarked rows
    // remain. For example, with 450 inserts the first 400 are marked and the last 50 are left for
    // a later multiple.
    if ((archiveIndex < insertedRows.size()) && ((insertedRows.size() % 200) == 0)) {
      markBlobsModified(db);
    }
    return result;
  }

  /**
   * Sets the localBlobLastModifiedDate of the newly inserted records to their LastModifiedDate, for records that
   * are older than one day and have detail records.
   */
  private void markBlobsModified(Connection db) {
    try {
      Statement st = db.createStatement();
      Calendar cal = Calendar.getInstance();
      // decrement the calendar by 1 day
      cal.add(Calendar.DATE, -1);
      StringBuilder sb = new StringBuilder();
      // Takes every pending code and moves archiveIndex past it before the update runs, so a batch
      // is attempted only once even if the update fails.
      while (archiveIndex < insertedRows.size()) {
        if (sb.length() > 0) sb.append(',');
        sb.append(insertedRows.get(archiveIndex));
        archiveIndex += 1;
      }
      // The NULL test keeps an earlier blob date from being overwritten. The EXISTS test limits
      // the update to messages with at least one detail row.
      st.executeUpdate("UPDATE User_Messages SET localBlobLastModifiedDate = LastModifiedDate WHERE localBlobLastModifiedDate Is NULL AND Code IN (" + sb.toString() + ") AND LastModifiedDate < " +
          DatabaseUtils.getDbDateString(cal.getTime(), true) +
          " AND " +
          "EXISTS(SELECT Code FROM User_MessageDetails WHERE User_MessageDetails.UserMessageCode = User_Messages.Code)");
      st.close();
    }
    catch (Throwable thr) {
      UVCLogger.logException(thr, null, false);
    }
  }

  @Override
  protected ResultSet openLocalChanges(GlobalPoolInterface cf, Connection db, SyncTable aTableDef) throws SQLException {
    ResultSet rs = super.openLocalChanges(cf, db, aTableDef);
    if (rs == null) return null;
    // for updating with the new code
    detailsStatement = db.prepareStatement("UPDATE User_MessageDetails SET UserMessageCode = ? WHERE UserMessageCode = ?");
    emailDetailsStatement = db.prepareStatement("UPDATE User_MessageEmailDetails SET UserMessageCode = ? WHERE UserMessageCode = ?");
    instanceStatement = db.prepareStatement("UPDATE User_MessageInstance SET UserMessageCode = ? WHERE UserMessageCode = ?");
    recipientsStatement = db.prepareStatement("UPDATE User_MessageEmailRecipients SET UserMessageCode = ? WHERE UserMessageCode = ?");
    // Only attachment rows with TableRef 100 are re-pointed to the new code.
    attachmentsStatement = db.prepareStatement("UPDATE UserMessageFileAttachments SET TableRefCode = ? WHERE TableRef = 100 AND TableRefCode = ?");
    return rs;
  }

  @Override
  protected int updateLastModified(int oldCode, int newCode, ResultSet syncCodesRs, ResultSetInterface rowIds) throws SQLException {
    int result = super.updateLastModified(oldCode, newCode, syncCodesRs, rowIds);
    // When the server gives a locally created message a different code, each dependent table is
    // moved from the old code to the new one. Equal codes leave them untouched.
    if (oldCode != newCode) {
      detailsStatement.clearParameters();
      detailsStatement.setInt(1, newCode);
      detailsStatement.setInt(2, oldCode);
      detailsStatement.executeUpdate();

      emailDetailsStatement.clearParameters();
      emailDetailsStatement.setInt(1, newCode);
      emailDetailsStatement.setInt(2, oldCode);
      emailDetailsStatement.executeUpdate();

      instanceStatement.clearParameters();
      instanceStatement.setInt(1, newCode);
      instanceStatement.setInt(2, oldCode);
      instanceStatement.executeUpdate();

      recipientsStatement.clearParameters();
      recipientsStatement.setInt(1, newCode);
      recipientsStatement.setInt(2, oldCode);
      recipientsStatement.executeUpdate();

      attachmentsStatement.clearParameters();
      attachmentsStatement.setInt(1, newCode);
      attachmentsStatement.setInt(2, oldCode);
      attachmentsStatement.executeUpdate();
    }
    return result;
  }

  /**
   * Marks the last column dirty for inserts and clean for updates, which are restricted to the user's rows.
   */
  @Override
  protected String buildQuery(boolean isInsert) {
    if (isInsert) {
      // The last MessagesTable column gets a placeholder in the insert, which bindStatement fills
      // with userCode. Updates leave that column out and touch only this user's rows.
      setFieldDirty(MessagesTable.columnNames.length - 1, true);
      return super.buildQuery(isInsert);
    }
    else {
      setFieldDirty(MessagesTable.columnNames.length - 1, false);
      return buildUpdateQuery(tableSync.getTableName(), 0, null, "UserCode = "+userCode);
    }
  }

  /**
   * Binds the user code as the last parameter of every statement except the update statement.
   */
  @Override
  protected PreparedStatement bindStatement(PreparedStatement st, int recCode) throws SQLException {
    // The last field is cleared before base binding so that its slot is left for userCode. The
    // slot is found by parameter count, so it must be the highest-numbered placeholder.
    setFieldDirty(MessagesTable.columnNames.length - 1, false);
    super.bindStatement(st, recCode);
    if ( !(st == updateStatement)) {
      ParameterMetaData pmd = st.getParameterMetaData();
      st.setInt(pmd.getParameterCount(), userCode);
    }
    return st;
  }

  /**
   * Reads the local LastModifiedDate. If the local blob date is set but differs from the server's, the record is
   * queued so that its blob date is reset after the sync.
   */
  @Override
  protected Date getLocalLastModified(Connection db, int code) throws SQLException {
    Date result = null;
    lastModifiedStatement.clearParameters();
    lastModifiedStatement.setInt(1, code);
    ResultSet rs = lastModifiedStatement.executeQuery();
    if (rs.next()) {
      result = DatabaseObject.getDate(rs, 1);
      Date localBlobDate = DatabaseObject.getDate(rs, 2);
      // A NULL local date is returned as the epoch instead of null.
      if (result == null) result = new Date(0L);
      else {
        // Blob dates are compared only when the remote value at getParamCount() is not -1. A NULL
        // local blob date never queues a reset.
        if (remoteProc.getLong(getParamCount()) != -1) {
          if ( (localBlobDate != null) && !localBlobDate.equals(readSecondDate(remoteProc))) {
            // local blob date does not match
            blobResetCodes.add(code);
          }
        }
      }
    }
    rs.close();
    return result;
  }

  /**
   * Returns the query used to retrieve the localBlobLastModifiedDate in getLocalLastModified.
   */
  @Override
  protected String buildSelectLastModifiedQuery() {
    // Column order matters because getLocalLastModified reads LastModifiedDate as column 1 and the
    // blob date as column 2.
    return "SELECT LastModifiedDate, localBlobLastModifiedDate FROM User_Messages WHERE UserCode = " + userCode + " AND Code = ?";
  }

  @Override
  public boolean canSync(Connection db, SyncTable aTableDef, int aUserCode) throws InterruptedException, SQLException {
    // deletes the listed messages and their dependent rows, one status at a time
    Statement st = db.createStatement();
    Statement st2 = db.createStatement();
    int orphanedStatus = 0;
    // Statuses 0, 1 and 2 are handled in order. A status is left only once its list is empty or
    // shorter than 4000 characters. The method always returns true unless a statement or sleep
    // throws.
    while (orphanedStatus <= 2) {
      String codes = MessagesTable.listOrphanedMessageCodes(st2, orphanedStatus);
      if (codes.length() == 0) {
        orphanedStatus += 1;
        continue;
      }
      // Counts codes as commas plus one, so "5,9,12" gives 3. The count is used only for the log
      // line.
      int count = 1;
      for (int i = 0; i < codes.length(); i += 1) {
        if (codes.charAt(i) == ',') count += 1;
      }
      UVCLogger.log("Archiving " + count + " messages.");
      // Dependent rows are deleted before User_Messages, so none is left referring to a deleted
      // message.
      st.executeUpdate("DELETE FROM User_MessageEmailDetails WHERE UserMessageCode IN (" + codes + ")");
      st.executeUpdate("DELETE FROM User_MessageInstance WHERE UserMessageCode IN (" + codes + ")");
      st.executeUpdate("DELETE FROM User_MessageEmailRecipients WHERE UserMessageCode IN (" + codes + ")");
      st.executeUpdate("DELETE FROM User_MessageDetails WHERE UserMessageCode IN (" + codes + ")");
      Thread.sleep(1000L); // pause
      st.executeUpdate("DELETE FROM User_Messages WHERE Code IN (" + codes + ")");
      // a code list under 4000 characters is the last one for this status;
      // otherwise the same status is queried again
      if (codes.length() < 4000) {
        orphanedStatus += 1;
      }
      Thread.sleep(1000L);
    }
    st2.close();
    st.close();
    return true;
  }

}
