/*
 * Holds one contact's access settings as a database object: fifteen public fields matching fifteen
 * column names passed to the superclass. setParamValues writes each field to the parameter
 * interface in that column order, and getTypeAccess picks the module access field for a record
 * type.
 */
package app.prefs;

import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.database.AbstractDatabaseObject;
import com.dorritix.database.ParamInterface;

public class ContactSettings  extends AbstractDatabaseObject {

    public int code;
    public int uvAddressCode;
    public int contactUserCode;
    public int personalDetailAccess;
    public int homeDetailAccess;
    public int businessDetailAccess;
    public String description;
    public int status;
    public int calendarAccess;
    public int contactAccess;
    public int taskAccess;
    public int noteAccess;
    public int tabooAccess;
    public int projectAccess;
    public int inboxAccess;

    /**
     * Column names in the order setParamValues writes the fields; a new column needs its field,
     * its name here and its write at the matching position.
     */
    private static final String [] columnNames = new String [] {
        "Code", "UVAddressCode", "ContactUserCode", "ContactPersonalDetailAccess",
        "ContactHomeDetailAccess", "ContactBusinessDetailAccess", "Description", "Status",
        "ContactCalendarModuleAccess", "ContactABModuleAccess", "ContactTaskModuleAccess",
        "ContactNoteModuleAccess", "ContactTabooModuleAccess", "ContactProjectModuleAccess",
        "ContactInboxModuleAccess"
    };

    public ContactSettings() {
        super(columnNames);
    }

    /**
     * Maps a record type to its module access field; FILESTORE and any type not listed get the
     * fixed value 3. Taboo, personal, home and business access are not consulted here.
     */
    public int getTypeAccess(RecordType recordType) {
        if (recordType == RecordType.TASK) {
            return taskAccess;
        } else if (recordType == RecordType.PROJECT) {
            return projectAccess;
        } else if (recordType == RecordType.CALENDAR) {
            return calendarAccess;
        } else if (recordType == RecordType.INBOX) {
            return inboxAccess;
        } else if (recordType == RecordType.FILESTORE) {
            return 3;
        } else if (recordType == RecordType.CONTACT) {
            return contactAccess;
        } else if (recordType == RecordType.NOTE) {
            return noteAccess;
        } else {
            // default access for all other record types
            return 3;
        }
    }

    /**
     * Writes from column onward, advancing column after each write, so the fifteen values land at
     * column through column + 14. Status and access levels are narrowed to short, so values
     * outside the short range wrap.
     */
    @Override
    public void setParamValues(ParamInterface paramInterface, int column) {

        paramInterface.setParamValue(column++, code);
        paramInterface.setParamValue(column++, uvAddressCode);
        paramInterface.setParamValue(column++, contactUserCode);
        paramInterface.setParamValue(column++, (short)personalDetailAccess);
        paramInterface.setParamValue(column++, (short)homeDetailAccess);
        paramInterface.setParamValue(column++, (short)businessDetailAccess);
        paramInterface.setParamValue(column++, description);
        paramInterface.setParamValue(column++, (short)status);
        paramInterface.setParamValue(column++, (short)calendarAccess);
        paramInterface.setParamValue(column++, (short)contactAccess);
        paramInterface.setParamValue(column++, (short)taskAccess);
        paramInterface.setParamValue(column++, (short)noteAccess);
        paramInterface.setParamValue(column++, (short)tabooAccess);
        paramInterface.setParamValue(column++, (short)projectAccess);
        paramInterface.setParamValue(column++, (short)inboxAccess);
    }
}
