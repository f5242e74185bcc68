/*
 * Calls a stored procedure over JDBC with the {call name (?,...)} escape, holding parameters as
 * ParamObjects in zero-based slots until execution. prepareCall takes a connection from
 * SqlConnectionPool the first time one is needed and builds the statement.
 * convertParamsToSqlParams then binds every slot, and executeQuery leaves the rows to be read
 * through the inherited result-set methods. close returns the connection to the pool, telling the
 * pool to discard it after a failed execution. resetRemoteProcedure closes first, so one object
 * can be reused for another call.
 */
package com.dorritix.database;

import com.dorritix.utils.UVCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

public final class SqlRemoteProcedure extends SqlResultSet implements RemoteProcedureInterface {
    private SqlConnectionPool connectionPool;

    private Connection connection;
    private PreparedStatement statement = null;
    private ParamObject[] params;
    private String procedureName;
    private String callerDescription;
    private boolean autoCloseRecordSet;
    private boolean discardConnection;
    /**
     * A non-zero dbId together with a pool adds a trailing parameter carrying this id.
     */
    private int dbId;

    /**
     * With no pool, no extra id slot is added.
     */
    SqlRemoteProcedure(int numParams) {
        resetRemoteProcedure(null, numParams, null);
    }

    /**
     * dbId and the pool are set before the reset because resetRemoteProcedure reads both to size
     * the slot array.
     */
    public SqlRemoteProcedure(String procedureName, int numParams, String callerDescription, SqlConnectionPool pool, int dbId) {
        this.dbId = dbId;
        connectionPool = pool;
        resetRemoteProcedure(procedureName, numParams, callerDescription);
    }

    /**
     * Closing first releases any statement and connection, so the next execution prepares a
     * statement for the new name. For example, numParams 3 with dbId 2 gives four slots, with slot
     * 3 holding 2 as DBVT_LONG. Earlier values go with the old array.
     */
    public void resetRemoteProcedure(String procedureName, int numParams, String callerDescription) {
        close();

        if (connectionPool != null && dbId != 0) // is real db
        {
            numParams++; // add one for dbID on server
        }
        params = new ParamObject[numParams];

        this.procedureName = procedureName;
        this.callerDescription = callerDescription;

        if (connectionPool != null && dbId != 0) // is real db
        {
            setParamValue((numParams - 1), dbId);
        }
    }

    /**
     * Logs if rows are still open, then closes so the pooled connection is released without an
     * explicit close.
     */
    @Override
    protected void finalize() throws Throwable {
        if (resultset != null) {
            UVCLogger.a("Finalize called and resultset != null!");
        }
        close();

        super.finalize();
    }


    /**
     * Statement close errors are ignored. The connection goes back with keep set to
     * !discardConnection, and the flag is reset for the next connection.
     */
    @Override
    public void close() {
        super.close();
        if (statement != null) {
            try {
                statement.close();
            } catch (Throwable ignore) {
            }
            statement = null;
        }
        if (connection != null) {
            connectionPool.releaseConnection(connection, !discardConnection);
            discardConnection = false;
            connection = null;
        }
    }


    /**
     * With auto-close on, reading past the last row closes the call and returns its connection to
     * the pool.
     */
    @Override
    public boolean moveNextCheckException() throws SQLException {
        boolean hasMoreResults = super.moveNextCheckException();

        if (autoCloseRecordSet && !hasMoreResults) {
            close();
        }
        return hasMoreResults;
    }

