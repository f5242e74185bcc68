/*
 * Handles WorkGroupUsers rows, which are identified by UserCode plus WorkGroupCode rather than by
 * a single key. The last column, WorkGroupLicenseID, is filled by prepareRowStatement with an MD5
 * hex string. That string is built from the row's group code, user code and three dates. Updates
 * and last-modified lookups both bind WorkGroupCode as the second part of the key.
 */
package app.sync.tables;

import app.db.AbstractCachedResultSet;
import app.localdb.SyncDatabaseObject;
import com.dorritix.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * WorkGroupUsers table synchronization query implementation.
 */
class WorkGroupUsersSyncQuery extends SyncDatabaseObject
{
    final WorkGroupUsersSync owner;
    
    /**
     * Constructor.
     * @param owner owner class
     * @param columnNames column names
     */
    WorkGroupUsersSyncQuery(WorkGroupUsersSync owner, String[] columnNames)
    {
        super(columnNames);
        this.owner = owner;
    }
    
    @Override
    protected String buildAddOrUpdateQuery(boolean checkCurrentKey)
    {
        // The last column is marked dirty so the generated statement includes a placeholder for
        // it. Without checkCurrentKey, the update gets the extra condition WorkGroupCode = ?,
        // which prepareRowStatement binds.
        setFieldDirty(WorkGroupUsersSync.columnNames.length - 1, true);
        return (checkCurrentKey
          ? super.buildAddOrUpdateQuery(checkCurrentKey)
          : buildUpdateQuery(tableInfo.getTableName(), 0, null, "WorkGroupCode = ?"));
    }
    
    @Override
    protected PreparedStatement prepareRowStatement(PreparedStatement pstmt, long code)
      throws UnsupportedEncodingException, SQLException
    {
        // Cleared before bindFields; that placeholder is then bound further down with the hash.
        setFieldDirty(WorkGroupUsersSync.columnNames.length - 1, false);
        
        pstmt.clearParameters();

        // Read values from stored procedure.
        AbstractCachedResultSet.bindFields(syncProcedure, pstmt, this);
        int userCode = (int)readRecordKey(syncProcedure);
        Date createdDate = readRecordDate(syncProcedure);
        Date lastModifiedDate = readRecordModifiedDate(syncProcedure);
        // WorkGroupCode is read from procedure column getProcedureType(), and the group expiry
        // date from the column after it.
        String workGroupCode = syncProcedure.getString(getProcedureType());
        Date workGroupExpiryDate = syncProcedure.getDate(getProcedureType() + 1);

        // Build a key string from the row's values.
        if (createdDate == null)
            createdDate = new Date(0L);
        if (lastModifiedDate == null)
            lastModifiedDate = new Date(0L);
        if (workGroupExpiryDate == null)
            workGroupExpiryDate = new Date(0L);
        // Missing dates were replaced by the epoch above, so every part can be formatted. For
        // example, group code WG1 and user 42 give WG142 followed by three 19-character
        // timestamps.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        StringBuilder sb = new StringBuilder(workGroupCode);
        sb.append(userCode);
        sb.append(format.format(createdDate));
        sb.append(format.format(lastModifiedDate));
        sb.append(format.format(workGroupExpiryDate));

        // getBytes uses the platform default charset, so for non-ASCII group codes the hash
        // depends on that charset.
        byte[] keyValueBytes = sb.toString().getBytes();

        // An insert takes the hash in its final placeholder. The update statement ends with the
        // hash, the key and WorkGroupCode, so with N placeholders these go to positions N-2, N-1
        // and N.
        if (pstmt != updateStatement)
            pstmt.setString(pstmt.getParameterMetaData().getParameterCount(), StringUtils.md5Hex(keyValueBytes, null));
        else
        {
            pstmt.setString(pstmt.getParameterMetaData().getParameterCount() - 2, StringUtils.md5Hex(keyValueBytes, null));
            pstmt.setInt(pstmt.getParameterMetaData().getParameterCount() - 1, (int)code);
            pstmt.setString(pstmt.getParameterMetaData().getParameterCount(), workGroupCode);
        }
        
        return pstmt;
    }
    
    @Override
    protected String buildLastModifiedQuery()
    {
        // getLastModifiedDate binds the two placeholders with the key and the WorkGroupCode of the
        // current procedure row.
        return "SELECT LastModifiedDate FROM WorkGroupUsers WHERE UserCode = ? AND WorkGroupCode = ?";
    }

    @Override
    protected Date getLastModifiedDate(Connection cn, long code) throws UnsupportedEncodingException, SQLException
    {
        lastModifiedStatement.clearParameters();
        lastModifiedStatement.setInt(1, (int)code);
        lastModifiedStatement.setString(2, syncProcedure.getString(getProcedureType()));
        Date lastModifiedDate = null;
        try (ResultSet rs = lastModifiedStatement.executeQuery())
        {
            // Only the first row is required.
            if (rs.next())
            {
                lastModifiedDate = AbstractCachedResultSet.getDate(rs, 1);
                // A row with a NULL date yields the epoch date, while no matching row yields null.
                if (lastModifiedDate == null)
                    lastModifiedDate = new Date(0L);
            }
        }
        return lastModifiedDate;
    }
}
