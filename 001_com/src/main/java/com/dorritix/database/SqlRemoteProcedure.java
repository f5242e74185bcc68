/*
 * Runs a stored procedure through JDBC. Parameters are stored by zero-based index as ParamObject
 * entries. The first execute borrows a pooled connection, prepares "{call name (?,...)}" with one
 * placeholder per slot, binds every slot at its one-based JDBC index and runs the call. The
 * statement and connection are kept across executes until close, which returns the connection to
 * the pool, or has the pool close it after a failed execute.
 */
package com.dorritix.database;

import com.dorritix.utils.UVCLogger;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

public final class SqlRemoteProcedure extends SqlResultSet implements RemoteProcedureInterface {

	SqlRemoteProcedure(int numParams) {
		resetRemoteProcedure(null, numParams, null);
	}

	public SqlRemoteProcedure(String procedureName, int numParams, String callerDescription,
								SqlConnectionPool sqlConnectionPool, boolean bApplyUTF8StringConversion, int userIDCode) {
		// These fields must be set before resetRemoteProcedure runs, because it reads
		// connectionPool and userIDCode to decide on the extra user slot.
		this.userIDCode = userIDCode;
		this.connectionPool = sqlConnectionPool;
		this.bApplyUTF8StringConversion = bApplyUTF8StringConversion;
		resetRemoteProcedure(procedureName, numParams, callerDescription);
	}

	@Override
	public void resetRemoteProcedure(String procedureName, int numParams, String callerDescription) {
		close();
		// With a pool and a non-zero user code, one slot holding the code as an int is appended
		// after the caller's parameters. For numParams 2 and code 42 the array has three slots,
		// the last holds 42, and the call text is {call name (?,?,?)}.
		if (connectionPool != null && userIDCode != 0) {
			numParams++;
		}
		this.params = new ParamObject[numParams];
		this.procedureName = procedureName;
		this.callerDescription = callerDescription;
		if (connectionPool != null && userIDCode != 0) {
			setParamValue(numParams - 1, userIDCode);
		}
	}

	private SqlConnectionPool	connectionPool;
	private Connection			connection;

	private PreparedStatement	statement = null;
	private String				procedureName;
	private ParamObject[]		params;
	private boolean				autoCloseRecordSet;
	private boolean				connectionFailed;
	private String				callerDescription;
	private int					userIDCode;

	@Override
	protected void finalize() throws Throwable {
		if (resultset != null) {
			UVCLogger.logInfo("Finalize called and resultset != null!");
		}
		close();
		super.finalize();
	}

	@Override
	public void close() {
		super.close();
		if (statement != null) {
			try {
				statement.close();
			} catch (Throwable t) {}
			statement = null;
		}
		if (connection != null) {
			// A failed execute sets connectionFailed, so the flag passed here is false and the
			// pool closes the connection instead of keeping it. The flag is then cleared for the
			// next use.
			connectionPool.releaseConnection(connection, !connectionFailed);
			connectionFailed = false;
			connection = null;
		}
	}

	@Override
	public boolean moveNextCheckException() throws SQLException {
		boolean more = super.moveNextCheckException();
		// With auto-close on, reading past the last row releases the statement and connection
		// without an explicit close call.
		if (autoCloseRecordSet && !more) {
			close();
		}
		return more;
	}

