/*
 * Adapts a JDBC ResultSet to ResultSetInterface. It takes zero-based column numbers and adds one
 * before every JDBC call, so column 0 reads JDBC column 1. Callers advance with moveNext or
 * moveNextCheckException, then read typed values from the current row. close releases the
 * underlying result set and clears the field. Date readers copy the driver's Timestamp into a
 * plain Date, optionally reading it through a GMT calendar, and the helpers taking a raw ResultSet
 * or PreparedStatement apply the same conversions with the index passed through unchanged.
 */
package com.dorritix.database;

import com.dorritix.utils.UVCLogger;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

public class SqlResultSet implements ResultSetInterface {
	/**
	 * Null after close; moveNext then logs the resulting exception and returns false.
	 */
	protected ResultSet resultset;

	/**
	 * Defaults to false; when true, getString decodes the raw column bytes as UTF-8 instead of
	 * using the driver's own string conversion.
	 */
	protected boolean bApplyUTF8StringConversion = false;

	/** Closes the resultset, if open. */
	@Override
	public void close() {
		// Exceptions from close are ignored and the field is cleared either way, so a second close
		// does nothing.
		if (resultset != null) {
			try {
				resultset.close();
			} catch (Throwable exception) {
			}

			resultset = null;
		}
	}

	/**
	 * Moves forward to next row. Returns true if successful, false if end of
	 * data.
	 */
	@Override
	public boolean moveNext() {
		try {
			// Any failure is logged and reported as false, so false means either end of data or an
			// error; moveNextCheckException lets the caller tell them apart.
			return moveNextCheckException();
		} catch (Throwable exception) {
			UVCLogger.logException(exception, null, true);
			return false;
		}
	}

	/**
	 * Moves forward to next row. Returns true if successful, false if end of
	 * data.
	 */
	@Override
	public boolean moveNextCheckException() throws SQLException {
		return resultset.next();
	}

	@Override
	public boolean isFieldNull(int columnnumber) throws SQLException {
		// wasNull reports only on the most recent getter call, so the column is read first, here
		// as bytes, before asking.
		resultset.getBytes(1 + columnnumber);

		return resultset.wasNull();
	}

	@Override
	public byte getFieldType(int columnnumber) throws SQLException {
		// getObject lets the driver pick the Java type. Null values and types not listed below
		// both yield 0, Byte and Character share one code, and java.sql date types fall under the
		// Date check because they extend java.util.Date.
		Object object = resultset.getObject(1 + columnnumber);

		if (object == null)
			return 0;
		else if (object instanceof Byte || object instanceof Character)
			return 2;
		else if (object instanceof Boolean)
			return 1;
		else if (object instanceof Short)
			return 3;
		else if (object instanceof Integer)
			return 4;
		else if (object instanceof Long)
			return 12;
		else if (object instanceof Float)
			return 5;
		else if (object instanceof Double)
			return 6;
		else if (object instanceof Date)
			return 7;
		else if (object instanceof BigDecimal)
			return 14;
		else if (object instanceof String)
			return 8;
		else if (object instanceof byte[])
			return 9;

		return 0;
	}

	@Override
	public boolean isRemoteResultSet() {
		return true;
	}

	@Override
	public boolean getBoolean(int columnnumber) throws SQLException {
		return resultset.getBoolean(1 + columnnumber);
	}

	@Override
	public byte getByte(int columnnumber) throws SQLException {
		return resultset.getByte(1 + columnnumber);
	}

	@Override
	public short getShort(int columnnumber) throws SQLException {
		return resultset.getShort(1 + columnnumber);
	}

	@Override
	public int getLong(int columnnumber) throws SQLException {
		// getLong reads a 32-bit int; the 64-bit value is read by getBigLong.
		return resultset.getInt(1 + columnnumber);
	}

	@Override
	public long getBigLong(int columnnumber) throws SQLException {
		return resultset.getLong(1 + columnnumber);
	}

	@Override
	public float getFloat(int columnnumber) throws SQLException {
		return resultset.getFloat(1 + columnnumber);
	}

	@Override
	public double getDouble(int columnnumber) throws SQLException {
		return resultset.getDouble(1 + columnnumber);
	}

	@Override
	public BigDecimal getDecimal(int columnnumber) throws SQLException {
		return resultset.getBigDecimal(1 + columnnumber);
	}

