package app.transfer;

import java.io.File;
import java.util.Calendar;

/**
 * This is the interface to a file transfer.
 */

public interface Transfer {
    public static final int STATE_IDLE = 1;

    /**
     * True if the transfer is cancelled.
     */

    public boolean isCancelled();

    /**
     * TransferTask returns its own Calendar field, set when the task object is built rather than
     * when it starts running.
     */
    public Calendar getStartTime();

    /**
     * The file being sent or received.
     */

    public File getFile();


    /**
     * The number of bytes transferred so far.
     */

    public long getBytesTransferred();


    /**
     * The percent done (0 - 100).
     */

    public int getProgress();


    /**
     * Cancel the current file transfer. This may not stop it right away.
     */

    public void cancel();


    /**
     * The error code of the transfer.
     * @return int
     */
    public int getErrorCode();
}
