/*
 * Checks incoming remote GroupPermissions rows against their local copies before the base class
 * applies them. When user-defined functions are on, syncRemoteRow reads the code, user, access,
 * status and permission type from the remote row. If the row belongs to a different user than the
 * pool's current user, and its access or status differs from the local row or no local row exists,
 * it resets that user's permissions on a fixed set of local tables chosen by record type. The base
 * sync then runs in every case. One lookup statement is prepared lazily, reused across rows, and
 * released by closeStatements.
 */
package app.sync2;

import com.dorritix.data.GroupFolderData.RecordType;

import app.sync.DateIndex;
import app.sync.TableSyncer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

class GroupPermissionSync extends TableSyncer {
    final GroupPermissionsTable context;

    /**
     * Prepared on the first row that needs a lookup, using whichever connection that call
     * received, then reused for later rows until closeStatements nulls it.
     */
    PreparedStatement permissionsStatement = null;

    //--------------------------------------------------------------------------
    GroupPermissionSync(GroupPermissionsTable context, String[] columnNames) {
        super(columnNames);
        this.context = context;
    }
	
    //--------------------------------------------------------------------------
    @Override
    protected void closeStatements() {
        super.closeStatements();

        try {
            if (permissionsStatement != null) { permissionsStatement.close(); }
        }
        catch (Throwable t) { }
        // Cleared even when close threw, so the next syncRemoteRow prepares a fresh statement
        // rather than reusing a closed one.
        permissionsStatement = null;
    }
	
    //--------------------------------------------------------------------------
    @Override
    protected int readRowId(ResultSet rsLocal) throws SQLException { return rsLocal.getInt(4); }
	
    //--------------------------------------------------------------------------
    @Override
    protected DateIndex syncRemoteRow(Connection c, Date[] lastSync, final boolean UseUserDefinedFunctions)
        throws SQLException {
        if (UseUserDefinedFunctions) {
            // The key read from the remote row is the Code matched against the local
            // GroupPermissions table below.
            int code = readKey(remoteProc);
            // The value is read as a long and narrowed to int, keeping only the low 32 bits.
            int userCode = (int)remoteProc.getLong(getParamCount());
            int userAccess = remoteProc.getShort(getParamCount() + 3);
            int status = remoteProc.getShort(getParamCount() + 4);
            short permissionType = remoteProc.getShort(getParamCount() + 5);

            boolean needsUpdate = false;
			
            // Rows owned by the pool's own user skip the comparison, so needsUpdate stays false
            // and no reset happens for them.
            if(userCode != pool.getUserIDCode()){
                if (permissionsStatement == null) {
                    permissionsStatement = c.prepareStatement("SELECT GroupPermissions.UserAccess, GroupPermissions.Status FROM GroupPermissions WHERE Code = ?");
                }
                // The statement is shared across rows, so old parameters are cleared before
                // binding this row's code.
                permissionsStatement.clearParameters();
				
                permissionsStatement.setInt(1, code);
				
                ResultSet localResults = permissionsStatement.executeQuery();
				
                if (localResults.next()) {
                    // The local UserAccess is read as a short and widened to int so it compares
                    // directly with the remote value.
                    int uA = localResults.getShort(1);
	        
                    // A change in either status or access is enough. For example, remote access 2
                    // against local 1 with equal status still triggers a reset.
                    if((status != localResults.getShort(2)) || (userAccess != uA)) {
                        needsUpdate = true;
                    }
                }
                else {
                    // No local row with this code means the permission is new here, which is also
                    // treated as a change.
                    needsUpdate = true;
                }
	        
                // Closed before moving on, because the next row re-executes the same statement.
                localResults.close();
            }			
			
            if(needsUpdate) {
			
                // The mapping uses the remote permission type. Any value that matches none of the
                // six branches below resets nothing.
                RecordType rt = RecordType.fromDbValue(permissionType);
			
                // Each branch passes the tables tied to that record type. Alert appears in several
                // lists, so it is reset for contacts, calendar, tasks, projects and inbox alike.
                if(rt == RecordType.CONTACT) {
                    pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(
                        userCode,
                        new String[] {
                            "Contact",
                            "Address",
                            "ContactLinks",
                            "ContactFileAttachments",
                            "Alert"});
                }
                else if(rt == RecordType.CALENDAR) {
                    pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(
                        userCode,
                        new String[] {
                            "Appointment",
                            "Alert",
                            "Repeat",
                            "RepeatItem",
                            "AppointmentFileAttachments"});
                }
                else if(rt == RecordType.TASK) {
                    pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(
                        userCode,
                        new String[] {
                            "Task",
                            "Alert",
                            "Repeat",
                            "TaskRecipients",
                            "TaskFileAttachments"});
                }
                else if(rt == RecordType.PROJECT) {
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
                }
                else if(rt == RecordType.INBOX) {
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
                }
                else if(rt == RecordType.FILESTORE) {
                    pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(
                        userCode,
                        new String[] {
                            "FileAttachments"});
                }
            }
        }
        // Runs whether or not a reset happened, so the remote row itself is still applied by the
        // base class.
        return super.syncRemoteRow(c, lastSync, UseUserDefinedFunctions);
    }
}