	public void convertParamsToSqlParams() throws UnsupportedEncodingException, SQLException {
		int sqlParamIndex = 0;
		for (ParamObject param : params) {
			// JDBC numbers parameters from 1, so slot 0 binds at index 1. An empty slot binds as a
			// NULL of the string type, a failing setNull is only logged, and a type code with no
			// branch binds nothing.
			sqlParamIndex++;
			byte paramType = param == null ? ResultSetInterface.DBVT_STRING : param.getParamType();
			if (param == null || param.getValue() == null) {
				try {
					statement.setNull(sqlParamIndex, getSqlTypeForParamType(paramType));
				} catch (Throwable t) {
					UVCLogger.logInfo("setNull not supported for: " + paramType);
				}
				continue;
			}

			if (paramType == ResultSetInterface.DBVT_BOOL) {
				statement.setBoolean(sqlParamIndex, (Boolean)param.getValue());
			} else if (paramType == ResultSetInterface.DBVT_BYTE) {
				statement.setByte(sqlParamIndex, ((Short)param.getValue()).byteValue());
			} else if (paramType == ResultSetInterface.DBVT_SHORT) {
				statement.setShort(sqlParamIndex, (Short)param.getValue());
			} else if (paramType == ResultSetInterface.DBVT_LONG) {
				statement.setInt(sqlParamIndex, (Integer)param.getValue());
			} else if (paramType == ResultSetInterface.DBVT_SINGLE) {
				statement.setFloat(sqlParamIndex, (Float)param.getValue());
			} else if (paramType == ResultSetInterface.DBVT_DOUBLE) {
				statement.setDouble(sqlParamIndex, (Double)param.getValue());
			} else if (paramType == ResultSetInterface.DBVT_DATE || paramType == ResultSetInterface.DBVT_UTCDATE) {
				setTimestamp(statement, sqlParamIndex, (java.util.Date)param.getValue(), paramType == ResultSetInterface.DBVT_UTCDATE);
			} else if (param.getParamType() == ResultSetInterface.DBVT_DECIMAL) {
				statement.setBigDecimal(sqlParamIndex, (java.math.BigDecimal)param.getValue());
			} else if (paramType == ResultSetInterface.DBVT_STRING || paramType == ResultSetInterface.DBVT_BIGSTRING
					|| paramType == ResultSetInterface.DBVT_ASTRING) {
				if (bApplyUTF8StringConversion) {
					// Encodes the string to UTF-8 and reads those bytes back as ISO-8859-1, giving
					// one char per byte: é (U+00E9) becomes bytes C3 A9 and so the two chars Ã and
					// ©. DBVT_WSTRING values skip this step.
					String utf8Value = new String(((String)param.getValue()).getBytes("UTF-8"), "ISO-8859-1");
					statement.setString(sqlParamIndex, utf8Value);
				} else {
					statement.setString(sqlParamIndex, (String)param.getValue());
				}
			} else if (paramType == ResultSetInterface.DBVT_WSTRING) {
				statement.setString(sqlParamIndex, (String)param.getValue());
			} else if (paramType == ResultSetInterface.DBVT_BINARY) {
				statement.setBytes(sqlParamIndex, (byte[])param.getValue());
			} else if (paramType == ResultSetInterface.DBVT_BIGLONG) {
				statement.setLong(sqlParamIndex, (Long)param.getValue());
			}
		}
	}

	@Override
	public void setParamNullValue(int paramIndex, int paramType) {
		// Stored with a null value, so convertParamsToSqlParams binds NULL under the given code,
		// and getParamValueAsString returns NULL for every type except binary.
		params[paramIndex] = new ParamObject((byte)paramType, null, 1);
	}

	@Override
	public void setParamValue(int paramIndex, char value) {
		// A char is stored under the byte type as a Short value, since the binding code casts
		// byte values to Short.
		this.params[paramIndex] = new ParamObject(DBVT_BYTE, (short)value, 1);
	}

	@Override
	public void setParamValue(int paramIndex, byte value) {
		this.params[paramIndex] = new ParamObject(DBVT_SHORT, (short)value, 2);
	}

	@Override
	public void setParamValue(int paramIndex, short value) {
		this.params[paramIndex] = new ParamObject(DBVT_SHORT, value, 2);
	}

	@Override
	public void setParamValue(int paramIndex, int value) {
		this.params[paramIndex] = new ParamObject(DBVT_LONG, value, 4);
	}

	@Override
	public void setParamValue(int paramIndex, long value) {
		this.params[paramIndex] = new ParamObject(DBVT_BIGLONG, value, 8);
	}

	@Override
	public void setParamValue(int paramIndex, boolean value) {
		this.params[paramIndex] = new ParamObject(DBVT_BOOL, value, 1);
	}

	@Override
	public void setParamValue(int paramIndex, float value) {
		this.params[paramIndex] = new ParamObject(DBVT_SINGLE, value, 4);
	}

	@Override
	public void setParamValue(int paramIndex, double value) {
		this.params[paramIndex] = new ParamObject(DBVT_DOUBLE, value, 8);
	}

	@Override
	public void setParamValue(int paramIndex, BigDecimal value) {
		this.params[paramIndex] = new ParamObject(DBVT_DECIMAL, value, 8);
	}

	@Override
	public void setParamValue(int paramIndex, Date value, boolean timeisUtc) {
		if (value == null) {
			setParamNullValue(paramIndex, DBVT_DATE);
			return;
		}
		this.params[paramIndex] = new ParamObject(timeisUtc ? DBVT_UTCDATE : DBVT_DATE, value, 16);
	}

	@Override
	public void setParamValue(int paramIndex, byte[] value) {
		if (value == null) {
			setParamNullValue(paramIndex, DBVT_BINARY);
			return;
		}
		this.params[paramIndex] = new ParamObject(DBVT_BINARY, value, 4 + value.length);
	}

	/**
	 * Differs from setParamValue(String) only in the stored code: DBVT_WSTRING is never passed
	 * through the UTF-8 conversion when bound.
	 */
	public void setParamStringValue(int paramIndex, String value) {
		if (value == null) {
			this.params[paramIndex] = null;
			return;
		}
		this.params[paramIndex] = new ParamObject(DBVT_WSTRING, value, getEncodedStringSize(value, false));
	}

	@Override
	public void setParamValue(int paramIndex, String value) {
		// A null string empties the slot instead of storing a typed null. It then binds as a
		// string-typed NULL, and getParamValueAsString returns NULL.
		if (value == null) {
			this.params[paramIndex] = null;
			return;
		}
		this.params[paramIndex] = new ParamObject(DBVT_STRING, value, getEncodedStringSize(value, false));
	}

