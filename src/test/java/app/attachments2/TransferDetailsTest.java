package app.attachments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.contacts.UserPreferences;
import app.transfer.Transfer;
import app.transfer.TransferInfo;

import com.dorritix.core.AbstractApplication;
import com.dorritix.module.ModuleUtils;
import com.dorritix.utils.LocaleUtils;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import server.SignedInClient;

import org.junit.After;
import org.junit.Test;

/**
 * A finished download is recorded on the server (GV_FileAttachmentTransferDetails_370) as TransferCompletion sends it;
 * a finished upload of a task's file to the file store finds the server's stamp (AttachmentSaver.onFinished);
 * a download from the file store is listed in the history as the file server's; a file saved from there stays kept there.
 */
public class TransferDetailsTest {

	private final SignedInClient client;

	public TransferDetailsTest() throws Exception {
		// JUnit builds a new instance for each test, so every test gets its own client and server.
		client = new SignedInClient();
	}

	@After
	public void tearDown() {
		client.close();
	}

	@Test
	public void savedDownloadFromTheFileStoreIsStored() throws Exception {
		client.signIn();
		// Attachment 5 of user 1001 must exist on the server before the detail rows can refer to
		// it; FileSize 4 matches the 4 bytes of "plan".
		client.server.getDatabase().execute("INSERT INTO FileAttachments (Code, TableRef, TableRefCode, UserCode, ParentUserCode, FileName, FileSize)"
				+ " VALUES (5, 0, 9, 1001, 1001, 'plan.txt', 4)");
		// The bytes that the finished transfer hands over as the downloaded file.
		File download = Files.write(new File(client.dir, "download.tmp").toPath(), "plan".getBytes()).toFile();
		TransferInfo event = new TransferInfo(1, 0, "plan.txt", new File(client.dir, "plan.txt").getPath(), 4);
		// Every call on the Transfer returns the download file, whatever the method.
		event.setTransfer((Transfer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Transfer.class},
				(proxy, method, args) -> download));
		Date serverDate = new Date(1500000000000L);
		// attachment 5 of user 1001, kept on the file store, fetched from there by tester1 (1000)
		TransferItem item = new TransferItem(new Attachment(5, 0, 9, "plan.txt", "plan.txt", 4, new Date(), 0, 309375,
				serverDate, null, 1001, new Date(), 0, 0), 0);
		FileTransferManager manager = new FileTransferManager(null, client.app);
		// direction carries the signed-in user's server code; the row is expected under user 1000,
		// sent from 1001.
		item.direction = ((UserPreferences) client.app.getUserPreferenceData()).serverUserIDCode;
		new TransferCompletion(manager, event, item).run();
		new TransferCompletion(manager, event, item).run(); // saved again: the link of the file, user and machine is updated

