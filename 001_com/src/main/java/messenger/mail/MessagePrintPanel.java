package messenger.mail;

import app.print.NativePrintPanel;

import com.dorritix.editor.html.HtmlViewKit;
import com.dorritix.email.MessageItem;
import com.dorritix.gui.PaginatedPrinter;
import com.dorritix.gui.PlainTextPane;
import com.dorritix.gui.TextPanePrinter;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.text.MessageFormat;
import java.util.Properties;

import javax.swing.JEditorPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * The Inbox's print panel: the selected message printed through the native print service, its
 * sender, recipients and subject above its body as the message view shows them, the page setup's
 * header at the top and the page number at the foot of each page (PaginatedPrinter).
 */
class MessagePrintPanel extends NativePrintPanel {
	private final MailModule module;

	MessagePrintPanel(MailModule module, Properties settings) {
		this.module = module;
		properties = settings;
		setupConfig("PrintMessage", true, "", "Letter", false, 0.5, 0.5, 0.5, 0.5);
	}

	protected void initializeComponents() {
		setLayout(new BorderLayout());
		add(config, BorderLayout.NORTH);
	}

	public String getTitle() {
		return LocaleUtils.getString(MailModule.BUNDLE, "Inbox\\Message");
	}

	/** Refused while no message is selected; the page setup is kept when printing starts. */
	public boolean doOk(boolean saveOptions) {
		if (module.messageList.getSelectedValue() == null) {
			OptionDialogPane.showDialogSimple(parentDialog, LocaleUtils.getString(MailModule.BUNDLE, "No_message_selected"),
					LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 1, true);
			return false;
		}
		if (saveOptions)
			initializeOnShow();
		return true;
	}

	public Object prepareDocument(Object printJob, PageFormat pageFormat, int format) {
		MessageItem message = (MessageItem) module.messageList.getSelectedValue();
		// The selection is read again here because it can change after doOk; with none selected,
		// no document is made.
		if (message == null)
			return null;
		PlainTextPane header = new PlainTextPane();
		header.setContentType("text/html");
		// in the font of the message view's header label
		header.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		// setFont only reaches the HTML text because the pane honours display properties; without
		// that an HTML pane keeps its own default font.
		header.setFont(UIManager.getFont("Label.font"));
		header.setText(MailModule.headerText(message));
		PlainTextPane body = new PlainTextPane();
		MailModule.loadBody(message, new HtmlViewKit(), body);
		// An empty page-setup header gives a null format, so no header line is printed.
		String title = config.getHeader();
		// The footer prints the page number between dashes, e.g. page 3 as "- 3 -". The page count
		// is not worked out ahead of printing.
		return new PaginatedPrinter(new TextPanePrinter(body, true), header, title.length() == 0 ? null : new MessageFormat(title),
				SwingConstants.CENTER, new MessageFormat("- {0} -"), SwingConstants.CENTER, pageFormat, Pageable.UNKNOWN_NUMBER_OF_PAGES);
	}
}
