/*
 * Syncs the local Groups table to the server and keeps every local reference to a group code in
 * step when a group's key changes. syncLocalToServer repeats the base pass while processRow defers
 * rows whose TreeParent, or a PermissionsGroupCode pointing at another group, lies between -999999
 * and -1. updateKey then rewrites such references in Groups, Task, Appointment, User_Messages and
 * User_MessageInstance, so a later pass can take the deferred rows. openSyncCursor must run before
 * updateKey because it prepares the update statements, and closeResources releases them. For
 * private-flagged rows owned by another user, syncRow reapplies record-type permissions when the
 * local row is missing or differs.
 */
package app.sync.tables;

import app.localdb.DateIndex;
import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.data.GroupFolderData;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

class GroupSync extends SyncDatabaseObject {
	/**
	 * Set once by the constructor; the shown methods reach GroupsSync only through its static
	 * applyRecordTypePermissions.
	 */
	final GroupsSync owner;
	
	/**
	 * Prepared lazily by syncRow on first need and reused for later rows, while every other
	 * statement below is prepared in openSyncCursor.
	 */
	protected PreparedStatement groupLookupStatement = null;
	protected PreparedStatement treeParentUpdateStatement = null;
	protected PreparedStatement permissionsGroupUpdateStatement = null;
	protected PreparedStatement taskGroupUpdateStatement = null;
	protected PreparedStatement appointmentGroupUpdateStatement = null;
  protected PreparedStatement messageFolderUpdateStatement = null;
  protected PreparedStatement fromMessageFolderUpdateStatement = null;
  protected PreparedStatement messageGroupUpdateStatement = null;
  
  /**
   * Set by processRow when it defers a row and read by syncLocalToServer after each pass; only
   * syncLocalToServer clears it, and only before its first pass.
   */
  private boolean retryRequested = false;
	
	GroupSync(GroupsSync owner, String[] names) {
		super(names);
		this.owner = owner;
				
	}
	
	/**
	 * Closes the base resources first, then each statement this class prepared. Close errors are
	 * swallowed, and every field ends as null, so the next openSyncCursor or syncRow prepares
	 * fresh statements.
	 */
	@Override
	protected void closeResources(){
		super.closeResources();
		try {
			if (groupLookupStatement != null) groupLookupStatement.close();
			if (treeParentUpdateStatement != null) treeParentUpdateStatement.close();
			if (permissionsGroupUpdateStatement != null) permissionsGroupUpdateStatement.close();
			if (taskGroupUpdateStatement != null) taskGroupUpdateStatement.close();
			if (appointmentGroupUpdateStatement != null) appointmentGroupUpdateStatement.close();
      if (messageFolderUpdateStatement != null) messageFolderUpdateStatement.close();
      if (fromMessageFolderUpdateStatement != null) fromMessageFolderUpdateStatement.close();
      if (messageGroupUpdateStatement != null) messageGroupUpdateStatement.close();
		} catch (Throwable t){
		}
		appointmentGroupUpdateStatement = null;
		taskGroupUpdateStatement = null;
		permissionsGroupUpdateStatement = null;
		treeParentUpdateStatement = null;
		groupLookupStatement = null;
    messageGroupUpdateStatement = null;
    fromMessageFolderUpdateStatement = null;
    messageFolderUpdateStatement = null;
	}
	
	/**
	 * Runs the base pass up to ten times, returning false at once if a pass fails and stopping
	 * early after a pass in which no row was deferred. Because retryRequested is cleared only
	 * before the loop, once any pass defers a row every later pass also counts as a retry, so such
	 * a sync makes all ten passes unless one fails. After ten passes it returns true whether or
	 * not rows were still being deferred.
	 */
	@Override
	public boolean syncLocalToServer(GlobalPoolInterface pool, Connection connection, SyncTable syncTable) {
		retryRequested = false;
		for (int count=0; count < 10; count++) {
			if (!super.syncLocalToServer(pool, connection, syncTable)) return false;
			if (!retryRequested) break;
		}
		return true;
	}
	