	public String getStringNoUTF8Conversion(int columnnumber) throws SQLException {
		return resultset.getString(1 + columnnumber);
	}

	@Override
	public String getString(int columnnumber) throws UnsupportedEncodingException, SQLException {
		if (!bApplyUTF8StringConversion)
			return resultset.getString(1 + columnnumber);

		// Bytes come straight from the column, so a SQL NULL gives null rather than an empty
		// string.
		byte[] bytes = resultset.getBytes(1 + columnnumber);

		if (bytes == null)
			return null;

		return new String(bytes, "UTF-8");
	}

	@Override
	public String getStringNoNull(int columnnumber) throws UnsupportedEncodingException, SQLException {
		// Turns SQL NULL into "" while keeping whichever decoding getString chose.
		String str = getString(columnnumber);

		if (str == null)
			return "";

		return str;
	}

	@Override
	public byte[] getBlob(int columnnumber) throws SQLException {
		return resultset.getBytes(1 + columnnumber);
	}

	@Override
	public Date getDate(int columnnumber) throws SQLException {
		// The Timestamp is copied by its milliseconds into a plain Date, so callers never receive
		// the Timestamp subclass.
		Timestamp timestamp = resultset.getTimestamp(1 + columnnumber);

		if (timestamp == null)
			return null;

		return new Date(timestamp.getTime());
	}

	@Override
	public Date getUTCDate(int columnnumber) throws SQLException {
		// The GMT calendar makes the driver interpret a zone-less stored value as UTC instead of
		// the JVM default zone; a stored 12:00 becomes a Date at 12:00 UTC.
		Timestamp timestamp = resultset.getTimestamp(1 + columnnumber, new GregorianCalendar(new SimpleTimeZone(0, "GMT")));

		if (timestamp == null)
			return null;

		return new Date(timestamp.getTime());
	}

	/**
	 * Unlike the instance readers, these helpers use the JDBC column index as given, with no
	 * offset.
	 */
	public static Date getDate(ResultSet resultset, int columnnumber) throws SQLException {
		Timestamp timestamp = resultset.getTimestamp(columnnumber);

		if (timestamp == null)
			return null;

		return new Date(timestamp.getTime());
	}

	public Date getUTCDate(ResultSet resultset, int columnnumber) throws SQLException {
		Timestamp timestamp = resultset.getTimestamp(columnnumber, new GregorianCalendar(new SimpleTimeZone(0, "GMT")));

		if (timestamp == null)
			return null;

		return new Date(timestamp.getTime());
	}

	public static void setTimestamp(PreparedStatement preparedstatement, int columnnumber, Date date, boolean useUTC)
			throws SQLException {
		// A null date is written as a SQL NULL typed TIMESTAMP; with useUTC the GMT calendar
		// matches what getUTCDate reads back.
		if (date == null)
			preparedstatement.setNull(columnnumber, Types.TIMESTAMP);
		else if (useUTC)
			preparedstatement.setTimestamp(columnnumber, new Timestamp(date.getTime()),
					new GregorianCalendar(new SimpleTimeZone(0, "GMT")));
		else
			preparedstatement.setTimestamp(columnnumber, new Timestamp(date.getTime()));
	}

	/** Maps a parameter type code to the matching java.sql.Types value. */
	public static int getSqlTypeForParamType(int paramtype) {
		// Codes not matched below stay Types.NULL. The DBVT_ names resolve through the implemented
		// ResultSetInterface. Several codes share a SQL type: BOOL, BYTE and SHORT all become
		// SMALLINT, and DATE and UTCDATE both become TIMESTAMP.
		int i = Types.NULL;

		if (paramtype == DBVT_BOOL || paramtype == DBVT_BYTE || paramtype == DBVT_SHORT)
			i = Types.SMALLINT;
		else if (paramtype == DBVT_LONG)
			i = Types.INTEGER;
		else if (paramtype == DBVT_SINGLE)
			i = Types.FLOAT;
		else if (paramtype == DBVT_DATE || paramtype == DBVT_UTCDATE)
			i = Types.TIMESTAMP;
		else if (paramtype == DBVT_STRING)
			i = Types.VARCHAR;
		else if (paramtype == DBVT_BINARY)
			i = Types.BLOB;
		else if (paramtype == DBVT_BIGLONG)
			i = Types.BIGINT;
		else if (paramtype == DBVT_BIGSTRING)
			i = Types.CLOB;

		return i;
	}
}
