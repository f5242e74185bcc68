/*
 * Syncs the Groups table in both directions and keeps local references to a group's code
 * consistent when that code changes. On upload, syncLocalChanges repeats the base pass up to ten
 * times. syncLocalRow holds back any row whose TreeParent, or whose PermissionsGroupCode pointing
 * at another group, lies strictly between -1000000 and 0. After the base class changes a group's
 * code, updateLastModified rewrites every local reference from the old code to the new one in
 * Groups, Task, Appointment, User_Messages and User_MessageInstance, using statements prepared in
 * openLocalChanges. On download, syncRemoteRow compares status, permission type and the private
 * flag with the local group and resets another user's permissions by record type. canSync first
 * deletes groups and group permissions whose Status is 128 or more.
 */
package app.sync2;

import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;

import app.sync.DateIndex;
import app.sync.SyncTable;
import app.sync.TableSyncer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

class GroupsSync extends TableSyncer {
    final GroupsTable owner;

    /**
     * Only selectGroupStatement is prepared lazily in syncRemoteRow. The update statements are
     * prepared in openLocalChanges and must exist before updateLastModified runs.
     */
    protected PreparedStatement selectGroupStatement = null;
    protected PreparedStatement updateTreeParentStatement = null;
    protected PreparedStatement updatePermissionsGroupStatement = null;
    protected PreparedStatement updateTaskGroupStatement = null;
    protected PreparedStatement updateAppointmentGroupStatement = null;
    protected PreparedStatement updateMessageFolderStatement = null;
    protected PreparedStatement updateFromMessageFolderStatement = null;
    protected PreparedStatement updateMessageGroupStatement = null;

	/**
	 * Set by syncLocalRow when it holds back a row, and read by syncLocalChanges to decide whether
	 * to run another pass.
	 */
	private boolean needsRetry = false;

	//--------------------------------------------------------------------------	
    GroupsSync(GroupsTable context, String[] columnNames) {
        super(columnNames);
	this.owner = context;
    }
	
    //--------------------------------------------------------------------------
    @Override
    protected void closeStatements() {
        super.closeStatements();
		
        try {
            if (selectGroupStatement != null) { selectGroupStatement.close(); }
            if (updateTreeParentStatement != null) { updateTreeParentStatement.close(); }
            if (updatePermissionsGroupStatement != null) { updatePermissionsGroupStatement.close(); }
            if (updateTaskGroupStatement != null) { updateTaskGroupStatement.close(); }
            if (updateAppointmentGroupStatement != null) { updateAppointmentGroupStatement.close(); }
            if (updateMessageFolderStatement != null) { updateMessageFolderStatement.close(); }
            if (updateFromMessageFolderStatement != null) { updateFromMessageFolderStatement.close(); }
            if (updateMessageGroupStatement != null) { updateMessageGroupStatement.close(); }
        }
        catch (Throwable t) { }
        // All fields are nulled even if a close threw, so no closed statement stays reachable
        // through them.
        this.updateAppointmentGroupStatement = null;
        this.updateTaskGroupStatement = null;
        this.updatePermissionsGroupStatement = null;
        this.updateTreeParentStatement = null;
        this.selectGroupStatement = null;

        this.updateMessageGroupStatement = null;
        this.updateFromMessageFolderStatement = null;
        this.updateMessageFolderStatement = null;
    }

    //--------------------------------------------------------------------------
    @Override
    public boolean syncLocalChanges(GlobalPoolInterface gpi,
                                    Connection sc,
                                    SyncTable synced)
    {
	// This is the only place the flag is cleared. Once any pass holds back a row, every later pass
	// runs too, up to ten in total, unless the base returns false first.
	needsRetry = false;
	for(int i = 0; i < 10; ++i) {
	    if (!super.syncLocalChanges(gpi, sc, synced)) {
		// A failed pass ends the whole upload at once with false, without further retries.
		return false;
	    }
	    
	    if(!needsRetry) {
		break;
	    }
	}
		
	return true;
    }
	
