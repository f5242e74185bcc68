package com.dorritix.mail.procedures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.chat.InteractiveConnection;
import app.db.RecordSetPool;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.email.EmailAccount;
import com.dorritix.email.MailSessionFactory;
import com.dorritix.email.MessageItem;
import com.dorritix.email.MessageStats;
import com.dorritix.email.MessageStore;
import com.dorritix.email.client.EmailModule;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import server.StandInServer;

/**
 * The signed-in user's e-mail account as the mail jobs read it: stored on the stand-in server,
 * listed by EmailProcedures (MODE_ACCOUNTS, as the Inbox module asks for it) into an EmailAccount,
 * whose inbox on a mail server on loopback (GreenMail) is read through the program's message store.
 */
public class EmailProceduresTest {

	@Rule
	public final GreenMailRule mail = new GreenMailRule(new ServerSetup[] {
		new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort(),
		new ServerSetup(3143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP).dynamicPort() });

	@Rule
	public final TemporaryFolder dir = new TemporaryFolder();

	private StandInServer server;
	private RecordSetPool pool;

	@After
	public void tearDown() {
		if (pool != null)
			pool.getSession().disconnect(1, true);
		if (server != null)
			server.stop();
	}

	/** A User_EmailAccounts row; the flag, port and folder-code columns the table requires are 0 unless given. */
	private void storeAccount(String columns, String values) throws Exception {
		String required = "RememberPassword, SPASecureLogin, OutgoingServerLoginType, OutgoingServerRememberPassword,"
				+ " OutgoingServerSPASecureLogin, IncomingUseSSL, OutgoingServerPort, OutgoingUseSSL, LeaveCopyOnServer,"
				+ " RemoveCopyAfterNumDays, RemoveCopyFlags, SyncPeriod, ConnectionTimeout, BlockRemoteImages, PromptAttachmentFolder,"
				+ " ReturnReceiptFlags, Status, EnableSpamFilter, SpamFilterBitFlags, EnablePGPSupport, DefaultSignEncrypt, ApplySignature,"
				+ " UVCProxyType, IndexOffset, DraftFolderCode, TemplateFolderCode, ArchivesFolderCode, SentItemsFolderCode,"
				+ " VacationResponderActive, VacationResponderFlags, ApplySignatureReply, ApplySignatureForward";
		StringBuilder zeros = new StringBuilder();
		for (int i = required.split(",").length; i > 0; i--)
			zeros.append(", 0");
		server.getDatabase().execute("INSERT INTO User_EmailAccounts (" + columns + ", " + required + ") VALUES (" + values + zeros + ")");
	}

	@Test
	public void storedAccountIsListedAndItsInboxRead() throws Exception {
		mail.setUser("ann@example.org", "ann", "secret-a");
		GreenMailUtil.sendTextEmail("ann@example.org", "bob@example.org", "Meeting", "At ten in room 4.", mail.getSmtp().getServerSetup());

		server = new StandInServer(0, dir.newFolder("server"));
		server.start();
		assertEquals(0, server.getDatabase().register("V1\r0\rtester1\rsecret1\rsecret1\rq\ra\rt@example.org\rTest\rUser\r\r\r").code);
		storeAccount("Code, UserCode, AccountType, Name, EmailName, EmailAddress, IncomingServerAddress, IncomingServerPort,"
				+ " UserName, UserPassword, LastModifiedDate", "5, 1000, 2, 'Work', 'Ann', 'ann@example.org', '127.0.0.1', "
				+ mail.getImap().getPort() + ", 'ann', 'secret-a', CURRENT_TIMESTAMP");
		storeAccount("Code, UserCode, AccountType, Name, IncomingServerPort", "6, 1001, 2, 'Other user', 143");

		pool = new RecordSetPool(2, 4);
		InteractiveConnection session = pool.getSession();
		session.setServer("127.0.0.1", server.getPort(), false);
		assertNotNull(session.getConnectionWithWait(false));
		assertEquals(0, pool.getServerSession().login("tester1", "secret1".toCharArray(), 0));
		session.setServerIndex(pool.getServerSession().getServerInfo().serverCode); // as OnlineLoginTask does
		AbstractApplication app = new AbstractApplication(pool, null, (JFrame) null, null);

		// as MailModule.loadAccounts asks for them
		EmailProcedures query = new EmailProcedures(pool.getUserIDCode(), app, false);
		query.setFolderQuery(EmailProcedures.MODE_ACCOUNTS, 0, 0, null, 0);
		ResultSetInterface rs = query.getResult();
		assertNotNull(rs);
		EmailAccount account = new EmailAccount();
		try {
			assertTrue(rs.moveNext());
			assertTrue(account.loadFromResultSet(rs));
			assertFalse(rs.moveNext()); // the other user's account is not listed
		} finally {
			rs.close();
		}
		assertEquals(5, account.accountId);
		assertEquals(1000, account.ownerId);
		assertEquals("Work", account.displayName);
		assertEquals("Ann <ann@example.org>", account.getFormattedAddress());
		assertEquals("127.0.0.1", account.serverHost);
		assertEquals("ann", account.logonName);
		assertTrue(account.isUsable());

		MailSessionFactory factory = new MailSessionFactory(EmailModule.class);
		MessageStore store = factory.createProvider();
		MessageStats inbox = store.createMessageShort("INBOX", account, true);
		assertNotNull(inbox);
		try {
			long[] ids = store.selectIds(inbox, null, null);
			assertEquals(1, ids.length);
			MessageItem message = store.loadMessage(inbox, ids[0], factory);
			assertEquals("Meeting", message.getSubject());
			assertEquals("bob@example.org", message.getFrom()[0].getEmailAddress());
			assertEquals("At ten in room 4.", message.getMessageString(0).trim());
		} finally {
			store.markRead(inbox);
		}
	}
}
