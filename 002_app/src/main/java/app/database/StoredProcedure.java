/*
 * Builds and sends a server-side procedure call on top of RemoteRecordSet. Callers size the
 * parameter array through the constructor or resetRemoteProcedure, fill slots with setParamValue
 * or setParamNullValue, then call an execute method. Each execute method checks the connection
 * first. It sends the procedure name with a binary parameter block when the server flags allow
 * one; otherwise it sends a text call built from the parameters. Each ParamObject carries a
 * one-byte type code and the byte size that encodeParams uses to size its buffer.
 */
package app.database;

import app.chat.net.RefreshSettings;
import com.dorritix.database.ParamObject;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.utils.UVCLogger;

import java.util.Date;

/**
 * Remote procedure call
 *
 * Use this class to call a procedure
 * on the server
 */
public final class StoredProcedure extends RemoteRecordSet implements RemoteProcedureInterface {
    private String procedureName;
    private String description;
    /**
     * Index i holds parameter i. A null entry goes out as a type 8 null, or as NULL in text.
     */
    private ParamObject[] params;

    public StoredProcedure(DatabaseSession dbSession, String procedureName, int nParams, String description) {
        super(dbSession);  // call super's constructor
        resetRemoteProcedure(procedureName, nParams, description);
    }

    public void resetRemoteProcedure(String procedureName, int nParams, String description) {
        this.procedureName = procedureName;
        this.description = description;
        // Discards all earlier parameters, leaving empty slots.
        params = new ParamObject[nParams];  // allocate array to store parameters
    }

    /**
     * getOwnerName
     * <p/>
     * Return the "description"
     */
    @Override
    public String getOwnerName() {
        // acquireSlot reports this value as the slot owner in its status updates.
        return description;
    }

    public String getProcedureName() {
        return procedureName;
    }

    public ParamObject[] waitForOverlappedBuffers() {
        // Returns the array itself, so changes to it affect later calls.
        return params;
    }

    public int executeQuery(boolean compress) {
        // Returns 1 without sending when ensureConnected fails.
        if (!ensureConnected(false))
            return 1;

        byte[] paramBytes = encodeParams();
        // With a binary block only the procedure name is sent; otherwise buildSqlText puts the
        // parameters into the text.
        String query = (paramBytes != null) ? procedureName : buildSqlText();
        int options = compress ? DatabaseSession.MODE_COMPRESSED : 0;

        // 0x200 is added only for uncompressed calls when the inherited overlappedBuffersEnabled
        // flag is set.
        if (!compress && overlappedBuffersEnabled)
            options |= 0x200;

        return sendSelect(query, options, paramBytes);
    }

    public int executeFindEncrypted(boolean flag) {
        if (!ensureConnected(false))
            return 1;

        byte[] paramBytes = encodeParams();
        String findsql = (paramBytes != null) ? procedureName : buildSqlText();

        // Base mode 256, plus MODE_COMPRESSED (4) when flag is set, giving 260.
        int mode = 256;
        if (flag) {
            mode |= DatabaseSession.MODE_COMPRESSED;
        }

        int rc = sendSelect(findsql, mode, paramBytes);
        return rc;
    }

    public int executeSqlWithPKey() {
        // Returns 0 rather than 1 when not connected, since the result is an id.
        if (!ensureConnected(true))
            return 0;

        byte[] paramBytes = encodeParams();
        String query = (paramBytes != null) ? procedureName : buildSqlText();

        int newId = 0;
        sendSelect(query, DatabaseSession.MODE_COMPRESSED, paramBytes);
        // The id is read from the first column of the first row and narrowed from long to int. A
        // read failure is logged and leaves 0.
        if (moveNext()) {
            try {
                newId = (int) getLong(0);
            } catch (Throwable t) {
                UVCLogger.logException(t, null, true);
            }
        }

        return newId;
    }