    //--------------------------------------------------------------------------
    @Override
    protected boolean syncLocalRow(Connection c,
                                   ResultSetMetaData meta,
                                   ResultSet rsLocal,
                                   final boolean UseUserDefinedFunctions)
	throws SQLException
    {
		
        int treeParent = rsLocal.getInt("TreeParent");
	int permissionsGroupCode = rsLocal.getInt("PermissionsGroupCode");
		
	// Holds back rows referencing a code in the open range (-1000000, 0). For example, TreeParent
	// -5 holds the row back, while TreeParent 0 or -1000000 does not. A PermissionsGroupCode equal
	// to the row's own code is not held back by the second clause.
	if(((treeParent < 0) && (treeParent > -1000000)) || ((permissionsGroupCode != readCode(rsLocal)) && (permissionsGroupCode < 0) && (permissionsGroupCode > -1000000))) {
	    needsRetry = true;
	    // The base method is not called for this row on this pass.
	    return false;
	}
		
        // Always passes false for UseUserDefinedFunctions, whatever the caller supplied.
        return super.syncLocalRow(c, meta, rsLocal, false);
    }
	
    //--------------------------------------------------------------------------
    @Override
    protected ResultSet openLocalChanges(GlobalPoolInterface gpi, Connection sc, SyncTable syncTable)
	throws SQLException
    {	
        ResultSet localChanges = super.openLocalChanges(gpi, sc, syncTable);
        // When the base returns null there are no local changes, and none of the update statements
        // are prepared.
        if (localChanges == null) return null;
	// Each statement takes the new code as parameter 1 and the old code as parameter 2, matching
	// the binding order in updateLastModified.
	updateTreeParentStatement =
	    sc.prepareStatement("UPDATE Groups SET TreeParent = ? WHERE TreeParent = ?");
	updatePermissionsGroupStatement =
	    sc.prepareStatement("UPDATE Groups SET PermissionsGroupCode = ? WHERE PermissionsGroupCode = ?");
	updateTaskGroupStatement =
	    sc.prepareStatement("UPDATE Task SET TaskGroupCode = ? WHERE TaskGroupCode = ?");
	updateAppointmentGroupStatement =
	    sc.prepareStatement("UPDATE Appointment SET AppointmentGroupCode = ? WHERE AppointmentGroupCode = ?");
		
	updateMessageFolderStatement =
	    sc.prepareStatement("UPDATE User_Messages SET MessageFolder = ? WHERE MessageFolder = ?");
	updateFromMessageFolderStatement =
	    sc.prepareStatement("UPDATE User_Messages SET FromMessageFolder = ? WHERE FromMessageFolder = ?");
	updateMessageGroupStatement =
	    sc.prepareStatement("UPDATE User_MessageInstance SET MessageGroupCode = ? WHERE MessageGroupCode = ?");
        return localChanges;
    }
	
    //--------------------------------------------------------------------------
    @Override
    protected int updateLastModified(int oldGroupCode,
                                     int groupCode,
                                     ResultSet rsLocal,
                                     ResultSetInterface rs)
	throws SQLException
    {
        // The base update runs first, and its return value is passed back unchanged.
        int oldUpdateCPTID = super.updateLastModified(oldGroupCode, groupCode, rsLocal, rs);
        // References are rewritten only when the code actually changed. For example, old -7 and
        // new 1234 turns every TreeParent, PermissionsGroupCode, TaskGroupCode,
        // AppointmentGroupCode, MessageFolder, FromMessageFolder and MessageGroupCode of -7 into
        // 1234. That lets rows held back on an earlier pass go through on the next one.
        if (groupCode != oldGroupCode) {
            updateTreeParentStatement.clearParameters();
            updateTreeParentStatement.setInt(1, groupCode);
            updateTreeParentStatement.setInt(2, oldGroupCode);
            updateTreeParentStatement.executeUpdate();
			
            updatePermissionsGroupStatement.clearParameters();
            updatePermissionsGroupStatement.setInt(1, groupCode);
            updatePermissionsGroupStatement.setInt(2, oldGroupCode);
            updatePermissionsGroupStatement.executeUpdate();
			
            updateTaskGroupStatement.clearParameters();
            updateTaskGroupStatement.setInt(1, groupCode);
            updateTaskGroupStatement.setInt(2, oldGroupCode);
            updateTaskGroupStatement.executeUpdate();

            updateAppointmentGroupStatement.clearParameters();
            updateAppointmentGroupStatement.setInt(1, groupCode);
            updateAppointmentGroupStatement.setInt(2, oldGroupCode);
            updateAppointmentGroupStatement.executeUpdate();

            updateMessageFolderStatement.clearParameters();
            updateMessageFolderStatement.setInt(1, groupCode);
            updateMessageFolderStatement.setInt(2, oldGroupCode);
            updateMessageFolderStatement.executeUpdate();

            updateFromMessageFolderStatement.clearParameters();
            updateFromMessageFolderStatement.setInt(1, groupCode);
            updateFromMessageFolderStatement.setInt(2, oldGroupCode);
            updateFromMessageFolderStatement.executeUpdate();

            updateMessageGroupStatement.clearParameters();
            updateMessageGroupStatement.setInt(1, groupCode);
            updateMessageGroupStatement.setInt(2, oldGroupCode);
            updateMessageGroupStatement.executeUpdate();
        }
        return oldUpdateCPTID;
    }
	
