package app.db;

import app.chat.ByteCodec;
import app.chat.InteractiveConnection;
import app.crypto.Cipher2;
import app.message.StatusRecord;

import com.dorritix.database.RecordSetInterface;
import com.dorritix.utils.UVCLogger;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A command sent to the server over the session connection and the rows it
 * returns, read as a cursor by column index.
 * <p>
 * The request is one frame (tag 1000, or the tag given to executeCommandId)
 * whose body is a {@link StatusRecord} holding the record-set slot, the session
 * number, the command flags, the database id, the requested row count, the SQL
 * type and the timeout, optionally followed by the binary parameters. The
 * server answers with frames of tag 1001: a StatusRecord (slot, session, data
 * flags, result code, column count, "more follows", row count) and the rows,
 * each column as a type byte (the DBVT_ codes of ResultSetInterface) followed by
 * its value in the encoding the parameters use.
 */
public class RemoteRecordSet implements RecordSetInterface {
	public static final int COMMAND_TAG = 1000;
	public static final int REPLY_TAG = 1001;
	public static final int FLAG_NO_REPLY = 1;
	public static final int FLAG_ENCRYPTED = 2;
	public static final int FLAG_BINARY_PARAMS = 0x80;
	private static final int DEFAULT_TIMEOUT = 180;

	protected RecordSetPool connection;
	protected boolean overlappedEnabled = false;
	protected boolean showWarningMessage = true;
	protected boolean autoClose = true;
	protected int dbID = 1;
	protected int recordReqCount = 0;

	private String commandText = "";
	private final List<RecordBuffer> buffers = new ArrayList<RecordBuffer>();
	private boolean complete;
	private int resultCode;
	private String responseText;
	private final List<Object[]> rows = new ArrayList<Object[]>();
	private final List<byte[]> rowTypes = new ArrayList<byte[]>();
	private int rowIndex = -1;

	public RemoteRecordSet(RecordSetPool connection) {
		this.connection = connection;
	}

	public String getCommandSummary() {
		return commandText;
	}

	public String getStatusText() {
		String summary = getCommandSummary();
		return summary != null ? summary : "";
	}

	@Override
	public String toString() {
		return commandText;
	}

	public void setAutoCloseRecordSet(boolean bAutoCloseAfterQuery) {
		autoClose = bAutoCloseAfterQuery;
	}

	public void setShowWarningMessage(boolean b) {
		showWarningMessage = b;
	}

	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

	public void setOverlappedBuffersEnabled(boolean bEnabled) {
		overlappedEnabled = bEnabled;
	}

	public void setRecordReqCount(int newCount) {
		recordReqCount = newCount;
	}

	public String getResponseText() {
		return responseText;
	}

	/**
	 * True when the session is signed in, connecting again when it was disconnected
	 * (unless the user works offline).
	 */
	protected boolean checkConnection(boolean update) {
		InteractiveConnection session = connection.getSession();
		if (session.isOffline())
			return false;
		// A state of 4 or more means signed in. An attached connection (state 3) is not enough
		// here.
		if (session.getConnectionState() >= 4 && session.getConnection() != null)
			return true;
		// The state is checked again after reconnecting, because getting a connection back does
		// not by itself mean it is signed in.
		return session.getConnectionWithWait(true) != null && session.getConnectionState() >= 4;
	}

	/** Sends a query or command and reads the rows it returns; 0 when it succeeded. */
	protected int executeCommand(String command, int flags, byte[] params) {
		return runCommand(command, COMMAND_TAG, 2, flags, params);
	}

	/** Sends an SQL command of the given type (begin, execute, commit...); 0 when it succeeded. */
	protected int executeWithBuffer(String command, int sqlType, int flags, byte[] params) {
		return runCommand(command, COMMAND_TAG, sqlType, flags, params);
	}

