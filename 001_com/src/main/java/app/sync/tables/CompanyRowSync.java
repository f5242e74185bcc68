package app.sync.tables;

import app.db.AbstractCachedResultSet;
import app.localdb.SyncDatabaseObject;
import com.dorritix.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The last entry of CompanyTable.columnNames is handled specially: it is always in the query but
 * is bound from a computed digest.
 */
class CompanyRowSync extends SyncDatabaseObject {

	/*
	| Data
	| ________________________________________________________________
	*/

	final CompanyTable owner;


	/*
	| Constructor
	| ________________________________________________________________
	*/

	CompanyRowSync (final CompanyTable owner, final String[] columnNames) {
		super (columnNames);
		this.owner = owner;
	}


	/*
	| Subroutines
	| ________________________________________________________________
	*/

	/**
	 * Marks the last column dirty so that it is part
	 * of the add/update query
	 */
	@Override
	protected String buildAddOrUpdateQuery (final boolean doesRecordExist) {
		// Marking it dirty keeps a placeholder for the last column in the generated SQL even when
		// the row did not change it.
		this.setFieldDirty (CompanyTable.columnNames.length - 1, true);
		return super.buildAddOrUpdateQuery (doesRecordExist);
	}


	/**
	 * Binds the row fields to the statement and sets the last column to a value
	 * built from a string column, the record key, the created and modified dates
	 * and the following date column. For the update statement the last parameter
	 * is the record code.
	 */
	@Override
	protected PreparedStatement prepareRowStatement (
		final PreparedStatement stmt, final long code) throws
		UnsupportedEncodingException, SQLException {
			
		//	the last column is set separately below, leave it out of the bound fields
		this.setFieldDirty (CompanyTable.columnNames.length - 1, false);

		stmt.clearParameters();
		AbstractCachedResultSet.bindFields (this.syncProcedure, stmt, this);

		// The record key is cut down to int before it is appended to the text.
		int recordKey = (int)(this.readRecordKey (this.syncProcedure));
		Date createDate = this.readRecordDate (this.syncProcedure);
		Date modifyDate = this.readRecordModifiedDate (this.syncProcedure);
		String password = this.syncProcedure.getString (this.getProcedureType());
		Date expiryDate = this.syncProcedure.getDate (this.getProcedureType() + 1);
		// A missing date is replaced by the epoch so formatting never sees null and the digest
		// input stays stable.
		if (createDate == null) {
			createDate = new Date (0);
		}
		if (modifyDate == null) {
			modifyDate = new Date (0);
		}
		if (expiryDate == null) {
			expiryDate = new Date (0);
		}

		//	build the value for the last parameter of the statement
		final SimpleDateFormat ts = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.US);
		// The digest input is the string column, then the key, then the created, modified and
		// following dates, each as yyyy-MM-dd HH:mm:ss; key 7 with the epoch dates in UTC gives
		// "...71970-01-01 00:00:00...".
		StringBuilder sb = new StringBuilder (password);
		sb.append (recordKey).append (ts.format (createDate))
			.append (ts.format (modifyDate));
		sb.append (ts.format (expiryDate));

		// getBytes uses the platform default charset, so non-ASCII text may hash differently on
		// other platforms.
		final byte[] hash = sb.toString().getBytes();
		// On an insert the digest fills the last parameter; on an update it fills the second to
		// last, and the last parameter is the record code for the WHERE clause.
		if (stmt != this.updateStatement) {
			stmt.setString (stmt.getParameterMetaData().getParameterCount(), StringUtils.md5Hex (hash, null));
		}
		else {
			stmt.setString (stmt.getParameterMetaData().getParameterCount() - 1, StringUtils.md5Hex (hash, null));
			stmt.setInt (stmt.getParameterMetaData().getParameterCount(), (int)(code));
		}
		return stmt;
	}
}
