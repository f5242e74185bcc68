package messenger.mail;

import com.dorritix.WebDevAppBase;
import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.data.MessageRecipientData;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.editor.html.HtmlViewKit;
import com.dorritix.editor.ui.IconLoader;
import com.dorritix.editor.ui.ImageLoader;
import com.dorritix.email.EmailAccount;
import com.dorritix.email.MessageItem;
import com.dorritix.email.MessageStats;
import com.dorritix.email.MessageStore;
import com.dorritix.mail.procedures.EmailProcedures;
import com.dorritix.net.HtmlEscaper;
import com.dorritix.module.AbstractPanelPluggableModule;
import com.dorritix.module.ModuleActionComponentInterface;
import com.dorritix.module.PluggableModuleInterface.LayoutType;
import com.dorritix.module.PluggableModuleInterface.PreferencePanelType;
import com.dorritix.module.PluggableModulePanelInterface;
import com.dorritix.module.PluggableModulePanelInterface.TitleAndIconType;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.services.UserPreferenceDataInterface.StoreType;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;

import messenger.MainController;

/**
 * The Inbox module (WebDev.TYPE_INBOX): the messages of the user's e-mail accounts, read through
 * the program's message store (WebDevAppBase.getWebDevSession), a message view through
 * HtmlViewKit, and the compose window that sends through the account's server.
 */
public class MailModule extends AbstractPanelPluggableModule implements InboxModule, ComponentListener {
	static final String BUNDLE = "Resources/Messenger/LocaleInfo";
	/** Messages read from each account's inbox, newest last on the server. */
	static final int MAX_MESSAGES = 50;

	private final Frame frame;
	final WebDevAppBase application;
	private MainController mainController;
	/** The user's e-mail accounts (GV_SelectUserEmailAccounts_730); filled in the background, so synchronized. */
	final List accounts = Collections.synchronizedList(new ArrayList());
	final DefaultListModel messages = new DefaultListModel();
	final JList messageList = new JList(messages);
	final JTextPane messageView = new JTextPane();
	private final JLabel messageHeader = new JLabel(" ");
	private final HtmlViewKit viewKit = new HtmlViewKit();
	private boolean panelShown = false;
	/** Messages opened from files; listed with the loaded mail until Refresh. */
	private final ArrayList opened = new ArrayList();

	public MailModule(Frame frame, WebDevAppBase application) {
		this.frame = frame;
		this.application = application;
		buildLayout();
	}

	public void setMainController(MainController mainController) {
		this.mainController = mainController;
	}

	public void initialize() {
	}

	public void cleanup() {
		accounts.clear();
	}

	/**
	 * Shows a message read from a file; it stays in the list until Refresh.
	 */
	public void openMessage(MessageItem message) {
		if (!opened.contains(message))
			opened.add(message);
		if (!messages.contains(message))
			messages.addElement(message);
		messageList.setSelectedValue(message, true);
	}

	/**
	 * Opens the compose window. The parameters are BrowserInterface.sendMail's: sender, recipients
	 * (MessageRecipientData, EmailInfoData or text), subject, body, attachments (Attachment) and
	 * whether the body is HTML.
	 */
	public void compose(String sender, List recipients, String subject, String body, List attachments, boolean html) {
		new ComposeDialog(this, frame, recipients, subject, body, attachments, html).setVisible(true);
	}

	public Object getViewData() {
		MessageItem[] all = new MessageItem[messages.size()];
		messages.copyInto(all);
		return all;
	}

	public Object getSelectionData(boolean includeContent) {
		List selected = messageList.getSelectedValuesList();
		return selected.toArray(new MessageItem[selected.size()]);
	}

	/** The accounts that may send mail, for the compose window. */
	EmailAccount[] getSendAccounts() {
		ArrayList list = new ArrayList();
		for (Object account : accounts.toArray())
			if (((EmailAccount) account).canSendMail())
				list.add(account);
		return (EmailAccount[]) list.toArray(new EmailAccount[list.size()]);
	}