	/**
	 * Sends a service command (1024 change password, 1027 registration...) with its text. It needs
	 * an attached session only, since registration runs before sign-in.
	 */
	public int executeCommandId(int tag, String text) {
		InteractiveConnection session = connection.getSession();
		// State 3 is accepted here, unlike checkConnection, so registration can run before
		// sign-in. 1 means not attached.
		if (session.getConnectionState() < 3 || session.getConnection() == null)
			return 1;
		return runCommand(text, tag, 2, 0, null);
	}

	private int runCommand(String command, int tag, int sqlType, int flags, byte[] params) {
		// These commands always wait for the reply, use DEFAULT_TIMEOUT (180 s) and send the
		// parameters unencrypted.
		sendRecordSetCommand(command, true, sqlType, flags, tag, params, DEFAULT_TIMEOUT, false);
		return resultCode;
	}

	/**
	 * Sends the command and, with waitForReply, waits for all of its reply frames.
	 * @return true when the command was sent (and, when waited for, answered with result code 0)
	 */
	protected boolean sendRecordSetCommand(String command, boolean waitForReply, int sqlType, int flags, int tag,
			byte[] params, int timeout, boolean encryptParams) {
		// Clears the previous reply frames, rows and complete flag. Otherwise waitForReply could
		// return at once on the old reply, and readRows would mix old rows with new ones.
		close();
		commandText = command;
		InteractiveConnection session = connection.getSession();
		// -1 means no slot is free. It reports result code 3, the same code as a timeout.
		int slot = connection.acquireRecordSetSlot(this);
		if (slot == -1) {
			resultCode = 3;
			return false;
		}
		try {
			StatusRecord header = new StatusRecord();
			header.codeA = slot;
			header.codeB = session.getSessionNumber();
			header.codeD = flags;
			header.codeE = dbID;
			header.codeF = recordReqCount;
			header.markerA = (byte) sqlType;
			header.markerB = 1;
			header.codeC = timeout;
			if (!waitForReply)
				header.codeD |= FLAG_NO_REPLY;
			boolean sent;
			if (params != null) {
				header.codeD |= FLAG_BINARY_PARAMS;
				byte[] payload = params;
				int size = params.length;
				if (encryptParams) {
					header.codeD |= FLAG_ENCRYPTED;
					Cipher2 cipher = new Cipher2();
					cipher.setKey(connection.getSessionKey().key);
					// One extra block holds the zero padding. size becomes the padded length, a
					// multiple of 8 (e.g. 13 -> 16).
					payload = new byte[size + 8];
					size = cipher.encrypt(params, payload, params.length);
				}
				sent = session.sendMessage(tag, command, false, payload, size, header, true);
			} else {
				sent = session.sendPacket(tag, command, false, header, true);
			}
			if (!sent) {
				resultCode = 2;
				return false;
			}
			// With FLAG_NO_REPLY the command counts as done once it is sent.
			if (!waitForReply) {
				resultCode = 0;
				return true;
			}
			// Result codes: 2 not sent or connection dropped, 3 no slot or timeout, 4 exception;
			// any other value is the server's own code.
			resultCode = waitForReply(session, timeout);
			// Rows are only parsed when the server reported success.
			if (resultCode == 0)
				readRows();
		} catch (Throwable t) {
			UVCLogger.logException(t, "RemoteRecordSet: " + command + ": " + t, false);
			resultCode = 4;
		} finally {
			// The slot is released on every path, including the early returns inside the try.
			connection.releaseSlot(slot);
		}
		if (resultCode != 0 && showWarningMessage)
			UVCLogger.log(UVCLogger.SEVERE_LEVEL, "Command failed (" + resultCode + "): " + command
					+ (responseText != null ? " - " + responseText : ""));
		return resultCode == 0;
	}