    /**
     * Slot i becomes JDBC index i + 1. An empty slot counts as DBVT_STRING, so it is bound as a
     * NULL of that SQL type via getSqlTypeForParamType, and a failing setNull is logged and
     * skipped. Each other type casts the value to the wrapper its setter stored, such as Integer
     * for DBVT_LONG.
     */
    public void convertParamsToSqlParams() throws SQLException {
        int sqlParamIndex = 0;
        for (int i = 0; i < params.length; i++) {
            sqlParamIndex++; // JDBC parameter indexes are 1-based
            byte type = (params[i] == null) ? RecordSetInterface.DBVT_STRING : params[i].getParamType();
            if (params[i] == null || params[i].getValue() == null) {
                try {
                    statement.setNull(sqlParamIndex, getSqlTypeForParamType(type));
                } catch (Throwable t) {
                    UVCLogger.a("setNull not supported for: " + type);
                }
            } else if (type == RecordSetInterface.DBVT_BOOL) {
                statement.setBoolean(sqlParamIndex, (Boolean) params[i].getValue());
            } else if (type == RecordSetInterface.DBVT_BYTE) {
                // DBVT_BYTE values are expected as Short; the char setter stores its value as a
                // Short too.
                statement.setByte(sqlParamIndex, ((Short) params[i].getValue()).byteValue());
            } else if (type == RecordSetInterface.DBVT_SHORT) {
                statement.setShort(sqlParamIndex, (Short) params[i].getValue());
            } else if (type == RecordSetInterface.DBVT_LONG) {
                statement.setInt(sqlParamIndex, (Integer) params[i].getValue());
            } else if (type == RecordSetInterface.DBVT_SINGLE) {
                statement.setFloat(sqlParamIndex, (Float) params[i].getValue());
            } else if (type == RecordSetInterface.DBVT_DOUBLE) {
                statement.setDouble(sqlParamIndex, (Double) params[i].getValue());
            } else if (type == RecordSetInterface.DBVT_DATE || type == RecordSetInterface.DBVT_UTCDATE) {
                setTimestamp(statement, sqlParamIndex, (java.util.Date) params[i].getValue(), (type == RecordSetInterface.DBVT_UTCDATE));
            } else if (type == RecordSetInterface.DBVT_STRING || type == RecordSetInterface.DBVT_BIGSTRING || type == RecordSetInterface.DBVT_ASTRING || type == RecordSetInterface.DBVT_WSTRING) {
                statement.setString(sqlParamIndex, (String) params[i].getValue());
            } else if (type == RecordSetInterface.DBVT_BINARY) {
                byte[] binParam = (byte[]) params[i].getValue();
                statement.setBytes(sqlParamIndex, binParam);
            } else if (type == RecordSetInterface.DBVT_BIGLONG) {
                statement.setLong(sqlParamIndex, (Long) params[i].getValue());
            }
        }
    }


    public void setParamNullValue(int paramIndex, int paramType) {
        params[paramIndex] = new ParamObject((byte) paramType, null, 1);
    }

    /**
     * A char is stored as DBVT_BYTE holding a Short, which the binding step narrows with
     * byteValue.
     */
    public void setParamValue(int paramIndex, char paramValue) {
        params[paramIndex] = new ParamObject(RecordSetInterface.DBVT_BYTE, (short) paramValue, 1);
    }

    /**
     * A byte widens to a DBVT_SHORT Short, so it is bound with setShort.
     */
    public void setParamValue(int paramIndex, byte paramValue) {
        params[paramIndex] = new ParamObject(RecordSetInterface.DBVT_SHORT, (short) paramValue, 2);
    }

    public void setParamValue(int paramIndex, short paramValue) {
        params[paramIndex] = new ParamObject(RecordSetInterface.DBVT_SHORT, paramValue, 2);
    }

    public void setParamValue(int paramIndex, int paramValue) {
        params[paramIndex] = new ParamObject(RecordSetInterface.DBVT_LONG, paramValue, 4);
    }

    public void setParamValue(int paramIndex, long paramValue) {
        params[paramIndex] = new ParamObject(RecordSetInterface.DBVT_BIGLONG, paramValue, 8);
    }

    public void setParamValue(int paramIndex, boolean paramValue) {
        params[paramIndex] = new ParamObject(RecordSetInterface.DBVT_BOOL, paramValue, 1);
    }

    public void setParamValue(int paramIndex, float paramValue) {
        params[paramIndex] = new ParamObject(RecordSetInterface.DBVT_SINGLE, new Float(paramValue), 4);
    }

    public void setParamValue(int paramIndex, double paramValue) {
        params[paramIndex] = new ParamObject(RecordSetInterface.DBVT_DOUBLE, new Double(paramValue), 8);
    }

    /**
     * A null date still records DBVT_DATE, so setNull gets the matching SQL type.
     */
    public void setParamValue(int paramIndex, Date paramValue, boolean isUtc) {
        if (paramValue == null) {
            setParamNullValue(paramIndex, RecordSetInterface.DBVT_DATE);
        } else {
            params[paramIndex] = new ParamObject((isUtc ? RecordSetInterface.DBVT_UTCDATE : RecordSetInterface.DBVT_DATE), paramValue, 16);
        }
    }

    public void setParamValue(int paramIndex, byte[] paramValue) {
        if (paramValue == null) {
            setParamNullValue(paramIndex, RecordSetInterface.DBVT_BINARY);
        } else {
            params[paramIndex] = new ParamObject(RecordSetInterface.DBVT_BINARY, paramValue, (4 + paramValue.length));
        }
    }

    /**
     * A null string empties the slot instead, and the slot then binds as a string NULL.
     */
    public void setParamValue(int paramIndex, String sValue) {
        if (sValue == null) {
            params[paramIndex] = null;
        } else {
            params[paramIndex] = new ParamObject(RecordSetInterface.DBVT_STRING, sValue, getStringParamSize(sValue, false));
        }
    }


