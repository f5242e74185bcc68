/*
 * Syncs WorkGroupUsers rows, which have no Code column and are matched by UserCode plus
 * WorkGroupCode. Each row's last column is filled locally with an MD5 hex digest of the work group
 * code, the user code and three dates read from the remote procedure, instead of a value copied
 * from the server. Updates carry an extra WorkGroupCode condition. The local last-modified lookup
 * binds the work group code found at position getParamCount() of the current remote row.
 */
package app.sync2;

import app.database.DatabaseObject;
import app.sync.TableSyncer;
import com.dorritix.utils.StringUtils;

import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Syncer for WorkGroupUsers, whose rows are selected by user code and work group code.
 */
class WorkGroupUsersSelectQuery extends TableSyncer {

  final WorkGroupUsersTable table;

  WorkGroupUsersSelectQuery(WorkGroupUsersTable aTable, String[] aColumns) {
    super(aColumns);
    table = aTable;
  }

  /////////////////////////////////////////////////////////////////////////////
  // override queries to set fields dirty (and create the query that sets fields dirty)

  @Override
  protected String buildQuery(boolean isInsert) {
    // The last column, WorkGroupLicenseID, is marked dirty while the query is built, so the query
    // gets a parameter for it. bindStatement clears the flag before copyDirtyFields runs, so the
    // digest is bound in that place instead of the server value.
    setFieldDirty(WorkGroupUsersTable.columnNames.length - 1, true);
    if (isInsert) {
      return super.buildQuery(isInsert);
    }
    // The WorkGroupCode condition adds a trailing parameter, which bindStatement binds last.
    return buildUpdateQuery(tableSync.getTableName(), 0, null, "WorkGroupCode = ?");
  }

  /**
   * Override to pass in salt and hashed values.
   */
  @Override
  protected PreparedStatement bindStatement(PreparedStatement st, int recCode) throws SQLException {
    setFieldDirty(WorkGroupUsersTable.columnNames.length - 1, false);
    st.clearParameters();
    DatabaseObject.copyDirtyFields(remoteProc, st, this);
    // Reads the key and both dates from the remote row. A null date becomes the epoch, so the salt
    // string always has all three date parts.
    int userCode = readKey(remoteProc);
    Date d = readModifiedDate(remoteProc);
    Date dates = readSecondDate(remoteProc);
    String wgCode = remoteProc.getString(getParamCount());
    Date expiryDate = remoteProc.getDate(getParamCount() + 1);
    if (d == null) d = new Date(0L);
    if (dates == null) dates = new Date(0L);
    if (expiryDate == null) expiryDate = new Date(0L);
    // Example: work group code AB, user code 42 and three dates give the string AB42 followed by
    // three 19-character timestamps. Its bytes in the platform default charset are what gets
    // hashed.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    StringBuilder saltb = new StringBuilder(wgCode);
    saltb.append(userCode);
    saltb.append(sdf.format(d));
    saltb.append(sdf.format(dates));
    saltb.append(sdf.format(expiryDate));

    byte [] data = saltb.toString().getBytes();
    // Insert statements take the digest as their last parameter. The update statement ends with
    // the digest, the record code and the work group code, so the digest goes two places before
    // the end.
    if (st != updateStatement) {
      ParameterMetaData pmd = st.getParameterMetaData();
      st.setString(pmd.getParameterCount(), StringUtils.digestMd5Hex(data,0,data.length,null));
    }
    else {
      ParameterMetaData pmd = st.getParameterMetaData();
      st.setString(pmd.getParameterCount() - 2, StringUtils.digestMd5Hex(data,0,data.length,null));
      st.setInt(pmd.getParameterCount() - 1, recCode);
      st.setString(pmd.getParameterCount(), wgCode); // parameter used in where clause
    }
    return st;
  }
  
  /**
   * Query takes the user code as the first parameter and the WorkGroup Code as the second.
   */
  @Override
  protected String buildSelectLastModifiedQuery() {
    return "SELECT LastModifiedDate FROM WorkGroupUsers WHERE UserCode = ? AND WorkGroupCode = ?";
  }

  @Override
  protected Date getLocalLastModified(Connection db, int code) throws SQLException {
    Date result = null;
    lastModifiedStatement.clearParameters();
    lastModifiedStatement.setInt(1, code);
    // The second parameter is the same remote work group code that bindStatement uses, so the
    // remote row must already be current when this lookup runs.
    lastModifiedStatement.setString(2, remoteProc.getString(getParamCount()));
    ResultSet rs = lastModifiedStatement.executeQuery();
    if (rs.next()) {
      result = DatabaseObject.getDate(rs, 1);
      if (result == null) result = new Date(0L);
    }
    rs.close();
    return result;
  }

}
