/*
 * Sync handler for User_ChatContactProfileInstance rows. Before each uploaded row is applied, it
 * checks whether the incoming Status differs from the stored one in bit 128. If it does, it resets
 * a long list of the contact's local tables, unless another instance for the same user and
 * contact, on a different address code, has a Status below 128. The lookup statement is prepared
 * once, reused for later rows and released in closeResources.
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

class UserChatContactProfileInstanceSync extends SyncDatabaseObject {
    final UserChatContactProfileInstanceTable table;
    PreparedStatement selectStatement = null;

	UserChatContactProfileInstanceSync(UserChatContactProfileInstanceTable table, String[] columnNames) {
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
		selectStatement = null;
	}

	@Override
    protected DateIndex syncRow(final Connection con, final Date[] commitDates, final boolean uploaded) throws UnsupportedEncodingException, SQLException {
        if ( uploaded ) {
			// compare the incoming status with the stored row and reset the contact's local tables if the 0x80 status bit changed
            int pk = (int)readRecordKey(syncProcedure);
            // Despite the name, origStatus is the incoming value from the sync procedure; status
            // below is the stored one.
            short origStatus = syncProcedure.getShort(getProcedureType()+3);             // Status
            
            // The self LEFT JOIN looks for another row with the same UserCode and ContactUserCode
            // on a different UVAddressCode with Status below 128; column 3 is null when there is
            // none.
            if ( selectStatement == null )
                selectStatement = con.prepareStatement("SELECT User_ChatContactProfileInstance.ContactUserCode, User_ChatContactProfileInstance.Status, User_ChatContactProfileInstance2.Code FROM User_ChatContactProfileInstance LEFT JOIN User_ChatContactProfileInstance User_ChatContactProfileInstance2 ON User_ChatContactProfileInstance.UserCode = User_ChatContactProfileInstance2.UserCode AND User_ChatContactProfileInstance.ContactUserCode = User_ChatContactProfileInstance2.ContactUserCode AND User_ChatContactProfileInstance.UVAddressCode != User_ChatContactProfileInstance2.UVAddressCode AND User_ChatContactProfileInstance2.Status < 128 WHERE User_ChatContactProfileInstance.Code = ?");
            selectStatement.clearParameters();
            selectStatement.setInt(1, pk);
            
            try ( ResultSet rs = selectStatement.executeQuery(); ) {
                if ( rs.next() ) {
                    int contactUserCode = rs.getInt(1);
                    short status = rs.getShort(2);
					// Only the null check matters, so the value is discarded and wasNull reports
					// whether the join matched.
					rs.getInt(3);
                    boolean underlyingRecord = !rs.wasNull();
                    
                    // The XOR is nonzero only when bit 128 differs. Incoming 129 against stored 1
                    // gives 128 ^ 0 = 128, so the tables are reset; incoming 1 against stored 3
                    // gives 0, so nothing is reset.
                    if ( contactUserCode != pool.getUserIDCode() && ((origStatus & 128) ^ (status & 128)) > 0 && !underlyingRecord ) {
                        // the status bit changed and no other instance for this contact with a status below 128 exists
                        pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(contactUserCode, new String[] { "Contact", "Address", "ContactLinks", "ContactFileAttachments", "Appointment", "RepeatItem", "AppointmentFileAttachments", "Task", "TaskRecipients", "TaskFileAttachments", "TaskResources", "TaskGroupResources", "TaskRelationships", "ProjectFileAttachments", "User_Messages", "User_MessageEmailDetails", "User_MessageInstance", "User_MessageEmailRecipients", "FollowUp", "UserMessageFileAttachments", "Notes", "NoteTypes", "NoteFileAttachments", "Alert", "Repeat", "Groups", "GroupPermissions" });
                    }
                }
            }
        }
        return super.syncRow(con, commitDates, uploaded);
    }
}
