/*
 * A PermissionRow is one row of the permission table and one entry of the add-users list. It holds
 * a user, the name shown for them, an int of access bits and, for contact rows, the
 * ContactSettings that the bits are mirrored into. setAccess turns a combo index into the low four
 * bits, and saveRecord copies the whole value into the settings field for the record type.
 * modified marks the rows savePermissions must write.
 */
package app.preferences;

import app.prefs.ContactSettings;

import com.dorritix.data.GroupFolderData;
import com.dorritix.h.renderer.SelectableItem;

class PermissionRow extends SelectableItem {

    /**
     * 0 means the row is not yet stored, which makes savePermissions insert it.
     */
    int recordId;
    int userId;
    String displayName;
    int permissionBits;
    public boolean modified= false;
    /**
     * Null for rows from fillRows' query, which makes saveRecord a no-op.
     */
    ContactSettings contactSettings;

    PermissionRow( int recordId, int userId, String displayName, int permissionBits,
    		ContactSettings contactSettings) {
        super(displayName);
        this.recordId = recordId;
        this.userId = userId;
        this.displayName = displayName;
        this.permissionBits = permissionBits;
        this.contactSettings = contactSettings;
    }
    
    /**
     * Clears the low four bits but keeps the upper ones, such as the 128 flag. For a calendar,
     * levels 0, 1 and other map to 1, 4 and 2; for other types, level 0 maps to 1 and anything
     * else to 2. Example: bits 130 with calendar level 1 give 128, then 132.
     */
    final void setAccess( GroupFolderData.RecordType recordType, int accessLevel ) {
        this. permissionBits &= 240;
        if ( recordType == GroupFolderData.RecordType.CALENDAR ) {
            if ( accessLevel == 0 ) {
                this. permissionBits |= 1;
            } else if ( accessLevel == 1 ) {
                this. permissionBits |= 4;
            } else {
                this. permissionBits |= 2;
            }
        } else {
            this. permissionBits |= accessLevel == 0 ? 1 : 2;
        }

    }
    
    /**
     * Copies all bits, upper flag included, into the field for the record type. Rows without
     * settings, and any record type not listed, leave everything untouched.
     */
    void saveRecord( GroupFolderData.RecordType recordType ) {
        if ( this.contactSettings == null ) {
            return;
        }

        if ( recordType == GroupFolderData.RecordType.PROJECT ) {
            this.contactSettings.projectAccess = this.permissionBits;
        } else if ( recordType == GroupFolderData.RecordType.CALENDAR ) {
            this.contactSettings.calendarAccess = this.permissionBits;
        } else if ( recordType == GroupFolderData.RecordType.TASK ) {
            this.contactSettings.taskAccess = this.permissionBits;
        } else if ( recordType == GroupFolderData.RecordType.INBOX ) {
            this.contactSettings.inboxAccess = this.permissionBits;
        } else if ( recordType == GroupFolderData.RecordType.CONTACT ) {
            this.contactSettings.contactAccess = this.permissionBits;
        } else if ( recordType == GroupFolderData.RecordType.NOTE ) {
            this.contactSettings.noteAccess = this.permissionBits;
        }

    }

}