	/**
	 * Defers a row that points at a group code in -999999..-1: its TreeParent, or its
	 * PermissionsGroupCode when that differs from the row's own key. Such a row returns false
	 * without reaching the base class, and retryRequested asks for another pass. Codes of 0 or
	 * more, or of -1000000 or less, pass through. Example: a group with TreeParent -4 is skipped;
	 * once updateKey turns -4 into 310 in Groups.TreeParent, the next pass reads 310 and hands the
	 * row on. A PermissionsGroupCode equal to the row's own key, such as -4 on group -4, is not
	 * deferred.
	 */
	@Override
	protected boolean processRow(Connection connection, ResultSetMetaData metaData, ResultSet rs, boolean checkConflict) throws SQLException {
		int treeParent = rs.getInt("TreeParent");
		int permissionsGroup = rs.getInt("PermissionsGroupCode");
		if (
				((treeParent < 0) && (treeParent > -1000000)) ||
				((permissionsGroup != readKey(rs)) && (permissionsGroup < 0) && (permissionsGroup > -1000000))){
			retryRequested = true;
			return false;
		} else {
			// The row is always passed on with checkConflict=false, whatever value came in.
			return super.processRow(connection, metaData, rs, false);
		}
	}
	
	/**
	 * Prepares the reference-update statements only after the base cursor opens. When the base
	 * returns null nothing is prepared, so updateKey must not run in that case, as it uses the
	 * statements without null checks.
	 */
	@Override
	protected ResultSet openSyncCursor(GlobalPoolInterface pool, Connection connection, SyncTable syncTable) throws SQLException{
		ResultSet rs = super.openSyncCursor(pool, connection, syncTable);
		if (rs == null) return null;
		treeParentUpdateStatement = connection.prepareStatement("UPDATE Groups SET TreeParent = ? WHERE TreeParent = ?");
		permissionsGroupUpdateStatement = connection.prepareStatement("UPDATE Groups SET PermissionsGroupCode = ? WHERE PermissionsGroupCode = ?");
		taskGroupUpdateStatement = connection.prepareStatement("UPDATE Task SET TaskGroupCode = ? WHERE TaskGroupCode = ?");
		appointmentGroupUpdateStatement = connection.prepareStatement("UPDATE Appointment SET AppointmentGroupCode = ? WHERE AppointmentGroupCode = ?");
    messageFolderUpdateStatement = connection.prepareStatement("UPDATE User_Messages SET MessageFolder = ? WHERE MessageFolder = ?");
    fromMessageFolderUpdateStatement = connection.prepareStatement("UPDATE User_Messages SET FromMessageFolder = ? WHERE FromMessageFolder = ?");
    messageGroupUpdateStatement = connection.prepareStatement("UPDATE User_MessageInstance SET MessageGroupCode = ? WHERE MessageGroupCode = ?");
		return rs;
	}
	
