/*
 * Maps one appointment row to and from the database. The column name list goes to the base class,
 * setParamValues binds the fields as parameters in that same order, and the insert helpers append
 * audit columns. copyFrom copies every field from another record, and callers fill the public
 * fields directly before binding.
 */
package app.contacts.records;

import com.dorritix.database.AbstractDatabaseObject;
import com.dorritix.database.ParamInterface;

import java.util.Date;

public class AppointmentRecord extends AbstractDatabaseObject  {
    public int code;
    public int userCode;
    public String description;
    public String location;
    public Date startDate;
    public Date dueDate;
    public int priority;
    public int status;
    public int category;
    public String notes;
    public int createdUserCode;
    public int showTimeAsFlag;
    public int parentCode;
    public int accessType;
    public String categoryLinks;
    public String contactLinks;
    public int timeZoneId;
    public int appointmentGroupCode;
    public String contactLinkCodes;
    public String customFieldValues;
    public short bitFlags;

    /**
     * The order and count (21) must match the binds in setParamValues, since both go by position.
     */
    private static final String[] columnNames = new String[] { "Code", "UserCode", "Description", "Location", "StartDate",
        "DueDate", "Priority", "Status", "Category", "Notes", "CreatedUserCode", "ShowTimeAsFlag", "ParentCode", "AccessType", 
        "CategoryLinks", "ContactLinks", "TimeZoneID", "AppointmentGroupCode", "ContactLinkCodes", "CustomFieldValues", "BitFlags"};

    public AppointmentRecord() {
        super(columnNames);
    }

    /**
     * A field-by-field copy in which Date and String fields are shared by reference, so a Date
     * changed in place through one record also changes in the other.
     */
    public void copyFrom(AppointmentRecord appt) {
        code = appt.code;
        userCode = appt.userCode;
        description = appt.description;
        location = appt.location;
        startDate = appt.startDate;
        dueDate = appt.dueDate;
        priority = appt.priority;
        status = appt.status;
        category = appt.category;
        notes = appt.notes;
        createdUserCode = appt.createdUserCode;
        showTimeAsFlag = appt.showTimeAsFlag;
        parentCode = appt.parentCode;
        accessType = appt.accessType;
        categoryLinks = appt.categoryLinks;
        contactLinks = appt.contactLinks;
        timeZoneId = appt.timeZoneId;
        appointmentGroupCode = appt.appointmentGroupCode;
        contactLinkCodes = appt.contactLinkCodes;
        customFieldValues = appt.customFieldValues;
        bitFlags = appt.bitFlags;

    }
 
    /**
     * Binds 21 values starting at index cnt; for example, cnt 1 fills 1 to 21. The int fields cast
     * to short keep only their low 16 bits, so 70000 binds as 4464.
     */
    @Override
    public void setParamValues(ParamInterface params, int cnt) {
        params.setParamValue(cnt++, code);
        params.setParamValue(cnt++, userCode);
        params.setParamValue(cnt++, description);
        params.setParamValue(cnt++, location);
        params.setParamValue(cnt++, startDate, false);
        params.setParamValue(cnt++, dueDate, false);
        params.setParamValue(cnt++, (short) priority);
        params.setParamValue(cnt++, (short) status);
        params.setParamValue(cnt++, (short) category);
        // Empty notes are bound as SQL NULL rather than an empty string, and customFieldValues
        // follows the same rule below.
        if (notes == null || notes.length() == 0) {
            params.setParamValue(cnt++, (String)null);
        }
        else {
            params.setParamValue(cnt++, notes);
        }
        params.setParamValue(cnt++, createdUserCode);
        params.setParamValue(cnt++, (short) showTimeAsFlag);
        params.setParamValue(cnt++, parentCode);
        params.setParamValue(cnt++, (short) accessType);
        params.setParamValue(cnt++, categoryLinks);
        params.setParamValue(cnt++, contactLinks);
        params.setParamValue(cnt++, (short) timeZoneId);
        params.setParamValue(cnt++, appointmentGroupCode);
        params.setParamValue(cnt++, contactLinkCodes);
        if (customFieldValues == null || customFieldValues.length() == 0) {
            params.setParamValue(cnt++, (String)null);
        }
        else {
            params.setParamValue(cnt++, customFieldValues);
        }
        params.setParamValue(cnt++, bitFlags);
    }

    /*
     * Helper functions to build the field names and values of insert statements
     */
    @Override
    public String buildAddQueryFieldNames() {
        // The four extra names pair by position with the values in buildAddQueryFieldValues, so
        // both lists must change together.
        return super.buildAddQueryFieldNames() + ",LastModifiedUserCode,CreatedDate,LastModifiedDate,localLastModifiedDate";
    }

    @Override
    public String buildAddQueryFieldValues() {
        // createdUserCode is written as a literal into the LastModifiedUserCode column, and all
        // three timestamps come from the database's CURRENT_TIMESTAMP at insert time.
        return super.buildAddQueryFieldValues() + "," + createdUserCode +
                ",CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP";
    }    
}
