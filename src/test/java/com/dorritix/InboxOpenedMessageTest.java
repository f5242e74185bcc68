package com.dorritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.print.PageText;

import com.dorritix.email.MessageItem;
import com.dorritix.gui.PaginatedPrinter;
import com.dorritix.gui.PlainTextPane;
import com.dorritix.gui.TextPanePrinter;
import com.dorritix.module.AbstractPrintPanel;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import messenger.mail.MailModule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Inbox module as WebDev creates it (TYPE_INBOX): a message opened from an .eml file at start
 * (-open: StartupSequence hands the path to IpcHandler.openTarget) stays listed after the mail's
 * first load (MailModule.loadMail); the module's print panel previews the
 * message's header and body with the page number, as PrintTask prepares a native panel's screen
 * output. Run under Xvfb.
 */
public class InboxOpenedMessageTest
{
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 120000)
	public void openedMessageStaysListedAndPrints() throws Exception
	{
		String dir = folder.newFolder("uvc").getAbsolutePath() + File.separator;
		WebDev webDev = InboxModuleTest.start(dir);
		final WebDev app = webDev;
		SwingUtilities.invokeAndWait(() -> app.setupModules(WebDev.PHASE_LOAD));
		MailModule inbox = (MailModule)webDev.unloadableModules.getModule(WebDev.TYPE_INBOX);

		File eml = folder.newFile("figures.eml");
		// Header lines end in CRLF, and the blank line separates the header from the body. The
		// text is plain ASCII.
		Files.write(eml.toPath(), ("From: Ann Lee <ann.lee@example.org>\r\nTo: Test User <t@example.org>\r\nSubject: Quarterly figures\r\n"
				+ "MIME-Version: 1.0\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nSales rose by four percent.\r\n").getBytes(StandardCharsets.US_ASCII));
		// Opened the way a -open argument is at start. The loop waits until the module lists the
		// message.
		IpcHandler.openTarget(webDev.mainFrame, eml.getPath());
		while (((Object[])inbox.getViewData()).length == 0)
			Thread.sleep(200);

		// the mail's first load puts the accounts' mail (none here) in the list
		JList list = InboxModuleTest.find(inbox, JList.class, 0);
		// The first load counts as done when the list model reports a removal. The opened message
		// must still be listed after it.
		CountDownLatch loaded = new CountDownLatch(1);
		list.getModel().addListDataListener(new ListDataListener()
		{
			public void intervalRemoved(ListDataEvent e)
			{
				loaded.countDown();
			}

			public void intervalAdded(ListDataEvent e)
			{
			}

			public void contentsChanged(ListDataEvent e)
			{
			}
		});
		// (componentShown calls it once the main window shows the Inbox)
		Method firstLoad = MailModule.class.getDeclaredMethod("loadMail");
		// loadMail is not public, so reflection is used to call it.
		firstLoad.setAccessible(true);
		firstLoad.invoke(inbox);
		assertTrue(loaded.await(30, TimeUnit.SECONDS));
		// An empty task waited for on the event thread lets events queued before it run first, so
		// the list is settled.
		SwingUtilities.invokeAndWait(() -> { });
		Object[] listed = (Object[])inbox.getViewData();
		// With no accounts, the opened message is the only entry.
		assertEquals(1, listed.length);
		assertEquals("Quarterly figures", ((MessageItem)listed[0]).getSubject());

		// print preview of the selected message
		AbstractPrintPanel panel = (AbstractPrintPanel)inbox.getPrintingPreferencePanels()[0];
		// doOk(false) must accept the panel's settings before the document is prepared.
		assertTrue(panel.doOk(false));
		PageFormat format = new PageFormat();
		panel.setupPageFormat(format);
		Printable pages = (Printable)panel.prepareDocument(PrinterJob.getPrinterJob(), format, 0);
		PageText page = PageText.page();
		// Page 0 exists and page 1 does not, so the message fits on one page with footer "- 1 -".
		assertEquals(Printable.PAGE_EXISTS, pages.print(page, format, 0));
		String text = page.text();
		assertTrue(text, text.contains("Quarterly figures") && text.contains("ann.lee@example.org"));
		assertTrue(text, text.contains("Sales rose by four percent."));
		assertTrue(text, text.contains("- 1 -"));
		assertEquals(Printable.NO_SUCH_PAGE, pages.print(PageText.page(), format, 1));
	}

	/** The message body printed with the page number as its footer, as the Inbox prints it. */
	private static Printable footedMessage(PlainTextPane body, PageFormat format)
	{
		// No header. The footer "- {0} -" is centred and gives "- 1 -" on the first page. The page
		// count stays unknown until the printer finds the end of the text.
		return new PaginatedPrinter(new TextPanePrinter(body, true), null, null, SwingConstants.CENTER,
				new MessageFormat("- {0} -"), SwingConstants.CENTER, format, Pageable.UNKNOWN_NUMBER_OF_PAGES);
	}

	@Test(timeout = 60000)
	public void messagePrintedAgainAfterItsPreview() throws Exception
	{
		PlainTextPane body = new PlainTextPane();
		body.setText("Sales rose by four percent.");
		PageFormat format = new PageFormat();
		Printable pages = footedMessage(body, format);
		// the preview runs to the end of the message, then the same document is printed
		for (int pass = 0; pass < 2; pass++)
		{
			PageText page = PageText.page();
			assertEquals(Printable.PAGE_EXISTS, pages.print(page, format, 0));
			assertTrue(page.text(), page.text().contains("- 1 -"));
			assertEquals(Printable.NO_SUCH_PAGE, pages.print(PageText.page(), format, 1));
		}
	}

	@Test(timeout = 60000)
	public void messagePrintedFromItsSecondPage() throws Exception
	{
		PlainTextPane body = new PlainTextPane();
		body.setText("Sales rose by four percent.");
		PageFormat format = new PageFormat();
		// a page range starting at page 2 of the one-page message, printed directly
		Printable pages = footedMessage(body, format);
		// Page 1 is asked for before page 0 was ever printed, so the end of the message must be
		// found without a preview.
		assertEquals(Printable.NO_SUCH_PAGE, pages.print(PageText.page(), format, 1));
		// and after a preview that found the message's end
		pages = footedMessage(body, format);
		assertEquals(Printable.PAGE_EXISTS, pages.print(PageText.page(), format, 0));
		assertEquals(Printable.NO_SUCH_PAGE, pages.print(PageText.page(), format, 1));
		// Asking for the missing page again must give the same answer.
		assertEquals(Printable.NO_SUCH_PAGE, pages.print(PageText.page(), format, 1));
	}

	@Test(timeout = 60000)
	public void headerKeptAboveTheMessageInReverseLandscape() throws Exception
	{
		PageFormat format = new PageFormat();
		// REVERSE_LANDSCAPE rotates the imageable area. The checks below require the header offset
		// along the page's Y and the width unchanged.
		format.setOrientation(PageFormat.REVERSE_LANDSCAPE);
		PageFormat[] body = new PageFormat[1];
		// The body Printable only records the PageFormat it is handed. There is a header and no
		// footer.
		Printable pages = new PaginatedPrinter((g, pf, i) -> { body[0] = pf; return Printable.PAGE_EXISTS; }, null,
				new MessageFormat("Quarterly figures"), SwingConstants.CENTER, null, SwingConstants.CENTER, format, Pageable.UNKNOWN_NUMBER_OF_PAGES);
		pages.print(PageText.page(), format, 0);
		// the body starts below the 16-point header and keeps the page's width
		assertEquals(format.getImageableY() + 16, body[0].getImageableY(), 0.001);
		assertEquals(format.getImageableWidth(), body[0].getImageableWidth(), 0.001);
	}
}
