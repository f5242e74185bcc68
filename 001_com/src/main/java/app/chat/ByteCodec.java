package app.chat;

import app.message.Message;
import app.message.ShortMessage;
import com.dorritix.utils.LoggerInterface;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.SimpleTimeZone;

public class ByteCodec implements LoggerInterface {

    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_50 = 50;
    public static final int CODE_60 = 60;
    public static final int CODE_100 = 100;
    public static final int CODE_101 = 101;
    public static final int CODE_200 = 200;
    public static final int CODE_201 = 201;
    public static final int CODE_210 = 210;
    public static final int CODE_220 = 220;
    public static final int CODE_250 = 250;
    public static final int CODE_260 = 260;
    public static final int CODE_350 = 350;
    public static final int CODE_351 = 351;
    public static final int CODE_1000 = 1000;
    public static final int CODE_1001 = 1001;
    public static final int CODE_1002 = 1002;
    public static final int CODE_1003 = 1003;
    public static final int CODE_1010 = 1010;
    public static final int CODE_1020 = 1020;
    public static final int CODE_1021 = 1021;
    public static final int CODE_1022 = 1022;
    public static final int CODE_1023 = 1023;
    public static final int CODE_1024 = 1024;
    public static final int CODE_1025 = 1025;
    public static final int CODE_1026 = 1026;
    public static final int CODE_1027 = 1027;
    public static final int CODE_1028 = 1028;
    public static final int LOG_ERROR_MESSAGE = 2001;
    public static final String DEFAULT_PREFIX = "UVC10 ";
    public static final String DEFAULT_TAG = "UVC10 ";
    public static final int DEFAULT_MESSAGE_VERSION = 300;
    public static int forceSocketReliabilityOptions = 0;
    public static int forceSendBufferSize = 0;
    public static boolean DEFAULT_MODE = false;
    public static int refreshTimeout = 115;
    public boolean loggingEnabled = true;
    protected boolean connectionValid = false;
    protected int logLevel = 0;
    protected int errorCount = 0;
    protected int recentErrorCount = 0;
    protected long lastErrorTime = 0L;
    protected MessageOutputStream output;
    protected Random random = new Random();
    private byte[] buffer;
    private boolean inErrorLog = false;
    private InputStream input;
    private int bufferLimit;
    private int bufferPos;
    private int bytesRead = 0;
    private int bytesWritten = 0;
    private int sessionId;
    private int frameEnd;
    private int state;

    public ByteCodec() {
        buffer = new byte[8192];
        state = 0;
    }

    public boolean readResponse(InputStream inputstream, MessageOutputStream outputstream, int id) {
        input = inputstream;
        output = outputstream;
        bufferLimit = bufferPos = 0;
        sessionId = id;
        setState(3);
        return true;
    }

    public void resetSocket() {
        input = null;
        output = null;
        setState(0);
    }

    public void resetBytesRead() {
        bytesRead = 0;
    }

    public int getPosition() {
        return bytesRead;
    }

    public void resetBytesWritten() {
        bytesWritten = 0;
    }

    /** Marks the start of a frame body of the given size (read position = start of the body). */
    public void beginFrame(int bodySize) {
        frameEnd = bytesRead + bodySize;
    }

    /** The number of unread bytes left in the current frame body. */
    public int getAvailableBytes() {
        return Math.max(0, frameEnd - bytesRead);
    }

    public int getBytesWritten() {
        return bytesWritten;
    }

    public int getSessionNumber() {
        return sessionId;
    }

    public int getConnectionState() {
        return state;
    }

    protected void setState(int state) {
        this.state = state;
    }

    public boolean isStopped() {
        return getConnectionState() != 5;
    }

    public boolean isKeepAlive() {
        return connectionValid;
    }

    public void setKeepAlive(boolean keepAliveHasChanged, int level) {
        if (keepAliveHasChanged)
            connectionValid = level != -1;
        else
        if (connectionValid)
            return;
        if (level > 0) {
            if (loggingEnabled)
                UVCLogger.setLoggerInterface(this);
            logLevel = level;
            errorCount = 0;
            recentErrorCount = 0;
        } else {
            logLevel = 0;
        }
    }

    public int getLogLevel() {
        return logLevel;
    }

    public int getExceptionCount() {
        return errorCount;
    }

    public void log(Throwable throwable, String msg) {
        logMessage(9, throwable, msg);
    }

    public void log(int severity, String msg) {
        logMessage(severity, null, msg);
    }

