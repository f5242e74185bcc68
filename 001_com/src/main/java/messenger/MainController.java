package messenger;

import app.db.StatusReportLog;
import app.plugin.host.PluginHost;

import com.dorritix.ApplicationHandler;
import com.dorritix.WebDev;
import com.dorritix.adapters.MessengerService;
import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.data.UserAvailabilityData.OnlineStatus;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.module.PluggableModuleInterface.LayoutType;
import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.services.UserPreferenceDataInterface.StoreType;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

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
	private OnlineStatus onlineStatus = OnlineStatus.USEROFFLINE;
	private volatile boolean ready;
	private boolean statusSent;
	private JPanel messengerPanel;
	private final JList<com.dorritix.data.UserInfoData> contactList = new JList<>();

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
		panels.refresh();
	}

	/** Asks for a recipient and text and sends them as an instant message. */
	public void sendMessage(String recipient, String subject, String text, boolean ask)
	{
		if (recipient == null && ask)
			recipient = javax.swing.JOptionPane.showInputDialog(mainFrame.getActiveFrame(),
					LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Send_an_Instant_Message"));
		if (recipient == null || recipient.trim().length() == 0)
			return;
		if (text == null && ask)
			text = javax.swing.JOptionPane.showInputDialog(mainFrame.getActiveFrame(), recipient);
		if (text != null)
			sendInstantMessage(recipient.trim(), text);
	}

	/** Sends a text to the user with the given handle (".uvc" address) if that user is in the contact list. */
	public void sendInstantMessage(String address, String text)
	{
		String handle = address.toLowerCase().endsWith(".uvc") ? address.substring(0, address.length() - 4) : address;
		for (com.dorritix.data.UserInfoData user : getUserInfoData(UserInfoType.DEFAULT))
			if (handle.equalsIgnoreCase(user.getHandle()))
			{
				sendMessageCmd(user.getUserCode(), 0, MessageFlags.SAVEMESSAGE, MessageStatus.DEFAULT, "", text, null, 0, true);
				return;
			}
	}

	/** Incoming messages are shown as notifications of the main window. */
	public void newMessage(MessengerMessageInterface message, String type, byte[] content)
	{
		mainFrame.notifyMessage(null, type, 5000, 0, null);
	}

	public void newChatlineMessage(MessengerMessageInterface message, String body)
	{
		mainFrame.notifyMessage(null, body, 5000, 0, null);
	}

	public void newIMPresenceMessage(MessengerMessageInterface message, String body)
	{
		mainFrame.notifyMessage(null, body, 5000, 0, null);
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
