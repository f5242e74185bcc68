package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import NativeLib.NativeOSStub;

import app.chat.InteractiveConnection;
import app.chat.ServerConnector;
import app.chat.SessionInfo;
import app.crypto.Cipher2;
import app.db.RecordSetPool;
import app.localdb.LocalDatabaseManager;
import app.sync.SyncTable;
import app.sync.tables.TaskTableList;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.PreferenceProperties;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import resources.Messages;
import server.StandInServer;

/**
 * The login window against the stand-in server started on a free loopback port,
 * reached through a router entry as WebDevConfig makes it: sign-up from the first start's registration
 * page through the registration dialog,
 * then sign-in with the new account; a wrong password gets the refusal the window shows; offline
 * sign-in of a free account (no licensed work-group row) is refused. Run under Xvfb.
 */
public class SignInTest {
	/**
	 * A single folder serves the whole class, matching the property that is set once in
	 * userFolder.
	 */
	@ClassRule
	public static TemporaryFolder userDir = new TemporaryFolder();
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StandInServer server;
	private RecordSetPool pool;
	private LoginFrame frame;
	private LoginPanel panel;
	private final PreferenceProperties preferences = new PreferenceProperties();
	/**
	 * The login callback counts this down once; await then tells whether sign-in completed.
	 */
	private final CountDownLatch signedIn = new CountDownLatch(1);
	/** The window opens on its registration page, as StartupSequence shows it at a first start. */
	private boolean firstStart;

	/** Once for the class: ProxyConfig puts back the system properties it first saw on every sign-in (this class has its own JVM). */
	@BeforeClass
	public static void userFolder() {
		// The value ends with a separator, and it must be set before any test signs in.
		System.setProperty("WebDev.inidir", userDir.getRoot().getAbsolutePath() + File.separator);
	}

	@Before
	public void setUp() throws Exception {
		if (LocaleUtils.messagesProvider == null)
			LocaleUtils.messagesProvider = new Messages(); // as WebDev sets it at start
		// Port 0 lets the system choose a free port, which is read back with getPort().
		server = new StandInServer(0, folder.newFolder("server"));
		server.start();
		// the application's session opens the local cache database by user code (as SessionReport does)
		pool = new RecordSetPool(new SessionInfo[][] { { new SessionInfo("127.0.0.1", server.getPort(), 0) } }, 4, 8) {
			@Override
			protected InteractiveConnection createSession() {
				return new ServerConnector(this, dataGrid) {
					@Override
					public AbstractLocalDatabaseManager getLocalDatabaseAt(int number) {
						// Each user code gets its own database name; for example, code 1000 opens
						// "UVCDb1000".
						return new LocalDatabaseManager("UVCDb" + number, "Database", new AbstractApplication(pool, null, (JFrame) null, null));
					}
				};
			}
		};
	}

	@After
	public void tearDown() throws Exception {
		if (frame != null)
			SwingUtilities.invokeAndWait(frame::dispose);
		// The session is disconnected before the server stops.
		pool.getSession().disconnect(1, true);
		server.stop();
	}

