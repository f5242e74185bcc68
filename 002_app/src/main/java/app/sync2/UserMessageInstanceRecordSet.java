package app.sync2;

import app.sync.TableSyncer;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class UserMessageInstanceRecordSet extends TableSyncer
{
final UserMessageInstanceTable table;

UserMessageInstanceRecordSet(UserMessageInstanceTable t, String[] columnIds)
{
  table = t;
  super(columnIds);
}

@Override
public void markFieldsDirty()
{
  // Adds nothing to the base behaviour. Unlike the recipients record set, CreatedDate is left as
  // the base marks it.
  super.markFieldsDirty();
} // End of markFieldsDirty

@Override
protected String buildSelectLastModifiedQuery()
{
  return ("SELECT LastModifiedDate FROM User_MessageInstance WHERE UserCode = " +
    userCode + " AND Code = ?");
} // End of buildSelectLastModifiedQuery

@Override
protected String buildQuery(boolean pushData)
{
  if (pushData)
  {
    // Marking UserCode dirty puts it in the base query; bindStatement clears it and binds it by
    // hand.
    setFieldDirty(UserMessageInstanceTable.columnNames.length - 1, true);
    return super.buildQuery(pushData);
  }
  else
  {
    setFieldDirty(UserMessageInstanceTable.columnNames.length - 1, false);
    return (buildUpdateQuery(tableSync.getTableName(), 0, null, "UserCode = " + userCode));
  }
} // End of buildQuery

@Override
protected PreparedStatement bindStatement(PreparedStatement stmt, int pushState)
throws SQLException
{
  //User code is not bound by the base class
  setFieldDirty(UserMessageInstanceTable.columnNames.length - 1, false);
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

} // End of UserMessageInstanceRecordSet
