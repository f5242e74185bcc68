package app.attachments2;

import java.util.Calendar;
import java.util.Date;

/**
 * @file Holds information about attachments.
 */
public final class Attachment {

    /**
     * When set, this flag marks the attachment as not resumable. isResumable tests it and
     * setResumable sets or clears it.
     */
    public static final int FLAG_16 = 0x10;

    public static final int FLAG_2 = 2;

    public static final int FLAG_4 = 4;

    public static final int FLAG_16_ALT = 0x10;

    public static final int FLAG_32 = 32;

    public static final int FLAG_64 = 64;

    public static final int FLAG_128 = 128;

    public static final int FLAG_256 = 256;

    public static final int FLAG_512 = 512;

    private String userName;

    private String description;

    private int direction;

    private int fileSize;

    private String fileName;

    private long offset;

    private Date startTime;

    private Date lastTransferTime;

    private Date stopTime;

    Date createdTime;

    private int position;

    private int priority;

    private int retryCount;

    private String extraInfo;

    private int sequence;

    private int attempts;

    private int checksum;

    private int transferId;

    private short statusCode;

    private int flags;

    /**
     * Sizes, times and flags keep their defaults, and createdTime stays null.
     */
    public Attachment(String userName, String description, int direction) {
        this.userName = userName;
        this.description = description;
        this.direction = direction;
    }

    /**
     * Sets createdTime to the current time.
     */
    public Attachment(int transferId,
                      int status,
                      int size,
                      String file,
                      String user,
                      long offset,
                      Date startTime,
                      int options,
                      int direction,
                      Date lastTransferTime,
                      String description,
                      int retries,
                      Date stopTime,
                      int position,
                      int priority) {
        this.transferId = transferId;
        // status is narrowed to short, so values outside -32768..32767 wrap; for example, 70000
        // becomes 4464.
        this.statusCode = (short) status;
        this.fileSize = size;
        this.fileName = file;
        this.userName = user;
        this.offset = offset;
        this.startTime = startTime;
        this.flags = options;
        this.direction = direction;
        this.lastTransferTime = lastTransferTime;
        this.description = description;
        this.position = position;
        this.priority = priority;
        this.retryCount = retries;
        this.stopTime = stopTime;
        createdTime = Calendar.getInstance().getTime();
    }

    /**
     * Copies every field and the transfer details, but uses the new status. createdTime is taken
     * from the original instead of the current time.
     */
    public Attachment(Attachment original, int status) {
        this(original.transferId,
             status,
             original.fileSize,
             original.fileName,
             original.userName,
             original.offset,
             original.startTime,
             original.flags,
             original.direction,
             original.lastTransferTime,
             original.description,
             original.retryCount,
             original.stopTime,
             original.position,
             original.priority);
        setTransferDetails(original.extraInfo, original.sequence, original.attempts, original.checksum);
        createdTime = original.createdTime;
    }

    /**
     * Built through the copy constructor with the same status, not through Object.clone. The Date
     * fields refer to the same objects as in the original.
     */
    @Override
    public Object clone() {
        return new Attachment(this, statusCode);
    }

    public int getTransferId() {
        return transferId;
    }

    public void setTransferId(int transferId) {
        this.transferId = transferId;
    }

    public short getStatusCode() {
        return statusCode;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setFlags(int options) {
        this.flags = options;
    }

    public int getFlags() {
        return flags;
    }

    public int getSequence() {
        return sequence;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getAttempts() {
        return attempts;
    }

    public int getChecksum() {
        return checksum;
    }

    public final void setTransferDetails(String extraInfo, int sequence, int attempt, int checksum) {
        this.extraInfo = extraInfo;
        this.sequence = sequence;
        this.attempts = attempt;
        this.checksum = checksum;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Started means a non-zero direction and a recorded last transfer time.
     */
    public boolean isStarted() {
        return (direction != 0) && (lastTransferTime != null);
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public Date getLastTransferTime() {
        return lastTransferTime;
    }

    public void setLastTransferTime(Date lastTransferTime) {
        this.lastTransferTime = lastTransferTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getStartTime() {
        return startTime;
    }

    void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getOffset() {
        return offset;
    }

    public Date getStopTime() {
        return stopTime;
    }

    public void setStopTime(Date stopTime) {
        this.stopTime = stopTime;
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    public int getPriority() {
        return priority;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public boolean isResumable() {
        return (getFlags() & FLAG_16) == 0;
    }

    /**
     * Sets whether the attachment is resumable by clearing or setting flag
     * 0x10.
     * 
     * @param resumable
     *            {@code true} to clear the flag, {@code false} to set it
     */
    public void setResumable(boolean resumable) {
        if (resumable) {
            flags = flags & ~FLAG_16;
        } else {
            flags = flags | FLAG_16;
        }
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Returns true when there is no stop time. A started transfer is checked against its last
     * transfer time: a non-resumable one needs the two times to differ, and a resumable one needs
     * the stop to come before it. Otherwise, only direction 0 with a stop before the start counts.
     */
    public boolean needsUpdate() {
        if (getStopTime() == null) {
            return true;
        }

        if (!isResumable()) {
            // The check uses equals, so a stop time that exactly matches the last transfer time
            // counts as up to date.
            return isStarted() && !getStopTime().equals(getLastTransferTime());
        }

        if (isStarted()) {
            return getStopTime().before(getLastTransferTime());
        }

        return (direction == 0) && getStopTime().before(getStartTime());
    }

    /**
     * True only when the attachment has a non-zero direction and has stopped. It must also either
     * never have transferred, or be resumable with its last transfer before the stop.
     */
    public boolean needsResume() {
        return (direction != 0) && (getStopTime() != null) && ((getLastTransferTime() == null) || (isResumable()
                && getLastTransferTime().before(getStopTime())));
    }
}
