/*
 * Holds one folder record (its codes, owner, access rights, publish/subscribe settings, display
 * colors and a set of option bits) and rebuilds it from a database row in parseDbData. Folders are
 * linked by parentCode to the folder code of another folder with the same owner; getParentFolder
 * resolves that link against a list, and setParentFolderData sets it, including for default
 * folders that have folder code 0. Equality and hashing use owner, folder code, type and record
 * type, while compareTo places IMAP folders after all others. DefaultGroupFolderData stands for a
 * category's default folder, and RecordType maps folder kinds to their stored integer values.
 */
package com.dorritix.data;

import com.dorritix.database.ResultSetInterface;
import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

public class GroupFolderData implements Comparable {

    /** Mail Inbox Record Types **/
    public static final int INBOXTYPEDEFAULT = 0;
    public static final int INBOXTYPEOUTBOX = 1;
    public static final int INBOXTYPESENTITEMS = 2;
    public static final int INBOXTYPEDRAFTS = 3;
    public static final int INBOXTYPETEMPLATES = 4;
    public static final int INBOXTYPEDELETEDITEMS = 5;

    /**
     * Type value for search folders, set well above the mail folder type values 0 to 5.
     */
    public static final int INBOXTYPESEARCHFOLDER = 1000;


    /**
     * Each BITFLAGS constant is a distinct power of two, and all of them are stored together in
     * bitflags; e.g. an IMAP inbox folder hidden from the mini panel has 16 + 32 + 128 = 176.
     */
    public static final int BITFLAGSAUTOPUBLISHCHANGES = 1;
    public static final int BITFLAGSPUBLISHDETAILS = 2;
    public static final int BITFLAGSDISABLEDOUBLEBOOKING = 4;
    public static final int BITFLAGSMEETINGROOMRESOURCE = 8;
    public static final int BITFLAGSIMAPFOLDER = 16;
    public static final int BITFLAGSIMAPINBOXFOLDER = 32;
    public static final int BITFLAGSINACTIVE = 64;
    public static final int BITFLAGSMINIPANELHIDE = 128;


    private int folderCode;         // The folder code
    private int userCode;           // The optional user code that owns the folder
    protected int type;             // The GroupFolder type
    private String description;     // The GroupFolder description
    private boolean privateFlag;    // Whether the GroupFolder is private
    private int status;             // The GroupFolder status
    private int permissionType;     // The permission type
    /**
     * isReadOnly tests only the low four bits. parseDbData sets 130 for the folder's owner and 0
     * when permissionType is 0.
     */
    protected int userAccess;               // Allowed user access to this folder
    private int index;              // The index of the group folder
    /**
     * Compared by identity in equals and setParentFolderData, and replaced by one of the
     * DefaultGroupFolderData constructors.
     */
    protected RecordType recordType;            // The actual type (contact, calendar, mail...)
    /**
     * Zero means no parent, and getParentFolder then returns null without scanning.
     */
    private int parentCode;           // The parent folder
    private boolean syncEnabled;    // Whether or not Sync is enabled in the group folder
    /**
     * Bit set built from the BITFLAGS constants; the boolean getters and setters below test or
     * change single bits in place.
     */
    private int bitflags;           // bitflags
    private int permissionsGroupCode; // The permission group code
    private String relativePath;        // For publish subscribe
    private String url;             // For publish subscribe
    private boolean publishToPublic;        // For publish subscribe
    private int publishCategory;
    private String userName;        // username
    private String userPassword;    // password

    private Date lastPublishDate;
    private Date lastModifiedDate;
    private Color color, textColor;
    private Icon icon;


    public Date appointmentLastModifiedDate;    // stored data for appointment
    /**
     * The constructors set this to false, and the copy constructor does not copy it, so every copy
     * starts unmodified.
     */
    public boolean bModified;                   // modification flag
    public boolean bResetLastPublishDate;       // whether the last publish date is to be reset


    public GroupFolderData(int folderCode, int userCode, int type, String description, int userAccess, RecordType recordType) {
        // Fills the remaining fields with false or zero, so the folder is not private, not
        // published, has no parent, has index 0, has sync off and has no flags.
        this(folderCode, userCode, type, description, false, false, 0, 0, userAccess, 0, recordType, 0, false, 0, 0);
    }