	private synchronized int waitForReply(InteractiveConnection session, int timeout) throws InterruptedException {
		// The timeout is in seconds: 180 gives a deadline 180000 ms ahead.
		long end = System.currentTimeMillis() + timeout * 1000L;
		while (!complete) {
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return 3;
			// State 0 means the connection dropped. Waiting stops then instead of running to the
			// deadline.
			if (session.getConnectionState() == 0)
				return 2;
			// Wakes at least once a second to recheck the deadline and the state. notifyAll in
			// addBuffer wakes it sooner.
			wait(Math.min(left, 1000L));
		}
		// The result code comes from the first frame; no frames at all counts as success.
		return buffers.isEmpty() ? 0 : buffers.get(0).snapshot.codeE;
	}

	/** Called by the connection's reader thread with one reply frame for this record set. */
	synchronized void addBuffer(RecordBuffer buffer, String text) {
		buffers.add(buffer);
		// The last non-empty text received wins.
		if (text != null && text.length() > 0)
			responseText = text;
		// markerA 0 marks the last frame of the reply.
		if (buffer.snapshot.markerA == 0) {
			complete = true;
			notifyAll();
		}
	}

	private void readRows() throws SQLException {
		for (RecordBuffer buffer : buffers) {
			// Each frame carries its own column and row counts. Rows from all frames are appended
			// in arrival order.
			int columns = buffer.snapshot.codeF;
			int count = buffer.snapshot.codeC;
			byte[] data = buffer.data;
			int pos = 0;
			for (int r = 0; r < count; r++) {
				Object[] row = new Object[columns];
				byte[] types = new byte[columns];
				for (int c = 0; c < columns; c++) {
					// Every value starts with its type byte, which decides how many bytes follow.
					byte type = data[pos++];
					types[c] = type;
					switch (type) {
					case DBVT_NULL:
						break;
					case DBVT_BOOL:
						row[c] = Boolean.valueOf(data[pos++] != 0);
						break;
					case DBVT_BYTE:
						// Read unsigned, so the value is 0 to 255.
						row[c] = Character.valueOf((char) (data[pos++] & 0xff));
						break;
					case DBVT_SHORT:
						row[c] = Short.valueOf(ByteCodec.getShort(data, pos));
						pos += 2;
						break;
					case DBVT_LONG:
						row[c] = Integer.valueOf(ByteCodec.getInt(data, pos));
						pos += 4;
						break;
					case DBVT_BIGLONG:
						row[c] = Long.valueOf(ByteCodec.getLong(data, pos));
						pos += 8;
						break;
					case DBVT_SINGLE:
						row[c] = Float.valueOf(ByteCodec.getFloat(data, pos));
						pos += 4;
						break;
					case DBVT_DOUBLE:
					// DECIMAL arrives as an 8-byte double, so it is read the same way as DOUBLE.
					case DBVT_DECIMAL:
						row[c] = Double.valueOf(ByteCodec.getDouble(data, pos));
						pos += 8;
						break;
					case DBVT_DATE:
					case DBVT_UTCDATE:
						row[c] = ByteCodec.getDate(data, pos, type == DBVT_UTCDATE);
						// Dates take 16 bytes.
						pos += 16;
						break;
					case DBVT_STRING:
					case DBVT_ASTRING:
					case DBVT_WSTRING:
					case DBVT_BIGSTRING:
						row[c] = ByteCodec.getString(data, pos);
						pos += ByteCodec.stringSizeAt(data, pos);
						break;
					case DBVT_BINARY:
						row[c] = ByteCodec.getBytes(data, pos);
						// Binary values have a 4-byte length prefix followed by the bytes.
						pos += 4 + ((byte[]) row[c]).length;
						break;
					default:
						// After an unknown type the following offsets cannot be known, so the
						// whole reply is rejected.
						throw new SQLException("Unknown column type " + type + " in reply to " + commandText);
					}
				}
				rows.add(row);
				rowTypes.add(types);
			}
		}
	}

	public boolean isRemoteResultSet() {
		return true;
	}

	public boolean moveNext() {
		// Once past the end, rowIndex stays at size, so the value getters throw "No current row".
		if (rowIndex + 1 >= rows.size()) {
			rowIndex = rows.size();
			return false;
		}
		rowIndex++;
		return true;
	}

