/*
 * Holds one immutable parameter as a ResultSetInterface type code, its value and a byte size, and
 * renders it as text for display.
 */
package com.dorritix.database;

import java.util.Date;

public class ParamObject {

	private final byte		paramType;
	private final Object	value;
	private int				valueSize = 0;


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
	 * Binary renders as "?" even when null, and other nulls render as NULL. DBVT_DATE is formatted
	 * with true and DBVT_UTCDATE with false, strings and characters go through
	 * DatabaseUtils.getDbString, and anything else uses toString, so a Short 5 prints 5.
	 */
	public String getParamAsString() {
		String str;
		if (paramType == ResultSetInterface.DBVT_BINARY) {
			str = "?";
		} else if (value == null) {
			str = "NULL";
		} else  {
			if (paramType == ResultSetInterface.DBVT_BOOL) {
				str = DatabaseUtils.getBooleanString((Boolean)value);
			} else if (paramType == ResultSetInterface.DBVT_UTCDATE) {
				str = DatabaseUtils.getDbDateString((Date)value, false);
			} else if (paramType == ResultSetInterface.DBVT_DATE) {
				str = DatabaseUtils.getDbDateString((Date)value, true);
			} else if (value instanceof String || value instanceof Character) {
				str = DatabaseUtils.getDbString(value.toString(), false);
			} else {
				str = value.toString();
			}
		}
		return str;
	}

}
