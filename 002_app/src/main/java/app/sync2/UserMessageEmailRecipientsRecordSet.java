/*
 * Syncs User_MessageEmailRecipients rows for one user. Pushes send UserCode through the base
 * query, pulls build an update limited to the current userCode, and bindStatement fills the user
 * code itself as the last parameter. getLocalLastModified clears a message's local recipients the
 * first time that message is seen with a changed or missing local date, using processedCodes to
 * remember handled messages and two lazily created statements that closeStatements releases.
 */
package app.sync2;

import app.sync.TableSyncer;
import com.dorritix.database.RecordSetInterface;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.GlobalPoolInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashSet;

class UserMessageEmailRecipientsRecordSet extends TableSyncer
{
/**
 * Message codes already checked in getLocalLastModified; int codes are boxed as Integer for both
 * add and contains, so each message is checked at most once.
 */
private HashSet processedCodes = new HashSet();
private Statement deleteStatement = null;
private PreparedStatement lookupStatement = null;
final UserMessageEmailRecipientsTable table;

UserMessageEmailRecipientsRecordSet(UserMessageEmailRecipientsTable t, String[] columnIds)
{
  table = t;
  super(columnIds);
}

@Override
protected void closeStatements()
{
  super.closeStatements();
  try
  {
    if (deleteStatement != null)
      deleteStatement.close();
    if (lookupStatement != null)
      lookupStatement.close();
  }
  catch (Throwable t) { }
  // Both fields are nulled even if closing failed, so getLocalLastModified creates fresh
  // statements on next use.
  deleteStatement = null;
  lookupStatement = null;
} // End of closeStatements

@Override
protected RemoteProcedureInterface createRemoteProcedure(GlobalPoolInterface pool, int pushState, Date[] modifiedDates)
{
  RemoteProcedureInterface remoteProcedure = super.createRemoteProcedure(pool, pushState, modifiedDates);
  if(remoteProcedure != null)
  {
    // Asks for 1000 records per request and turns off overlapped buffers; a null procedure is
    // returned as is.
    remoteProcedure.setRecordReqCount(1000);
    remoteProcedure.setOverlappedBuffersEnabled(false);
  }
  return (remoteProcedure);
} // End of createRemoteProcedure

@Override
public void markFieldsDirty()
{
  super.markFieldsDirty();
  // Field 1 is CreatedDate in the table's column list, so it is kept out of the dirty set.
  setFieldDirty(1, false);
} // End of markFieldsDirty

@Override
protected String buildQuery(boolean pushData)
{
  if (pushData)
  {
    // The last column is UserCode: on push it is sent, on pull the update is scoped by a where
    // clause such as "UserCode = 42" for userCode 42.
    setFieldDirty(UserMessageEmailRecipientsTable.columnNames.length - 1, true);
    return super.buildQuery(pushData);
  }
  else
  {
    setFieldDirty(UserMessageEmailRecipientsTable.columnNames.length - 1, false);
    return (buildUpdateQuery(tableSync.getTableName(), 0, null, "UserCode = " + userCode));
  }
} // End of buildQuery

@Override
protected PreparedStatement bindStatement(PreparedStatement stmt, int pushState)
throws SQLException
{
  //User code is not bound by the base class
  setFieldDirty(UserMessageEmailRecipientsTable.columnNames.length - 1, false);
  // UserCode was just cleared so the base binds only the other dirty fields; a statement with 6
  // parameters then gets userCode in parameter 6.
  super.bindStatement(stmt, pushState);

  //Bind user code as last parameter, except for the update statement
  if (stmt != updateStatement)
  {
    int paramCount = stmt.getParameterMetaData().getParameterCount();
    stmt.setInt(paramCount, userCode);
  }
  return (stmt);
}

@Override
protected Date getLocalLastModified(Connection conn, int pushMode)
throws SQLException
{
  Date modified = super.getLocalLastModified(conn, pushMode);
  //Once per message, drop its local recipients when the record has changed
  int messageCode = remoteProc.getLong(getParamCount());
  if (!processedCodes.contains(messageCode))
  {
    processedCodes.add(messageCode);
    // A missing local date, or one that differs from the second date read from remoteProc, counts
    // as changed.
    if ((modified == null) ||
      (!modified.equals(readSecondDate(remoteProc))))
    {
      if (lookupStatement == null)
        lookupStatement = conn.prepareStatement("SELECT FromUserCode FROM User_Messages WHERE Code = ?");
      lookupStatement.clearParameters();
      lookupStatement.setInt(1, messageCode);
      ResultSet rs = lookupStatement.executeQuery();
      int fromUserCode = 0;
      if (rs.next())
        fromUserCode = rs.getInt(1);
      rs.close();
      // If no User_Messages row is found, fromUserCode stays 0 and the recipients are deleted;
      // only a message whose FromUserCode is -1 keeps them and returns its date unchanged.
      if (fromUserCode != -1)
      {
        if (deleteStatement == null)
          deleteStatement = conn.createStatement();
        deleteStatement.execute("DELETE FROM User_MessageEmailRecipients WHERE UserMessageCode = " + messageCode);
        // Returning null after the delete reports that no local date remains for this record.
        modified = null;
      }
    }
  }
  return (modified);
} // End of getLocalLastModified

@Override
protected String buildSelectLastModifiedQuery()
{
  return ("SELECT LastModifiedDate FROM User_MessageEmailRecipients WHERE UserCode = " +
    userCode + " AND Code = ?");
} // End of buildSelectLastModifiedQuery

@Override
protected Date readModifiedDate(RecordSetInterface rs)
throws SQLException
{
  // Takes the modified date from column 2 of the given record set.
  return (rs.getDate(2));
} // End of readModifiedDate
} // End of UserMessageEmailRecipientsRecordSet
