package com.dorritix;

import static org.junit.Assert.assertEquals;

import app.chat.SessionInfo;
import app.db.RecordSetPool;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import server.StandInServer;

/**
 * My Day after Reset Local Database: signed in with a new local database, as
 * the reset leaves it, the My Day window that WebDev opens lists the contact's follow-up stored on
 * the server.
 */
public class MyDayWindowTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 120000)
	public void myDayListsAStoredFollowUpAfterAReset() throws Exception
	{
		WebDev webDev = InboxModuleTest.start(folder.newFolder("uvc").getAbsolutePath() + File.separator);
		StandInServer server = new StandInServer(0, folder.newFolder("server"));
		server.start();
		Field grid = RecordSetPool.class.getDeclaredField("dataGrid");
		grid.setAccessible(true);
		for (SessionInfo[] routers : (SessionInfo[][])grid.get(webDev.connection))
			Arrays.fill(routers, new SessionInfo("127.0.0.1", server.getPort(), 0)); // the stand-in
		// Result code 0 is required before signing in as tester1.
		assertEquals(0, server.getDatabase().register("V1\r0\rtester1\rsecret1\rsecret1\rq\ra\rt@example.org\rTest\rUser\r\r\r").code);
		// the follow-up of Ann Lee, a contact of user 1000, as the Follow Up dialog stored it
		server.getDatabase().execute("INSERT INTO Contact (Code, TableRef, TableRefCode, Name, Surname, FollowUpFlag,"
				+ " FollowUpMessage, FollowUpDate) VALUES (501, 0, 1000, 'Ann', 'Lee', 1, 'Call', CURRENT_TIMESTAMP)");

		assertEquals(0, webDev.connection.getSession().getConnectionWithWait(false).login("tester1", "secret1".toCharArray(), 0));
		webDev.connection.getSession().setServerIndex(webDev.connection.getServerSession().getServerInfo().serverCode);
		webDev.connection.getSession().markConnectedFlag(); // as StartupFinishTask does
		webDev.preferences.loadUserData(false, false);
		SwingUtilities.invokeAndWait(webDev::showMyDayWindow); // as StartupSequence does once signed in
		JList list = InboxModuleTest.find(webDev.dashboardModel, JList.class, 0);
		// Up to 150 polls 200 ms apart, about 30 seconds, for the follow-up to be listed.
		for (int i = 0; i < 150 && list.getModel().getSize() == 0; i++)
			Thread.sleep(200);
		assertEquals(1, list.getModel().getSize());
		// Each entry reads as the follow-up message, then a colon, then the contact's name and
		// surname.
		assertEquals("Call: Ann Lee", list.getModel().getElementAt(0).toString());
		server.stop();
	}
}