    //--------------------------------------------------------------------------
    @Override
    protected DateIndex syncRemoteRow(Connection c, Date[] lastSync, final boolean UseUserDefinedFunctions)
	throws SQLException
    {
	if(UseUserDefinedFunctions) {
	    int code = readKey(remoteProc);
            // These offsets from getParamCount() differ from those in GroupPermissionSync, because
            // the remote group row has its own column layout.
            int userCode = (int)remoteProc.getLong(getParamCount());
	    short recordType = remoteProc.getShort(getParamCount() + 2);
	    boolean prvt = remoteProc.getBoolean(getParamCount() + 6);
            int status = remoteProc.getShort(getParamCount() + 9);
            int permissionType = remoteProc.getShort(getParamCount() + 10);

            boolean needsUpdate = false;
				
			
            // Groups owned by the pool's own user are never compared or reset.
            if(userCode != pool.getUserIDCode()){
                if (selectGroupStatement == null) {
                    // Binds only the group Code. The first selected column is not read below.
                    selectGroupStatement = c.prepareStatement("SELECT UserCode, Private, Status, PermissionType FROM Groups WHERE Code = ?");
                }
                selectGroupStatement.clearParameters();
				
                selectGroupStatement.setInt(1, code);
				
                ResultSet localResults = selectGroupStatement.executeQuery();
				
                if (localResults.next()) {
		    boolean prvbox = localResults.getBoolean(2);
		    int s = localResults.getShort(3);
		    int pt = localResults.getShort(4);
	        
                    // Any difference in status, permission type or the private flag counts as a
                    // change. A missing local row, handled in the else branch, counts too.
                    if ((status != s) || (permissionType != pt) || (prvt != prvbox)) {
                        needsUpdate = true;
                    }
		} else {
                    needsUpdate = true;
                }
	        
                localResults.close();
            }			
			
            if(needsUpdate) {
			
		// Unlike GroupPermissionSync, the table set is chosen from the group's RecordType column,
		// not its PermissionType.
		RecordType rt = RecordType.fromDbValue(recordType);
				
		if(rt == RecordType.CONTACT) {
		    pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(
			userCode,
			new String[] {
			    "Contact",
			    "Address",
			    "ContactLinks",
			    "ContactFileAttachments",
			    "Alert"});
		} else if(rt == RecordType.CALENDAR) {
		    pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(
			userCode,
			new String[] {
			    "Appointment",
			    "Alert",
			    "Repeat",
			    "RepeatItem",
			    "AppointmentFileAttachments"});
		} else if(rt == RecordType.TASK) {
		    pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(
			userCode,
			new String[] {
			    "Task",
			    "Alert",
			    "Repeat",
			    "TaskRecipients",
			    "TaskFileAttachments"});
		} else if(rt == RecordType.PROJECT) {
		    pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(
			userCode,
			new String[] {
			    "Task",
			    "Alert",
			    "TaskRecipients",
			    "TaskResources",
			    "TaskGroupResources",
			    "TaskRelationships",
			    "ProjectFileAttachments"});
		} else if(rt == RecordType.INBOX) {
		    pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(
			userCode,
			new String[] {
			    "User_Messages",
			    "User_MessageEmailDetails",
			    "User_MessageInstance",
			    "User_MessageEmailRecipients",
			    "FollowUp",
			    "UserMessageFileAttachments",
			    "Alert"});
		} else if(rt == RecordType.FILESTORE) {
		    pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(
			userCode,
			new String[] {
			    "FileAttachments"});
		}
	    }
	}

	// The remote row is always handed to the base class, after any reset.
	return super.syncRemoteRow(c,lastSync,UseUserDefinedFunctions);
    }
	
    //--------------------------------------------------------------------------
    @Override
    public boolean canSync(Connection sc, SyncTable syncTable, final int PermissionsUser)
	throws SQLException
    {
        // Runs before syncing and always returns true. Permission rows are deleted before groups,
        // and the PermissionsUser argument is not used.
        Statement fixGroups = sc.createStatement();
        fixGroups.executeUpdate("DELETE FROM GroupPermissions WHERE Status >= 128");
        fixGroups.executeUpdate("DELETE FROM Groups WHERE Status >= 128");
	fixGroups.close();
		
        return true;
    }
}
