package app.attachments2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

/**
 * The rules the attachment panel and the uploads rest on: when a local copy must go up to the
 * server (pending upload) and when it is older than the server's copy (out of date).
 */
public class AttachmentStateTest {

	/**
	 * The two stamps are one minute (60000 ms) apart, so only which of them is later matters here.
	 */
	private static final Date OLD = new Date(1000000000000L);
	private static final Date NEW = new Date(1000000060000L);

	/** code 5 on contact 9, stored with server provider serverProvider, with the given stamps */
	private static Attachment attachment(int flags, int serverProvider, Date serverStamp, Date localStamp) {
		// Only the flags, the server provider and the two stamps vary between the cases below.
		return new Attachment(5, 0, 9, "plan.txt", "plan", 10, OLD, flags, serverProvider, serverStamp,
				"/tmp/plan.txt", 3, localStamp, 0, 0);
	}

	@Test
	public void localCopyNewerThanTheServersIsPendingUpload() {
		assertTrue(attachment(0, 7, OLD, NEW).isPendingUpload());
		// A missing server stamp counts as older than any local one.
		assertTrue(attachment(0, 7, null, NEW).isPendingUpload());
		// Equal stamps mean nothing is pending in either direction.
		assertFalse(attachment(0, 7, NEW, NEW).isPendingUpload());
		// With a server provider of 0, even a newer local copy is not pending.
		assertFalse(attachment(0, 0, OLD, NEW).isPendingUpload());
		// an e-mail reference (flag 0x10) is never resumed from a newer local copy
		assertFalse(attachment(0x10, 7, OLD, NEW).isPendingUpload());
	}

	@Test
	public void localCopyOlderThanTheServersIsOutOfDate() {
		assertTrue(attachment(0, 7, NEW, OLD).isOutOfDate());
		assertFalse(attachment(0, 7, OLD, NEW).isOutOfDate());
		// A missing local stamp counts as older than the server's.
		assertTrue(attachment(0, 7, NEW, null).isOutOfDate());
		// an e-mail reference must match the server stamp exactly
		assertTrue(attachment(0x10, 7, OLD, NEW).isOutOfDate());
		assertFalse(attachment(0x10, 7, NEW, NEW).isOutOfDate());
	}

	@Test
	public void localOnlyFileWithoutVersionDateIsNotOutOfDate() {
		Attachment local = new Attachment(5, 0, 9, "plan.txt", "plan", 10, null, 0, 0, null, "/tmp/plan.txt", 3, NEW, 0, 0);
		assertFalse(local.isOutOfDate());
	}

	@Test
	public void clearingAStaleLocalLinkKeepsTheFileOnTheServer() {
		// Open clears a stale link this way before it fetches the server's copy again
		Attachment stale = attachment(0x10, 7, OLD, NEW);
		// Only the local side is cleared; the server provider and the server file code are kept.
		FileAttachmentUtils.saveAttachmentInfo(stale, null, 0, null, null, 0, 0, false, false);
		assertTrue(stale.isOnServer());
		assertTrue(stale.getServerFileCode() != 0);
	}
}