    protected void logMessage(int severity, Throwable throwable, String msg) {
        if (throwable != null)
            errorCount++;
        if (logLevel > 0 && !inErrorLog) {
            if (recentErrorCount >= 10) {
                long now = Calendar.getInstance().getTimeInMillis();
                if (now - lastErrorTime > 600000L)
                    recentErrorCount = 0;
            }
            if (recentErrorCount < 10) {
                boolean generateError = false;
                if (logLevel >= 10)
                    generateError = true;
                else
                if (logLevel >= 9 && (throwable != null || severity >= 5))
                    generateError = true;
                else
                if (logLevel >= 5 && msg != null && (msg.startsWith("Exception in EDT") || msg.startsWith("Log:") || msg.startsWith("UncaughtException in")))
                    generateError = true;
                else
                if (logLevel >= 1 && throwable != null) {
                    String text = throwable.toString();
                    if (text.startsWith("java.lang.NullPointerException") || text.startsWith("java.lang.ClassCastException") || text.startsWith("java.lang.NoClassDefFoundError") || text.startsWith("java.lang.ClassNotFoundException") || text.startsWith("java.lang.ArrayIndexOutOfBoundsException") || text.startsWith("java.lang.OutOfMemoryError"))
                        generateError = true;
                }
                if (generateError) {
                    inErrorLog = true;
                    sendPacket(LOG_ERROR_MESSAGE, msg, false, new Message(), false);
                    inErrorLog = false;
                    recentErrorCount++;
                    lastErrorTime = Calendar.getInstance().getTimeInMillis();
                }
            }
        }
    }

    protected static int writeHeader(byte buffer[], int tag, String senderId, boolean unicode, Message message) {
        int bufferPos = 0;
        int v = message.getMessageVersion();
        if (v == 0)
            v = DEFAULT_MESSAGE_VERSION;
        int reserved = 0;
        if (message instanceof ShortMessage)
            reserved = ((ShortMessage) message).reserved;
        bufferPos += writeInt(buffer, bufferPos, reserved);
        bufferPos += writeInt(buffer, bufferPos, tag);
        if (unicode)
            bufferPos += writeEncodedText(buffer, bufferPos, senderId);
        else
            bufferPos += writeString(buffer, bufferPos, senderId);
        bufferPos += writeInt(buffer, bufferPos, v);
        bufferPos += writeInt(buffer, bufferPos, message.getSize());
        bufferPos += message.serialize(buffer, bufferPos);
        return bufferPos;
    }

    public boolean send(int i, Message message, boolean append) {
        return sendPacket(i, "UVC10 ", false, message, append);
    }

    public boolean sendPacket(int tag, String senderId, boolean unicode, Message message, boolean append) {
        byte[] buffer = new byte[255 + message.getSize() + stringSize(senderId, unicode)];
        return writeBytes(buffer, 0, writeHeader(buffer, tag, senderId, unicode, message), append);
    }

    public boolean sendMessage(int tag, String senderId, boolean unicode, byte[] payload, int size, Message message, boolean append) {
        byte[] buffer = new byte[255 + message.getSize() + stringSize(senderId, unicode)];
        int bufferPos = writeHeader(buffer, tag, senderId, unicode, message);
        bufferPos += writeInt(buffer, bufferPos, size);
        return writeBytePair(buffer, 0, bufferPos, payload, 0, size, append);
    }

    protected synchronized boolean writeBytes(byte[] buffer, int bufferPos, int bufferLimit, boolean ignoreStream) {
        if (output == null)
            return false;
        try {
            output.writeBytes(buffer, bufferPos, bufferLimit);
            output.flush();
            bytesWritten += bufferLimit;
            return true;
        }
        catch (Throwable e) {
            boolean oldInError = inErrorLog;
            inErrorLog = true;
            UVCLogger.logException(e, null, true);
            inErrorLog = oldInError;
        }
        return false;
    }

    protected synchronized boolean writeBytePair(byte[] buffer, int bufferPos, int bufferLimit, byte[] buffer2, int bufferPos2, int bufferLimit2, boolean ignoreStream) {
        if (output == null)
            return false;
        try {
            output.writeBytes(buffer, bufferPos, bufferLimit);
            output.writeBytes(buffer2, bufferPos2, bufferLimit2);
            output.flush();
            bytesWritten += bufferLimit + bufferLimit2;
            return true;
        }
        catch (Throwable e) {
            boolean oldInError = inErrorLog;
            inErrorLog = true;
            UVCLogger.logException(e, null, true);
            inErrorLog = oldInError;
        }
        return false;
    }