	public boolean moveNextCheckException() throws SQLException {
		if (resultCode != 0)
			throw new SQLException(responseText != null ? responseText : "Command failed: " + commandText, null, resultCode);
		return moveNext();
	}

	private Object value(int index) throws SQLException {
		if (rowIndex < 0 || rowIndex >= rows.size())
			throw new SQLException("No current row");
		Object[] row = rows.get(rowIndex);
		if (index < 0 || index >= row.length)
			throw new SQLException("Column " + index + " out of range");
		return row[index];
	}

	private Number number(int index) throws SQLException {
		Object v = value(index);
		// The numeric getters read a null column as 0. getDecimal, getString and getDate return
		// null for it instead.
		if (v == null)
			return Integer.valueOf(0);
		if (v instanceof Number)
			return (Number) v;
		if (v instanceof Boolean)
			return Integer.valueOf(((Boolean) v).booleanValue() ? 1 : 0);
		if (v instanceof Character)
			return Integer.valueOf(((Character) v).charValue());
		if (v instanceof String) {
			try {
				// Strings are parsed as double, so getLong on "12.7" gives 12.
				return Double.valueOf(((String) v).trim());
			} catch (NumberFormatException e) {
				throw new SQLException("Column " + index + " is not a number: " + v);
			}
		}
		throw new SQLException("Column " + index + " is not a number");
	}

	public boolean isFieldNull(int fieldIndex) throws SQLException {
		return value(fieldIndex) == null;
	}

	public byte getFieldType(int index) throws SQLException {
		// value() checks the row and column before the types array is indexed.
		value(index);
		return rowTypes.get(rowIndex)[index];
	}

	public boolean getBoolean(int index) throws SQLException {
		Object v = value(index);
		if (v instanceof Boolean)
			return ((Boolean) v).booleanValue();
		// Any other value is true when it is nonzero, so the string "0" reads as false.
		return number(index).intValue() != 0;
	}

	public byte getByte(int index) throws SQLException {
		return number(index).byteValue();
	}

	public short getShort(int index) throws SQLException {
		return number(index).shortValue();
	}

	public int getLong(int index) throws SQLException {
		return number(index).intValue();
	}

	public long getBigLong(int index) throws SQLException {
		return number(index).longValue();
	}

	public float getFloat(int index) throws SQLException {
		return number(index).floatValue();
	}

	public double getDouble(int index) throws SQLException {
		return number(index).doubleValue();
	}

	public BigDecimal getDecimal(int index) throws SQLException {
		Object v = value(index);
		if (v == null)
			return null;
		// Goes through double, so precision is limited to what a double holds.
		return BigDecimal.valueOf(number(index).doubleValue());
	}

	public Date getDate(int index) throws SQLException {
		Object v = value(index);
		if (v == null || v instanceof Date)
			return (Date) v;
		throw new SQLException("Column " + index + " is not a date");
	}

	public Date getUTCDate(int index) throws SQLException {
		return getDate(index);
	}

	public String getString(int index) throws SQLException {
		Object v = value(index);
		if (v == null)
			return null;
		if (v instanceof byte[])
			return new String((byte[]) v, java.nio.charset.StandardCharsets.UTF_8);
		return String.valueOf(v);
	}

	public String getStringNoNull(int index) throws SQLException {
		String s = getString(index);
		return s != null ? s : "";
	}

	public byte[] getBlob(int index) throws SQLException {
		Object v = value(index);
		if (v == null || v instanceof byte[])
			return (byte[]) v;
		return String.valueOf(v).getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	/**
	 * Synchronized because the reader thread's addBuffer changes the same lists and flags.
	 */
	public synchronized void close() {
		buffers.clear();
		rows.clear();
		rowTypes.clear();
		rowIndex = -1;
		complete = false;
		responseText = null;
	}
}
