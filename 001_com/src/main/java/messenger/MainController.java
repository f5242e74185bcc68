package messenger;

import app.attachments2.AttachmentSaver;
import app.contacts.RecipientParser;
import app.contacts.SoundType;
import app.contacts.UserPreferences;
import app.db.StatusReportLog;
import app.message.MessengerMessage;
import app.plugin.host.PluginHost;
import app.ui.AudioPlayer;

import com.dorritix.ApplicationHandler;
import com.dorritix.WebDev;
import com.dorritix.adapters.MessengerService;
import com.dorritix.browser.HtmlEscaper;
import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.data.UserAvailabilityData;
import com.dorritix.data.UserAvailabilityData.OnlineStatus;
import com.dorritix.data.MessageRecipientData;
import com.dorritix.data.UserInfoData;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.module.PluggableModuleInterface.LayoutType;
import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.services.UserPreferenceDataInterface.StoreType;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import messenger.mail.InboxModule;

/**
 * The messenger's controller in the main window: online status, the messenger's panels, incoming messages and the
 * link to the inbox module. The contact list and the message commands come from {@link MessengerService}.
 */
public class MainController extends MessengerService
{
	/** The messenger's panels shown in the main window; refresh repaints them. */
	public static class PanelList extends ArrayList<JComponent>
	{
		public void refresh()
		{
			for (JComponent panel : this)
			{
				panel.revalidate();
				panel.repaint();
			}
		}
	}

	final WebDev webDev;
	final StatusReportLog connection;
	final ApplicationHandler mainFrame;
	private final PanelList panels = new PanelList();
	private InboxModule inboxModule;
	private PluginHost pluginHost;
	private Properties theme;
	private boolean themeRealUrl;
	private OnlineStatus onlineStatus = OnlineStatus.USEROFFLINE;
	private volatile boolean ready;
	private boolean statusSent;
	private JPanel messengerPanel;
	private final JList<UserInfoData> contactList = new JList<>();
	/** The contacts' status as the server's presence commands (50-60) report it, by user code. */
	private final Map<Integer, OnlineStatus> contactStatus = new ConcurrentHashMap<>();

	public MainController(WebDev webDev, StatusReportLog connection, ApplicationHandler mainFrame)
	{
		super(connection, mainFrame.getUserPreferenceData());
		this.webDev = webDev;
		this.connection = connection;
		this.mainFrame = mainFrame;
	}

	/** Called once the user is signed in: the messenger is ready when its contact list is loaded. */
	public void initialize()
	{
		contactList.setListData(getUserInfoData(UserInfoType.DEFAULT));
		contactList.setCellRenderer(new ContactRenderer());
		onlineStatus = OnlineStatus.USERACTIVE;
		ready = true;
	}

	/** The messenger's panel of the main window's views: the contact list, filled once the user is signed in. */
	public JPanel getPanel()
	{
		if (messengerPanel == null)
		{
			messengerPanel = new JPanel(new BorderLayout());
			messengerPanel.add(new JScrollPane(contactList), BorderLayout.CENTER);
		}
		return messengerPanel;
	}

	public boolean isReady()
	{
		return ready;
	}

	/**
	 * Sets the user's status on the server (GV_UpdateOnlineStatus_731 with 55 = online, 56 = away, 57 = busy,
	 * 58 = invisible, the order of the login window's "Login as" list) and shows it on the window's icons.
	 */
	public void setOnlineStatus(OnlineStatus status)
	{
		if (status.ordinal() < OnlineStatus.USERACTIVE.ordinal() || status.ordinal() > OnlineStatus.USERINVISIBLE.ordinal())
			return;
		onlineStatus = status;
		RemoteProcedureInterface sp = connection.getRemoteProcedure("GV_UpdateOnlineStatus_731", 2, null);
		sp.setParamValue(0, (short) 0);
		sp.setParamValue(1, 55 + status.ordinal() - OnlineStatus.USERACTIVE.ordinal());
		sp.executeSqlNoWait(2);
		sp.close();
		mainFrame.setViewMode(status.ordinal() - OnlineStatus.USERACTIVE.ordinal());
	}

