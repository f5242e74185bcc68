/*
 * Common view of a running file transfer: progress, bytes moved, local file, error code and
 * cancellation.
 */
package app.transfer;

import java.io.File;
import java.util.Calendar;

public interface Transfer {

	public final static int STATUS_ACTIVE = 1;

	public boolean isResumable();

	public Calendar getCalendar();

	public File getFile();

	public long getBytesTransferred();

	public int getProgress();

	public void cancel();

	public int getErrorCode();
}
