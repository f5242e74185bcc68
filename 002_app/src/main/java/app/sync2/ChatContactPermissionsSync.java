/*
 * Reacts to each incoming User_ChatContactPermissions row by comparing its module-access and
 * Status values with the row already stored under the same Code. For each module whose value
 * changed, it asks the table manager to reset the contact's permissions on that module's tables.
 * The work happens in syncRemoteRow before it hands off to TableSyncer.syncRemoteRow. One prepared
 * statement is cached in a field and reused across rows. closeStatements releases it so the next
 * row prepares a fresh one.
 */
package app.sync2;

import app.sync.DateIndex;
import app.sync.TableSyncer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

class ChatContactPermissionsSync extends TableSyncer {
    /**
     * Prepared lazily in syncRemoteRow on first use and reused for later rows; closeStatements
     * closes it and sets it back to null.
     */
    PreparedStatement statement = null;
    final ChatContactPermissionsTable table;

    ChatContactPermissionsSync(ChatContactPermissionsTable table, String[] columns) {
        super(columns);
        this.table = table;
    }

    @Override
    protected void closeStatements() {
        // The parent's statements are closed first. Any failure closing this one is swallowed so
        // the close sequence carries on, and the field is nulled either way so a later call
        // re-prepares against the connection it is given.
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
        // Only calls with endOfData true get the comparison; every call, either way, ends by
        // delegating to the parent.
        if(endOfData) {
            int code = this.readKey(this.remoteProc);
            // Each offset from getParamCount() sits four below the field's index in the columns
            // array. For example, ContactCalendarModuleAccess is columns[11] and is read at +7,
            // Status is columns[17] at +13, and ContactInboxModuleAccess is columns[20] at +16.
            short contactLocalCalendarModuleAccess = this.remoteProc.getShort(this.getParamCount() + 7);
            short contactLocalABModuleAccess = this.remoteProc.getShort(this.getParamCount() + 8);
            short contactLocalTaskModuleAccess = this.remoteProc.getShort(this.getParamCount() + 9);
            short contactLocalNoteModuleAccess = this.remoteProc.getShort(this.getParamCount() + 10);
            short contactLocalProjectModuleAccess = this.remoteProc.getShort(this.getParamCount() + 12);
            short statusLocal = this.remoteProc.getShort(this.getParamCount() + 13);
            short contactLocalInboxModuleAccess = this.remoteProc.getShort(this.getParamCount() + 16);
            if(this.statement == null) {
                this.statement = con.prepareStatement("SELECT ContactUserCode, ContactCalendarModuleAccess, ContactABModuleAccess, ContactTaskModuleAccess, ContactProjectModuleAccess, ContactInboxModuleAccess, ContactNoteModuleAccess, Status FROM User_ChatContactPermissions WHERE Code = ?");
            }

            // Parameters are cleared because the statement is reused from the previous row.
            this.statement.clearParameters();
            this.statement.setInt(1, code);
            ResultSet resultSet = this.statement.executeQuery();
            // The lookup runs before the parent call, so it sees the stored row as it was before
            // this sync step.
            if(resultSet.next()) {
                int contactUserCode = resultSet.getInt(1);
                short contactRemoteCalendarModuleAccess = resultSet.getShort(2);
                short contactRemoteABModuleAccess = resultSet.getShort(3);
                short contactRemoteTaskModuleAccess = resultSet.getShort(4);
                short contactRemoteProjectModuleAccess = resultSet.getShort(5);
                short contactRemoteInboxModuleAccess = resultSet.getShort(6);
                short contactRemoteNoteModuleAccess = resultSet.getShort(7);
                short statusRemote = resultSet.getShort(8);
                // A row whose ContactUserCode equals the pool's own user code triggers no reset at
                // all.
                if(contactUserCode != this.pool.getUserIDCode()) {
                    // A Status difference forces every reset below, so one Status change alone
                    // leads to seven resetUserPermissions calls; Alert appears in several lists
                    // and is passed more than once.
                    if(statusLocal != statusRemote) {
                        this.pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(contactUserCode, new String[]{"Groups", "GroupPermissions", "FileAttachments"});
                    }

                    // Each module check resets only its own table list when that module's value
                    // differs. For example, ContactABModuleAccess alone going from 0 to 1 resets
                    // just Contact, Address, ContactLinks, ContactFileAttachments and Alert.
                    if(contactLocalABModuleAccess != contactRemoteABModuleAccess || statusLocal != statusRemote) {
                        this.pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(contactUserCode, new String[]{"Contact", "Address", "ContactLinks", "ContactFileAttachments", "Alert"});
                    }

                    if(contactLocalCalendarModuleAccess != contactRemoteCalendarModuleAccess || statusLocal != statusRemote) {
                        this.pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(contactUserCode, new String[]{"Appointment", "Alert", "Repeat", "RepeatItem", "AppointmentFileAttachments"});
                    }

                    if(contactLocalTaskModuleAccess != contactRemoteTaskModuleAccess || statusLocal != statusRemote) {
                        this.pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(contactUserCode, new String[]{"Task", "Alert", "Repeat", "TaskRecipients", "TaskFileAttachments"});
                    }

                    if(contactLocalProjectModuleAccess != contactRemoteProjectModuleAccess || statusLocal != statusRemote) {
                        this.pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(contactUserCode, new String[]{"Task", "Alert", "TaskRecipients", "TaskResources", "TaskGroupResources", "TaskRelationships", "ProjectFileAttachments"});
                    }

                    if(contactLocalInboxModuleAccess != contactRemoteInboxModuleAccess || statusLocal != statusRemote) {
                        this.pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(contactUserCode, new String[]{"User_Messages", "User_MessageEmailDetails", "User_MessageInstance", "User_MessageEmailRecipients", "FollowUp", "UserMessageFileAttachments", "Alert"});
                    }

                    if(contactLocalNoteModuleAccess != contactRemoteNoteModuleAccess || statusLocal != statusRemote) {
                        this.pool.getLocalDatabaseManager().getTableManager().resetUserPermissions(contactUserCode, new String[]{"Notes", "NoteFileAttachments", "Alert"});
                    }
                }
            } else {
                // With no stored row for this Code nothing is compared; instead the listed
                // contact, user and group tables are marked dirty for the pool's own user code.
                this.pool.getLocalDatabaseManager().getTableManager().setTablesDirty(this.pool.getUserIDCode(), new String[]{"Groups", "GroupPermissions", "UserContact", "UserAddress", "UVAddress", "Users", "User_Category", "User_ChatContactCategory", "UserCustomFieldsTemplate"});
            }

            // Reached on both branches once the row has been examined.
            resultSet.close();
        }

        return super.syncRemoteRow(con, startDate, endOfData);
    }
}
