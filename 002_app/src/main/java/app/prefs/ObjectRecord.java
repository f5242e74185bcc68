/*
 * Database record for a binary object linked to another row. setParamValues binds the seven
 * columns of fieldNames4 in order, and inserts add three timestamp columns set to
 * CURRENT_TIMESTAMP.
 */
package app.prefs;

import com.dorritix.database.AbstractDatabaseObject;
import com.dorritix.database.ParamInterface;

public class ObjectRecord extends AbstractDatabaseObject {

     public int code;
     public int tableRef;
     public int tableRefCode;
     public int userCode;
     public int objectType;
     public byte[] objectData;
     public int bitFlags;

    /**
     * This order must match setParamValues. UserCode is bound second here, even though it is
     * declared after tableRef and tableRefCode.
     */
    private static final String[] fieldNames4 = { "Code", "UserCode", "TableRef", "TableRefCode", "ObjectType", "ObjectData", "BitFlags" };

    public ObjectRecord() {
        super(fieldNames4);
    }

    @Override
    public void setParamValues(ParamInterface payload, int len) {
        payload.setParamValue(len++, code);
        payload.setParamValue(len++, userCode);
        payload.setParamValue(len++, (short) tableRef);
        payload.setParamValue(len++, tableRefCode);
        payload.setParamValue(len++, (short) objectType);
        payload.setParamValue(len++, objectData);
        payload.setParamValue(len++, (short) bitFlags);
    }

    @Override
    public String buildAddQueryFieldNames() {
        // Only the timestamp columns are added, because the link columns are already in
        // fieldNames4.
        StringBuilder clause = new StringBuilder(super.buildAddQueryFieldNames());
        clause.append(",CreatedDate");
        clause.append(",LastModifiedDate");
        clause.append(",localLastModifiedDate");
        return clause.toString();
    }

    @Override
    public String buildAddQueryFieldValues() {
        StringBuilder clause = new StringBuilder(super.buildAddQueryFieldValues());
        clause.append(",");
        clause.append("CURRENT_TIMESTAMP");
        clause.append(",");
        clause.append("CURRENT_TIMESTAMP");
        clause.append(",");
        clause.append("CURRENT_TIMESTAMP");
        return clause.toString();
    }
}
