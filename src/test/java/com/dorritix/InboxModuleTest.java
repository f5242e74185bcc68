package com.dorritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.attachments2.Attachment;

import com.dorritix.core.ApplicationInterface.ModuleType;
import com.dorritix.data.MessageRecipientData;
import com.dorritix.data.ModuleItemData;
import com.dorritix.email.EmailAccount;
import com.dorritix.email.MessageItem;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import messenger.mail.ComposeDialog;
import messenger.mail.InboxModule;
import messenger.mail.MailModule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Inbox job (D1): the module WebDev creates for TYPE_INBOX is linked to the main controller;
 * a message composed through ApplicationHandler.sendMail leaves through the mail server on loopback
 * (GreenMail) with its attachment, and the same message opened as an .eml file
 * (ApplicationHandler.openNativeFile) is shown by the module and is its selection.
 */
public class InboxModuleTest
{
	/**
	 * dynamicPort() lets GreenMail take a free port instead of 3025, so the sender below reads the
	 * real port from getSmtp().
	 */
	@Rule
	public final GreenMailRule mail = new GreenMailRule(new ServerSetup[] {
		new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort() });

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	/** Starts the program (WebDev.main) and waits for its main controller and modules. */
	static WebDev start(String dir) throws InterruptedException
	{
		// WebDev.main runs on its own thread so the test can go on polling. As a daemon thread it
		// does not keep the JVM alive after the test.
		Thread start = new Thread(() -> WebDev.main(new String[] { "-userdir", dir, "-userappdir", dir }), "start");
		start.setDaemon(true);
		start.start();
		WebDev webDev = null;
		// Polls every 500 ms until the frame exists, its controller is set and at least one module
		// is loaded. Only the test's timeout bounds this wait.
		while (webDev == null || webDev.mainController == null || webDev.unloadableModules == null
				|| webDev.unloadableModules.getModules().length == 0)
		{
			Thread.sleep(500);
			for (Frame frame : Frame.getFrames())
				if (frame instanceof WebDev)
					webDev = (WebDev)frame;
		}
		return webDev;
	}

	@Test(timeout = 120000)
	public void composeSendsAndOpenedMessageIsShown() throws Exception
	{
		// Both -userdir and -userappdir get the same fresh folder, ending in the separator.
		String dir = folder.newFolder("uvc").getAbsolutePath() + File.separator;
		WebDev webDev = start(dir);

		// the module created for the Inbox entry, linked to the main controller as after sign-in
		InboxModule inbox = (InboxModule)webDev.unloadableModules.getModule(WebDev.TYPE_INBOX);
		assertTrue(inbox instanceof MailModule);
		final WebDev app = webDev;
		// Run on the event thread and waited for, so the assertSame below sees the finished link.
		SwingUtilities.invokeAndWait(() -> app.setupModules(WebDev.PHASE_LOAD));
		assertSame(inbox, webDev.mainController.getMailModule());

		// compose: recipients, subject, body and a file, as the attachment panel hands them on
		File report = folder.newFile("report.txt");
		Files.write(report.toPath(), "Q3 figures".getBytes(StandardCharsets.UTF_8));
		List recipients = new ArrayList();
		recipients.add(new MessageRecipientData(MessageRecipientData.RECIPIENTTYPEEMAILTO, 0, 0, "Bob <bob@example.org>"));
		List files = new ArrayList();
		files.add(new Attachment("report.txt", report.getPath(), 0));
		// sendMail only opens the compose dialog. The mail leaves when Send is clicked below.
		assertTrue(webDev.getMainFrame().sendMail(null, recipients, "Quarterly report", "The figures are attached.", files, false, false));
		ComposeDialog compose = null;
		while (compose == null)
		{
			Thread.sleep(200);
			for (Window window : Window.getWindows())
				if (window instanceof ComposeDialog && window.isShowing())
					compose = (ComposeDialog)window;
		}
		// find counts matches in depth-first order: text field 0 holds the recipients and field 1
		// the subject.
		assertEquals("Bob <bob@example.org>", find(compose, JTextField.class, 0).getText());
		assertEquals("Quarterly report", find(compose, JTextField.class, 1).getText());

		// the sender: an account of the loopback server (the stand-in server has no mail accounts)
		EmailAccount ann = new EmailAccount(1, 7, "ann@example.org", 2, 0);
		ann.serverHost = "127.0.0.1";
		ann.outgoingHost = "127.0.0.1";
		ann.outgoingPort = mail.getSmtp().getPort();
		ann.useTls = false;
		ann.authRequired = false;
		final ComposeDialog dialog = compose;
		// The account is added and Send is clicked on the event thread, because both touch Swing
		// components.
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, JComboBox.class, 0).addItem(ann);
			for (AbstractButton button : all(dialog, AbstractButton.class))
				if ("Send".equals(button.getText()))
					button.doClick();
		});
		// Waits up to 10 seconds for exactly one delivered message.
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		MimeMessage sent = mail.getReceivedMessages()[0];
		assertEquals("Quarterly report", sent.getSubject());
		assertEquals("ann@example.org", sent.getFrom()[0].toString());
		// Part 0 of the multipart is the body text and part 1 the attached file.
		Multipart parts = (Multipart)sent.getContent();
		assertEquals("The figures are attached.", GreenMailUtil.getBody(parts.getBodyPart(0)));
		assertEquals("report.txt", parts.getBodyPart(1).getFileName());
		// No limit but the test's timeout.
		while (compose.isShowing())
			Thread.sleep(100);

		// open the message as an .eml file: the module shows it and it is the inbox's selection
		File eml = folder.newFile("message.eml");
		try (OutputStream out = new FileOutputStream(eml))
		{
			// The .eml file holds the message as GreenMail received it.
			sent.writeTo(out);
		}
		webDev.getMainFrame().openNativeFile(eml, false);
		Object[] selection = new Object[0];
		// Queried on the event thread every 200 ms until the inbox gives a non-empty selection.
		// The one-slot array carries the result out of the lambda.
		while (selection.length == 0)
		{
			Thread.sleep(200);
			final Object[][] result = new Object[1][];
			SwingUtilities.invokeAndWait(() -> result[0] = (Object[])app.getMainFrame().getData(ModuleType.INBOX, new ModuleItemData(111, 0, 0, 0, 0)));
			selection = result[0];
		}
		assertEquals("Quarterly report", ((MessageItem)selection[0]).getSubject());
		JTextPane view = find((MailModule)inbox, JTextPane.class, 0);
		assertTrue(view.getDocument().getText(0, view.getDocument().getLength()).contains("The figures are attached."));
	}

	/**
	 * Throws IndexOutOfBoundsException when fewer than index + 1 components match.
	 */
	public static <T> T find(Container root, Class<T> type, int index)
	{
		return all(root, type).get(index);
	}

	/**
	 * Walks the tree depth-first. A matching container comes before its own children, and the list
	 * is empty when nothing matches.
	 */
	public static <T> List<T> all(Container root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component child : root.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container)child, type));
		}
		return found;
	}
}