    public GroupFolderData(int folderCode, int userCode, int type, String description, boolean privateFlag, boolean publishToPublic, int status,
            int permissionType, int userAccess, int index, RecordType recordType, int parentCode, boolean syncEnabled, int bitflags, int permissionsGroupCode) {
        this.folderCode = folderCode;
        this.userCode = userCode;
        this.type = type;
        this.description = description;
        this.privateFlag = privateFlag;
        this.publishToPublic = publishToPublic;
        this.status = status;
        this.permissionType = permissionType;
        this.userAccess = userAccess;
        this.index = index;
        this.recordType = recordType;
        this.parentCode = parentCode;
        this.syncEnabled = syncEnabled;
        this.bitflags = bitflags;
        this.permissionsGroupCode = permissionsGroupCode;
        bModified = false;
    }

    public GroupFolderData(GroupFolderData folder) {
        // Chains to the full constructor for the core fields, then copies the publish, date and
        // display fields; the Date, Color and Icon objects are shared with the source, not
        // duplicated.
        this(folder.folderCode, folder.userCode, folder.type, folder.description, folder.privateFlag, folder.publishToPublic, folder.status, folder.permissionType, folder.userAccess, folder.index, folder.recordType, folder.parentCode, folder.syncEnabled, folder.bitflags, folder.permissionsGroupCode);
        this.url = folder.url;
        this.relativePath = folder.relativePath;
        this.userName = folder.userName;
        this.userPassword = folder.userPassword;
        this.publishCategory = folder.publishCategory;
        this.lastPublishDate = folder.lastPublishDate;
        this.appointmentLastModifiedDate = folder.appointmentLastModifiedDate;
        this.lastModifiedDate = folder.lastModifiedDate;
        this.bResetLastPublishDate = folder.bResetLastPublishDate;
        this.setIcon(folder.getIcon());
        this.setColor(folder.getColor());
        this.setTextColor(folder.getTextColor());
    }

    @Override
    public Object clone() {
        // Uses the copy constructor instead of Object.clone, so cloning a DefaultGroupFolderData
        // yields a plain GroupFolderData.
        return new GroupFolderData(this);
    }

    /**
     * The displayed text
     */
    @Override
    public String toString() {
        return description;
    }

    public void setDescription(String s) {
        description = s;
    }

    public String getDescription() {
        return description;
    }

    public int getFolderCode() {
        return folderCode;
    }

    public void setFolderCode(int folderCode) {
        this.folderCode = folderCode;
    }

