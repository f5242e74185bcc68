/*
 * Syncer for UserSettingsTable rows that adjusts the base TableSyncer: one field's dirty flag
 * stays clear, and the row id and modified date are read from fixed positions.
 */
package app.sync2;

import app.sync.TableSyncer;
import com.dorritix.database.RecordSetInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

class UserSettingsRecordSet extends TableSyncer
	{
		final UserSettingsTable owner;
	
		UserSettingsRecordSet(UserSettingsTable table, String[] columnNames)
		{
			super(columnNames);
			owner = table;
		}

		@Override
		public void markFieldsDirty()
		{
			super.markFieldsDirty();
			// This runs after the base call, so index 1 ends up clean even when every field was
			// just marked.
			setFieldDirty(1, false);
		}

		@Override
		protected int readRowId(ResultSet rs) throws SQLException
		{
			// JDBC columns are 1-based; in the SELECT that UserSettingsTable passes to
			// setKeyColumn, column 2 is UserCode.
			return rs.getInt(2); // second field from query
		}

		@Override
		protected Date readModifiedDate(RecordSetInterface rs) throws SQLException
		{
			return rs.getDate(2);
		}
	}