	/**
	 * After the base class updates the row's key, a changed key is copied into every column that
	 * stores a group code. These are Groups.TreeParent, Groups.PermissionsGroupCode (including the
	 * group's own when it equals its key), Task.TaskGroupCode, Appointment.AppointmentGroupCode,
	 * User_Messages.MessageFolder and FromMessageFolder, and
	 * User_MessageInstance.MessageGroupCode. Each statement binds the new key first and the old
	 * key second, both cast to int. An unchanged key skips all of them, and the base status is
	 * returned either way.
	 */
	@Override
	protected int updateKey(long oldKey, long newKey, ResultSet rs, ResultSetInterface rsInterface) throws SQLException {
		int status = super.updateKey(oldKey, newKey, rs, rsInterface);
		if (oldKey != newKey){
			treeParentUpdateStatement.clearParameters();
			treeParentUpdateStatement.setInt(1, (int) newKey);
			treeParentUpdateStatement.setInt(2, (int) oldKey);
			treeParentUpdateStatement.executeUpdate();
			
			permissionsGroupUpdateStatement.clearParameters();
			permissionsGroupUpdateStatement.setInt(1, (int) newKey);
			permissionsGroupUpdateStatement.setInt(2, (int) oldKey);
			permissionsGroupUpdateStatement.executeUpdate();
			
			taskGroupUpdateStatement.clearParameters();
			taskGroupUpdateStatement.setInt(1, (int) newKey);
			taskGroupUpdateStatement.setInt(2, (int) oldKey);
			taskGroupUpdateStatement.executeUpdate();
			
			appointmentGroupUpdateStatement.clearParameters();
			appointmentGroupUpdateStatement.setInt(1, (int) newKey);
			appointmentGroupUpdateStatement.setInt(2, (int) oldKey);
			appointmentGroupUpdateStatement.executeUpdate();
			
			messageFolderUpdateStatement.clearParameters();
			messageFolderUpdateStatement.setInt(1, (int) newKey);
			messageFolderUpdateStatement.setInt(2, (int) oldKey);
			messageFolderUpdateStatement.executeUpdate();
			
			fromMessageFolderUpdateStatement.clearParameters();
			fromMessageFolderUpdateStatement.setInt(1, (int) newKey);
			fromMessageFolderUpdateStatement.setInt(2, (int) oldKey);
			fromMessageFolderUpdateStatement.executeUpdate();
			
			messageGroupUpdateStatement.clearParameters();
			messageGroupUpdateStatement.setInt(1, (int) newKey);
			messageGroupUpdateStatement.setInt(2, (int) oldKey);
			messageGroupUpdateStatement.executeUpdate();
		}
		return status;
	}
	

	
	/**
	 * For a private-flagged row, reads the group code via readRecordKey, then the owner user code,
	 * group type, private flag, status and permission type from syncProcedure at offsets 0, 2, 6,
	 * 9 and 10 past getProcedureType(). When the owner is another user, the Groups row with that
	 * code is looked up. A missing row, or a difference in status, permission type or private
	 * flag, triggers applyRecordTypePermissions for that owner and record type. All of this runs
	 * before super.syncRow, which every call reaches.
	 */
	@Override
	protected DateIndex syncRow(Connection connection, Date[] versionStamps, boolean private_flag) throws UnsupportedEncodingException, SQLException {
		if (private_flag){
      int groupcode = (int) readRecordKey(syncProcedure);
      int usercode = syncProcedure.getLong(getProcedureType());
      short grouptype = syncProcedure.getShort(getProcedureType() + 2);
      boolean isprivate = syncProcedure.getBoolean(getProcedureType() + 6);
      short status = syncProcedure.getShort(getProcedureType() + 9);
      short permissiontype = syncProcedure.getShort(getProcedureType() + 10);

      boolean synclinks = false;
      if (usercode != pool.getUserIDCode()) {
        // We are not the owner, so we have to check the server's status, privacy & permissions
        if (groupLookupStatement == null) {
          groupLookupStatement = connection.prepareStatement("SELECT UserCode, Private, Status, PermissionType FROM Groups WHERE Code = ?");
        }
        groupLookupStatement.clearParameters();
        groupLookupStatement.setInt(1, groupcode);
        // Columns are read by position: 2 is Private, 3 is Status, 4 is PermissionType; UserCode
        // in column 1 is selected but not read.
        try(ResultSet ownerrs = groupLookupStatement.executeQuery()){
          if (ownerrs.next()) {
            boolean owner_isprivate = ownerrs.getBoolean(2);
            short owner_status = ownerrs.getShort(3);
            short owner_permissiontype = ownerrs.getShort(4);
            if ((status != owner_status) || (permissiontype != owner_permissiontype) || (isprivate != owner_isprivate)) {
              // We must check other users links
              synclinks = true;
            }
          }else{
            // We must check other users links
            synclinks = true;
          }
        }
      }
      if (synclinks) {
        // Group is not owned by us and its local record is missing or differs, so the permissions links records must be updated
        GroupsSync.applyRecordTypePermissions(pool, usercode, GroupFolderData.RecordType.fromDbValue(grouptype));
      }
		}
		return super.syncRow(connection, versionStamps, private_flag);
	}
	
	/**
	 * Purges local GroupPermissions rows and then Groups rows whose Status is 128 or more.
	 * serverVersion and syncTable are ignored, SQL errors propagate to the caller, and otherwise
	 * the answer is always true.
	 */
	@Override
	public boolean isReadyToSync(Connection c, SyncTable syncTable, int serverVersion) throws SQLException{
		try (Statement s = c.createStatement()) {
			s.executeUpdate("DELETE FROM GroupPermissions WHERE Status >= 128");
			s.executeUpdate("DELETE FROM Groups WHERE Status >= 128");
		}
		return true;
	}

}
