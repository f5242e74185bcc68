/*
 * Binds values to zero-based parameter slots, with one overload per Java type, and reads them back
 * as objects or as SQL literal text.
 */
package com.dorritix.database;

import java.util.Date;

public interface ParamInterface {
    /**
     * paramType takes one of the DBVT codes from ResultSetInterface.
     */
    void setParamNullValue(int index, int paramType);

    void setParamValue(int index, char c);

    void setParamValue(int index, byte b);

    void setParamValue(int index, short s);

    void setParamValue(int index, int i);

    void setParamValue(int index, long l);

    void setParamValue(int index, boolean b);

    void setParamValue(int index, float f);

    void setParamValue(int index, double d);

    /**
     * In SqlRemoteProcedure the flag picks the UTC or the local date type code.
     */
    void setParamValue(int index, Date date, boolean inGMT);

    void setParamValue(int index, String s);

    void setParamValue(int index, byte[] bytes);

    Object getParamValue(int index);

    String getParamValueAsString(int index);
}
