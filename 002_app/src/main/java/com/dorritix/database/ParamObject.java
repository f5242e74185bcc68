/*
 * Holds one call parameter: its DBVT type code, its value, and a size figure supplied by the
 * caller. getParamAsString renders the parameter as SQL literal text through DatabaseUtils,
 * picking the format from the type code and the value's class.
 */
package com.dorritix.database;

import java.util.Date;

public class ParamObject {

    private byte paramType;
    private Object value;
    private int valueSize = 0;


    public ParamObject(byte paramType, Object value, int valueSize) {
        this.paramType = paramType;
        this.value = value;
        this.valueSize = valueSize;
    }

    public byte getParamType() {
        return paramType;
    }

    public Object getValue() {
        return value;
    }

    public int getValueSize() {
        return valueSize;
    }

    /**
     * A binary parameter renders as ? even when its value is null. For other types, null gives
     * NULL and booleans give 1 or 0. UTC dates are quoted in GMT and local dates in local time.
     * Strings and characters are quoted with apostrophes doubled, and other values use toString.
     */
    public String getParamAsString() {
        String ret = "NULL";
        if (paramType == RecordSetInterface.DBVT_BINARY) {
            ret = "?";
        } else if (value == null) {
            ret = "NULL"; // no quote
        } else if (paramType == RecordSetInterface.DBVT_BOOL) {
            ret = DatabaseUtils.getBooleanString((Boolean) value);
        } else if (paramType == RecordSetInterface.DBVT_UTCDATE) { // utc
            ret = DatabaseUtils.getDbDateString((Date) value, false);
        } else if (paramType == RecordSetInterface.DBVT_DATE) { // local
            ret = DatabaseUtils.getDbDateString((Date) value, true);
        } else if (value instanceof String || value instanceof Character) {
            ret = DatabaseUtils.getDbString(value.toString(), false);
        } else {
            ret = value.toString();
        }
        return ret;
    }
}
