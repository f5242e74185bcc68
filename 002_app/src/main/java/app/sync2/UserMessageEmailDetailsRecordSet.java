package app.sync2;

import app.sync.TableSyncer;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class UserMessageEmailDetailsRecordSet extends TableSyncer
{
final UserMessageEmailDetailsTable table;

UserMessageEmailDetailsRecordSet(UserMessageEmailDetailsTable t, String[] columnIds)
{
  table = t;
  super(columnIds);
}

@Override
protected String buildQuery(boolean pushData)
{
  if (pushData)
  {
    // Marking UserCode dirty makes the base query include it. bindStatement clears the flag again
    // before binding, so its value is set by hand there.
    setFieldDirty(UserMessageEmailDetailsTable.columnNames.length - 1, true);
    return super.buildQuery(pushData);
  }
  else
  {
    setFieldDirty(UserMessageEmailDetailsTable.columnNames.length - 1, false);
    // A pulled update never writes UserCode; it only limits the rows touched to the current user.
    return (buildUpdateQuery(tableSync.getTableName(), 0, null, "UserCode = " + userCode));
  }
} // End of buildQuery

@Override
protected PreparedStatement bindStatement(PreparedStatement stmt, int pushState)
throws SQLException
{
  //User code is not bound by the base class
  setFieldDirty(UserMessageEmailDetailsTable.columnNames.length - 1, false);
  super.bindStatement(stmt, pushState);

  //Bind user code as last parameter, except for the update statement
  if (stmt != updateStatement)
  {
    // Relies on UserCode being the last placeholder: with n parameters it is bound at index n.
    int paramCount = stmt.getParameterMetaData().getParameterCount();
    stmt.setInt(paramCount, userCode);
  }
  return (stmt);
}

@Override
protected String buildSelectLastModifiedQuery()
{
  return ("SELECT LastModifiedDate FROM User_MessageEmailDetails WHERE UserCode = " +
    userCode + " AND UserMessageCode = ?");
} // End of buildSelectLastModifiedQuery

} // End of UserMessageEmailDetailsRecordSet
