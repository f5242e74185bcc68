/*
 * Stored-procedure call that collects typed parameters by position and sends them over the
 * record-set connection it inherits. The setParamValue overloads store a ParamObject with a type
 * code and its encoded size in a fixed-length array, sized by resetRemoteProcedure. Every execute
 * method first checks the connection, then calls encodeParams. If the server session has flag bit
 * 1, parameters travel as a binary buffer beside the bare procedure name. Otherwise the buffer is
 * null and describeQuery inlines them as text after the name. The variants differ only in flag
 * bits and in the send method they call.
 */
package app.db;

import app.chat.ByteCodec;
import com.dorritix.database.ParamObject;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.utils.UVCLogger;

import java.math.BigDecimal;
import java.util.Date;

public final class RemoteProcedure extends RemoteRecordSet implements RemoteProcedureInterface {

	private String procedureName;
	private ParamObject[] params;
	private String schema;

	public RemoteProcedure(RecordSetPool connection, String name, int size, String schema) {
		super(connection);
		resetRemoteProcedure(name, size, schema);
	}

	@Override
	public String getCommandSummary() {
		return schema;
	}
	
	@Override
	public void resetRemoteProcedure(String name, int size, String schema) {
		procedureName = name;
		this.schema = schema;
		// A fresh array drops every earlier parameter; slots left unset stay null and encode as a
		// null of type 8.
		params = new ParamObject[size];
	}

	public String getProcedureName() {
		return procedureName;
	}

	public ParamObject[] waitForOverlappedBuffers() {
		// Hands out the live array, not a copy, so edits by the caller change what the next
		// execute sends.
		return params;
	}

	@Override
	public int executeQuery(boolean cursor) {
		if (!checkConnection(false)) {
			return 1;
		}
		byte[] src = encodeParams();
		String name = (src != null) ? procedureName : describeQuery();
		// Flag 4 marks a cursor request; 0x200 is added only for non-cursor calls while
		// overlappedEnabled is set, so a cursor call always sends just 4.
		int flags = cursor ? 4 : 0;
		
		if (!cursor && overlappedEnabled)
			flags|=0x200;
		return executeCommand(name, flags, src);
	}

	@Override
	public int executeFindEncrypted(boolean cursor) {
		if (!checkConnection(false)) {
			return 1;
		}
		byte[] src = encodeParams();
		String name = (src != null) ? procedureName : describeQuery();
		// Always carries 256; a cursor adds 4, giving 260.
		int flags = 256;
		if (cursor)
			flags|=4;
		return executeCommand(name, flags, src);
	}

    /**
     * Executes the command and returns the first column of the first row as an int, or 0.
     */
    @Override
    public int executeSqlWithPKey() {
        if (!checkConnection(true))
            return 0;

        byte[] src = encodeParams();
        String name = (src != null) ? procedureName : describeQuery();
        int result = 0;
        // The command's return code is ignored; the result comes only from the first row reached
        // by moveNext.
        executeCommand(name, 4, src);
        // No row, a failed connection check or an exception from getLong (logged) all leave the
        // result at 0.
        if (moveNext()) {
            try {
                result = getLong(0);
            } catch (Throwable t) {
                UVCLogger.logException(t, null, true);
            }
        }

        return result;
    }

    @Override
    public boolean executeSqlNoWait(int timeout) {
        if (!checkConnection(true))
            return false;

        byte[] src = encodeParams();
        String name = (src != null) ? procedureName : describeQuery();
        // Flag 1 is always set; 0x80 is added only when parameters go as a binary buffer.
        int flags = 1;
        if (src != null)
            flags |= 0x80;

        return sendRecordSetCommand(name, false, timeout, flags,
                1020, src,
                10, false);
    }

	@Override
	public int executeSql(int sendType) {
		if (!checkConnection(true)) {
			return 1;
		}
		String name;
		int flags = 0;
		byte[] src = encodeParams();
		
		if (src==null)
			name = describeQuery();
		else {
			name = procedureName;
			// As in executeSqlNoWait, 0x80 accompanies a binary buffer; the textual form sends
			// flags 0.
			flags |= 0x80;
		}
		
		return executeWithBuffer(name, sendType, flags, src);
	}

