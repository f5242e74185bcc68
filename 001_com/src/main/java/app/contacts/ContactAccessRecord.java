/*
 * Database record of the access levels granted to one contact: three detail-access levels, a
 * description, a status, and one access level per module. accessFor picks the module level that
 * matches a RecordType. setParamValues binds every field as a statement parameter in column order.
 */
package app.contacts;

import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.database.AbstractDatabaseObject;
import com.dorritix.database.ParamInterface;

public class ContactAccessRecord extends AbstractDatabaseObject
{

    public ContactAccessRecord()
    {
        super(columnNames);
    }

    /**
     * FILESTORE, any unlisted type and null all yield 3 instead of a stored field.
     * tabooModuleAccess has no matching type here.
     */
    public int accessFor(RecordType rt)
    {
        if (rt == RecordType.TASK)
            return taskModuleAccess;
        if (rt == RecordType.PROJECT)
            return projectModuleAccess;
        if (rt == RecordType.CALENDAR)
            return calendarModuleAccess;
        if (rt == RecordType.INBOX)
            return inboxModuleAccess;
        if (rt == RecordType.FILESTORE)
            return 3;
        if (rt == RecordType.CONTACT)
            return abModuleAccess;
        if (rt == RecordType.NOTE)
            return noteModuleAccess;
        else
            return 3;
    }

    /**
     * Writes 15 values starting at index, in the same order as columnNames. The level fields are
     * narrowed to short, which keeps only the low 16 bits, so 70000 would be bound as 4464.
     */
    @Override
    public void setParamValues(ParamInterface params, int index)
    {
        params.setParamValue(index++, code);
        params.setParamValue(index++, uvAddressCode);
        params.setParamValue(index++, contactUserCode);
        params.setParamValue(index++, (short)personalDetailAccess);
        params.setParamValue(index++, (short)homeDetailAccess);
        params.setParamValue(index++, (short)businessDetailAccess);
        params.setParamValue(index++, description);
        params.setParamValue(index++, (short)status);
        params.setParamValue(index++, (short)calendarModuleAccess);
        params.setParamValue(index++, (short)abModuleAccess);
        params.setParamValue(index++, (short)taskModuleAccess);
        params.setParamValue(index++, (short)noteModuleAccess);
        params.setParamValue(index++, (short)tabooModuleAccess);
        params.setParamValue(index++, (short)projectModuleAccess);
        params.setParamValue(index++, (short)inboxModuleAccess);
    }

    public int code;
    public int uvAddressCode;
    public int contactUserCode;
    public int personalDetailAccess;
    public int homeDetailAccess;
    public int businessDetailAccess;
    public String description;
    public int status;
    public int calendarModuleAccess;
    public int abModuleAccess;
    public int taskModuleAccess;
    public int noteModuleAccess;
    public int tabooModuleAccess;
    public int projectModuleAccess;
    public int inboxModuleAccess;
    /**
     * Keep this order aligned with setParamValues, which writes the fields in the same sequence.
     */
    private static final String columnNames[] = {
        "Code", "UVAddressCode", "ContactUserCode", "ContactPersonalDetailAccess", "ContactHomeDetailAccess", "ContactBusinessDetailAccess", "Description", "Status", "ContactCalendarModuleAccess", "ContactABModuleAccess", 
        "ContactTaskModuleAccess", "ContactNoteModuleAccess", "ContactTabooModuleAccess", "ContactProjectModuleAccess", "ContactInboxModuleAccess"
    };

}