	/** Reads the user's accounts from the server (or the local database when offline). */
	private void loadAccounts() {
		EmailProcedures query = new EmailProcedures(application.getGlobalPool().getUserIDCode(), application, false);
		query.setFolderQuery(EmailProcedures.MODE_ACCOUNTS, 0, 0, null, 0);
		ResultSetInterface rs = query.getResult();
		if (rs == null)
			return;
		try {
			while (rs.moveNext()) {
				EmailAccount account = new EmailAccount();
				if (account.loadFromResultSet(rs) && account.isUsable())
					accounts.add(account);
			}
		} finally {
			rs.close();
		}
	}

	/**
	 * Loads the accounts (once) and the last messages of each readable account's inbox in the
	 * background, then shows them.
	 */
	void loadMail() {
		application.getThreadPool().invokeInBackground(new SwingUpdateTask() {
			final ArrayList loaded = new ArrayList();

			public void run() {
				try {
					synchronized (accounts) {
						if (accounts.isEmpty())
							loadAccounts();
					}
					MessageStore store = application.getWebDevSession();
					for (Object next : accounts.toArray()) {
						EmailAccount account = (EmailAccount) next;
						if (!account.canReadMail())
							continue;
						String inbox = account.inboxFolderName != null && account.inboxFolderName.length() > 0 ? account.inboxFolderName : "INBOX";
						MessageStats stats = store.createMessageShort(inbox, account, true);
						if (stats == null)
							continue;
						try {
							long[] ids = store.selectIds(stats, null, null);
							for (int i = Math.max(0, ids.length - MAX_MESSAGES); i < ids.length; i++) {
								MessageItem message = store.loadMessage(stats, ids[i], application.getWebDevLoader());
								if (message != null)
									loaded.add(message);
							}
						} finally {
							store.markRead(stats);
						}
					}
				} catch (Throwable t) {
					UVCLogger.logException(t, null, true);
				}
			}

			public void runSwingUpdate() {
				Object selected = messageList.getSelectedValue();
				messages.clear();
				for (Object message : loaded)
					messages.addElement(message);
				for (Object message : opened)
					if (!messages.contains(message))
						messages.addElement(message);
				if (selected != null)
					messageList.setSelectedValue(selected, true);
			}
		});
	}

	/** Shows the selected message: its sender, recipients and subject, and its body. */
	private void showMessage(MessageItem message) {
		viewKit.resetState();
		if (message == null) {
			messageHeader.setText(" ");
			viewKit.loadContent("", "text/plain", messageView);
			return;
		}
		messageHeader.setText(headerText(message));
		loadBody(message, viewKit, messageView);
		messageView.setCaretPosition(0);
	}

	/** The message's sender, recipients and subject as the message view's header shows them (HTML). */
	static String headerText(MessageItem message) {
		HtmlEscaper escaper = HtmlEscaper.INSTANCE;
		return "<html><b>" + LocaleUtils.getString(BUNDLE, "From:") + "</b> " + escaper.escapeHtml(recipientText(message.getFrom()))
				+ "<br><b>" + LocaleUtils.getString(BUNDLE, "To:") + "</b> " + escaper.escapeHtml(recipientText(message.getRecipients()))
				+ "<br><b>" + LocaleUtils.getString(BUNDLE, "Subject:") + "</b> " + escaper.escapeHtml(message.getSubject() == null ? "" : message.getSubject()) + "</html>";
	}

	/** Loads the message's body (HTML or plain text) into the pane through the kit. */
	static void loadBody(MessageItem message, HtmlViewKit kit, JTextPane pane) {
		kit.attachments = message.getFileAttachments();
		if ((message.getMessageFlags() & MessageItem.FLAG_HTML) != 0 || message.getHtmlText() != null)
			kit.loadContent(message.getHtmlText() != null ? message.getHtmlText() : message.getMessageString(0), "text/html", pane);
		else
			kit.loadContent(message.getMessageString(0), "text/plain", pane);
	}

	static String recipientText(MessageRecipientData[] recipients) {
		String text = recipients == null ? null : MessageRecipientData.getRecipientStr(recipients, true);
		return text == null ? "" : text;
	}

	public PluggableModulePanelInterface getModulePanel() {
		return this;
	}