	@Override
	public Object getParamValue(int paramIndex) {
		if (params[paramIndex] == null) {
			return null;
		}
		return params[paramIndex].getValue();
	}

	@Override
	public String getParamValueAsString(int paramIndex) {
		if (params[paramIndex] == null) {
			return "NULL";
		}
		return params[paramIndex].getParamAsString();
	}

	/**
	 * With false, the size is the UTF-8 byte count from utf8Length, found without encoding. With
	 * true, the string is encoded as UTF-16LE, falling back to the platform charset if that
	 * throws. Both add 4, so "aé€" gives 10.
	 */
	private static int getEncodedStringSize(String str, boolean bToUnicode) {
		if (!bToUnicode) {
			return utf8Length(str) + 4; // UTF-8 length
		} else {
			byte[] bytes;
			try {
				bytes = str.getBytes(bToUnicode ? "UTF-16LE" : "UTF-8");
			} catch (Throwable t) {
				bytes = str.getBytes();
			}
			return bytes.length + 4;
		}
	}

	/**
	 * Counts 1 byte for a char up to 0x7F, 2 up to 0x7FF, 3 for other chars, and 4 for a high
	 * surrogate. A high surrogate also skips the following char, so a pair is counted once; "aé€"
	 * gives 1+2+3=6.
	 */
	public static int utf8Length(CharSequence sequence) {
		int count = 0;
		for (int i = 0, len = sequence.length(); i < len; i++) {
			char ch = sequence.charAt(i);
			if (ch <= 0x7F) {
				count++;
			} else if (ch <= 0x7FF) {
				count += 2;
			} else if (Character.isHighSurrogate(ch)) {
				count += 4;
				++i;
			} else {
				count += 3;
			}
		}
		return count;
	}

	private void prepareStatement() throws SQLException {
		// Returning early keeps the prepared statement and connection across repeated executes;
		// only close, directly or through reset, clears them.
		if (statement != null) {
			return;
		}
		StringBuilder sBuilder = new StringBuilder("{call ");
		sBuilder.append(procedureName);
		if (params.length > 0) {
			sBuilder.append(" (?");
			for (int i = 1; i < params.length; i++) {
				sBuilder.append(",?");
			}
			sBuilder.append(')');
		}
		sBuilder.append('}');
		if (connection == null) {
			connection = connectionPool.getPooledConnection(getConnectionID(), callerDescription);
		}
		this.statement = connection.prepareCall(sBuilder.toString());
	}

	protected String getConnectionID() {
		return "UVCDb";
	}

	@Override
	public int executeQuery(boolean bAutoCloseRecordSet) {
		// Only a true argument changes autoCloseRecordSet, so passing false leaves an earlier
		// setAutoCloseRecordSet(true) in force.
		if (bAutoCloseRecordSet) {
			this.autoCloseRecordSet = bAutoCloseRecordSet;
		}
		try {
			prepareStatement();
			convertParamsToSqlParams();
			// Calling super.close rather than close keeps this class's statement and connection
			// open for the rerun.
			if (resultset != null) {
				super.close();
			}
			resultset = statement.executeQuery();
			// Returns 0 on success and 1 after any failure; a failure also marks the connection
			// failed and closes everything.
			return 0;
		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
			connectionFailed = true;
			close();
			return 1;
		}
	}

	@Override
	public int executeSql(int optionalTimeoutSeconds) {
		try {
			prepareStatement();
			convertParamsToSqlParams();
			statement.executeUpdate();
			return 0;
		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
			connectionFailed = true;
			close();
			return 1;
		}
	}

	@Override
	public int executeSqlWithPKey() {
		try {
			prepareStatement();
			convertParamsToSqlParams();
			if (resultset != null) {
				super.close();
			}
			resultset = statement.executeQuery();
			int pKey = 0;
			// The key is the first column of the first row as an int. No row, or any failure,
			// yields 0, and both paths close, so the connection is released either way.
			if (resultset.next()) {
				pKey = resultset.getInt(1);
			}
			close();
			return pKey;
		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
			connectionFailed = true;
			close();
			return 0;
		}
	}

	@Override
	public boolean executeSqlNoWait(int optionalTimeoutSeconds) {
		return executeSql(optionalTimeoutSeconds) == 0;
	}

	@Override
	public int executeFindEncrypted(boolean encryptParams) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setAutoCloseRecordSet(boolean bAutoClose) {
		this.autoCloseRecordSet = bAutoClose;
	}

	@Override
	public void setShowWarningMessage(boolean showWarningMessage) {

	}


	@Override
	public void setRecordReqCount(int reqCount) {
	}

	@Override
	public void setDbID(int nDbID) {
	}

	@Override
	public void setOverlappedBuffersEnabled(boolean enableOverlappedBuffers) {
	}


}
