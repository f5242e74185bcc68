/*
 * Declares a cursor over query rows with typed getters by column index, plus the DBVT_ type codes
 * that ParamObject and SqlRemoteProcedure use to tag parameter values. Rows advance through
 * moveNext, or through moveNextCheckException, which declares SQLException.
 */
package com.dorritix.database;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;

public interface ResultSetInterface {

	/**
	 * Codes 0 to 14 are consecutive, nothing is defined for 15 to 19, and DBVT_UTCDATE is 20.
	 * Callers compare these bytes directly, so changing a value changes how stored parameters are
	 * bound and rendered.
	 */
	public final static byte DBVT_NULL = 0;
	public final static byte DBVT_BOOL = 1;
	public final static byte DBVT_BYTE = 2;
	public final static byte DBVT_SHORT = 3;
	/**
	 * DBVT_LONG tags 32-bit int values: getLong returns int, and SqlRemoteProcedure binds this
	 * code with setInt. 64-bit values use DBVT_BIGLONG.
	 */
	public final static byte DBVT_LONG = 4;
	public final static byte DBVT_SINGLE = 5;
	public final static byte DBVT_DOUBLE = 6;
	public final static byte DBVT_DATE = 7;
	public final static byte DBVT_STRING = 8;
	public final static byte DBVT_BINARY = 9;
	public final static byte DBVT_ASTRING = 10;
	public final static byte DBVT_WSTRING = 11;
	public final static byte DBVT_BIGLONG = 12;
	public final static byte DBVT_BIGSTRING = 13; // a long string
	public final static byte DBVT_DECIMAL = 14;
	public final static byte DBVT_UTCDATE = 20;



	boolean isRemoteResultSet();

	boolean moveNext();

	boolean moveNextCheckException() throws SQLException;

	boolean isFieldNull(int fieldIndex) throws SQLException;

	byte getFieldType(int index) throws SQLException;

	boolean getBoolean(int index) throws SQLException;

	byte getByte(int index) throws SQLException;

	short getShort(int index) throws SQLException;

	int getLong(int index) throws SQLException;

	long getBigLong(int index) throws SQLException;

	float getFloat(int index) throws SQLException;

	double getDouble(int index) throws SQLException;

	BigDecimal getDecimal(int index) throws SQLException;

	Date getDate(int index) throws SQLException;

	Date getUTCDate(int index) throws SQLException;

	String getString(int index) throws UnsupportedEncodingException, SQLException;

	String getStringNoNull(int index) throws UnsupportedEncodingException, SQLException;

	byte[] getBlob(int index) throws SQLException;

	void close();

}