	public PanelList getPanels()
	{
		return panels;
	}

	/** Adds the messenger's entry of the "I want to..." panel: send an instant message. */
	public void addPanel(JPanel content, int size)
	{
		JButton sendButton = new JButton(LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Send_an_Instant_Message"));
		sendButton.addActionListener(e -> sendMessage(null, null, null, true));
		content.add(sendButton);
		content.add(Box.createVerticalStrut(size));
	}

	public InboxModule getMailModule()
	{
		return inboxModule;
	}

	public void setInboxModule(InboxModule inboxModule)
	{
		this.inboxModule = inboxModule;
	}

	public void setPluginHost(PluginHost pluginHost)
	{
		this.pluginHost = pluginHost;
	}

	public void setMediaContent(PluginHost content)
	{
		setPluginHost(content);
	}

	public void setMediaModule(PluginHost module)
	{
		setPluginHost(module);
	}

	public void setMedia(PluginHost media)
	{
		setPluginHost(media);
	}

	public void setupTheme(Properties theme, boolean realUrl, boolean checkNonActive)
	{
		this.theme = theme;
		this.themeRealUrl = realUrl;
		panels.refresh();
	}

	public void screenLayoutChanged(LayoutType layoutType, boolean replace)
	{
		panels.refresh();
	}

	public void refreshScreen(RefreshType refreshType, Object data)
	{
		panels.refresh();
	}

	public void refreshAll(Object type, Object view, Object data, boolean repaint)
	{
		if (repaint)
			panels.refresh();
	}

	public void refreshControls()
	{
		panels.refresh();
	}

	public void updatePreferences()
	{
		panels.refresh();
	}

	public void saveUserProperties(StoreType storeType)
	{
		// the controller keeps no settings of its own: status and contacts live on the server
	}

	public void prepareForOfflineOnline(boolean goingOffline)
	{
		ready = !goingOffline;
	}

	public void onWorkingOfflineOnline(boolean offline)
	{
		onlineStatus = offline ? OnlineStatus.USEROFFLINE : OnlineStatus.USERACTIVE;
		ready = true;
	}

	/** Sends the status once per connection: every finished server command reports CONNECTED again. */
	public void onConnected()
	{
		if (onlineStatus != OnlineStatus.USEROFFLINE && !statusSent)
		{
			statusSent = true;
			setOnlineStatus(onlineStatus);
		}
	}

	public void reconnectNotify()
	{
		statusSent = false;
		onConnected();
		reloadContacts();
	}

	/** Reads the contact list from the server again (off the event thread) and shows it. */
	void reloadContacts()
	{
		mainFrame.getThreadPool().invokeInBackground(() -> {
			UserInfoData[] contacts = getUserInfoData(UserInfoType.DEFAULT);
			SwingUtilities.invokeLater(() -> {
				contactList.setListData(contacts);
				panels.refresh();
			});
		});
	}

	public JList<UserInfoData> getContactList()
	{
		return contactList;
	}

	/** Asks for a recipient and text and sends them as an instant message. */
	public void sendMessage(String recipient, String subject, String text, boolean ask)
	{
		if (recipient == null && ask)
			recipient = JOptionPane.showInputDialog(mainFrame.getActiveFrame(),
					LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Send_an_Instant_Message"));
		if (recipient == null || recipient.trim().length() == 0)
			return;
		if (text == null && ask)
			text = JOptionPane.showInputDialog(mainFrame.getActiveFrame(), recipient);
		if (text != null)
			sendInstantMessage(recipient.trim(), text);
	}

	/**
	 * Sends a text as a chat line (command 10, which the receiving ChatMessageDispatcher routes to
	 * newChatlineMessage) to the user with the given address (".uvc" address); an empty text is not
	 * sent. A user who is not in the contact list gets RecipientParser's warning instead.
	 */
	public boolean sendInstantMessage(String address, String text)
	{
		if (text == null || text.trim().length() == 0)
			return false;
		String uvAddress = address.toLowerCase().endsWith(".uvc") ? address.substring(0, address.length() - 4) : address;
		StringBuilder errors = new StringBuilder();
		MessageRecipientData[] recipients = RecipientParser.resolveRecipients(new String[] { "<UVC: " + uvAddress + ">" }, 0,
				errors, null, null, getUserInfoData(UserInfoType.DEFAULT), connection.getUserIDCode());
		if (recipients.length == 0)
		{
			OptionDialogPane.showDialogSimple(mainFrame.getActiveFrame(), errors.toString(),
					LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), JOptionPane.WARNING_MESSAGE, false);
			return false;
		}
		return sendMessageCmd(recipients[0].getUserCode(), MessengerMessage.CMD_10, MessageFlags.SAVEMESSAGE, MessageStatus.DEFAULT, "",
				text, null, 0, true);
	}

	/**
	 * Incoming messages: a file request (command 98) goes to the upload chain; other control
	 * messages (file transfers, acknowledgements, P2P) are handled by their own listeners; a user's
	 * message is shown as a notification.
	 */
	public void newMessage(MessengerMessageInterface message, String text, byte[] content)
	{
		if (message.getCmd() == MessengerMessage.CMD_98)
		{
			UserPreferences preferences = (UserPreferences)mainFrame.getUserPreferenceData();
			new AttachmentSaver(mainFrame, preferences, mainFrame.getMyPeerAddress(null)).dispatchRequest(message, text);
			return;
		}
		if ((message.getMessageFlags() & (MessageFlags.CONTROLMESSAGE.getFlagValue() | MessageFlags.REALTIMESERVER.getFlagValue())) != 0
				|| MessengerMessage.isValidVersion(message.getSrcUserIDCode()) || message.getCmd() >= MessengerMessage.CMD_90)
			return;
		showMessage(message, text);
	}

	public void newChatlineMessage(MessengerMessageInterface message, String body)
	{
		showMessage(message, body);
	}

	/** Presence commands: a contact's status (50 online, 51 offline, 55-60), or the contact list changed (52, 53). */
	public void newIMPresenceMessage(MessengerMessageInterface message, String body)
	{
		int cmd = message.getCmd();
		if (cmd == MessengerMessageInterface.MSGCMDUSERREFRESH || cmd == MessengerMessageInterface.MSGCMDUSERCHANGEPROFILE)
		{
			reloadContacts();
			return;
		}
		OnlineStatus status;
		if (cmd == MessengerMessageInterface.MSGCMDUSERONLINE || cmd == MessengerMessageInterface.MSGCMDUSERACTIVE)
			status = OnlineStatus.USERACTIVE;
		else if (cmd == MessengerMessageInterface.MSGCMDUSEROFFLINE)
			status = OnlineStatus.USEROFFLINE;
		else if (cmd == MessengerMessageInterface.MSGCMDUSERAWAY)
			status = OnlineStatus.USERAWAY;
		else if (cmd == MessengerMessageInterface.MSGCMDUSERBUSY)
			status = OnlineStatus.USERBUSY;
		else if (cmd == MessengerMessageInterface.MSGCMDUSERINVISIBLE)
			status = OnlineStatus.USERINVISIBLE;
		else if (cmd == MessengerMessageInterface.MSGCMDUSERIDLE)
			status = OnlineStatus.USERIDLE;
		else if (cmd == MessengerMessageInterface.MSGCMDUSERCUSTOMSTATUS)
			status = OnlineStatus.CUSTOMSTATUS;
		else
			return;
		contactStatus.put(message.getSrcUserIDCode(), status);
		contactList.repaint();
	}

	/** A contact's status as the presence commands reported it; unknown for users no command named. */
	@Override
	public UserAvailabilityData getUserAvailability(int userRef, int userId, String userHandle)
	{
		OnlineStatus status = contactStatus.get(userRef);
		if (status == null)
			return super.getUserAvailability(userRef, userId, userHandle);
		return new UserAvailabilityData(status, statusName(status), statusIcon(status));
	}

	private static String statusName(OnlineStatus status)
	{
		switch (status)
		{
			case USERACTIVE:
			case USERIDLE:
			case CUSTOMSTATUS:
				return LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Online");
			case USERAWAY:
				return LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Away");
			case USERBUSY:
				return LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Busy");
			case USEROFFLINE:
				return LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Offline");
			default:
				return LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Invisible");
		}
	}

	/** The status icons of the status menu (available, away, busy, offline). */
	private Icon statusIcon(OnlineStatus status)
	{
		String path;
		switch (status)
		{
			case USERACTIVE:
			case USERIDLE:
			case CUSTOMSTATUS:
				path = "/Icons/available.png";
				break;
			case USERAWAY:
				path = "/Icons/away.png";
				break;
			case USERBUSY:
				path = "/Icons/busy.png";
				break;
			default:
				path = "/Icons/offline.png";
		}
		return new ImageIcon(getClass().getResource(path));
	}

	/** The contact list's rows: the contact's name with its status icon. */
	private class ContactRenderer extends DefaultListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focused)
		{
			JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, selected, focused);
			UserInfoData user = (UserInfoData)value;
			label.setText(user.getDisplayName());
			OnlineStatus status = contactStatus.get(user.getUserCode());
			label.setIcon(statusIcon(status == null ? OnlineStatus.USEROFFLINE : status));
			return label;
		}
	}

	/**
	 * Shows a user's message in the notification popup (sender and text over the notify background)
	 * and plays the new-message sound when that setting is on.
	 */
	private void showMessage(MessengerMessageInterface message, String text)
	{
		String sender = message.getHandle();
		for (UserInfoData user : listContacts())
			if (user.getUserCode() == message.getSrcUserIDCode())
				sender = user.getDisplayName();
		URL background = getClass().getResource("/Icons/Basic/NotifyBackground.png");
		mainFrame.notifyMessage(background == null ? null : new ImageIcon(background), "<html><p align=\"center\"><b>"
				+ HtmlEscaper.INSTANCE.escape(sender) + "</b><br>" + HtmlEscaper.INSTANCE.escape(text) + "</p></html>", 5000, 0, null);
		UserPreferences preferences = (UserPreferences)mainFrame.getUserPreferenceData();
		if (preferences.newMessageSoundEnabled && theme != null)
		{
			URL url = preferences.getSoundUrl(SoundType.NEWMESSAGESOUNDFILE, theme, themeRealUrl, true);
			if (url != null)
				mainFrame.getThreadPool().invokeInBackground(() -> AudioPlayer.play(url));
		}
	}

	private UserInfoData[] listContacts()
	{
		UserInfoData[] users = new UserInfoData[contactList.getModel().getSize()];
		for (int i = 0; i < users.length; i++)
			users[i] = contactList.getModel().getElementAt(i);
		return users;
	}

	public void openFiles(String[] files)
	{
		for (String file : files)
			mainFrame.openNativeFile(new java.io.File(file), false);
	}

	/** Puts the messenger's own item at the given position of the Messenger menu, once. */
	public void setMessengerIndex(JMenu messengerMenu, int index)
	{
		String label = LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Send_an_Instant_Message");
		for (Component item : messengerMenu.getMenuComponents())
			if (item instanceof javax.swing.JMenuItem && label.equals(((javax.swing.JMenuItem)item).getText()))
				return;
		javax.swing.JMenuItem sendItem = new javax.swing.JMenuItem(label);
		sendItem.addActionListener(e -> sendMessage(null, null, null, true));
		messengerMenu.insert(sendItem, Math.min(index, messengerMenu.getItemCount()));
	}

	public void stopBroadcast()
	{
		if (pluginHost != null)
			pluginHost.setMessage(null);
	}

	public boolean canCloseAndExit()
	{
		return true;
	}

	public void reset()
	{
		ready = false;
		statusSent = false;
		panels.clear();
	}

	public void cleanup()
	{
		reset();
		inboxModule = null;
		pluginHost = null;
	}
}
