package com.dorritix.data;

import com.dorritix.database.ResultSetInterface;
import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

/**
 * Folder or group owned by a user, identified by user code, folder code, type and record type.
 * Instances sort IMAP folders after all others, and the others by parent code and then index.
 */
public class GroupFolderData implements Comparable {
    /**
     * Values for the type field of inbox folders. A search folder uses 1000, well outside the
     * small range of the others.
     */
    public static final int INBOXTYPEDEFAULT        = 0;
    public static final int INBOXTYPEOUTBOX         = 1;
    public static final int INBOXTYPESENTITEMS      = 2;
    public static final int INBOXTYPEDRAFTS         = 3;
    public static final int INBOXTYPETEMPLATES      = 4;
    public static final int INBOXTYPEDELETEDITEMS   = 5;
    public static final int INBOXTYPESEARCHFOLDER   = 1000;


    /**
     * Bits of the bitflags field. The value 8 is not defined here, and setBitflags stores any
     * value unchanged.
     */
    public static final int BITFLAGSAUTOPUBLISHCHANGES = 1;
    public static final int BITFLAGSPUBLISHDETAILS = 2;
    public static final int BITFLAGSDISABLEDOUBLEBOOKING = 4;
    public static final int BITFLAGSIMAPFOLDER = 16;
    public static final int BITFLAGSIMAPINBOXFOLDER = 32;
    public static final int BITFLAGSINACTIVE = 64;
    public static final int BITFLAGSMINIPANELHIDE = 128;


    private int folderCode;
    private int userCode;

    protected int       type;
    private String      url;
    private boolean     publishToPublic;

    private int         publishCategory;
    private String      userName;
    private String      userPassword;
    private Date        lastPublishDate;


    private String description;

    /** If this is not public/shared. */
    private boolean privateFlag;

    /** Status of the group. */
    private int status;

    private int permissionType;

    protected int userAccess;

    private int index;

    /** The record type of the entries in the folder (Task, ..) . */
    protected RecordType recordType;

    private int parentCode;

    private boolean syncEnabled;

    private int bitflags;

    private int permissionsGroupCode;

    private String relativePath;

    private Date        lastModifiedDate;
    private Color       color;
    private Color       textColor;
    private Icon        icon;

    public Date         appointmentLastModifiedDate;
    public boolean bModified;

    public boolean bResetLastPublishDate;


    /**
     * Short form: not private, not published, status, permission type, index and parent all 0,
     * sync off, no bitflags.
     */
    public GroupFolderData (int folderCode, int userCode, int type, String description, int userAccess, RecordType recordType) {
        this(folderCode, userCode, type, description, false, false, 0, 0, userAccess, 0, recordType, 0, false, 0, 0);
    }


    public GroupFolderData(
            int folderCode, int userCode,
            int type, String description, boolean privateFlag, boolean publishToPublic,
            int status, int permissionType, int userAccess, int index,
            RecordType recordType, int parentCode, boolean syncEnabled, int bitflags, int permissionsGroupCode) {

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
        this.permissionsGroupCode =  permissionsGroupCode;
        this.bModified = false;
    }


    /** Copy constructor. */
    public GroupFolderData(GroupFolderData data){
        // Fields outside the main constructor (URL, path, credentials, dates, colors, icon) are
        // copied one by one afterwards. A field added to the class must also be copied here, or
        // clones will lose it. bModified is not copied and starts false.
        this(data.folderCode, data.userCode, data.type, data.description, data.privateFlag, data.publishToPublic,
                data.status, data.permissionType, data.userAccess, data.index,
                data.recordType, data.parentCode, data.syncEnabled, data.bitflags, data.permissionsGroupCode);
        url = data.url;
        relativePath = data.relativePath;
        userName = data.userName;
        userPassword = data.userPassword;
        publishCategory = data.publishCategory;
        lastPublishDate = data.lastPublishDate;
        this.appointmentLastModifiedDate = data.appointmentLastModifiedDate;
        lastModifiedDate = data.lastModifiedDate;
        this.bResetLastPublishDate = data.bResetLastPublishDate;

        setIcon(data.getIcon());
        setColor(data.getColor());
        setTextColor(data.getTextColor());
    }


    /**
     * A DefaultGroupFolderData is cloned as a DefaultGroupFolderData, so a clone of a default
     * folder keeps the subclass's getDBRecordType.
     */
    public Object clone() {
        if (this instanceof DefaultGroupFolderData)
            return (new DefaultGroupFolderData(this));
        return (new GroupFolderData(this));
    }


