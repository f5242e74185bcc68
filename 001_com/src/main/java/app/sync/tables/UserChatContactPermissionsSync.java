/*
 * Sync handler for User_ChatContactPermissions rows. Before each uploaded row is applied, it
 * compares the incoming module access values and Status with the locally stored row and resets the
 * affected local tables for that contact. The stored row is looked up with one prepared statement,
 * which is created on first use, reused for later rows and released in closeResources. An uploaded
 * row with no stored copy instead marks the contact-related tables dirty for the current user.
 * Every row, uploaded or not, ends in the base syncRow.
 */
package app.sync.tables;

import app.localdb.DateIndex;
import app.localdb.SyncDatabaseObject;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

class UserChatContactPermissionsSync extends SyncDatabaseObject {
    final UserChatContactPermissionsTable table;
    /**
     * Prepared lazily in syncRow on the given connection and kept across rows; it is null until
     * first use and again after closeResources.
     */
    PreparedStatement selectStatement = null;

	UserChatContactPermissionsSync(UserChatContactPermissionsTable table, String[] columnNames) {
        super(columnNames);
		this.table = table;
	}
	
	@Override
	protected void closeResources() {
		super.closeResources();
		
		try {
			if ( selectStatement != null )
				selectStatement.close();
		} catch(Throwable t) {}
		// Cleared even if close threw, so the next syncRow prepares a fresh statement on its
		// connection.
		selectStatement = null;
	}

	@Override
    protected DateIndex syncRow(final Connection con, final Date[] commitDates, final boolean uploaded) throws UnsupportedEncodingException, SQLException {
        if ( uploaded ) {
            // compare the incoming access values with the stored row and reset the contact's local tables where they changed
            int pk = (int)readRecordKey(syncProcedure);
            short origCalAccess = syncProcedure.getShort(getProcedureType()+7);         // ContactCalendarModuleAccess
            short origABAccess = syncProcedure.getShort(getProcedureType()+8);          // ContactABModuleAccess
            short origTaskAccess = syncProcedure.getShort(getProcedureType()+9);        // ContactTaskModuleAccess
            short origNoteAccess = syncProcedure.getShort(getProcedureType()+10);       // ContactNoteModuleAccess
            short origProjectAccess = syncProcedure.getShort(getProcedureType()+12);    // ContactProjectModuleAccess
            short origStatus = syncProcedure.getShort(getProcedureType()+13);
            short origInboxAccess = syncProcedure.getShort(getProcedureType()+16);      // ContactInboxModuleAccess
            
            if ( selectStatement == null )
                selectStatement = con.prepareStatement("SELECT ContactUserCode, ContactCalendarModuleAccess, ContactABModuleAccess, ContactTaskModuleAccess, ContactProjectModuleAccess, ContactInboxModuleAccess, ContactNoteModuleAccess, Status FROM User_ChatContactPermissions WHERE Code = ?");
            // Parameters are cleared because the statement is reused from the previous row.
            selectStatement.clearParameters();
            selectStatement.setInt(1, pk);
            
            try ( ResultSet rs = selectStatement.executeQuery(); ) {
                // When no stored row has this Code, the else branch marks the contact-related
                // tables dirty for the current user code instead of resetting anything.
                if ( rs.next() ) {
                    // The reads follow the SELECT list, not the table order: column 5 is project,
                    // 6 inbox and 7 note access.
                    int contactUserCode = rs.getInt(1);
                    short calAccess = rs.getShort(2);
                    short abAccess = rs.getShort(3);
                    short taskAccess = rs.getShort(4);
                    short projectAccess = rs.getShort(5);
                    short inboxAccess = rs.getShort(6);
                    short noteAccess = rs.getShort(7);
                    short status = rs.getShort(8);
                    
                    // Rows whose contact is the current user are skipped. A changed Status resets
                    // all seven table lists below. Otherwise each access value resets only its own
                    // list; for example, incoming calendar access 2 against stored 1, with equal
                    // Status, resets just the appointment tables. Alert and Repeat sit in several
                    // lists and can be reset more than once for one row.
                    if ( contactUserCode != pool.getUserIDCode() ) {
                        // reset the group tables when the status of this contact permissions record changes
                        if ( origStatus != status )
                            pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(contactUserCode, new String[] { "Groups", "GroupPermissions", "FileAttachments" });

                        // check the addressbook category status for the user and see if we have to reset contact permission related tables
                        if ( origABAccess != abAccess || origStatus != status )
                            pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(contactUserCode, new String[] { "Contact", "Address", "ContactLinks", "ContactFileAttachments", "Alert" });
                        
                        // handle calendar permission changes
                        if ( origCalAccess != calAccess || origStatus != status )
                            pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(contactUserCode, new String[] { "Appointment", "Alert", "Repeat", "RepeatItem", "AppointmentFileAttachments" });
                        
                        // handle task permission changes
                        if ( origTaskAccess != taskAccess || origStatus != status )
                            pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(contactUserCode, new String[] { "Task", "Alert", "Repeat", "TaskRecipients", "TaskFileAttachments" });
                        
                        // handle project permission changes
                        if ( origProjectAccess != projectAccess || origStatus != status )
                            pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(contactUserCode, new String[] { "Task", "Alert", "TaskRecipients", "TaskResources", "TaskGroupResources", "TaskRelationships", "ProjectFileAttachments" });
                        
                        // handle inbox permission changes
                        if ( origInboxAccess != inboxAccess || origStatus != status )
                            pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(contactUserCode, new String[] { "User_Messages", "User_MessageEmailDetails", "User_MessageInstance", "User_MessageEmailRecipients", "FollowUp", "UserMessageFileAttachments", "Alert" });
                        
                        // handle note permission changes
                        if ( origNoteAccess != noteAccess || origStatus != status )
                            pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(contactUserCode, new String[] { "Notes", "NoteFileAttachments", "Alert" });
                    }
                } else
                    // mark all tables that may be related to this contact as dirty
                    pool.getLocalDatabaseManager().getTableManager().setTablesDirty(pool.getUserIDCode(), new String[] { "Groups", "GroupPermissions", "UserContact", "UserAddress", "UVAddress", "Users", "User_Category", "User_ChatContactCategory", "UserCustomFieldsTemplate" });
            }
        } 
        // Reached for every row after the checks above, so the reset decisions are made against
        // the row as read before this call.
        return super.syncRow(con, commitDates, uploaded);
    }
}