    public boolean executeSqlNoWait(int transType) {
        if (!ensureConnected(true))
            return false;

        byte[] paramBytes = encodeParams();
        String query = (paramBytes != null) ? procedureName : buildSqlText();
        int commandType = 1;
        // 0x80 is set exactly when a binary block is sent; with no block, commandType stays 1.
        int options = (paramBytes != null) ? 0x80 : 0;
        commandType |= options;
        int timeout = 10;

        return sendRequest(query, false, transType, commandType, 1020, paramBytes, timeout);
    }

    /**
     * executeSql
     * <p/>
     * Returns 1 if the session is not available, else the result of the command
     */

    public int executeSql(int transType) {
        // Same text-or-binary choice as the other execute methods. The result of sendCommand is
        // returned unchanged.
        if (!ensureConnected(true))
            return 1;

        byte[] paramBytes = encodeParams();
        String query = (paramBytes != null) ? procedureName : buildSqlText();
        int options = (paramBytes != null) ? 0x80 : 0;
        return sendCommand(query, transType, options, paramBytes);
    }

    // encode the params as a binary list, null if the server flags do not allow it
    private byte[] encodeParams() {
        // Binary encoding needs session info whose server flags have bit 0 set; otherwise callers
        // fall back to text.
        if (session.getSessionInfo() == null || ((session.getSessionInfo().getServerFlags() & 1) == 0)) {
            return null;
        }

        // Counts one type byte per parameter, then one null-flag byte for each empty entry or the
        // value size for each filled one, plus 2 for the count. An int and a null string give 2 +
        // 4 + 1 + 2 = 9 bytes.
        int size = params.length;
        for (int i = 0; i < params.length; i++) {
            if (params[i] == null || params[i].getValue() == null) {
                size += 1;
            } else {
                size += params[i].getValueSize();
            }
        }

        byte[] paramBytes = new byte[size + 2];
        int pos = 0;
        // Layout: a 2-byte count, then for each parameter either its type byte and value, or a 0
        // byte followed by its type. Each writer returns the number of bytes it wrote.
        pos += RefreshSettings.writeShort(paramBytes, pos, params.length);
        for (int i = 0; i < params.length; i++) {
            if (params[i] == null || params[i].getValue() == null) {
                paramBytes[pos++] = (byte) 0; // null flag
                // A null slot, as left by setParamValue with a null String, is sent as type 8.
                paramBytes[pos++] = (params[i] != null) ? params[i].getParamType() : (byte) 8;
            } else {
                paramBytes[pos++] = params[i].getParamType();
                if (params[i].getParamType() == 1) {
                    paramBytes[pos++] = (byte) (((Boolean) params[i].getValue()).booleanValue() ? 1 : 0);
                } else if (params[i].getParamType() == 2) {
                    // Only the low 8 bits of the char are kept.
                    paramBytes[pos++] = (byte) ((Character) params[i].getValue()).charValue();
                } else if (params[i].getParamType() == 3) {
                    pos += RefreshSettings.writeShort(paramBytes, pos, ((Short) params[i].getValue()).shortValue());
                } else if (params[i].getParamType() == 4) {
                    pos += RefreshSettings.writeInt(paramBytes, pos, ((Integer) params[i].getValue()).intValue());
                } else if (params[i].getParamType() == 12) {
                    pos += RefreshSettings.writeLong(paramBytes, pos, ((Long) params[i].getValue()).longValue());
                } else if (params[i].getParamType() == 5) {
                    pos += RefreshSettings.writeFloat(paramBytes, pos, ((Float) params[i].getValue()).floatValue());
                } else if (params[i].getParamType() == 6) {
                    pos += RefreshSettings.writeDouble(paramBytes, pos, ((Double) params[i].getValue()).doubleValue());
                } else if (params[i].getParamType() == 20) {
                    // Types 20 and 7 differ only in the flag passed to writeDate.
                    pos += RefreshSettings.writeDate(paramBytes, pos, (Date) params[i].getValue(), true);
                } else if (params[i].getParamType() == 7) {
                    pos += RefreshSettings.writeDate(paramBytes, pos, (Date) params[i].getValue(), false);
                } else if (params[i].getParamType() == 8) {
                    pos += RefreshSettings.writeStringWithEncoding(paramBytes, pos, (String) params[i].getValue(), false);
                } else if (params[i].getParamType() == 9) {
                    pos += RefreshSettings.writeByteArray(paramBytes, pos, (byte[]) params[i].getValue());
                }
            }
        }
        return paramBytes;
    }

