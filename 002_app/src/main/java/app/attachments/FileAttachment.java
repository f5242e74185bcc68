/*
 * Holds the record of one file transfer: owner, file name, path, size, state, options, times,
 * counters and a note, all exposed through getters and setters. The full constructor stamps
 * createTime with the current time, and the copy constructor and clone reuse it to duplicate a
 * record. The copy keeps the source's createTime and can swap in different flags. isFinished,
 * isExpired and isPending combine state, the FLAG_BIT_16 bit of options and the start, stop and
 * done times into status checks.
 */
package app.attachments;

import java.util.Calendar;
import java.util.Date;

public final class FileAttachment {

    /**
     * isExpired and isPending test this bit against options, not flags, to choose how done and
     * stop times are compared.
     */
    public static final int FLAG_BIT_16 = 0x10;
    public static final int FLAG_BIT_32 = 0x20;
    public static final int FLAG_BIT_64 = 0x40;

    private int ownerCode;
    /**
     * Stored as a short, so only the low 16 bits of the int passed to the constructors survive.
     */
    private short flags;
    private int userCode;
    private String owner, fileName;
    private long size;
    private String path;
    private int state, options;
    private Date startTime, stopTime, doneTime;
    private int errors;
    private int speed;
    /**
     * Package-private; set to the current time by the full constructor, and left null by the
     * three-argument constructor.
     */
    Date createTime;
    private int transferMode;
    private int retryCount;
    private int packetSize;
    private int windowSize;
    private String note;

    /**
     * Sets only owner, path and state; numbers stay 0 and every Date, including createTime, stays
     * null.
     */
    public FileAttachment(String owner, String path, int state) {
        this.owner = owner;
        this.path = path;
        this.state = state;
    }

    public FileAttachment(int ownerCode, int flags, int userCode, String fileName, String owner, long size, Date startTime,
                          int options, int state, Date doneTime, String path, int transferMode, Date stopTime, int errors, int speed) {
        this.ownerCode = ownerCode;
        // The cast drops the high bits, e.g. 0x12345 is stored as 0x2345.
        this.flags = (short) flags;
        this.userCode = userCode;
        this.fileName = fileName;
        this.owner = owner;
        this.size = size;
        this.startTime = startTime;
        this.options = options;
        this.state = state;
        this.doneTime = doneTime;
        this.path = path;
        this.errors = errors;
        this.speed = speed;
        this.transferMode = transferMode;
        this.stopTime = stopTime;
        this.createTime = Calendar.getInstance().getTime();
    }

    /**
     * Copies every field of other except flags, which come from newFlags; the Date fields refer to
     * the same objects as in other.
     */
    public FileAttachment(FileAttachment other, int newFlags) {
        this(other.ownerCode, newFlags, other.userCode, other.fileName, other.owner, other.size,
                other.startTime, other.options, other.state, other.doneTime, other.path,
                other.transferMode, other.stopTime, other.errors, other.speed);
        // The chained constructor has no parameters for note and the three counts, so they are
        // carried over here.
        setNoteAndCounts(other.note, other.retryCount, other.packetSize, other.windowSize);
        // Must run after this(...), which stamped the current time; this keeps the copy's creation
        // time equal to the source's.
        createTime = other.createTime;
    }

    @Override
    public Object clone() {
        // A copy with the same flags, built by the copy constructor, so createTime is kept too.
        return new FileAttachment(this, flags);
    }

    public int getOwnerCode() {
        return ownerCode;
    }

    public void setOwnerCode(int ownerCode) {
        this.ownerCode = ownerCode;
    }

    public short getFlags() {
        return flags;
    }

    public int getUserCode() {
        return userCode;
    }

    public void setUserCode(int userCode) {
        this.userCode = userCode;
    }

    public int getTransferMode() {
        return transferMode;
    }

    public void setTransferMode(int transferMode) {
        this.transferMode = transferMode;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public int getOptions() {
        return options;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getNote() {
        return note;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public int getWindowSize() {
        return windowSize;
    }

    /**
     * The only setter for these four fields; the copy constructor relies on it.
     */
    public final void setNoteAndCounts(final String note, final int retryCount, final int packetSize, final int windowSize) {
        this.note = note;
        this.retryCount = retryCount;
        this.packetSize = packetSize;
        this.windowSize = windowSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getOwner() {
        return owner;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Date getDoneTime() {
        return doneTime;
    }

    public void setDoneTime(Date doneTime) {
        this.doneTime = doneTime;
    }

    /**
     * True only when state is nonzero and a done time is set; either alone is not enough.
     */
    public boolean isFinished() {
        return (state != 0 && doneTime != null);
    }

    public int getState() {
        return state;
    }

    public void setState(final int state) {
        this.state = state;
    }

    public Date getStartTime() {
        return startTime;
    }

    void setStartTime(final Date startTime) {
        this.startTime = startTime;
    }

    public int getErrors() {
        return errors;
    }

    void setErrors(final int errors) {
        this.errors = errors;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(final int speed) {
        this.speed = speed;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public Date getStopTime() {
        return stopTime;
    }

    public void setStopTime(final Date stopTime) {
        this.stopTime = stopTime;
    }

    /**
     * With no stop time the record always counts as expired. With FLAG_BIT_16 set in options, a
     * finished record expires when its stop time differs from its done time. Otherwise it expires
     * when it finished after its stop time, or when state is 0 and it started after its stop time.
     */
    public boolean isExpired() {
        if (getStopTime() == null) {
            return true;
        }
        if ((getOptions() & FLAG_BIT_16) > 0) {
            // isFinished is checked first, so getDoneTime() is non-null here.
            if (isFinished() && !getStopTime().equals(getDoneTime())) {
                return true;
            }
        } else {
            // Date.before throws on null, so the isFinished check must come first to ensure a done
            // time exists.
            if (isFinished() && getStopTime().before(getDoneTime())) {
                return true;
            }
            // Case with state 0: e.g. start 10:05 and stop 10:00 gives true, while a null start
            // time never expires here.
            if (state == 0 && getStartTime() != null && getStopTime().before(getStartTime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs nonzero state and a stop time, then either no done time yet or, with FLAG_BIT_16
     * clear, done before stop. E.g. stop 10:00 and done 9:00 gives true with the bit clear and
     * false with it set.
     */
    public boolean isPending() {
        return (state != 0 && getStopTime() != null && (getDoneTime() == null || (
                (getOptions() & FLAG_BIT_16) == 0 && getDoneTime().before(getStopTime()))));
    }

}