	/** The login window as WebDev.createMainView and StartupSequence set it up. */
	private void openLoginWindow() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame = new LoginFrame();
			LoginHandler handler = new LoginHandler(pool, null, "http://127.0.0.1/createuser", "http://127.0.0.1/help", new NativeOSStub());
			panel = new LoginPanel(frame, pool, preferences, handler, "http://127.0.0.1/recover", false);
			panel.setLoginCallback(new SwingUpdateTask() {
				public void run() {
				}

				public void runSwingUpdate() {
					signedIn.countDown();
				}
			});
			panel.populateForm(false, null);
			// firstStart is read here on the event thread, so a test must set it before calling
			// openLoginWindow.
			if (firstStart)
				panel.showNewUserPanel();
			else
				panel.showPanel(LoginPanel.PANEL_ONLINE);
			frame.setVisible(true);
			panel.startLogin(false);
		});
	}

	private void action(String command) {
		// invokeLater keeps the test thread free, so it can find and answer a modal box that the
		// action opens.
		SwingUtilities.invokeLater(() -> panel.actionPerformed(new ActionEvent(panel, 0, command)));
	}

	/**
	 * getDeclaredField sees only fields declared by the object's own class, not inherited ones.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * Returns the first match depth-first among the children only; parent itself is never tested.
	 */
	private static Component find(Container parent, Predicate<Component> test) {
		for (Component c : parent.getComponents()) {
			Component found = test.test(c) ? c : c instanceof Container ? find((Container) c, test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static <T extends Window> T waitForWindow(Class<T> type) throws InterruptedException {
		// The search gives up after 300 × 100 ms = 30 s and returns null.
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			Thread.sleep(100);
		}
		return null;
	}

	/** Waits for the message box the window shows and answers it with OK; returns its text. */
	private static String answerMessage() throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				// Only showing JDialogs are searched; pane is null when a dialog holds no
				// JOptionPane.
				JOptionPane pane = w instanceof JDialog && w.isShowing() ? (JOptionPane) find(w, c -> c instanceof JOptionPane) : null;
				if (pane != null) {
					// Setting the value on the event thread closes the option pane's dialog. The
					// message is read before that happens.
					SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
					return String.valueOf(pane.getMessage());
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	private void signIn(String name, String password) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			panel.userSelector.setValue(name);
			panel.passwordField.setText(password);
		});
		action("OkAction");
	}

	/** The window's links (ToolButtons given a LocalizedAction) show their texts, and a click reaches the window's action. */
	@Test(timeout = 90000)
	public void linksShowTheirTextsAndAClickReachesTheirAction() throws Exception {
		openLoginWindow();
		SwingUtilities.invokeAndWait(() -> {
			try {
				String[][] links = { { "newUserButton", "New_User_click_here" }, { "forgotPasswordButton", "Forgot_Password_click_here" },
						{ "proxyButton", "Proxy" }, { "offlineButton", "LoginOffline" } };
				for (String[] link : links) {
					JButton button = (JButton) field(panel, link[0]);
					assertEquals(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", link[1]), button.getText());
					// A width of 30 px or less would mean the link's text is not laid out.
					assertTrue(link[0] + " wide enough for its text", button.getPreferredSize().width > 30);
				}
				((JButton) field(panel, "offlineButton")).doClick();
				assertTrue("the offline link shows the offline sign-in", ((Component) field(panel, "offlineCardPanel")).isShowing());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test(timeout = 90000)
	public void signUpThroughTheRegistrationDialogThenSignIn() throws Exception {
		// a new user's first start: "New user?" is selected on the registration page, Go opens the dialog
		firstStart = true;
		openLoginWindow();
		action("GoAction");
		NewUserDialog dialog = waitForWindow(NewUserDialog.class);
		assertNotNull("the server offers sign-up, so the registration dialog opens", dialog);
		Object form = field(dialog, "panel");
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JTextField) field(form, "userNameField")).setText("newuser1");
				((JPasswordField) field(form, "passwordField")).setText("secret1");
				((JPasswordField) field(form, "confirmPasswordField")).setText("secret1");
				((JTextField) field(form, "firstNameField")).setText("New");
				((JTextField) field(form, "lastNameField")).setText("User");
				((JTextField) field(form, "secretAnswerField")).setText("Rex");
				((JTextField) field(form, "emailField")).setText("newuser1@example.org");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		JButton ok = (JButton) find(dialog, c -> c instanceof JButton && "OkAction".equals(((JButton) c).getActionCommand()));
		// invokeLater is used because the click leads to a modal message box that answerMessage
		// must close.
		SwingUtilities.invokeLater(ok::doClick);

		// registered: the window says so, fills in the new account and signs in with it
		assertEquals(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "New_user_registration_success"), answerMessage());
		assertTrue("signed in with the new account", signedIn.await(30, TimeUnit.SECONDS));
		assertEquals(LoginPanel.MODE_ONLINE, panel.getLoginMode());
		assertEquals("newuser1", pool.getServerSession().getLoginName());
	}

	@Test(timeout = 90000)
	public void wrongPasswordIsRefusedWithTheWindowsMessage() throws Exception {
		// The registration fields are separated by carriage returns, and the account must register
		// with code 0 before sign-in.
		assertEquals(0, server.getDatabase().register("V1\r0\rtester1\rsecret1\rsecret1\rq\ra\rt@example.org\rTest\rUser\r\r\r").code);
		openLoginWindow();
		signIn("tester1", "wrong-pw");
		// The refusal is the localized text with the user name appended directly.
		assertEquals(LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Incorrect_logon_name_or_password") + "tester1", answerMessage());
		// A short wait confirms that the login callback never ran.
		assertFalse(signedIn.await(1, TimeUnit.SECONDS));
		assertTrue(panel.getLoginMode() != LoginPanel.MODE_ONLINE);
	}

	@Test(timeout = 90000)
	public void offlineSignInOfAFreeAccountIsRefused() throws Exception {
		// what an earlier online sign-in left on this computer: the offline name, its user code and
		// the cached Users row with the password in the stored form; a free account has no
		// licensed work-group row
		String name = "tester1";
		preferences.setString(LoginPanel.currentUserName(), "Name0", name);
		preferences.setString(LoginPanel.currentUserName(), "OfflineName0", name);
		// The offline name maps to user code "1000", which selects the local database opened next.
		preferences.setString(null, name, "1000");
		AbstractLocalDatabaseManager db = pool.getSession().getLocalDatabaseAt(1000);
		Connection c = db.getPooledConnection(null, "test");
		try (Statement st = c.createStatement()) {
			// Only Users and WorkGroupUsers are created, and WorkGroupUsers stays empty, which
			// makes the account free.
			for (SyncTable t : TaskTableList.allTables())
				if (t.getTableName().equals("Users") || t.getTableName().equals("WorkGroupUsers"))
					assertTrue(t.createTable(db, st));
		}
		Cipher2 cipher = new Cipher2();
		// Padding with spaces keeps substring(1, 8) valid for short names, so the key is always 8
		// bytes. For example, "tester1" gives "Jester1 ".
		cipher.setKey(("J" + (name + "        ").substring(1, 8)).getBytes("US-ASCII"));
		try (PreparedStatement ps = c.prepareStatement("INSERT INTO Users (Code, UserID, UserPassword, LastLogonDate, AccessLevel, TotalLogonRetries,"
				+ " LastLogonRetries, BitFlags, UserStatus, Version, ForcePasswordChangePeriod, SyncEnabled, NumVideo, NumAudio, BroadcastPublicFlag,"
				+ " BroadcastAttendeeFlag) VALUES (1000, ?, ?, ?, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)")) {
			ps.setString(1, name);
			// The stored password is "V1" followed by the encrypted text.
			ps.setString(2, "V1" + cipher.encryptToString("secret1".getBytes("UTF-8")));
			ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			ps.executeUpdate();
		}
		db.releaseConnection(c, true);
		db.cleanup();

		openLoginWindow();
		action("LoginOfflineAction");
		SwingUtilities.invokeAndWait(() -> {
			try {
				panel.userNameCombo.setSelectedItem(name);
				((JPasswordField) field(panel, "offlinePasswordField")).setText("secret1");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		action("OkAction");
		assertEquals(LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Login_Failed1"), answerMessage());
		assertFalse(signedIn.await(1, TimeUnit.SECONDS));
		// A refused offline sign-in leaves the session out of offline mode.
		assertFalse(pool.getSession().isOffline());
	}
}
