package com.dorritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.attachments2.Attachment;
import app.attachments2.FileTransferManager;
import app.attachments2.TransferItem;
import app.chat.SessionInfo;
import app.contacts.UserPreferences;
import app.db.RecordSetPool;
import app.db.StatusReportLog;
import app.login.InviteFriendDialog;
import app.ui.NotificationPopup;

import com.dorritix.adapters.MessengerService;
import com.dorritix.core.AbstractApplication;
import com.dorritix.data.UserAvailabilityData.OnlineStatus;
import com.dorritix.data.UserInfoData;
import com.dorritix.services.MessengerModuleInterface.UserInfoType;
import com.dorritix.utils.PreferenceProperties;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import messenger.MainController;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import server.StandInServer;

/**
 * The messenger with two users on the stand-in server: the started program signed in
 * as one user (its own session, main controller and main frame, joined as
 * WebDev.setupMainController joins them), and a second session for the other user with its own
 * MainController (an invitation, a message, a status) or its own application (a file request).
 * Run under Xvfb.
 */
public class MessengerTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static StandInServer server;
	private static WebDev webDev;
	private static int bobCode;
	private static final List<RecordSetPool> pools = new ArrayList<>();

	/** The program starts, its router entries name the stand-in, and bobby1 signs in through its session. */
	@BeforeClass
	public static void start() throws Exception
	{
		String dir = folder.newFolder("uvc").getAbsolutePath() + File.separator;
		Thread start = new Thread(() -> WebDev.main(new String[] { "-userdir", dir, "-userappdir", dir }), "start");
		start.setDaemon(true);
		start.start();
		while (webDev == null || webDev.mainController == null)
		{
			Thread.sleep(500);
			for (Frame frame : Frame.getFrames())
				if (frame instanceof WebDev)
					webDev = (WebDev)frame;
		}
		server = new StandInServer(0, folder.newFolder("server"));
		server.start();
		Field grid = RecordSetPool.class.getDeclaredField("dataGrid");
		grid.setAccessible(true);
		for (SessionInfo[] routers : (SessionInfo[][])grid.get(webDev.connection))
			for (int i = 0; i < routers.length; i++)
				routers[i] = new SessionInfo("127.0.0.1", server.getPort(), 0);
		register("bobby1", "bob@example.org");
		logIn(webDev.connection, "bobby1");
		bobCode = webDev.connection.getUserIDCode();
		webDev.preferences.loadUserData(false, false);
		// WebDev.setupMainController(1): the controller is ready, the session's messages go to the main frame
		webDev.mainController.initialize();
		ArrayList<Object> listeners = new ArrayList<>();
		listeners.add(webDev.mainFrame);
		listeners.add(webDev.messageHandler);
		webDev.connection.getServerSession().setMessengerList(listeners);
	}

	@AfterClass
	public static void stop()
	{
		for (RecordSetPool pool : pools)
			pool.getSession().disconnect(1, true);
		webDev.connection.getSession().disconnect(1, true);
		server.stop();
	}

	private static void register(String user, String email)
	{
		assertEquals(0, server.getDatabase().register("V1\r0\r" + user + "\rsecret1\rsecret1\rq\ra\r" + email + "\r" + user + "\rUser\r\r\r").code);
	}

	private static void logIn(RecordSetPool pool, String user) throws Exception
	{
		assertEquals(0, pool.getSession().getConnectionWithWait(false).login(user, "secret1".toCharArray(), 0));
		pool.getSession().setServerIndex(pool.getSession().getConnection().getServerInfo().serverCode); // as OnlineLoginTask does
	}

	/** A second user's session, signed in through the router entry. */
	private static StatusReportLog signIn(String user, String email) throws Exception
	{
		register(user, email);
		StatusReportLog pool = new StatusReportLog(new SessionInfo[][] { { new SessionInfo("127.0.0.1", server.getPort(), 0) } }, 2, 4, null);
		pools.add(pool);
		logIn(pool, user);
		return pool;
	}

	/** The second user's MainController in the program (its messages leave through its own session). */
	private static MainController controller(StatusReportLog pool)
	{
		MainController controller = new MainController(webDev, pool, webDev.mainFrame);
		controller.initialize();
		return controller;
	}

	private static void await(BooleanSupplier condition) throws Exception
	{
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(200);
		assertTrue(condition.getAsBoolean());
	}

	/** Tools > Tell a friend from the user's session (the dialog's Send: canShowSheet). */
	private static void invite(RecordSetPool pool, String email) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			InviteFriendDialog dialog = new InviteFriendDialog(webDev, false, pool, webDev.mainFrame);
			dialog.setRecipient("Friend", email);
			// its "sent" notice is modal: sent from a later event
			SwingUtilities.invokeLater(dialog::canShowSheet);
		});
	}

	/** Invites bobby1 and waits until both lists hold the other. */
	private static void befriendBob(StatusReportLog pool) throws Exception
	{
		MainController bob = webDev.mainController;
		int before = bob.getContactList().getModel().getSize();
		invite(pool, "Bob@example.org");
		await(() -> bob.getContactList().getModel().getSize() == before + 1);
		await(() -> new MessengerService(pool, null).canSendMessageToUser(bobCode));
	}

	private static List<String> shownPopups(String text)
	{
		List<String> texts = new ArrayList<>();
		for (Window window : Window.getWindows())
			if (window instanceof NotificationPopup && window.isShowing())
				collectLabels((Container)window, text, texts);
		return texts;
	}

	private static void collectLabels(Container parent, String text, List<String> texts)
	{
		for (Component c : parent.getComponents())
		{
			if (c instanceof JLabel && ((JLabel)c).getText() != null && ((JLabel)c).getText().contains(text))
				texts.add(((JLabel)c).getText());
			if (c instanceof Container)
				collectLabels((Container)c, text, texts);
		}
	}

	@Test(timeout = 120000)
	public void invitationMakesBothUsersContacts() throws Exception
	{
		StatusReportLog alice = signIn("alice1", "alice@example.org");
		befriendBob(alice);
		boolean listed = false;
		for (int i = 0; i < webDev.mainController.getContactList().getModel().getSize(); i++)
			listed |= "alice1".equals(webDev.mainController.getContactList().getModel().getElementAt(i).getUVAddress());
		assertTrue(listed);

		// an invitation to an address no account has yet: the account that signs up with it
		invite(alice, "carol@example.org");
		Thread.sleep(1000);
		StatusReportLog carol = signIn("carol1", "carol@example.org");
		UserInfoData[] carolContacts = controller(carol).getUserInfoData(UserInfoType.DEFAULT);
		assertEquals(1, carolContacts.length);
		assertEquals("alice1", carolContacts[0].getUVAddress());
	}

	@Test(timeout = 120000)
	public void messageIsShownOnceAndStatusReachesTheContact() throws Exception
	{
		StatusReportLog davePool = signIn("dave01", "dave@example.org");
		MainController dave = controller(davePool);
		befriendBob(davePool);
		MainController bob = webDev.mainController;

		// dave is online for bob; his status change reaches him
		int daveCode = davePool.getUserIDCode();
		await(() -> bob.getUserAvailability(daveCode, 0, null).getOnlineStatus() == OnlineStatus.USERACTIVE);
		SwingUtilities.invokeAndWait(() -> dave.setOnlineStatus(OnlineStatus.USERBUSY));
		await(() -> bob.getUserAvailability(daveCode, 0, null).getOnlineStatus() == OnlineStatus.USERBUSY);

		// an empty text is not sent; a chat line reaches bob's controller and is shown once
		assertFalse(dave.sendInstantMessage("bobby1.uvc", "  "));
		assertTrue(dave.sendInstantMessage("bobby1.uvc", "Hello Bob"));
		await(() -> shownPopups("Hello Bob").size() == 1);
		Thread.sleep(1000);
		List<String> popups = shownPopups("Hello Bob");
		assertEquals(1, popups.size());
		assertTrue(popups.get(0), popups.get(0).contains("dave01"));

		// an invisible dave is offline for bob, and named so
		SwingUtilities.invokeAndWait(() -> dave.setOnlineStatus(OnlineStatus.USERINVISIBLE));
		await(() -> bob.getUserAvailability(daveCode, 0, null).getOnlineStatus() == OnlineStatus.USEROFFLINE);
		assertEquals("Offline", bob.getUserAvailability(daveCode, 0, null).getOnlineStatusName());
	}

	@Test(timeout = 120000)
	public void requestedFileArrivesWhole() throws Exception
	{
		StatusReportLog frankPool = signIn("frank1", "frank@example.org");
		befriendBob(frankPool);

		// bobby1's attachment 77 (a contact's file), linked to his local copy
		byte[] data = new byte[300000];
		new Random(5).nextBytes(data);
		File source = folder.newFile("report.bin");
		Files.write(source.toPath(), data);
		server.getDatabase().execute("INSERT INTO FileAttachments (Code, TableRef, TableRefCode, UserCode, FileName, FileSize,"
				+ " FileVersionStamp, ServerFileVersionStamp, CreatedDate, LastModifiedDate, ParentUserCode) VALUES (77, 0, 1, " + bobCode
				+ ", 'report.bin', " + data.length + ", CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, " + bobCode + ")");
		server.getDatabase().execute("INSERT INTO FileAttachmentLocalFileLinks (Code, FileAttachmentCode, UserCode, FilePath, CreatedDate,"
				+ " LastModifiedDate) VALUES (1, 77, " + bobCode + ", '" + source.getAbsolutePath() + "', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");

		// frank1 fetches it from its owner (as parseAttachmentRow builds the attachment)
		UserPreferences preferences = new UserPreferences();
		AbstractApplication frank = new AbstractApplication(frankPool, preferences, (JFrame)null, null) {{ socketFactoryTunnelProxy = webDev.messageHandler; }}; // the program's relay sockets
		preferences.init(frankPool, new PreferenceProperties(), folder.newFolder("frank").getAbsolutePath() + File.separator, frank);
		assertTrue(preferences.loadUserData(false, false));
		frankPool.getServerSession().setMessengerList(new ArrayList<>()); // the session's messages are dispatched (as after sign-in)
		Date now = new Date();
		Attachment attachment = new Attachment(77, 0, 1, "", "report.bin", data.length, now, 0, 0, now, null, bobCode, null, 0, 0);
		File target = new File(folder.getRoot(), "fetched.bin");
		new FileTransferManager(null, frank).startTransfer(new TransferItem(attachment, 0), false, false, target.getPath()); // not proxied: below the tunnel proxy limit

		await(() -> target.length() == data.length);
		assertTrue(java.util.Arrays.equals(data, Files.readAllBytes(target.toPath())));
	}
}