	/**
	 * Encode parameter set to byte[] Each parameter value object converted to bytes ([bConvertType|bParamValue]) Add
	 * short [nParamCount] at the beginning of buffer. Returns null unless the server session has flag 1 set.
	 */
	private byte[] encodeParams() {
		byte[] dest=null;

		if ((connection.getServerSession() != null) && ((connection.getServerSession().getFlags() & 1) != 0)) {
			int i;
			// Start with one type byte per slot; the loop adds a null-marker byte for each empty
			// slot, or the value's recorded size otherwise.
			int nBufferSize = params.length;
			
			for (i = 0; i < params.length; i++) {
				if ((params[i] == null) || (params[i].getValue() == null)) {
					nBufferSize++;
					continue;
				}
				
				nBufferSize+=params[i].getValueSize();
			}

			// Two more bytes hold the count. Example: an int then an empty slot give 2 + (1+4) +
			// (1+1) = 9 bytes: count, type 4 with four value bytes, then 0 and type 8.
			byte[] src = new byte[nBufferSize+2];
			// writeShort returns the bytes written, which equals the next offset here only because
			// writing starts at 0.
			i = ByteCodec.writeShort(src, 0, params.length);
	
			for (ParamObject p : params) {
				if ((p == null) || (p.getValue() == null)) {
					// null marker followed by the parameter type (string when the slot is empty)
					src[i++] = 0;
					if (p == null)
						src[i++] = 8;
					else
						src[i++] = p.getParamType();
					continue;
				} 
				
				// type codes: 1 boolean, 2 char, 3 short, 4 int, 12 long, 5 float, 6 double,
				// 20 real-time date, 7 date, 14 decimal, 8 string, 9 byte array
				src[i++] = p.getParamType();
				// Each branch must write exactly the getValueSize bytes its setter recorded, or
				// later parameters land at wrong offsets. A char keeps only its low 8 bits,
				// matching size 1, and a decimal is written as a double, matching size 8.
				if (p.getParamType() == DBVT_BOOL)
					src[i++] = ((Boolean) p.getValue()).booleanValue() ? (byte) 1 : 0;
				else if (p.getParamType() == DBVT_BYTE)
					src[i++] = (byte) ((Character) p.getValue()).charValue();
				else if (p.getParamType() == DBVT_SHORT)
					i += ByteCodec.writeShort(src, i, ((Short) p.getValue()).shortValue());
				else if (p.getParamType() == DBVT_LONG)
					i += ByteCodec.writeInt(src, i, ((Integer) p.getValue()).intValue());
				else if (p.getParamType() == DBVT_BIGLONG)
					i += ByteCodec.writeLong(src, i, ((Long) p.getValue()).longValue());
				else if (p.getParamType() == DBVT_SINGLE)
					i += ByteCodec.writeFloat(src, i, ((Float) p.getValue()).floatValue());
				else if (p.getParamType() == DBVT_DOUBLE)
					i += ByteCodec.writeDouble(src, i, ((Double) p.getValue()).doubleValue());
				else if (p.getParamType() == DBVT_UTCDATE)
					i += ByteCodec.writeDate(src, i, (Date)p.getValue(), true);
				else if (p.getParamType() == DBVT_DATE)
					i += ByteCodec.writeDate(src, i, (Date)p.getValue(), false);
				else if (p.getParamType() == DBVT_DECIMAL)
					i += ByteCodec.writeDouble(src, i, ((BigDecimal) p.getValue()).doubleValue());
				else if (p.getParamType() == DBVT_STRING)
					i += ByteCodec.writeString(src, i, (String) p.getValue(), false);
				else if (p.getParamType() == DBVT_BINARY)
					i += ByteCodec.writeBytes(src, i, (byte[])p.getValue());
			}
	
			dest = src;
		}
		
		return dest;
	}

	private String describeQuery() {
		// Example: name p with an int and an empty slot gives "p (x,NULL)", where x is the int's
		// getParamAsString.
		StringBuilder builderBuffer = new StringBuilder(procedureName);
		builderBuffer.append(" (");
		for (ParamObject param : params) {
			if (param == null)
				builderBuffer.append("NULL");
			else
				builderBuffer.append(param.getParamAsString());
			builderBuffer.append(',');
		}
		// The trailing comma is cut only when one was written; with no parameters the cut would
		// remove the space, turning "p ()" into "p()".
		if (params.length > 0)
			builderBuffer.setLength(builderBuffer.length()-1);
		builderBuffer.append(')');
		return builderBuffer.toString();
	}

	@Override
	public void setParamNullValue(int position, int paramType) {
		// The value is null, so encodeParams writes the marker byte and this type code and never
		// uses the size 1.
		params[position] = new ParamObject((byte)paramType, null, 1);
	}
	
	@Override
	public void setParamValue(int position, char value) {
		params[position] = new ParamObject((byte) 2, Character.valueOf(value), 1);
	}

	@Override
	public void setParamValue(int position, byte value) {
		// A byte is widened to a short and sent with type 3 in two bytes.
		params[position] = new ParamObject((byte) 3, Short.valueOf((short) value), 2);
	}

	@Override
	public void setParamValue(int position, short value) {
		params[position] = new ParamObject((byte) 3, Short.valueOf(value), 2);
	}

	@Override
	public void setParamValue(int position, int value) {
		params[position] = new ParamObject((byte) 4, Integer.valueOf(value), 4);
	}

	@Override
	public void setParamValue(int position, long value) {
		params[position] = new ParamObject((byte) 12, Long.valueOf(value), 8);
	}

	@Override
	public void setParamValue(int position, boolean value) {
		params[position] = new ParamObject((byte) 1, Boolean.valueOf(value), 1);
	}

	@Override
	public void setParamValue(int position, float value) {
		params[position] = new ParamObject((byte) 5, Float.valueOf(value), 4);
	}

	@Override
	public void setParamValue(int position, double value) {
		params[position] = new ParamObject((byte) 6, Double.valueOf(value), 8);
	}

	@Override
	public void setParamValue(int position, BigDecimal value) {
		params[position] = new ParamObject((byte) 14, value, 8);
	}

	@Override
	public void setParamValue(int position, Date value, boolean realTime) {
		if (value == null)
			setParamNullValue(position, 7);
		else
			params[position] = new ParamObject(realTime ? (byte) 20 : (byte) 7, value, 16);
	}
	
	@Override
	public void setParamValue(int position, byte[] bytes) {
		if (bytes == null)
			setParamNullValue(position, 9);
		else
			params[position] = new ParamObject((byte) 9, bytes, 4+bytes.length);
	}

	@Override
	public void setParamValue(int position, String value) {
		// A null string clears the slot instead of storing a typed null; encodeParams then writes
		// a null of type 8 and describeQuery prints NULL.
		if (value == null)
			params[position] = null;
		else
			params[position] = new ParamObject((byte) 8, value, ByteCodec.stringSize(value, false));
	}

	@Override
	public Object getParamValue(int position) {
		if (params[position] == null)
			return null;
		return params[position].getValue();
	}

	@Override
	public String getParamValueAsString(int position) {
		// Only an empty slot prints NULL here; a stored typed null goes to getParamAsString.
		if (params[position] == null)
			return "NULL";
		return params[position].getParamAsString();
	}
}
