package app.attachments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The upload record AttachmentSaver keeps for a file-store upload and the history the transfer
 * history panel reads from it (getTransfersSince with the panel's watermark).
 */
public class UploadHistoryTest {

	private static final int FILE_SERVER = 309375;

	private static Attachment attachment(int code, String name) {
		return new Attachment(code, 0, 9, name, name, 10, new Date(), 0, FILE_SERVER, null, "/tmp/" + name, 3,
				new Date(), 0, 0);
	}

	private static Calendar longAgo() {
		Calendar c = Calendar.getInstance();
		// A watermark at time 0 is earlier than every registration.
		c.setTimeInMillis(0);
		return c;
	}

	/**
	 * The transfer list is static, so it is emptied before and after each test; it is cleared
	 * under its own lock.
	 */
	@Before
	@After
	public void clearHistory() {
		synchronized (AttachmentSaver.transfers) {
			AttachmentSaver.transfers.clear();
		}
	}

	@Test
	public void registeredUploadIsQueuedAndShowsInTheHistory() {
		Attachment plan = attachment(5, "plan.txt");
		AttachmentSaver.registerTransfer(plan, FILE_SERVER);

		assertTrue(AttachmentSaver.isUploadActive(plan, FILE_SERVER));
		assertEquals(1, AttachmentSaver.countPending());
		Calendar watermark = longAgo();
		// The call moves the watermark forward, so asking again with the same Calendar returns
		// null when nothing was added.
		TransferItem[] history = AttachmentSaver.getTransfersSince(watermark);
		assertEquals(1, history.length);
		assertSame(plan, history[0].attachment);
		assertEquals(FILE_SERVER, history[0].direction);
		// A registered upload starts out queued.
		assertEquals(TransferItem.STATE_QUEUED, history[0].getState());
		// nothing added since: the panel keeps its rows
		assertNull(AttachmentSaver.getTransfersSince(watermark));
	}

	@Test
	public void sameAttachmentIsRecordedOnce() throws InterruptedException {
		AttachmentSaver.registerTransfer(attachment(5, "plan.txt"), FILE_SERVER);
		Calendar watermark = longAgo();
		AttachmentSaver.getTransfersSince(watermark);

		// another object for the same stored attachment and the same server
		AttachmentSaver.registerTransfer(attachment(5, "plan.txt"), FILE_SERVER);
		assertNull(AttachmentSaver.getTransfersSince(watermark));
		// Same code and same server count as one upload, even as a different object.
		assertEquals(1, AttachmentSaver.countPending());

		// another attachment is a new history entry (registered after the watermark's millisecond)
		Thread.sleep(5);
		AttachmentSaver.registerTransfer(attachment(6, "notes.txt"), FILE_SERVER);
		// After something new arrives, the whole list (2 entries) is returned, not only the new
		// entry.
		assertEquals(2, AttachmentSaver.getTransfersSince(watermark).length);
	}

	@Test
	public void finishedUploadsLeaveTheHistoryQueuedOnesStay() {
		Attachment done = attachment(5, "plan.txt");
		Attachment waiting = attachment(6, "notes.txt");
		AttachmentSaver.registerTransfer(done, FILE_SERVER);
		AttachmentSaver.registerTransfer(waiting, FILE_SERVER);
		// Finishing makes the upload inactive; removeIdleTransfers then drops it, while the queued
		// one stays.
		AttachmentSaver.findTransfer(done, FILE_SERVER).finish(TransferItem.STATE_COMPLETED);
		assertFalse(AttachmentSaver.isUploadActive(done, FILE_SERVER));

		AttachmentSaver.removeIdleTransfers();
		TransferItem[] history = AttachmentSaver.getTransfersSince(longAgo());
		assertEquals(1, history.length);
		assertSame(waiting, history[0].attachment);
	}
}
