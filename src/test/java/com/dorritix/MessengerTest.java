package com.dorritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.chat.SessionInfo;
import app.db.StatusReportLog;
import app.login.InviteFriendDialog;
import app.ui.NotificationPopup;

import com.dorritix.data.UserAvailabilityData.OnlineStatus;
import com.dorritix.data.UserInfoData;
import com.dorritix.services.MessengerModuleInterface.UserInfoType;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
 * The messenger (issue 14) with two users signed in to the stand-in server: each user's session
 * (a pool signed in as WebDev's is) with its own MainController of the started program; the
 * receiving one is joined as WebDev.setupMainController joins it (the main frame as the session's
 * messenger, the controller as the program's). Run under Xvfb.
 */
public class MessengerTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static StandInServer server;
	private static WebDev webDev;
	private static final List<StatusReportLog> pools = new ArrayList<>();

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
	}

	@AfterClass
	public static void stop()
	{
		for (StatusReportLog pool : pools)
			pool.getSession().disconnect(1, true);
		server.stop();
	}

	private static void register(String user, String email)
	{
		assertEquals(0, server.getDatabase().register("V1\r0\r" + user + "\rsecret1\rsecret1\rq\ra\r" + email + "\r" + user + "\rUser\r\r\r").code);
	}

	/** Signs the user in through the router entry and gives the session its MainController. */
	private static MainController signIn(String user) throws Exception
	{
		StatusReportLog pool = new StatusReportLog(new SessionInfo[][] { { new SessionInfo("127.0.0.1", server.getPort(), 0) } }, 2, 4, null);
		pools.add(pool);
		assertEquals(0, pool.getSession().getConnectionWithWait(false).login(user, "secret1".toCharArray(), 0));
		pool.getSession().setServerIndex(pool.getSession().getConnection().getServerInfo().serverCode); // as LoginTask2 does
		MainController controller = new MainController(webDev, pool, webDev.mainFrame);
		controller.initialize();
		return controller;
	}

	/** The session's messages reach the program's main frame, which hands them to this controller. */
	private static void join(MainController controller) throws Exception
	{
		Object pool = field(controller, "connection");
		webDev.mainController = controller;
		ArrayList<Object> listeners = new ArrayList<>();
		listeners.add(webDev.mainFrame);
		((StatusReportLog)pool).getServerSession().setMessengerList(listeners);
	}

	private static Object field(Object owner, String name) throws Exception
	{
		java.lang.reflect.Field f = MainController.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static void await(BooleanSupplier condition) throws Exception
	{
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(200);
		assertTrue(condition.getAsBoolean());
	}

	private static int userCode(MainController controller) throws Exception
	{
		return ((StatusReportLog)field(controller, "connection")).getUserIDCode();
	}

	/** Makes two users contacts as Tell a friend does. */
	private static void befriend(MainController inviter, String email) throws Exception
	{
		StatusReportLog pool = (StatusReportLog)field(inviter, "connection");
		SwingUtilities.invokeAndWait(() -> {
			InviteFriendDialog dialog = new InviteFriendDialog(webDev, false, pool, webDev.mainFrame);
			dialog.setRecipient("Friend", email);
			// the sheet's "sent" notice is modal: the dialog is closed by the test
			SwingUtilities.invokeLater(dialog::canShowSheet);
		});
	}

	private static List<String> shownPopups()
	{
		List<String> texts = new ArrayList<>();
		for (Window window : Window.getWindows())
			if (window instanceof NotificationPopup && window.isShowing())
				collectLabels((Container)window, texts);
		return texts;
	}

	private static void collectLabels(Container parent, List<String> texts)
	{
		for (Component c : parent.getComponents())
		{
			if (c instanceof JLabel && ((JLabel)c).getText() != null && ((JLabel)c).getText().contains("<b>"))
				texts.add(((JLabel)c).getText());
			if (c instanceof Container)
				collectLabels((Container)c, texts);
		}
	}

	@Test(timeout = 120000)
	public void invitationMakesBothUsersContacts() throws Exception
	{
		register("alice1", "alice@example.org");
		register("bobby1", "bob@example.org");
		MainController alice = signIn("alice1");
		MainController bob = signIn("bobby1");
		join(bob);

		befriend(alice, "Bob@example.org");
		// bob's client is told to reload its list: alice is in it
		await(() -> bob.getContactList().getModel().getSize() == 1);
		assertEquals("alice1", bob.getContactList().getModel().getElementAt(0).getUVAddress());
		UserInfoData[] aliceContacts = alice.getUserInfoData(UserInfoType.DEFAULT);
		assertEquals(1, aliceContacts.length);
		assertEquals("bobby1", aliceContacts[0].getUVAddress());

		// an invitation to an address no account has yet: the account that signs up with it
		befriend(alice, "carol@example.org");
		Thread.sleep(1000);
		register("carol1", "carol@example.org");
		assertEquals(2, alice.getUserInfoData(UserInfoType.DEFAULT).length);
		assertEquals("alice1", signIn("carol1").getUserInfoData(UserInfoType.DEFAULT)[0].getUVAddress());
	}

	@Test(timeout = 120000)
	public void messageIsShownOnceAndStatusReachesTheContact() throws Exception
	{
		register("dave01", "dave@example.org");
		register("erin01", "erin@example.org");
		MainController dave = signIn("dave01");
		MainController erin = signIn("erin01");
		join(erin);
		befriend(dave, "erin@example.org");
		await(() -> erin.getContactList().getModel().getSize() == 1);
		await(() -> dave.getUserInfoData(UserInfoType.DEFAULT).length == 1);

		// dave is online for erin; his status change reaches her
		int daveCode = userCode(dave);
		await(() -> erin.getUserAvailability(daveCode, 0, null).getOnlineStatus() == OnlineStatus.USERACTIVE);
		SwingUtilities.invokeAndWait(() -> dave.setOnlineStatus(OnlineStatus.USERBUSY));
		await(() -> erin.getUserAvailability(daveCode, 0, null).getOnlineStatus() == OnlineStatus.USERBUSY);

		// an empty text is not sent; a chat line reaches erin's controller and is shown once
		assertFalse(dave.sendInstantMessage("erin01.uvc", "  "));
		assertTrue(dave.sendInstantMessage("erin01.uvc", "Hello Erin"));
		await(() -> shownPopups().size() == 1);
		Thread.sleep(1000);
		List<String> popups = shownPopups();
		assertEquals(1, popups.size());
		assertTrue(popups.get(0), popups.get(0).contains("Hello Erin") && popups.get(0).contains("dave01"));
	}
}