    public void setPermissionsGroupCode(int permissionsGroupCode) {
        this.permissionsGroupCode = permissionsGroupCode;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public void setPublishSubscribeDetails(int type, String url, String relativePath, String userName, String userPassword, int publishCategory, boolean bPublishChangesImmediately, boolean bPublishDetails) {
        this.type = type;
        this.url = url;
        this.relativePath = relativePath;
        this.userName = userName;
        this.userPassword = userPassword;
        this.publishCategory = publishCategory;
        // Clears both publish bits before setting them again from the arguments, so the other bits
        // survive; e.g. bitflags 7 with both arguments false becomes 4.
        bitflags = bitflags & ~BITFLAGSAUTOPUBLISHCHANGES & ~BITFLAGSPUBLISHDETAILS;
        if (bPublishChangesImmediately) bitflags |= BITFLAGSAUTOPUBLISHCHANGES;
        if (bPublishDetails) bitflags |= BITFLAGSPUBLISHDETAILS;
    }



    public final void setColor(Color c) {
        color = c;
    }

    public final void setTextColor(Color c) {
        textColor = c;
    }

    public Color getColor() {
        return color;
    }

    public final void setIcon(Icon icon) {
        this.icon = icon;
    }

    public Icon getIcon() {
        return icon;
    }

    public Color getTextColor() {
        return textColor;
    }

    public int getUserCode() {
        return userCode;
    }

    public void setUserCode(int userCode) {
        this.userCode = userCode;
    }

    public int getType() {
        return type;
    }

    public RecordType getRecordType() {
        return recordType;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    /**
     * Returns the record type unchanged; DefaultGroupFolderData overrides this to give the default
     * variant written to the database.
     */
    public RecordType getDBRecordType() {
        return recordType;
    }

    /**
     * Every element of the list must be a GroupFolderData, or the cast throws ClassCastException.
     */
    public GroupFolderData getParentFolder(List lst) {
        if (getParentCode() == 0) {
            return null;
        }
        Iterator it = lst.iterator();
        GroupFolderData folder;
        while (it.hasNext()) {
            folder = (GroupFolderData) it.next();
            // Folder codes are matched only within the same owner, so a parent must share this
            // folder's user code.
            if (folder.getUserCode() == getUserCode() && folder.folderCode == getParentCode()) {
                return folder;
            }
        }
        return null;
    }



    public boolean isReadOnly() {
        // The folder is writable only when the low four bits equal 2; e.g. 130 (0x82) has low bits
        // 2 and is writable, while 0 or 1 is read-only.
        return ((getUserAccess() & 0xf) != 2);
    }

    public boolean isPrivate() {
        return privateFlag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(int permissionType) {
        this.permissionType = permissionType;
    }

    public int getUserAccess() {
        return userAccess;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getParentCode() {
        return parentCode;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public boolean isDoubleBookingAllowed() {
        // The stored bit means double booking is disabled, so a folder with no flags allows it.
        return ((bitflags & BITFLAGSDISABLEDOUBLEBOOKING) == 0);
    }

    public void setDoubleBookingAllowed(boolean allowDoubleBooking) {
        // Clears the bit first, so that allowing double booking also removes an earlier
        // restriction.
        bitflags &= ~BITFLAGSDISABLEDOUBLEBOOKING;
        if (!allowDoubleBooking) {
            bitflags |= BITFLAGSDISABLEDOUBLEBOOKING;
        }
    }


    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    public void setBitflags(int bitflags) {
        this.bitflags = bitflags;
    }

    public int getBitflags() {
        return bitflags;
    }

    public boolean isIMAPFolder() {
        return (getBitflags() & BITFLAGSIMAPFOLDER) > 0;
    }

    public boolean isIMAPInboxFolder() {
        return (getBitflags() & BITFLAGSIMAPINBOXFOLDER) > 0;
    }

    public boolean isVisibleOnMiniFolderPanel() {
        // The stored bit hides the folder, so the folder is visible when the bit is clear.
        return ((bitflags & BITFLAGSMINIPANELHIDE) == 0);
    }

    public boolean isPublishChangesAutomatically() {
        return (bitflags & BITFLAGSAUTOPUBLISHCHANGES) > 0;
    }

    public boolean isPublishDetails() {
        return (bitflags & BITFLAGSPUBLISHDETAILS) > 0;
    }

    public boolean isMeetingRoom() {
        return (bitflags & BITFLAGSMEETINGROOMRESOURCE) > 0;
    }

    public int getPermissionsGroupCode() {
        return permissionsGroupCode;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public boolean isPublishToPublic() {
        return publishToPublic;
    }

    public void setPublishToPublic(boolean publishToPublic) {
        this.publishToPublic = publishToPublic;
    }

    public int getPublishCategory() {
        return publishCategory;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public Date getLastPublishDate() {
        return lastPublishDate;
    }

    public void setLastPublishDate(Date lastPublishDate) {
        this.lastPublishDate = lastPublishDate;
    }

    public void setParentCode(int parentCode) {
        this.parentCode = parentCode;
    }

    /**
     * A parent with a real folder code is linked by that code. A parent with code 0 is a default
     * folder, and its type picks a fixed parent code instead: for inbox folders, parent types 0,
     * 2, 3 and 5 give 1, 2, 3 and 4; for other record types, parent type 0 or 1 gives 1. Any other
     * default parent type leaves the current parent code unchanged, while a null parent or one of
     * type -1 clears it to 0.
     */
    public void setParentFolderData(GroupFolderData parentFolder) {
        if (parentFolder == null) {
            setParentCode(0);
        } else if (parentFolder.getFolderCode() != 0) {
            setParentCode(parentFolder.getFolderCode());
        } else if (parentFolder.getType() == -1) {
            setParentCode(0);
        } else if (getRecordType() == RecordType.INBOX) {
            if (parentFolder.getType() == INBOXTYPEDEFAULT) {
                setParentCode(INBOXTYPEOUTBOX);
            } else if (parentFolder.getType() == INBOXTYPESENTITEMS) {
                setParentCode(INBOXTYPESENTITEMS);
            } else if (parentFolder.getType() == INBOXTYPEDRAFTS) {
                setParentCode(INBOXTYPEDRAFTS);
            } else if (parentFolder.getType() == INBOXTYPEDELETEDITEMS) {
                setParentCode(INBOXTYPETEMPLATES);
            }
        } else {
            if (parentFolder.getType() == INBOXTYPEDEFAULT || parentFolder.getType() == INBOXTYPEOUTBOX) {
                setParentCode(INBOXTYPEOUTBOX);
            }
        }
    }

    /**
     * Applies the first setting whose folder code and contact user code match this folder, setting
     * both background and text colors, and returns false when none match. A default folder has
     * folder code 0, so it is matched by its record type's database value instead; e.g. a default
     * calendar folder matches a setting with folder code 3.
     */
    public boolean applyColorSettingsToFolder(UserColorsAndSettingsData[] colorSettings) {
        for (int i = 0; i < colorSettings.length; i++) {
            int folderCode = this.folderCode;
            if (folderCode == 0) {
                folderCode = getRecordType().dbValue();
            }
            if (colorSettings[i].getFolderCode() == folderCode && colorSettings[i].getContactUserCode() == getUserCode()) {
                setColor(colorSettings[i].getColor(false));
                setTextColor(colorSettings[i].getColor(true));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Matches on owner, folder code, type and record type, the same four fields that hashCode
        // mixes, so equal folders hash alike.
        if (!(o instanceof GroupFolderData)) {
            return false;
        }
        GroupFolderData folder = (GroupFolderData) o;
        return (getUserCode() == folder.getUserCode() && folderCode == folder.folderCode && getType() == folder.getType() && getRecordType() == folder.getRecordType());
    }

    @Override
    public int hashCode() {
        int iHash = 7;

        iHash = 59 * iHash + this.folderCode;
        iHash = 59 * iHash + this.userCode;
        iHash = 59 * iHash + this.type;
        iHash = 59 * iHash + (this.recordType != null ? this.recordType.hashCode() : 0);

        return iHash;
    }

    @Override
    public int compareTo(Object o) {
        // An object that is not a folder compares as equal. IMAP folders sort after every non-IMAP
        // folder and are grouped by URL; within one URL the IMAP inbox comes first and the rest
        // follow by relative path, ignoring case. Non-IMAP folders sort by parent code and then by
        // index.
        if (!(o instanceof GroupFolderData)) {
            return 0;
        }
        GroupFolderData aFolder = (GroupFolderData) o;
        if (isIMAPFolder()) {
            if (!aFolder.isIMAPFolder()) {
                return 1;
            }
            if (getURL().equals(aFolder.getURL())) {
                if (isIMAPInboxFolder()) {
                    return -1;
                }
                if (aFolder.isIMAPInboxFolder()) {
                    return 1;
                } else {
                    return getRelativePath().compareToIgnoreCase(aFolder.getRelativePath());
                }
            } else { // different url
                return getURL().compareTo(aFolder.getURL());
            }
        } else {
            if (aFolder.isIMAPFolder()) {
                return -1;
            }
            if (getParentCode() != aFolder.getParentCode()) {
                return (getParentCode() > aFolder.getParentCode()? 1: -1);
            } else if (getIndex() != aFolder.getIndex()) {
                return (getIndex() > aFolder.getIndex() ? 1 : -1);
            } else {
                return 0;
            }
        }
    }

    /**
     * Parse the group folder from a db record. Current user access is set where the current user has control over the folder
     */
    public static GroupFolderData parseDbData(ResultSetInterface r, int iCurrentUserCode) {
        // Reads the columns strictly by position from 0 to 21, so the query's select list must
        // follow this exact order.
        try {
            int iCol = 0;
            int folderCode = r.getLong(iCol++);
            int userCode = r.getLong(iCol++);
            int type = r.getShort(iCol++);
            String description = r.getStringNoNull(iCol++);
            String url = r.getStringNoNull(iCol++);
            boolean privateFlag = r.getBoolean(iCol++);
            // The seventh column is passed on as publishToPublic, and the eighth (category) as
            // publishCategory.
            boolean publishCategory = r.getBoolean(iCol++);
            int category = r.getShort(iCol++);
            int status = r.getShort(iCol++);
            int permissionType = r.getShort(iCol++);
            int userAccess = r.getShort(iCol++);
            int recordType = r.getShort(iCol++);
            int parentCode = r.getLong(iCol++);
            int index = r.getShort(iCol++);
            String relativePath = r.getStringNoNull(iCol++);
            String userName = r.getStringNoNull(iCol++);
            String userPassword = r.getStringNoNull(iCol++);
            boolean syncEnabled = r.getBoolean(iCol++);
            int bitflags = r.getShort(iCol++);
            int permissionsGroupCode = r.getLong(iCol++);
            Date lastPublishDate = r.getDate(iCol++);
            Date lastModifiedDate = r.getDate(iCol++);
            // A row with folder code 0 gives null, but only after all of its columns have been
            // read.
            if (folderCode == 0) {
                return null;
            }
            // The owner gets access 130, which isReadOnly treats as writable. For other users,
            // permission type 0 forces access 0, which is read-only; otherwise the stored access
            // is kept.
            if (userCode == iCurrentUserCode) {
                userAccess = 130;
            } else if (permissionType == 0) {
                userAccess = 0;
            }
            GroupFolderData folder = new GroupFolderData(folderCode, userCode, type, description, privateFlag, publishCategory, status, permissionType, userAccess, index, RecordType.fromDbValue(recordType), parentCode, syncEnabled, bitflags, permissionsGroupCode);
            // Passes the folder's own publish bits back in, so bitflags stay as read and only the
            // URL, path, credentials and category are set.
            folder.setPublishSubscribeDetails(type, url, relativePath, userName, userPassword, category, folder.isPublishChangesAutomatically(), folder.isPublishDetails());
            folder.setLastPublishDate(lastPublishDate);
            folder.setLastModifiedDate(lastModifiedDate);

            return folder;
        } catch (Throwable t) {
            // Any failure while reading, including an Error, is logged, and the method returns
            // null, the same as for a row with folder code 0.
            UVCLogger.logException(t, "SelectGroups: " + t, false);
        }
        return null;
    }

    /**
     * This class is used to represent the default folder of a category.
     * It is represented as a folder with code = 0 and the type of the default folder.
     */
    public static class DefaultGroupFolderData extends GroupFolderData {

        /**
         * Constructs a DefaultGroupFolderData for the specified user, type, record type and permissions.
         *
         * @param userCode          the user whose default folder should be constructed
         * @param description       the description to use for the default group
         * @param userGroupType     the default folder type
         * @param userAccess        the permissions for the current user using the program
         * @param recordType        the record type in the folder (such as RecordType.TASK)
         */
        public DefaultGroupFolderData(int userCode, String description, int userGroupType, int userAccess, RecordType recordType) {
            // A default folder built here always has folder code 0, permission type 1 and sync
            // enabled.
            super(0, userCode, userGroupType, description, userAccess, recordType);
            setPermissionType(1);
            setSyncEnabled(true);
        }


        /** constructs a default group folder data object based on an existing folder. */
        public DefaultGroupFolderData(GroupFolderData groupData){
            super(groupData);
            // The copy keeps every field of the source except the folder code, which is reset to 0
            // to mark it as a default folder.
            setFolderCode(0);
        }


        /** constructs a default group folder data object based on an existing folder but with a different type, user access and record type. */
        public DefaultGroupFolderData(GroupFolderData groupData, int userGroupType, int userAccess, RecordType recordType){
            // Copies the source, then replaces its record type, type and access with the
            // arguments.
            this(groupData);
            this.recordType = recordType;
            this.type = userGroupType;
            this.userAccess = userAccess;
            setFolderCode(0);
        }


        /** Returns the folder record type to be written in the database record. For default folders this is the matching default record type, such as RecordType.INBOXDEFAULT. */
        public RecordType getDBRecordType() {
            // Maps the record type to its stored default variant: INBOX gives INBOXDEFAULT (39),
            // and codes below 10 get 30 added, e.g. TASK 2 becomes TASKDEFAULT 32. DEFAULT (0)
            // maps to 30, which has no constant, so fromDbValue returns DEFAULT; FILESTORE and
            // higher codes are returned unchanged.
            if (recordType == RecordType.INBOX)
                return RecordType.INBOXDEFAULT;
            else if (recordType.dbValue < 10)
                return RecordType.fromDbValue(recordType.dbValue + 30);
            else
                return recordType;
        }

    }

    public enum RecordType {

        /**
         * Each constant carries the integer stored in the database. Each default variant is its
         * base value plus 30, except INBOXDEFAULT, which is 39 while INBOX is 100.
         */
        DEFAULT(0),
        TASK(2),
        CALENDAR(3),
        PROJECT(4),
        CONTACT(6),
        NOTE(7),
        FILESTORE(10),
        INBOX(100),
        TASKDEFAULT(32),
        CALENDARDEFAULT(33),
        PROJECTDEFAULT(34),
        CONTACTDEFAULT(36),
        NOTEDEFAULT(37),
        INBOXDEFAULT(39),
        ASSIGNEDTASK(5000);
        final int dbValue;

        RecordType(int dbValue) {
            this.dbValue = dbValue;
        }

        public int dbValue() {
            return dbValue;
        }

        /**
         * Scans all constants in order; an unknown value yields DEFAULT rather than null.
         */
        public static RecordType fromDbValue(int i) {
            RecordType[] types = RecordType.values();
            for (RecordType type : types) {
                if (type.dbValue == i) return type;
            }
            return DEFAULT;
        }

        @Override
        public String toString() {
            // Returns the stored number, e.g. "3" for CALENDAR, not the constant name.
            return Integer.toString(dbValue);
        }
    }
}