	public JPanel getPanel() {
		return this;
	}

	public ComponentListener getPanelListener() {
		return this;
	}

	public String getTitle(TitleAndIconType viewType) {
		return LocaleUtils.getString(BUNDLE, "Inbox");
	}

	public ImageIcon getModuleIcon(TitleAndIconType viewType) {
		if (viewType == TitleAndIconType.DUALVIEW)
			return ImageLoader.scaleIcon(IconLoader.getIcon("Inbox16"), SwingHelper.isLargeFontScale() ? 42 : 28,
					SwingHelper.isLargeFontScale() ? 42 : 28, true);
		if (viewType == TitleAndIconType.MINIVIEW || viewType == TitleAndIconType.LARGE || viewType == TitleAndIconType.SPCIALVIEW
				|| viewType == TitleAndIconType.TABVIEW || viewType == TitleAndIconType.MEDIUM)
			return ImageLoader.scaleIcon(IconLoader.getIcon("Inbox16"), SwingHelper.isLargeFontScale() ? 48 : 32,
					SwingHelper.isLargeFontScale() ? 48 : 32, true);
		return IconLoader.getIcon("Inbox16");
	}

	/** The mail is loaded the first time the panel is shown. */
	public void componentShown(ComponentEvent e) {
		if (!isShowing())
			return;
		application.modulePanelShown(this);
		if (panelShown)
			return;
		panelShown = true;
		loadMail();
	}

	public void componentResized(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}

	/** Reloads the mail (and the accounts after account maintenance) once the panel was shown. */
	public void refreshScreen(RefreshType screenRefreshType, Object data) {
		if (screenRefreshType == RefreshType.ACCOUNTMAINTENANCE)
			accounts.clear();
		if (panelShown)
			loadMail();
	}

	public void reconnectNotify() {
		refreshScreen(RefreshType.RECONNECTNOTIFY, null);
	}

	private void buildLayout() {
		setLayout(new BorderLayout());
		JPanel buttons = new JPanel();
		JButton newButton = new JButton(LocaleUtils.getString(BUNDLE, "New_Message"));
		newButton.addActionListener(e -> compose(null, new ArrayList(), "", "", null, false));
		JButton refreshButton = new JButton(LocaleUtils.getString(BUNDLE, "Refresh"));
		refreshButton.addActionListener(e -> {
			opened.clear();
			refreshScreen(RefreshType.NORMAL, null);
		});
		buttons.add(newButton);
		buttons.add(refreshButton);
		add(buttons, BorderLayout.NORTH);

		messageList.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
				MessageItem message = (MessageItem) value;
				return super.getListCellRendererComponent(list, recipientText(message.getFrom()) + " - " + message.getSubject(), index, selected, focus);
			}
		});
		messageList.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting())
				showMessage((MessageItem) messageList.getSelectedValue());
		});
		messageView.setEditable(false);
		JPanel viewPanel = new JPanel(new BorderLayout());
		viewPanel.add(messageHeader, BorderLayout.NORTH);
		viewPanel.add(new JScrollPane(messageView), BorderLayout.CENTER);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(messageList), viewPanel);
		split.setResizeWeight(0.4);
		add(split, BorderLayout.CENTER);
	}

	public void updatePreferences() {
	}

	public void refreshCache(int companyId, int flags, String cacheRecords[]) {
	}

	public void screenLayoutChanged(LayoutType layoutType, boolean hasChild) {
	}

	public void saveUserProperties(StoreType storageType) {
	}

	public void setupTheme(Properties properties, boolean displayTaxVat, boolean displayCurrency) {
	}

	public PluggablePanelInterface[] getPreferencePanels(PreferencePanelType preferenceType) {
		return null;
	}

	/** The selected message's print panel. */
	public PluggablePanelInterface[] getPrintingPreferencePanels() {
		return new PluggablePanelInterface[] {new MessagePrintPanel(this, application.getUserPreferenceData().getUserProperties(StoreType.LOCALSTORE))};
	}

	public ModuleActionComponentInterface getModuleActionComponentsInterface() {
		return null;
	}
}
