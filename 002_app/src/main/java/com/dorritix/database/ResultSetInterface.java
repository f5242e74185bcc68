/*
 * Reads rows forward with typed getters by column index. It also defines the DBVT type codes that
 * ParamObject and SqlRemoteProcedure use to tag parameter values.
 */
package com.dorritix.database;

import java.sql.SQLException;
import java.util.Date;

public interface ResultSetInterface {
    /**
     * SqlRemoteProcedure binds DBVT_LONG as a 32-bit int and DBVT_BIGLONG as a 64-bit long. This
     * matches getLong returning int and getBigLong returning long.
     */
    byte DBVT_NULL = 0;
    byte DBVT_BOOL = 1;
    byte DBVT_BYTE = 2;
    byte DBVT_SHORT = 3;
    byte DBVT_LONG = 4;
    byte DBVT_SINGLE = 5;
    byte DBVT_DOUBLE = 6;
    byte DBVT_DATE = 7;
    byte DBVT_STRING = 8;
    byte DBVT_BINARY = 9;
    byte DBVT_ASTRING = 10;
    byte DBVT_WSTRING = 11;
    byte DBVT_BIGLONG = 12;  // aka INT64
    byte DBVT_BIGSTRING = 13;
    /**
     * ParamObject writes values tagged UTCDATE in GMT and values tagged DATE in local time.
     */
    byte DBVT_UTCDATE = 20; // date

    boolean isRemoteResultSet();

    boolean moveNext();

    boolean moveNextCheckException() throws SQLException;

    boolean isFieldNull(int index) throws SQLException;

    byte getFieldType(int index) throws SQLException;

    boolean getBoolean(int index) throws SQLException;

    byte getByte(int index) throws SQLException;

    short getShort(int index) throws SQLException;

    int getLong(int index) throws SQLException;

    long getBigLong(int index) throws SQLException;

    float getFloat(int index) throws SQLException;

    Date getDate(int index) throws SQLException;

    Date getUTCDate(int index) throws SQLException;

    String getString(int index) throws SQLException;

    String getStringNoNull(int index) throws SQLException;

    byte[] getBlob(int index) throws SQLException;

    void close();
}