    public void handleDisconnect(int code) {
        byte[] m = new byte[255];
        int p = 0;
        p += writeInt(m, p, getSessionNumber());
        p += writeInt(m, p, code);
        p += writeString(m, p, "UVC10 ");
        p += writeInt(m, p, 300);
        p += writeInt(m, p, 0);
        writeBytes(m, 0, p, false);
    }

    public static float getFloat(byte buffer[], int bufferPos) {
        return Float.intBitsToFloat(getInt(buffer, bufferPos));
    }

    public static int writeFloat(byte buffer[], int bufferPos, float f) {
        return writeInt(buffer, bufferPos, Float.floatToIntBits(f));
    }

    public static double getDouble(byte buffer[], int bufferPos) {
        return Double.longBitsToDouble(getLong(buffer, bufferPos));
    }

    public static int writeDouble(byte buffer[], int bufferPos, double f) {
        return writeLong(buffer, bufferPos, Double.doubleToLongBits(f));
    }

    public static Date getDate(byte buffer[], int bufferPos, boolean useGmt) {
        short year = getShort(buffer, bufferPos);
        short month = getShort(buffer, bufferPos + 2);
        short day = getShort(buffer, bufferPos + 4);
        short hour = getShort(buffer, bufferPos + 6);
        short minute = getShort(buffer, bufferPos + 8);
        short second = getShort(buffer, bufferPos + 10);
        int millis = getInt(buffer, bufferPos + 12);
        Calendar cal = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        cal.set(Calendar.MILLISECOND, millis);
        if (useGmt)
            cal.setTimeZone(new SimpleTimeZone(0, "GMT"));
        return cal.getTime();
    }

    public static int writeDate(byte buffer[], int bufferPos, Date date, boolean useGmt) {
        Calendar cal = new GregorianCalendar(1970, 1, 1);
        if (useGmt)
            cal.setTimeZone(new SimpleTimeZone(0, "GMT"));
        if (date != null)
            cal.setTime(date);
        int length = 0;
        length += writeShort(buffer, bufferPos + length, cal.get(Calendar.YEAR));
        length += writeShort(buffer, bufferPos + length, cal.get(Calendar.MONTH) + 1);
        length += writeShort(buffer, bufferPos + length, cal.get(Calendar.DAY_OF_MONTH));
        length += writeShort(buffer, bufferPos + length, cal.get(Calendar.HOUR_OF_DAY));
        length += writeShort(buffer, bufferPos + length, cal.get(Calendar.MINUTE));
        length += writeShort(buffer, bufferPos + length, cal.get(Calendar.SECOND));
        length += writeInt(buffer, bufferPos + length, cal.get(Calendar.MILLISECOND));
        return length;
    }

    public static String readString(byte buffer[], int bufferPos, boolean unicode) throws UnsupportedEncodingException {
        int length = getInt(buffer, bufferPos);
        if (unicode)
            return new String(buffer, bufferPos + 4, length, "UTF-16LE");
        else {
            boolean validUtf8 = StringUtils.isValidUtf8(buffer, bufferPos + 4, length);
            if (validUtf8) {
                try {
                    return new String(buffer, bufferPos + 4, length, "UTF-8");
                }
                catch (Throwable t) {
                    return new String(buffer, bufferPos + 4, length);
                }
            } else
                return new String(buffer, bufferPos + 4, length);
        }
    }

    public static int getStringSize(String strForRreturn, boolean appendThis) {
        byte[] convString;
        try {
            convString = strForRreturn.getBytes(appendThis ? "UTF-16LE" : "UTF-8");
        }
        catch (Throwable e) {
            convString = strForRreturn.getBytes();
        }
        return 4 + convString.length;
    }

    public static int writeStringWithEncoding(byte[] encodedString, int Buffer, String strForRreturn, boolean plStmt) {
        byte[] convertString;
        try {
            convertString = strForRreturn.getBytes(plStmt ? "UTF-16LE" : "UTF-8");
        }
        catch (Throwable e) {
            convertString = strForRreturn.getBytes();
        }
        System.arraycopy(convertString, 0, encodedString, Buffer + writeInt(encodedString, Buffer, convertString.length), convertString.length);
        return 4 + convertString.length;
    }

    public static byte[] getBytes(byte[] convStr, int strPlus) {
        int length = getInt(convStr, strPlus);
        if (length < 0 || length > convStr.length - 4 - strPlus)
            throw new ArrayIndexOutOfBoundsException(length);
        byte[] value = new byte[length];
        System.arraycopy(convStr, 4 + strPlus, value, 0, value.length);
        return value;
    }

    public static int writeBytes(byte[] strForHandle, int Buffer, byte convByte[]) {
        writeInt(strForHandle, Buffer, convByte.length);
        System.arraycopy(convByte, 0, strForHandle, Buffer + 4, convByte.length);
        return 4 + convByte.length;
    }

