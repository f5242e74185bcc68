/*
 * Maps one contact row to and from the database. A 25-name column list goes to the base class,
 * setParamValues binds the fields in that order, and the insert helpers add a table reference, an
 * audit user and three timestamps. Every text field except customFieldValues starts as an empty
 * string, and the personal, home, business and other flags all start as true.
 */
package app.contacts.records;

import com.dorritix.database.AbstractDatabaseObject;
import com.dorritix.database.ParamInterface;

import java.util.Date;

public class ContactRecord extends AbstractDatabaseObject {
    public int code;
    public int tableRefCode;
    public int recordType;
    public int title;
    public String name;
    public String middleName;
    public String surname;
    public String nickName;
    public String company;
    public String occupation;
    public int status;
    public int bitFlags;
    public boolean personalFlag;
    public boolean homeFlag;
    public boolean businessFlag;
    public boolean otherFlag;
    public String notes = "";
    public Date dateOfBirth;
    public int createdUserCode;
    public int accessType;
    public String categoryLinks;
    public String contactLinks;
    public int mailingAddressType;
    public String displayName;
    public String customFieldValues;

    /**
     * Not part of columnNames or setParamValues; it reaches the database only as a literal in
     * buildAddQueryFieldValues.
     */
    public int tableRef;

    private static final String[] columnNames = new String[] {"Code", "TableRefCode", "RecordType", "Title", "Name",
        "MiddleName", "Surname", "NickName", "Company", "Occupation", "Status", "BitFlags", "PersonalFlag", "HomeFlag",
        "BusinessFlag", "OtherFlag", "Notes", "DateOfBirth", "CreatedUserCode", "AccessType", "CategoryLinks",
        "ContactLinks", "MailingAddressType", "DisplayName", "CustomFieldValues"};

    /**
     * The empty-string defaults keep a new record's text fields non-null, while customFieldValues
     * is left null and is bound as NULL either way.
     */
    public ContactRecord() {
        super(columnNames);
        occupation = "";
        company = "";
        nickName = "";
        surname = "";
        middleName = "";
        name = "";
        displayName = "";
        contactLinks = "";
        categoryLinks = "";

        otherFlag = true;
        businessFlag = true;
        homeFlag = true;
        personalFlag = true;
    }
 
    /**
     * Binds 25 values from index cnt in columnNames order; the booleans are bound as booleans, and
     * the short casts keep only the low 16 bits.
     */
    @Override
    public void setParamValues(ParamInterface params, int cnt) {
        params.setParamValue(cnt++, code);
        params.setParamValue(cnt++, tableRefCode);
        params.setParamValue(cnt++, (short)recordType);
        params.setParamValue(cnt++, (short)title);
        params.setParamValue(cnt++, name);
        params.setParamValue(cnt++, middleName);
        params.setParamValue(cnt++, surname);
        params.setParamValue(cnt++, nickName);
        params.setParamValue(cnt++, company);
        params.setParamValue(cnt++, occupation);
        params.setParamValue(cnt++, (short)status);
        params.setParamValue(cnt++, (short)bitFlags);
        params.setParamValue(cnt++, personalFlag);
        params.setParamValue(cnt++, homeFlag);
        params.setParamValue(cnt++, businessFlag);
        params.setParamValue(cnt++, otherFlag);
        // A new record's default notes value of "" is bound as NULL, as is an empty
        // customFieldValues.
        if (notes == null || notes.length() == 0) {
            params.setParamValue(cnt++, (String)null);
        }
        else {
            params.setParamValue(cnt++, notes);
        }
        params.setParamValue(cnt++, dateOfBirth, false);
        params.setParamValue(cnt++, createdUserCode);
        params.setParamValue(cnt++, (short)accessType);
        params.setParamValue(cnt++, categoryLinks);
        params.setParamValue(cnt++, contactLinks);
        params.setParamValue(cnt++, (short)mailingAddressType);
        params.setParamValue(cnt++, displayName);
        if (customFieldValues == null || customFieldValues.length() == 0) {
            params.setParamValue(cnt++, (String)null);
        }
        else {
            params.setParamValue(cnt++, customFieldValues);
        }
    }    

    /*
     * Helper functions to build the field names and values of insert statements
     */
    @Override
    public String buildAddQueryFieldNames() {
        return super.buildAddQueryFieldNames() + ",TableRef,LastModifiedUserCode,CreatedDate,LastModifiedDate,localLastModifiedDate";
    }

    @Override
    public String buildAddQueryFieldValues() {
        // tableRef and createdUserCode are concatenated as numbers into the VALUES list, in the
        // same order as the names appended above.
        return super.buildAddQueryFieldValues() + "," + tableRef + "," + createdUserCode +
                ",CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP";
    }
}
