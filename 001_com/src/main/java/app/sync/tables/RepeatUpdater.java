/*
 * Row handler for Repeat that points a repeat's RepeatItem rows at the new key when the base class
 * changes that repeat's key. The statement is prepared in openSyncCursor once the base cursor
 * exists, used in updateKey and released in closeResources.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class RepeatUpdater extends SyncDatabaseObject {
	final RepeatSync owner;
	
	protected PreparedStatement repeatItemUpdateStatement = null;

	RepeatUpdater(RepeatSync owner, String[] names) {
		super(names);
		this.owner = owner;
				
	}

	@Override
	protected void closeResources(){
		super.closeResources();
		try {
			if(repeatItemUpdateStatement != null) repeatItemUpdateStatement.close();
		} catch (Throwable t){
		}
		repeatItemUpdateStatement = null;
	}
	
	@Override
	protected ResultSet openSyncCursor(GlobalPoolInterface pool, Connection connection, SyncTable syncTable)	throws SQLException{
		ResultSet rs = super.openSyncCursor(pool, connection, syncTable);
		if (rs == null) return null;
		// Prepared only when the base cursor opened; updateKey uses it without a null check, so it
		// must not run after a null cursor.
		repeatItemUpdateStatement = connection.prepareStatement("UPDATE RepeatItem SET RepeatCode = ? WHERE RepeatCode = ?");
		return rs;
	}

	/**
	 * Example: oldKey -3 and newKey 88 change every RepeatItem row with RepeatCode -3 to 88. Equal
	 * keys skip the update, and the base status is returned unchanged either way.
	 */
	@Override
	protected int updateKey(long oldKey, long newKey, ResultSet rs,	ResultSetInterface rsInterface) throws SQLException {
		int status = super.updateKey(oldKey, newKey, rs, rsInterface);
		if (oldKey != newKey){
			repeatItemUpdateStatement.clearParameters();
			repeatItemUpdateStatement.setInt(1, (int) newKey);
			repeatItemUpdateStatement.setInt(2, (int) oldKey);
			repeatItemUpdateStatement.executeUpdate();
		}
		return status;
	}
	
}
