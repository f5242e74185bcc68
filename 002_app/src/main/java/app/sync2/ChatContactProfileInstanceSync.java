/*
 * On each incoming User_ChatContactProfileInstance row, checks whether bit 128 of its Status
 * differs from the stored row with the same Code. If it does, and the contact has no other
 * qualifying instance, it resets that contact's permissions across the module tables. The check
 * runs in syncRemoteRow before delegating to TableSyncer.syncRemoteRow. One prepared statement is
 * cached across rows and released by closeStatements.
 */
package app.sync2;

import app.sync.DateIndex;
import app.sync.TableSyncer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

class ChatContactProfileInstanceSync extends TableSyncer {
    /**
     * Prepared on first use and reused; closeStatements closes it and resets it to null.
     */
    PreparedStatement statement = null;
    final ChatContactProfileInstanceTable table;

    ChatContactProfileInstanceSync(ChatContactProfileInstanceTable table, String[] columns) {
        super(columns);
        this.table = table;
    }

    @Override
    protected void closeStatements() {
        // Parent statements close first; a failure closing this one is ignored and the field is
        // still cleared.
        super.closeStatements();

        try {
            if(this.statement != null) {
                this.statement.close();
            }
        } catch (Throwable ignored) {
            ;
        }

        this.statement = null;
    }

    @Override
    protected DateIndex syncRemoteRow(Connection con, Date[] startDate, boolean endOfData) throws SQLException {
        if(endOfData) {
            int code = this.readKey(this.remoteProc);
            // Status is columns[7] of ChatContactProfileInstanceTable and is read at
            // getParamCount()+3, four below its index.
            short contactLocalStatusProfileInstace = this.remoteProc.getShort(this.getParamCount() + 3);
            if(this.statement == null) {
                // The self left join looks for another row with the same UserCode and
                // ContactUserCode on a different UVAddressCode with Status below 128. Its Code
                // comes back as column 3 and is NULL when no such row exists.
                this.statement = con.prepareStatement("SELECT User_ChatContactProfileInstance.ContactUserCode, User_ChatContactProfileInstance.Status, User_ChatContactProfileInstance2.Code FROM User_ChatContactProfileInstance LEFT JOIN User_ChatContactProfileInstance User_ChatContactProfileInstance2 ON User_ChatContactProfileInstance.UserCode = User_ChatContactProfileInstance2.UserCode AND User_ChatContactProfileInstance.ContactUserCode = User_ChatContactProfileInstance2.ContactUserCode AND User_ChatContactProfileInstance.UVAddressCode != User_ChatContactProfileInstance2.UVAddressCode AND User_ChatContactProfileInstance2.Status < 128 WHERE User_ChatContactProfileInstance.Code = ?");
            }

            this.statement.clearParameters();
            this.statement.setInt(1, code);
            ResultSet resultSet = this.statement.executeQuery();
            if(resultSet.next()) {
                int contactUserCode = resultSet.getInt(1);
                short remoteStatusProfileInstance = resultSet.getShort(2);
                // The value is discarded; only wasNull matters, and it is true when the join found
                // no other instance. If several rows match, only the first is read.
                resultSet.getInt(3);
                boolean wasAdvancedProfileInstace = resultSet.wasNull();
                // The XOR isolates bit 128 and is non-zero only when the two Status values
                // disagree on it. For example, 1 and 129 give 0 ^ 128 = 128, while 129 and 131
                // give 0.
                if(contactUserCode != this.pool.getUserIDCode() && ((contactLocalStatusProfileInstace & 128) ^ (remoteStatusProfileInstance & 128)) > 0) {
                    // The reset runs only when no other qualifying instance remains for this
                    // contact.
                    if(wasAdvancedProfileInstace) {
                        this.pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(contactUserCode, new String[]{"Contact", "Address", "ContactLinks", "ContactFileAttachments", "Appointment", "RepeatItem", "AppointmentFileAttachments", "Task", "TaskRecipients", "TaskFileAttachments", "TaskResources", "TaskGroupResources", "TaskRelationships", "ProjectFileAttachments", "User_Messages", "User_MessageEmailDetails", "User_MessageInstance", "User_MessageEmailRecipients", "FollowUp", "UserMessageFileAttachments", "Notes", "NoteTypes", "NoteFileAttachments", "Alert", "Repeat", "Groups", "GroupPermissions"});
                    }
                }
            }

            resultSet.close();
        }

        return super.syncRemoteRow(con, startDate, endOfData);
    }
}