    public String toString() {
        return (description);
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public String getDescription() {
        return (description);
    }


    public int getFolderCode() {
        return (folderCode);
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


    /**
     * The privateFlag and publishToPublic arguments do not set the fields of the same name. They
     * set the auto-publish and publish-details bits. Both bits are cleared first, so a false
     * argument turns its bit off.
     */
    public void setPublishSubscribeDetails(int type, String url, String relativePath,
                String userName, String userPassword, int publishCategory, boolean privateFlag, boolean publishToPublic) {

        this.type = type;
        this.url = url;
        this.relativePath = relativePath;
        this.userName = userName;
        this.userPassword = userPassword;
        this.publishCategory = publishCategory;

        // Both publish bits are cleared before being set again, so that stale bits from the
        // database do not survive.
        bitflags &= ~(BITFLAGSAUTOPUBLISHCHANGES | BITFLAGSPUBLISHDETAILS);
        if (privateFlag)
            bitflags |= BITFLAGSAUTOPUBLISHCHANGES;
        if (publishToPublic)
            bitflags |= BITFLAGSPUBLISHDETAILS;
    }

    /*------------------------------------------- Methods ------------------------------------------*/
    /** This method allows the user to set the color for the group. */
    public final void setColor(Color color) {
              this.color = color;
    }


    /** This method allows the user to set the text color for the group. */
    public final void setTextColor(Color textColor) {
              this.textColor = textColor;
    }


    /** This method allows the user to get the color for the group. */
    public Color getColor() {
              return color;
    }


    /** This method allows the user to set the icon of the group.  */
    public final void setIcon(Icon icon) {
              this.icon = icon;
    }


    /** This method allows the user to get the icon of the group.  */
    public Icon getIcon() {
              return icon;
    }


    public Color getTextColor() {
              return textColor;
    }


    /** Returns the code of the user associated with the group. */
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
     * Return the record type that will be stored in the database for this type of folder.
     * The difference between DB types and regular RecordType is this: for regular (not default)
     * folders the common RecordType values are used, such as CALENDAR (3), TASK (2), etc, while for
     * the default folders the type stored in the database is the enumeration value
     * of the corresponding default type, for example CALENDARDEFAULT (33), TASKDEFAULT (32), etc.
     */
    public RecordType getDBRecordType() {
        return recordType;
    }


    /** Will return the parent folder data or null if none is set. */
    public GroupFolderData getParentFolder(List list) {
        // A parent code of 0 means a top-level folder, and the list is not searched.
        if (getParentCode() == 0)
           return null;

        // The user code must match as well as the folder code, because folder codes are only
        // unique within one user. Returns the first match; duplicates after it are ignored.
        for (Iterator iter = list.iterator(); iter.hasNext();) {
           GroupFolderData folderData = (GroupFolderData) iter.next();
           if ((folderData.getUserCode() == getUserCode()) && (folderData.folderCode == getParentCode())) {
                return folderData;
           }
        }

        return null;
    }


    /**
     * Only access level 2 in the low four bits is writable. For example, 130 (0x82) has low bits
     * 2, so the owner's folders from parseDbData are writable, and 0 is read-only.
     */
    public boolean isReadOnly() {
        // the low four bits hold the access level
        if ((getUserAccess() & 0xf) == 2) {
              return false;
        }

        return true;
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


    /**
     * The bit stores "disabled", so a clear bit, the default with bitflags 0, means double booking
     * is allowed.
     */
    public boolean isDoubleBookingAllowed() {
        return ((bitflags & BITFLAGSDISABLEDOUBLEBOOKING) == 0);
    }


    public void setDoubleBookingAllowed(boolean doubleAllowed) {
        // Clear and then set again so that only the double-booking bit changes.
        bitflags &= ~BITFLAGSDISABLEDOUBLEBOOKING;
        if (!doubleAllowed)
            bitflags |= BITFLAGSDISABLEDOUBLEBOOKING;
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
        return ((getBitflags() & BITFLAGSIMAPFOLDER) > 0);
    }


    public boolean isIMAPInboxFolder() {
        return ((getBitflags() & BITFLAGSIMAPINBOXFOLDER) > 0);
    }


    /**
     * The bit stores "hide", so a folder is visible on the mini panel unless the bit is set.
     */
    public boolean isVisibleOnMiniFolderPanel() {
        return ((bitflags & BITFLAGSMINIPANELHIDE) == 0);
    }

    public boolean isPublishChangesAutomatically() {
        return  ((bitflags & BITFLAGSAUTOPUBLISHCHANGES) > 0);
    }

    public boolean isPublishDetails() {
        return  ((bitflags & BITFLAGSPUBLISHDETAILS) > 0);
    }

    public int getPermissionsGroupCode() {
        return (permissionsGroupCode);
    }


    public void setURL(String url) {
        this.url = url;
    }


    public String getURL() {
        return (url);
    }


    public boolean isPublishToPublic() {
        return (publishToPublic);
    }

    public void setPublishToPublic(boolean publishToPublic) {
        this.publishToPublic = publishToPublic;
    }


    public int getPublishCategory() {
        return (publishCategory);
    }


    public String getRelativePath() {
        return (relativePath);
    }


    public String getUserName() {
        return (userName);
    }


    public String getUserPassword() {
        return (userPassword);
    }


    public Date getLastPublishDate() {
        return (lastPublishDate);
    }


    public void setLastPublishDate(Date lastPublishDate) {
        this.lastPublishDate = lastPublishDate;
    }


    public void setParentCode(int parentCode) {
        this.parentCode = parentCode;
    }

    /**
     * A null parent, or a parent of type -1, gives parent code 0 (top level). A real parent gives
     * its folder code. A default parent with folder code 0 maps to a fixed small code: type 0
     * gives 1; for inbox folders, sent items gives 2, drafts 3 and deleted items 4. Any other case
     * leaves the parent code unchanged.
     */
    public void setParentFolderData(GroupFolderData parentData) {
        if(parentData == null) {
            setParentCode(0);
        }
        else if (parentData.getFolderCode() != 0) {
            setParentCode(parentData.getFolderCode());
        }
        else if (parentData.getType() == -1){
            setParentCode(0);
        }
        else if (parentData.getType() == 0) {
            setParentCode(1);
        }
        else if (getRecordType() == RecordType.INBOX) {
            if (parentData.getType() == INBOXTYPESENTITEMS)
                setParentCode(2);
            else if (parentData.getType() == INBOXTYPEDRAFTS)
                setParentCode(3);
            else if (parentData.getType() == INBOXTYPEDELETEDITEMS)
                setParentCode(4);
        }
    }

    /**
     * applyColorSettingsToFolder
     * @param allColors array of UserColorsAndSettingsData
     */
    public boolean applyColorSettingsToFolder(UserColorsAndSettingsData[] allColors) {
        // A default folder (code 0) matches color settings stored under its record type's database
        // value, for example TASK gives 2. Only the first matching entry is applied.
        for (int i = 0; i < allColors.length; i++) {
            int folderCode = this.folderCode;
            if (folderCode == 0) {
                folderCode = getRecordType().dbValue();
            }
            if (allColors[i].getFolderCode() == folderCode && allColors[i].getContactUserCode() == getUserCode()) {
                setColor(allColors[i].getColor(false));
                setTextColor(allColors[i].getColor(true));
                return true;
            }
        }
        return false;
    }


    /**
     * Must compare the same fields that hashCode hashes, so that equal objects hash equally.
     * Description, flags and the other fields do not take part.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof GroupFolderData))
            return (false);
        GroupFolderData gfd = (GroupFolderData)obj;
        return (getUserCode() == gfd.getUserCode() && folderCode == gfd.folderCode &&
                getType() == gfd.getType() && getRecordType() == gfd.getRecordType());
    }


    public int hashCode() {
        int hash = 7;
        hash = 59 * hash + this.folderCode;
        hash = 59 * hash + this.userCode;
        hash = 59 * hash + this.type;
        hash = 59 * hash + (this.recordType != null ? this.recordType.hashCode() : 0);
        return hash;
    }


    /**
     * IMAP folders sort after all others. Within one URL the IMAP inbox comes first, then folders
     * by relative path ignoring case. getURL must not be null for IMAP folders. A non-folder
     * argument compares as equal.
     */
    public int compareTo(Object obj) {
        if (!(obj instanceof GroupFolderData))
            return 0;
        GroupFolderData gfd = (GroupFolderData)obj;
        if (isIMAPFolder()) {
            if (!gfd.isIMAPFolder())
                return 1;
            // When both folders are the IMAP inbox, this returns -1 both ways round, so the
            // ordering is not symmetric.
            if (getURL().equals(gfd.getURL())) {
                if (isIMAPInboxFolder())
                    return -1;
                else if (gfd.isIMAPInboxFolder())
                    return 1;
                return getRelativePath().compareToIgnoreCase(gfd.getRelativePath());
            } else
                return getURL().compareTo(gfd.getURL());
        } else if (gfd.isIMAPFolder())
            return -1;
        if (getParentCode() != gfd.getParentCode())
            return getParentCode() > gfd.getParentCode() ? 1 : -1;
        if (getIndex() == gfd.getIndex())
            return 0;
        return getIndex() > gfd.getIndex() ? 1 : -1;
    }


    /**
     * Reads the columns in this fixed order starting at index 0, so the SELECT must list them in
     * exactly this order. Any failure is logged and null is returned. A row with code 0 also gives
     * null.
     */
    public static GroupFolderData parseDbData(ResultSetInterface rs, int currentUserCode) {
        try {
            int index = 0;
            int code = (int)rs.getLong(index++);
            int userCode = (int)rs.getLong(index++);
            int type = rs.getShort(index++);
            String desc = rs.getStringNoNull(index++);
            String url = rs.getStringNoNull(index++);
            boolean isInternetFolder = rs.getBoolean(index++);
            boolean publishToPublic = rs.getBoolean(index++);
            int publishCategory = rs.getShort(index++);
            int status = rs.getShort(index++);
            int permissionType = rs.getShort(index++);
            int userAccess = rs.getShort(index++);
            int recType = rs.getShort(index++);
            int parentCode = (int)rs.getLong(index++);
            int fIndex = rs.getShort(index++);
            String relativePath = rs.getStringNoNull(index++);
            String userName = rs.getStringNoNull(index++);
            String userPassword = rs.getStringNoNull(index++);
            boolean syncEnabled = rs.getBoolean(index++);
            int bitflags = rs.getShort(index++);
            int permissionsGroupCode = (int)rs.getLong(index++);
            Date lastPublishDate = rs.getDate(index++);
            Date lastModifiedDate = rs.getDate(index++);

            if (code == 0)
                return null;

            // The owner always gets access 130 (low bits 2, which is writable). Another user's
            // folder with permission type 0 gets no access.
            if(userCode == currentUserCode) {
                userAccess = 130;
            } else {
                if(permissionType == 0) {
                    userAccess = 0;
                }
            }

            GroupFolderData gfd = new GroupFolderData(code, userCode, type, desc, isInternetFolder, publishToPublic, status,
                    permissionType, userAccess, fIndex, RecordType.fromDbValue(recType), parentCode, syncEnabled, bitflags, permissionsGroupCode);
            // Sets the publish fields that the constructor does not take. It passes the bits read
            // from the database, so they are kept rather than reset.
            gfd.setPublishSubscribeDetails (type, url, relativePath, userName, userPassword, publishCategory, gfd.isPublishChangesAutomatically(), gfd.isPublishDetails());

            gfd.setLastPublishDate(lastPublishDate);
            gfd.setLastModifiedDate(lastModifiedDate);

            return gfd;
        } catch (Throwable e) {
            UVCLogger.logException(e, "SelectGroups: " + e, false);
            return null;
        }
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
            // Folder code 0 marks a default folder. Default folders get permission type 1 and sync
            // on.
            super(0, userCode, userGroupType, description, userAccess, recordType);
            setPermissionType(1);
            setSyncEnabled(true);
        }


        /** constructs a default group folder data object based on an existing folder. */
        public DefaultGroupFolderData(GroupFolderData groupData){
            super(groupData);
            // Zeroes the folder code so the copy becomes the default folder for that category.
            setFolderCode(0);
        }


        /** constructs a default group folder data object based on an existing folder but with a different type, user access and record type. */
        public DefaultGroupFolderData(GroupFolderData groupData, int userGroupType, int userAccess, RecordType recordType){
            this(groupData);
            this.recordType = recordType;
            this.type = userGroupType;
            this.userAccess = userAccess;
            setFolderCode(0);
        }


        /** Returns the folder record type to be written in the database record. For default folders this is the matching default record type, such as RecordType.INBOXDEFAULT. */
        public RecordType getDBRecordType() {
            // Inbox maps to 39. Other types with database values below 10 get 30 added, for
            // example TASK (2) gives TASKDEFAULT (32). If no constant has the resulting value, for
            // example DEFAULT (0) gives 30, fromDbValue returns DEFAULT.
            if (recordType == RecordType.INBOX)
                return RecordType.INBOXDEFAULT;
            else if (recordType.dbValue < 10)
                return RecordType.fromDbValue(recordType.dbValue + 30);
            else
                return recordType;
        }

    }


    /** This enumeration holds constants for the different supported types of record. */
    public enum RecordType {

        DEFAULT (0),
        TASK (2),
        CALENDAR (3),
        PROJECT (4),
        CONTACT (6),
        NOTE (7),
        FILESTORE (10),
        INBOX (100),

        TASKDEFAULT (32),
        CALENDARDEFAULT (33),
        PROJECTDEFAULT (34),
        CONTACTDEFAULT (36),
        NOTEDEFAULT (37),

        INBOXDEFAULT (39),

        ASSIGNEDTASK (5000),

        ;

        final int dbValue;  // the value that's used in the database for this type of folder

        RecordType(int types) {
            dbValue = types;
        }

        /** Returns the value used in the database for this record type. */
        public int dbValue() {
            return dbValue;
        }

        /** Returns the record type that corresponds to the specified DB value or RecordType.DEFAULT if there isn't one. */
        public static RecordType fromDbValue(int value) {
            // A linear search. An unknown value falls back to DEFAULT and does not throw.
            RecordType[] arr = values();
            for (int i=0; i<arr.length; i++)
                if (arr[i].dbValue == value)
                    return arr[i];
            return DEFAULT;
        }

        @Override
        public String toString() {
            return Integer.toString(dbValue);
        }

    }

}
