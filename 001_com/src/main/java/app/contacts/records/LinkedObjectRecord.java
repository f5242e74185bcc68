/*
 * Maps a linked object row, which is a table reference pair plus a byte-array payload, to database
 * parameters. Seven column names go to the base class, setParamValues binds the fields in that
 * order, and the insert helpers add only three CURRENT_TIMESTAMP columns, with no audit user.
 */
package app.contacts.records;

import com.dorritix.database.AbstractDatabaseObject;
import com.dorritix.database.ParamInterface;

public class LinkedObjectRecord extends AbstractDatabaseObject {
    public int code;
    public int tableRef;
    public int tableRefCode;
    public int userCode;
    public int objectType;
    public byte[] objectData;
    public int bitFlags;

    private static final String[] columnNames = new String[] {"Code", "UserCode", "TableRef", "TableRefCode", "ObjectType", 
            "ObjectData", "BitFlags"};

    public LinkedObjectRecord() {
        super(columnNames);
    }

    /**
     * The order here must match columnNames position by position: code, user, table reference,
     * reference code, type, data and flags. tableRef, objectType and bitFlags are narrowed to
     * short.
     */
    @Override
    public void setParamValues(ParamInterface params, int cnt) {
       params.setParamValue(cnt++, code);
       params.setParamValue(cnt++, userCode);
       params.setParamValue(cnt++, (short)tableRef);
       params.setParamValue(cnt++, tableRefCode);
       params.setParamValue(cnt++, (short)objectType);
       params.setParamValue(cnt++, objectData);
       params.setParamValue(cnt++, (short)bitFlags);
    }    

    /*
     * Helper functions to build the field names and values of insert statements
     */
    @Override
    public String buildAddQueryFieldNames() {
        return super.buildAddQueryFieldNames() + ",CreatedDate,LastModifiedDate,localLastModifiedDate";
    }

    @Override
    public String buildAddQueryFieldValues() {
        return super.buildAddQueryFieldValues() + ",CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP";
    }
}
