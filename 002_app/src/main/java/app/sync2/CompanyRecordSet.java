/*
 * Binds Company rows for sync and adds an MD5 check value to each bound statement. buildQuery
 * forces the last column into the query, and bindStatement clears that flag and copies the dirty
 * fields from remoteProc. It then hashes the server key, the work group code and three dates, and
 * binds the hash at the end.
 */
package app.sync2;

import app.sync.TableSyncer;
import com.dorritix.utils.StringUtils;
import app.database.DatabaseObject;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class CompanyRecordSet extends TableSyncer
{
	final CompanyTable table;
	CompanyRecordSet(CompanyTable pp_owner,String[] columnNames)
	{ super(columnNames); 
	  table = pp_owner;
	}

	@Override
	protected String buildQuery(boolean purge)
	{	// the last column is always included in the query
		// Index 12 of CompanyTable's thirteen columns, WorkGroupLicenseID.
		setFieldDirty(CompanyTable.columnNames.length-1,true);
		return super.buildQuery(purge);
	}
	
	 @Override
	protected PreparedStatement bindStatement(PreparedStatement statement,int paramRow)
	throws java.sql.SQLException
	{
		// Clears the flag buildQuery set, so copyDirtyFields does not copy that column's value.
		setFieldDirty(CompanyTable.columnNames.length-1,false);
	    statement.clearParameters();
	    
	   DatabaseObject.copyDirtyFields(remoteProc, statement, this);
	    int workGroupCode = readKey(remoteProc);
	    Date expiryDate = readModifiedDate(remoteProc);
	    Date updateStamp = readSecondDate(remoteProc);
	    String serverCompanyKey = remoteProc.getString(getParamCount());
	    Date goldUploadDate = remoteProc.getDate(getParamCount()+1);
	    // Null dates become the epoch, so format never receives null and each date adds 19
	    // characters.
	    if(expiryDate == null)expiryDate = new Date(0);
	    if(updateStamp == null)updateStamp = new Date(0);
	    if(goldUploadDate == null)goldUploadDate = new Date(0);
	    SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	    // Hash input is the server key followed by the code and three formatted dates; getBytes
	    // uses the platform default charset.
	    StringBuilder S = new StringBuilder(serverCompanyKey);
	    S.append(workGroupCode).append(dFormat.format(expiryDate)).
	     append(dFormat.format(updateStamp)).append(dFormat.format(goldUploadDate));
	    byte[] ss = S.toString().getBytes();
		String md5Hash = StringUtils.digestMd5Hex(ss,0,ss.length,(byte[]) null);
	    // the hash goes into the last parameter; the update statement also takes the row after it
	    if(statement != updateStatement)
	    {
	    	statement.setString(statement.getParameterMetaData().getParameterCount(),md5Hash);
	    }
	    else
	    {
	    	// Example: an update statement with 14 parameters gets the hash at 13 and paramRow at
	    	// 14.
	    	statement.setString(statement.getParameterMetaData().getParameterCount()-1,md5Hash);
	    	statement.setInt(statement.getParameterMetaData().getParameterCount(),paramRow);
	    }
		return statement;
	}
}
