/*
 * Holds one contact read from a single database row: the contact record, three address records, a
 * linked object record and several values that come from the query itself. parseEntry reads every
 * column by position in one of two layouts chosen by queryType, then trims four address fields.
 * Layout 1 also fills the date range, the linked object, the folder code and the sync date,
 * converting the dates to local time. Any other queryType reads only the contact's table reference
 * code before the email columns. Failures are logged and reported as false.
 */
package app.contacts.records;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.utils.UVCLogger;

import java.util.Date;

public class ContactObject {
    protected final AbstractApplication application;

    /**
     * parseEntry writes into these existing instances rather than creating new ones.
     */
    public ContactRecord contact;
    public AddressRecord primaryAddress;
    public AddressRecord secondaryAddress;
    public AddressRecord tertiaryAddress;
    /**
     * Filled only by the queryType 1 layout, which also ties it to this contact's code.
     */
    public LinkedObjectRecord linkedObject;
    public String extraNotes;
    /**
     * startDate and endDate, like folderCode and syncDate, are set only by the queryType 1 layout;
     * the two dates are stored in local time.
     */
    public Date startDate;
    public Date endDate;
    public int sortOrder;
    public String ownerName;
    public Date lastModified;
    public int folderCode;
    public Date syncDate;

    /**
     * Creates all child records up front, so parseEntry can assign into them without null checks.
     */
    public ContactObject(AbstractApplication app) {
        application = app;
        
        contact = new ContactRecord();
        primaryAddress = new AddressRecord();
        secondaryAddress = new AddressRecord();
        tertiaryAddress = new AddressRecord();
        linkedObject =  new LinkedObjectRecord();
    }

        
    /**
     * Column indexes are zero-based and fixed: the contact uses 0 to 17, the primary address 18 to
     * 32, the secondary 33 to 46, the tertiary 47 to 63 and the shared fields 64 to 72. queryType
     * 1 then reads 73 to 89 (90 columns in all), while any other value reads 73 to 82 (83
     * columns). The query's select list must follow this order exactly.
     */
    public boolean parseEntry(ResultSetInterface rs, int queryType) {
        try {
           int cnt = 0;

           contact.code = rs.getLong(cnt++);
           contact.recordType = rs.getShort(cnt++);
           contact.title = rs.getShort(cnt++);
           contact.name = rs.getStringNoNull(cnt++);
           contact.middleName = rs.getStringNoNull(cnt++);
           contact.surname = rs.getStringNoNull(cnt++);
           contact.nickName = rs.getStringNoNull(cnt++);
           contact.company = rs.getStringNoNull(cnt++);
           contact.occupation = rs.getStringNoNull(cnt++);
           contact.status = rs.getShort(cnt++);
           contact.bitFlags = rs.getShort(cnt++);
           contact.personalFlag = rs.getBoolean(cnt++);
           contact.homeFlag = rs.getBoolean(cnt++);
           contact.businessFlag = rs.getBoolean(cnt++);
           contact.otherFlag = rs.getBoolean(cnt++);
           contact.dateOfBirth = rs.getDate(cnt++);
           contact.notes = rs.getString(cnt++);
           contact.accessType = rs.getShort(cnt++);

           primaryAddress.code = rs.getLong(cnt++);
           primaryAddress.address = rs.getStringNoNull(cnt++);
           primaryAddress.city = rs.getStringNoNull(cnt++);
           primaryAddress.province = rs.getStringNoNull(cnt++);
           primaryAddress.provinceText = rs.getStringNoNull(cnt++);
           primaryAddress.postalCode = rs.getStringNoNull(cnt++);
           primaryAddress.country = rs.getStringNoNull(cnt++);
           primaryAddress.phoneCountryCode = rs.getStringNoNull(cnt++);
           primaryAddress.phone = rs.getStringNoNull(cnt++);
           primaryAddress.phone2 = rs.getStringNoNull(cnt++);
           primaryAddress.fax = rs.getStringNoNull(cnt++);
           primaryAddress.email = rs.getStringNoNull(cnt++);
           primaryAddress.url = rs.getStringNoNull(cnt++);
           primaryAddress.phoneTemplate = rs.getShort(cnt++);
           primaryAddress.notes = rs.getString(cnt++);

           // The secondary address has no url column, and only the tertiary one reads phoneExt and
           // phoneExt2, so the three address blocks are 15, 14 and 17 columns wide.
           secondaryAddress.code = rs.getLong(cnt++);
           secondaryAddress.address = rs.getStringNoNull(cnt++);
           secondaryAddress.city = rs.getStringNoNull(cnt++);
           secondaryAddress.province = rs.getStringNoNull(cnt++);
           secondaryAddress.provinceText = rs.getStringNoNull(cnt++);
           secondaryAddress.postalCode = rs.getStringNoNull(cnt++);
           secondaryAddress.country = rs.getStringNoNull(cnt++);
           secondaryAddress.phoneCountryCode = rs.getStringNoNull(cnt++);
           secondaryAddress.phone = rs.getStringNoNull(cnt++);
           secondaryAddress.phone2 = rs.getStringNoNull(cnt++);
           secondaryAddress.fax = rs.getStringNoNull(cnt++);
           secondaryAddress.email = rs.getStringNoNull(cnt++);
           secondaryAddress.phoneTemplate = rs.getShort(cnt++);
           secondaryAddress.notes = rs.getString(cnt++);

           tertiaryAddress.code = rs.getLong(cnt++);
           tertiaryAddress.address = rs.getStringNoNull(cnt++);
           tertiaryAddress.city = rs.getStringNoNull(cnt++);
           tertiaryAddress.province = rs.getStringNoNull(cnt++);
           tertiaryAddress.provinceText = rs.getStringNoNull(cnt++);
           tertiaryAddress.postalCode = rs.getStringNoNull(cnt++);
           tertiaryAddress.country = rs.getStringNoNull(cnt++);
           tertiaryAddress.phoneCountryCode = rs.getStringNoNull(cnt++);
           tertiaryAddress.phone = rs.getStringNoNull(cnt++);
           tertiaryAddress.phone2 = rs.getStringNoNull(cnt++);
           tertiaryAddress.fax = rs.getStringNoNull(cnt++);
           tertiaryAddress.email = rs.getStringNoNull(cnt++);
           tertiaryAddress.url = rs.getStringNoNull(cnt++);
           tertiaryAddress.phoneExt = rs.getStringNoNull(cnt++);
           tertiaryAddress.phoneExt2 = rs.getStringNoNull(cnt++);
           tertiaryAddress.phoneTemplate = rs.getShort(cnt++);
           tertiaryAddress.notes = rs.getString(cnt++);

           contact.categoryLinks = rs.getStringNoNull(cnt++);
           contact.contactLinks = rs.getStringNoNull(cnt++);
           contact.mailingAddressType = rs.getShort(cnt++);
           contact.displayName = rs.getString(cnt++);
           contact.customFieldValues = rs.getString(cnt++);

           sortOrder = rs.getShort(cnt++);
           ownerName = rs.getString(cnt++);
           lastModified = rs.getDate(cnt++);
           extraNotes = rs.getString(cnt++);

           // queryType 1 is the only value with its own layout; 0, 2 or any other number takes the
           // else branch.
           if (queryType == 1) {
              startDate = rs.getDate(cnt++);
              endDate = rs.getDate(cnt++);
              
              startDate = application.getGlobalPool().convertServerTimeToLocalTime(startDate).getTime();
              endDate = application.getGlobalPool().convertServerTimeToLocalTime(endDate).getTime();

              linkedObject.code = rs.getLong(cnt++);
              linkedObject.objectType = rs.getShort(cnt++);
              linkedObject.objectData = rs.getBlob(cnt++);
              linkedObject.bitFlags = rs.getShort(cnt++);
              folderCode = rs.getLong(cnt++);
              syncDate = rs.getDate(cnt++);

              primaryAddress.email2 = rs.getStringNoNull(cnt++);
              primaryAddress.emailType = rs.getShort(cnt++);
              primaryAddress.emailType2 = rs.getShort(cnt++);

              secondaryAddress.email2 = rs.getStringNoNull(cnt++);
              secondaryAddress.emailType = rs.getShort(cnt++);
              secondaryAddress.emailType2 = rs.getShort(cnt++);

              tertiaryAddress.email2 = rs.getStringNoNull(cnt++);
              tertiaryAddress.emailType = rs.getShort(cnt++);
              tertiaryAddress.emailType2 = rs.getShort(cnt++);

              // Points the linked object at this contact by its code, with a table reference of 0.
              linkedObject.tableRef = 0;
              linkedObject.tableRefCode = contact.code;
              linkedObject.userCode = contact.tableRefCode;
           }
           else {
              // Only this layout reads the contact's table reference code; under queryType 1 that
              // field keeps whatever value it had before.
              contact.tableRefCode = rs.getLong(cnt++);

              primaryAddress.email2 = rs.getStringNoNull(cnt++);
              primaryAddress.emailType = rs.getShort(cnt++);
              primaryAddress.emailType2 = rs.getShort(cnt++);

              secondaryAddress.email2 = rs.getStringNoNull(cnt++);
              secondaryAddress.emailType = rs.getShort(cnt++);
              secondaryAddress.emailType2 = rs.getShort(cnt++);

              tertiaryAddress.email2 = rs.getStringNoNull(cnt++);
              tertiaryAddress.emailType = rs.getShort(cnt++);
              tertiaryAddress.emailType2 = rs.getShort(cnt++);
           }

           // trim() needs non-null strings, so a null here throws, is caught below and makes
           // parseEntry return false. Example: a country value of "CA   " becomes "CA".
           primaryAddress.phoneCountryCode = primaryAddress.phoneCountryCode.trim();
           secondaryAddress.phoneCountryCode = secondaryAddress.phoneCountryCode.trim();
           tertiaryAddress.phoneCountryCode = tertiaryAddress.phoneCountryCode.trim();

           primaryAddress.country = primaryAddress.country.trim();
           secondaryAddress.country = secondaryAddress.country.trim();
           tertiaryAddress.country = tertiaryAddress.country.trim();

           primaryAddress.province = primaryAddress.province.trim();
           secondaryAddress.province = secondaryAddress.province.trim();
           tertiaryAddress.province = tertiaryAddress.province.trim();

           primaryAddress.postalCode = primaryAddress.postalCode.trim();
           secondaryAddress.postalCode = secondaryAddress.postalCode.trim();
           tertiaryAddress.postalCode = tertiaryAddress.postalCode.trim();

           return true;
       }
       catch (Throwable t) {
           // Any error leaves the object partly filled with the columns read so far, and the
           // caller sees only false.
           UVCLogger.logException(t, "ContactBaseObject.parseSingleEntry: " + t, false);
       }

       return false;
    }

}