		// The server's H2 database file is read directly to see what was stored.
		try (Connection db = DriverManager.getConnection("jdbc:h2:" + new File(client.dir, "server/standin").getAbsolutePath(), "sa", "");
				ResultSet links = db.createStatement().executeQuery("SELECT COUNT(*) FROM FileAttachmentLocalFileLinks");
				ResultSet rs = db.createStatement().executeQuery("SELECT FileAttachmentCode, UserCode, FromUserCode, FileVersionStamp,"
						+ " Status, AccessType FROM FileAttachmentTransferDetails")) {
			assertTrue(links.next());
			// Two runs leave one link row, not two.
			assertEquals(1, links.getInt(1));
			assertTrue(rs.next());
			assertEquals(5, rs.getInt(1));
			assertEquals(1000, rs.getInt(2));
			assertEquals(1001, rs.getInt(3));
			// The recorded stamp is the server's version stamp, not the local one.
			assertEquals(serverDate, new Date(rs.getTimestamp(4).getTime()));
			assertEquals(0, rs.getInt(5));
			assertEquals(64, rs.getInt(6));
		}
	}

	/** offer.txt attached to task 7 in the task editor's Notes tab (ScheduleModule.createAttachments) and saved */
	private Attachment attachOfferToTask(AbstractApplication app) throws Exception {
		assertTrue(((UserPreferences) app.getUserPreferenceData()).loadUserData(false, false)); // the user's settings: files kept on the file store
		client.server.getDatabase().execute("INSERT INTO Task (Code, UserCode, ParentUserCode, Subject) VALUES (7, 1000, 1000, 'Send the offer')");
		File file = Files.write(new File(client.dir, "offer.txt").toPath(), "the offer".getBytes()).toFile();
		AttachmentPanel files = new AttachmentPanel(ModuleUtils.TABLEREFTASK, app);
		files.setCompletionCallback(true, null);
		// Task 7 of user 1000 matches the Task row inserted above.
		files.refreshAttachments(7, 1000, 0, false);
		assertTrue(files.addFile(file, false));
		files.saveAttachments(false);
		return ((FileTransferNode) files.tableModel.getRows().get(0)).attachment;
	}

	/**
	 * Two minutes (120000 ms), so a hanging transfer fails the test instead of stalling the run.
	 */
	@Test(timeout = 120000)
	public void finishedUploadOfATaskFileFindsTheServerStamp() throws Exception {
		AbstractApplication app = client.signIn();
		UserPreferences preferences = (UserPreferences) app.getUserPreferenceData();
		Attachment offer = attachOfferToTask(app);

		// the file store asks for the upload (UploadRequestHandler takes the queued transfer), receives it and stamps the row
		AttachmentSaver saver = new AttachmentSaver(app, preferences, null);
		// Set by hand as the upload handler would set it, since no real upload runs.
		saver.currentTask = AttachmentSaver.findTransfer(offer, 309375);
		client.server.getDatabase().execute("UPDATE FileAttachments SET ServerFileVersionStamp = FileVersionStamp"); // its only file
		saver.onFinished(null);
		// Once the server stamp equals the file's version stamp, the finished upload no longer
		// needs resuming.
		assertFalse(saver.currentTask.attachment.needsResume());
	}

	@Test(timeout = 120000)
	public void fileSavedFromTheFileStoreIsListedAgainAsKeptThere() throws Exception {
		AbstractApplication app = client.signIn();
		UserPreferences preferences = (UserPreferences) app.getUserPreferenceData();
		attachOfferToTask(app);
		client.server.getDatabase().execute("UPDATE FileAttachments SET ServerFileVersionStamp = FileVersionStamp"); // uploaded
		new File(client.dir, "offer.txt").delete(); // the original is gone, so Save fetches the file store's copy
		Attachment offer = AttachmentPanel.queryAttachments(app, false, preferences.getUserLocalMachineCode(), ModuleUtils.TABLEREFTASK, 7, 1000, 0)[0];
		File download = Files.write(new File(client.dir, "download.tmp").toPath(), "the offer".getBytes()).toFile();
		// Size 9 is the length in bytes of "the offer".
		TransferInfo event = new TransferInfo(1, 0, "offer.txt", new File(client.dir, "saved.txt").getPath(), 9);
		event.setTransfer((Transfer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Transfer.class},
				(proxy, method, args) -> download));
		TransferItem item = new TransferItem(offer, 0);
		item.direction = preferences.serverUserIDCode;
		new TransferCompletion(new FileTransferManager(null, app), event, item).run();

		// the task's files listed again (the task opened again, a new start, Reset Local Database)
		offer = AttachmentPanel.queryAttachments(app, false, preferences.getUserLocalMachineCode(), ModuleUtils.TABLEREFTASK, 7, 1000, 0)[0];
		// The listed local path is now where the file was saved, not the deleted original.
		assertEquals(new File(client.dir, "saved.txt").getPath(), offer.getLocalPath());
		// The file still counts as kept on the file store after being saved locally.
		assertEquals(309375, offer.getServerProviderUserCode());
	}

	@Test
	public void downloadFromTheFileStoreIsTheFileServersInTheHistory() throws Exception {
		client.signIn();
		FileTransferManager.clearActiveTransfers(); // only this test's transfer
		TransferItem item = new TransferItem(new Attachment(5, 0, 9, "plan.txt", "plan.txt", 4, new Date(), 0, 309375,
				new Date(), null, 1001, new Date(), 0, 0), 0);
		new FileTransferManager(null, client.app).startTransfer(item, true, false, new File(client.dir, "plan.txt").getPath());
		// the Downloads view of Tools > Upload/Download History
		List rows = new HistoryTableModel(new HistoryPanel(client.app)).buildRows(1, FileTransferManager.getTransfersSince(new GregorianCalendar(1970, 1, 1)));
		// The user column shows the file server label instead of the owner 1001.
		assertEquals(LocaleUtils.getString("Resources/LocaleInfo", "UVC_File_Server"), ((TransferRow) rows.get(0)).user);
	}
}
