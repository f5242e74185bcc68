/*
 * Declares a positional parameter store for stored-procedure calls. Each typed setParamValue
 * overload picks the stored type code from its Java type, setParamNullValue records a null under a
 * code the caller gives, and the getters read a slot back as an object or as a display string.
 */
package com.dorritix.database;

import java.math.BigDecimal;
import java.util.Date;

public interface ParamInterface {

	Object getParamValue(int paramIndex);

	String getParamValueAsString(int paramIndex);

	void setParamNullValue(int paramIndex, int paramType);

	void setParamValue(int paramIndex, char value);

	void setParamValue(int paramIndex, byte value);

	void setParamValue(int paramIndex, short value);

	void setParamValue(int paramIndex, int value);

	void setParamValue(int paramIndex, long value);

	void setParamValue(int paramIndex, boolean value);

	void setParamValue(int paramIndex, float value);

	void setParamValue(int paramIndex, double value);

	void setParamValue(int paramIndex, BigDecimal value);

	void setParamValue(int paramIndex, Date value, boolean timeisUtc);

	void setParamValue(int paramIndex, String value);

	void setParamValue(int paramIndex, byte[] value);

}