    public static long getLong(byte[] strReverseForRreturn, int Buffer) {
        long strReadPos = 0;
        for (int i = 0; i < 64; i += 8) {
            strReadPos |= (long) (strReverseForRreturn[Buffer++] & 0xff) << i;
        }
        return strReadPos;
    }

    public static int getInt(byte[] strFortoString, int arrLoc) {
        int strShift = 0;
        for (int i = 0; i < 32; i += 8) {
            strShift |= (strFortoString[arrLoc++] & 0xff) << i;
        }
        return strShift;
    }

    public static short getShort(byte[] stringToInt, int appendThis) {
        return (short) ((stringToInt[appendThis] & 0xff) | stringToInt[appendThis + 1] << 8);
    }

    public static int stringSizeAt(byte[] b, int offset) {
        boolean unicode = isWideString(b, offset);
        int length = readPackedValue(b, offset, unicode);
        int size = packedLengthSize(length, unicode);
        if (unicode)
            return length * 2 + size;
        return length + size;
    }

    // A 0xFF byte followed by 0xFFFE marks a UTF-16LE string.
    private static boolean isWideString(byte[] b, int offset) {
        if ((b[offset++] & 0xff) == 255)
            if ((getShort(b, offset) & 0xFFFF) == 65534)
                return true;
        return false;
    }

    private static int packedLengthSize(int l, boolean unicode) {
        int s = 0;
        if (unicode)
            s = 3;
        if (l < 255)
            s++;
        else
            if (l < 65520)
            s += 3;
        else
            s += 7;
        return s;
    }

    private static int readPackedValue(byte[] b, int offset, boolean unicode) {
        if (unicode)
            offset += 3;
        int length = b[offset++] & 0xff;
        if (length == 255) {
            length = getShort(b, offset) & 0xFFFF;
            if (length == 65535)
                length = getInt(b, offset + 2);
        }
        return length;
    }

    public static String getString(byte[] b, int offset) {
        boolean unicode = isWideString(b, offset);
        int length = readPackedValue(b, offset, unicode);
        offset += packedLengthSize(length, unicode);
        try {
            if (unicode)
                return new String(b, offset, length * 2, "UTF-16LE");
            else
                return new String(b, offset, length, "UTF-8");
        }
        catch (Throwable t) {
            return new String(b, offset, length);
        }
    }

    public static int writeLong(byte[] b, int offset, long l) {
        String hex = Long.toHexString(l);
        StringBuilder sb = new StringBuilder(hex);
        for (int i = 0; i < 16 - hex.length(); i++)
            sb.insert(0, "0");
        String s = sb.toString();
        b[offset] = (byte) (Integer.parseInt(s.substring(14, 16), 16) & 0xff);
        b[offset + 1] = (byte) (Integer.parseInt(s.substring(12, 14), 16) & 0xff);
        b[offset + 2] = (byte) (Integer.parseInt(s.substring(10, 12), 16) & 0xff);
        b[offset + 3] = (byte) (Integer.parseInt(s.substring(8, 10), 16) & 0xff);
        b[offset + 4] = (byte) (Integer.parseInt(s.substring(6, 8), 16) & 0xff);
        b[offset + 5] = (byte) (Integer.parseInt(s.substring(4, 6), 16) & 0xff);
        b[offset + 6] = (byte) (Integer.parseInt(s.substring(2, 4), 16) & 0xff);
        b[offset + 7] = (byte) (Integer.parseInt(s.substring(0, 2), 16) & 0xff);
        return 8;
    }

    public static int writeInt(byte[] b, int offset, int i) {
        b[offset] = (byte) (i & 0xff);
        b[offset + 1] = (byte) ((i & 0xff00) >> 8);
        b[offset + 2] = (byte) ((i & 0xff0000) >> 16);
        b[offset + 3] = (byte) ((i & 0xff000000) >> 24);
        return 4;
    }

    public static int writeShort(byte[] b, int offset, int i) {
        b[offset] = (byte) (i & 0xff);
        b[offset + 1] = (byte) ((i & 0xff00) >> 8);
        return 2;
    }

    public static int stringSize(String s, boolean unicode) {
        if (s == null)
            s = "";
        int length = 0;
        int size = 1;
        try {
            if (unicode) {
                length = s.getBytes("UTF-16LE").length;
                size += 3;
                if (length / 2 >= 65520)
                    size += 6;
                else
                    if (length / 2 >= 255)
                    size += 2;
            } else {
                length = s.getBytes("UTF-8").length;
                if (length >= 65520)
                    size += 6;
                else
                    if (length >= 255)
                    size += 2;
            }
        }
        catch (Throwable t) {
            UVCLogger.logException(t, "Msg.getStringLength: " + t, false);
        }
        return length + size;
    }