    public Object getParamValue(int paramIndex) {
        if (params[paramIndex] == null) {
            return null;
        }

        return params[paramIndex].getValue();
    }

    /**
     * An empty slot prints NULL, and the others render through getParamAsString.
     */
    public String getParamValueAsString(int paramIndex) {
        if (params[paramIndex] == null) {
            return "NULL";
        } else {
            return params[paramIndex].getParamAsString();
        }
    }

    /**
     * The size is 4 plus the encoded byte count, so héllo in UTF-8 gives 4 + 6 = 10. A true flag
     * uses UTF-16LE instead. If encoding throws, the platform default charset is used.
     */
    private static int getStringParamSize(String unicode, boolean forWinCE) {
        byte[] param;
        try {
            param = unicode.getBytes(forWinCE ? "UTF-16LE" : "UTF-8");
        } catch (Throwable t) {
            param = unicode.getBytes();
        }
        return 4 + param.length;
    }

    /**
     * An existing statement is reused, so repeated executions only rebind values. For procedure p
     * with three slots the text is {call p (?,?,?)}, and with none it is {call p}.
     */
    private void prepareCall() throws SQLException {
        if (statement != null) {
            return;
        }
        StringBuilder fullProcedureName = new StringBuilder("{call ");
        fullProcedureName.append(procedureName);
        if (params.length > 0) {
            fullProcedureName.append(" (?");
            for (int i = 1; i < params.length; i++) {
                fullProcedureName.append(",?");
            }
            fullProcedureName.append(')');
        }

        fullProcedureName.append('}');

        if (connection == null) {
            connection = connectionPool.getPooledConnection(getConnectionID(), callerDescription);
        }

        statement = connection.prepareCall(fullProcedureName.toString());
    }

    /**
     * This is the same name the pool uses for a null connection name.
     */
    protected String getConnectionID() {
        return "UVCDb";
    }

    /**
     * Only a true argument changes the auto-close flag, so false leaves any earlier setting in
     * place. A previous result set is closed first while the statement and connection stay open.
     * The method returns 0 on success. On failure it logs, marks the connection for discard,
     * closes, and returns 1.
     */
    public int executeQuery(boolean autoCloseRecordSet) {
        if (autoCloseRecordSet) {
            this.autoCloseRecordSet = autoCloseRecordSet;
        }

        try {
            prepareCall();
            convertParamsToSqlParams();
            if (resultset != null) {
                super.close();
            }
            resultset = statement.executeQuery();
        } catch (Throwable t) {
            UVCLogger.a(t, null, true);
            discardConnection = true;

            close();
            return 1;
        }

        return 0;
    }

    /**
     * Runs the update and keeps the statement and connection until close. It returns 0 on success,
     * or 1 after a failure that discards the connection.
     */
    public int executeSql(int whichConnection) {
        try {
            prepareCall();
            convertParamsToSqlParams();
            statement.executeUpdate();
        } catch (Throwable t) {
            UVCLogger.a(t, null, true);
            discardConnection = true;

            close();
            return 1;
        }
        return 0;
    }

    /**
     * Reads the first column of the first row as the key, then closes the call, and returns 0 when
     * there is no row. A failure logs, discards the connection and returns 1.
     */
    public int executeSqlWithPKey() {
        int lastInsertId = 0;
        try {
            prepareCall();
            convertParamsToSqlParams();
            if (resultset != null) {
                super.close();
            }
            resultset = statement.executeQuery();
            if (resultset.next()) {
                lastInsertId = resultset.getInt(1);
            }
            close();
        } catch (Throwable t) {
            UVCLogger.a(t, null, true);
            discardConnection = true;

            close();
            return 1;
        }
        return lastInsertId;
    }


    /**
     * Runs synchronously through executeSql and returns true on success.
     */
    public boolean executeSqlNoWait(int whichConnection) {
        return (executeSql(whichConnection) == 0);
    }


    public int executeFindEncrypted(boolean autoCloseRecordSet) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /**
     * Unlike executeQuery, this can also turn auto-close off.
     */
    public void setAutoCloseRecordSet(boolean bAutoCloseAfterQuery) {
        autoCloseRecordSet = bAutoCloseAfterQuery;

    }

    /**
     * This setter and the ones after it accept their argument and change nothing, so the db id
     * stays as given to the constructor.
     */
    public void setShowWarningMessage(boolean b) {
    }


    public void setDbID(int dbID) {
    }


    public void setOverlappedBuffersEnabled(boolean bEnabled) {
    }

    public void setRecordReqCount(int newCount) {
    }
}