    // create a sql string out of the params
    private String buildSqlText() {
        // For name p with parameters 1 and null this yields p (1,NULL); with no parameters it
        // yields p ().
        StringBuilder buffer = new StringBuilder(procedureName);
        buffer.append(" (");
        for (int i = 0; i < params.length; i++) {
            if (params[i] == null)
                buffer.append("NULL");
            else
                buffer.append(params[i].getParamAsString());
            buffer.append(',');
        }
        // The trailing comma is overwritten with the closing parenthesis.
        if (params.length > 0)
            buffer.setCharAt(buffer.length() - 1, ')');
        else
            buffer.append(')');
        return buffer.toString();
    }

    public void setParamNullValue(int paramIndex, int paramType) {
        // Stores a null value with size 1, matching the one null-flag byte that encodeParams
        // counts.
        params[paramIndex] = new ParamObject((byte) paramType, null, 1);
    }

    public void setParamValue(int paramIndex, char newChar) {
        params[paramIndex] = new ParamObject((byte) 2, newChar, 1); // char takes 1 byte
    }

    public void setParamValue(int paramIndex, byte newVal) {
        // A byte is widened and sent as a short, type 3.
        params[paramIndex] = new ParamObject((byte) 3, (short) newVal, 2);  // short takes 2 bytes
    }

    public void setParamValue(int paramIndex, short newVal) {
        params[paramIndex] = new ParamObject((byte) 3, newVal, 2);  // short takes 2 bytes
    }

    public void setParamValue(int paramIndex, int newVal) {
        params[paramIndex] = new ParamObject((byte) 4, newVal, 4);  // int takes 4 bytes
    }

    public void setParamValue(int paramIndex, long newVal) {
        params[paramIndex] = new ParamObject((byte) 12, newVal, 8);  // long takes 8 bytes
    }

    public void setParamValue(int paramIndex, boolean newVal) {
        params[paramIndex] = new ParamObject((byte) 1, newVal, 1);  // boolean takes a single byte
    }

    public void setParamValue(int paramIndex, float newVal) {
        params[paramIndex] = new ParamObject((byte) 5, new Float(newVal), 4);
    }

    public void setParamValue(int paramIndex, double newVal) {
        params[paramIndex] = new ParamObject((byte) 6, new Double(newVal), 8);
    }

    public void setParamValue(int paramIndex, Date newVal, boolean trim) {
        // A null date is stored as type 7 even when trim is requested. Otherwise trim selects type
        // 20, and 16 bytes are reserved either way.
        if (newVal == null)  // null value?
            setParamNullValue(paramIndex, 7);
        else
            params[paramIndex] = new ParamObject(trim ? (byte) 20 : (byte) 7, newVal, 16);
    }

    public void setParamValue(int paramIndex, byte[] blob) {
        // A non-null blob's size is 4 bytes plus its length.
        if (blob == null)  // null value?
            setParamNullValue(paramIndex, 9);
        else
            params[paramIndex] = new ParamObject((byte) 9, blob, 4 + blob.length);
    }

    public void setParamValue(int paramIndex, String newString) {
        // A null string clears the slot instead of storing a typed null. It is still sent as a
        // type 8 null, or written as NULL.
        if (newString == null)  // null value
            params[paramIndex] = null;  // skip...
        else
            params[paramIndex] = new ParamObject((byte) 8, newString, RefreshSettings.getStringSize(newString, false));
    }

    public Object getParamValue(int paramIndex) {
        if (params[paramIndex] == null)  // null value
            return null;  // don't do anything with it
        else
            return params[paramIndex].getValue();
    }

    public String getParamValueAsString(int paramIndex) {
        if (params[paramIndex] == null)  // null value
            return "NULL";  // don't do anything with it
        else
            return params[paramIndex].getParamAsString();
    }
}