    private static int writePackedLength(byte[] b, int offset, int length) {
        int length_size = 1;
        if (length < 255)
            b[offset] = (byte) length;
        else
            if (length < 65520) {
            b[offset] = (byte) 255;
            length_size += writeShort(b, offset + 1, length);
        } else {
            b[offset] = (byte) 255;
            length_size += writeShort(b, offset + 1, 65535);
            length_size += writeInt(b, offset + 3, length);
        }
        return length_size;
    }

    public static int writeEncodedText(byte[] b, int offset, String s) {
        if (s == null)
            s = "";
        byte[] bytes;
        int size = 0;
        try {
            bytes = s.getBytes("UTF-16LE");
            b[offset] = (byte) 255;
            writeShort(b, offset + 1, 65534);
            offset += 3;
            size += 3;
        }
        catch (Throwable t) {
            bytes = s.getBytes();
        }
        int lengthSize = writePackedLength(b, offset, bytes.length / 2);
        size += lengthSize;
        System.arraycopy(bytes, 0, b, offset + lengthSize, bytes.length);
        return bytes.length + size;
    }

    public static int writeString(byte[] b, int offset, String s, boolean unicode) {
        return unicode ? writeEncodedText(b, offset, s) : writeString(b, offset, s);
    }

    public static int writeString(byte[] b, int offset, String s) {
        if (s == null)
            s = "";
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        }
        catch (Throwable t) {
            bytes = s.getBytes();
        }
        int size = writePackedLength(b, offset, bytes.length);
        System.arraycopy(bytes, 0, b, offset + size, bytes.length);
        return bytes.length + size;
    }

    public final int fillBuffer(int n) throws IOException {
        if (bufferPos + n <= bufferLimit)
            return 0;
        int bytes = bufferLimit - bufferPos;
        System.arraycopy(buffer, bufferPos, buffer, 0, bytes);
        bufferLimit = bytes;
        while (bufferLimit < n) {
            int morebytes = input.read(buffer, bufferLimit, 8192 - bufferLimit);
            if (morebytes == -1 || getConnectionState() == 0)
                throw new IOException();
            bufferLimit += morebytes;
        }
        bufferPos = 0;
        return bufferLimit - bytes;
    }

    public final int clearBuffer() {
        int size = bufferLimit - bufferPos;
        bufferPos = bufferLimit = 0;
        return size;
    }

    public final int readBytes(byte buffer[], int len) throws IOException {
        int n = bufferLimit - bufferPos;
        if (n > len)
            n = len;
        System.arraycopy(this.buffer, bufferPos, buffer, 0, n);
        bufferPos += n;
        while (n < len) {
            int morebytes = input.read(buffer, n, len - n);
            if (morebytes == -1 || getConnectionState() == 0)
                throw new IOException();
            n += morebytes;
        }
        bytesRead += len;
        return n;
    }

    public final long readLong() throws IOException {
        long l = 0;
        for (int i = 0; i < 64; i += 8)
            l |= (long) (readByte() & 0xff) << i;
        return l;
    }

    public final int readInt() throws IOException {
        int i = 0;
        for (int x = 0; x < 32; x += 8)
            i |= (readByte() & 0xff) << x;
        return i;
    }

    public final short readShort() throws IOException {
        return (short) ((readByte() & 0xff) | readByte() << 8);
    }

    public final byte readByte() throws IOException {
        fillBuffer(1);
        bytesRead++;
        return buffer[bufferPos++];
    }

    public final String readString() throws IOException {
        boolean unicode = false;
        int length = readByte() & 0xff;
        if (length == 255) {
            length = readShort() & 0xffff;
            if (length == 65534) {
                unicode = true;
                length = readByte() & 0xff;
                if (length == 255) {
                    length = readShort() & 0xffff;
                    if (length == 65535)
                        length = readInt();
                }
                if (length < 0 || length > Integer.MAX_VALUE / 2)
                    throw new IOException();
                length *= 2;
            } else
                if (length == 65535)
                length = readInt();
        }
        if (length < 0)
            throw new IOException();
        byte[] b = readChunked(length);
        if (unicode)
            return new String(b, "UTF-16LE");
        else
            return new String(b, "UTF-8");
    }

    private byte[] readChunked(int length) throws IOException {
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            readBytes(chunk, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

}
