/*
 * Builds and runs a card-based Swing login panel where a user can sign in online with a name and
 * password, sign in offline with a stored name, sign in automatically from a stored token, or
 * start registration. setupLoginForm must run first. It calls initComponents to create every
 * widget, wires the buttons to action commands that actionPerformed dispatches, loads stored user
 * names from the preferences, and sets the initialized flag that showStatus and finishLogin check
 * before acting. The real login work is handed to background tasks through
 * connection.invokeInBackground. The status, loginInProgress and authMode fields are the shared
 * state that waitForResult and waitForLoginResult poll by sleeping in 100 ms and 150 ms steps.
 * Auto-signin data is encrypted with a key built from a random sequence number kept in the
 * preferences and the hash of the auto-signin token.
 */
package app.login;

import app.login.crypto.AutoSigninCipher;
import app.database.DatabaseSession;
import app.login.dialog.ProxyDialog;
import app.login.session.ServerEntry;
import app.login.session.ServerSession;
import app.login.session.Session;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.FontSizeComboBox;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.LoginListener;
import com.dorritix.richtext.SectionHeader;
import com.dorritix.richtext.StyledCheckBox;
import com.dorritix.richtext.StyledRadioButton;
import com.dorritix.richtext.ToolbarActionButton;
import com.dorritix.richtext.UserLoadRunnable2;
import com.dorritix.richtext.server.ServerItem;
import com.dorritix.richtext.server.ServerItemRenderer;
import com.dorritix.richtext.util.ComboBoxUtils;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.richtext.widgets.GradientPanel;
import com.dorritix.ui.color.StyledButton;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Random;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import resources.FileStoreState;

@SuppressWarnings({ "serial", "unchecked" })
public class LoginPanel extends GradientPanel implements ActionListener
{
   // Authentication modes that are passed to finishLogin and stored in authMode. MODE_CONNECTING
   // is also written to status while a connect task is queued, and the wait loops treat that value
   // as "still working".
   public static final int     MODE_CANCEL               = 0;
   public static final int MODE_MAIN = 1;
   public static final int MODE_WAITING = 2;
   public static final int MODE_CONNECTING = 5;

   // Values of status that waitForLoginResult tells apart. When auto-retry is on, RESULT_PENDING
   // makes it start a RetryTimer instead of returning.
   public static final int     RESULT_PENDING            = 1000;
   public static final int     RESULT_CLOSED             = 1001;

   // Starts as MODE_WAITING. It is set by finishLogin, and set to MODE_MAIN by a successful
   // attemptAutoLogin. getAuthMode exposes it to callers.
   int                         authMode                  = MODE_WAITING;
   private DatabaseSession           connection;
   Session                     session;
   ServerConfig               serverConfig;
   private ToolbarActionButton okButton;
   private JButton             cancelButton;
   LoginListener               loginListener;

   @SuppressWarnings("hiding")
   PreferenceProperties        preferences;

   // Set to true at the end of the widget setup in setupLoginForm. Until then showStatus and
   // finishLogin return at once, because the widgets they touch do not exist yet.
   private boolean             initialized               = false;
   // Set by showNewUserCard so that focusDefaultField puts focus on the Go button instead of the
   // name or password field.
   private boolean             startedAsNewUser          = false;
   boolean                     closing                   = false;
   private String              registrationUrl;

   // In kiosk mode the backgrounds are plain white, Cancel and Proxy are hidden, the animation is
   // suppressed, and shared-computer mode is forced on.
   boolean                     kioskMode                 = false;

   Frame                       owner;
   // Holds -1 until some result is known. connectInBackground sets it to MODE_CONNECTING, and
   // finishLogin sets it to 0 or 1. Both wait methods poll this field.
   int                         status                    = -1;
   // Name of the local operating-system account. It is the preference section under which stored
   // login names, the auto-signin token and the sequence number are kept.
   String                      userName                  = null;
   UserNameInput              userNameInput;

   // The state of the "Shared Computer" checkbox is stored statically.
   private static boolean      sharedComputer            = false;

   // Localized texts for every label and message on the panel. Each instance loads the bundle
   // once.
   ResourceBundle              resources                 = FileStoreState.BundleRegistry
                                                               .getBundle("Resources/MainPackage/LocaleInfo");

   // Display card constants
   public static final int     VIEW_NEW_USER             = 0;
   public static final int     VIEW_MAIN_PANEL           = 1;
   public static final int     VIEW_ANIMATED             = 2;
   public static final int     VIEW_OFFLINE              = 3;
   public static final int VIEW_STATUS = 5;

   // Shared by all instances because encryptAutoSignin is static. It supplies the per-encryption
   // sequence number.
   static Random               random                    = new Random();

   // Cleared by connectInBackground. isReconnecting only reads it.
   boolean                     reconnecting              = false;
   // Set before a login task is queued. While it is true, a second OK press is ignored,
   // finishLogin refuses every mode except MODE_WAITING, and waitForLoginResult keeps waiting.
   boolean                     loginInProgress           = false;

   // Stores the collaborators only. The widgets are not created until setupLoginForm runs, so no
   // other method that touches a widget may be called before that.
   public LoginPanel(Frame owner, DatabaseSession connection,
                     PreferenceProperties preferences, ServerConfig serverConfig,
                     String registrationUrl, boolean kioskMode)
   {
      // The first two arguments are the gradient colors. Kiosk mode uses white twice, so the
      // gradient becomes a plain white fill.
      super(Color.white, kioskMode ? Color.white : UIManager
            .getColor("control"), 0, 70, false, true);
      this.connection = connection;
      // The session is read once here, so later calls use this object even if the connection
      // switches sessions.
      this.session = connection.getSession();
      this.preferences = preferences;
      this.serverConfig = serverConfig;
      this.owner = owner;
      this.registrationUrl = registrationUrl;
      this.kioskMode = kioskMode;

      // The local user name is the preference section for stored logins
      this.userName = getLocalUserName();
   }

   // Returns the JVM's user.name property. If reading it throws (for example a SecurityException)
   // or it returns null, the fixed section name "AllUsers" is used, so callers never get null.
   public static String getLocalUserName()
   {
      String name = null;
      try
      {
         name = System.getProperty("user.name");
      }
      catch (Throwable t)
      {
      }
      
      if (name == null)
         name = "AllUsers";
      
      return name;
   }

   // Reads the static flag. setupLoginForm sets it from kiosk mode or the preferences, and
   // loginOnline sets it again from the checkbox.
   public static boolean isSharedComputer()
   {
      return sharedComputer;
   }

   // Returns null when the owner frame is not a MainWindow. Callers check for null before using
   // the result.
   public MainWindow getMainFrame()
   {
      if (owner instanceof MainWindow)
         return (MainWindow) owner;
      
      return null;
   }
   
   // Must be called once, before any other method that touches widgets. hasServers controls
   // whether the editable server field is shown. items fills the "Login as" combo, which is hidden
   // when items is null or empty.
   public void setupLoginForm(boolean hasServers, ServerItem[] items)
   {
      // Creates every widget field. All the following steps use them, so this call must come
      // first.
      initComponents();

      statusLabel.setOpaque(false);
      newUserRadio.setOpaque(false);
      existingUserRadio.setOpaque(false);
      newUserTitle.getLabel().setForeground(Color.black);
      autoSigninTitle.getLabel().setForeground(Color.black);
      loginTitle.getLabel().setForeground(Color.black);

      // Hide "register now" button if we can't register online
      if (serverConfig == null || !serverConfig.isEnabled())
         newUserButton.setVisible(false);

      // A non-empty item array gets a custom renderer and is copied in order, so selection index n
      // maps to items[n]. updateOnlineStatus relies on that index.
      if (items != null && items.length != 0)
      {
         serverCombo.setRenderer(new ServerItemRenderer());
         for (ServerItem i : items)
            serverCombo.addItem(i);
      }
      else
      {
         loginAsLabel.setVisible(false);
         serverCombo.setVisible(false);
      }
      
      // Only offer a server choice when requested
      if (!hasServers)
      {
         serverLabel.setVisible(false);
         serverField.setVisible(false);
      }
      else
      {
         serverField.addItem("Any available");
         serverField.setBackground(Color.white);
         ComboBoxUtils.applyStyle(serverField);

         // When hasServers is true the session must be a ServerSession, otherwise this cast throws
         // ClassCastException. Each server is listed as "host:port" after the "Any available"
         // entry.
         ServerSession serverSession = (ServerSession) session;
         ServerEntry[] entries = serverSession.getServers();
         for (int i = 0; i < entries.length; i++)
            serverField.addItem(entries[i].getHost() + ':'
                  + entries[i].getPort());
      }

      // From here on showStatus and finishLogin act instead of returning early.
      initialized = true;

      // Create the user name input object based on this panel
      try
      {
         userNameInput = new UserNameInput(
               this, true);
      }
      catch (Throwable t)
      {
      }

      // Add the user name input to the online panel
      GridBagConstraints gc = new GridBagConstraints();
      // The user-name input takes row 4, columns 2 to 3, next to the label that initComponents
      // placed at row 4, column 0.
      gc.gridx = 2;
      gc.gridy = 4;
      gc.gridwidth = 2;
      gc.fill = GridBagConstraints.HORIZONTAL;
      gc.anchor = GridBagConstraints.WEST;
      gc.weightx = 0.4;
      gc.insets = new Insets(15, 10, 0, 10);
      onlinePanel.add(userNameInput.getComponent(), gc);
      userNameLabel.setLabelFor(userNameInput.getComponent());

      Color foreground = Color.darkGray;
      newUserButton.setForeground(foreground);
      forgotPasswordButton.setForeground(foreground);
      proxyButton.setForeground(foreground);
      offlineButton.setForeground(foreground);
      offlineButton.setForeground(foreground);

      // Ok/cancel buttons
      okButton = new ToolbarActionButton(ActionFactory.createAction(
            "Resources/MainPackage/LocaleInfo", "Login", "OkAction", this));
      // Both buttons use this panel as listener. Their action commands "OkAction" and
      // "CancelAction" are dispatched in actionPerformed.
      cancelButton = new ToolbarActionButton(ActionFactory.createAction(
            "Resources/MainPackage/LocaleInfo", "Cancel", "CancelAction", this));

      // Style link-like buttons appropriately
      offlineButton.setAction(ActionFactory.createAction(
            "Resources/MainPackage/LocaleInfo", "LoginOffline",
            "LoginOfflineAction", this));
      onlineButton.setAction(ActionFactory.createAction(
            "Resources/MainPackage/LocaleInfo", "LoginOnline",
            "LoginOnlineAction", this));
      autoSigninLink.setAction(ActionFactory.createAction(
            "Resources/MainPackage/LocaleInfo", "Click_here_to_signin_as",
            "AutoSigninAction", this));
      differentAccountButton.setAction(ActionFactory.createAction(
            "Resources/MainPackage/LocaleInfo",
            "Signin_with_a_different_account", "NormalSigninAction", this));
      // The checkbox gets a command instead of an Action, so toggling it runs
      // updateAutoSigninVisibility through actionPerformed.
      sharedComputerCheck.setActionCommand("SharedComputerAction");
      sharedComputerCheck.addActionListener(this);
      
      newUserButton.setAction(ActionFactory.createAction(
            "Resources/MainPackage/LocaleInfo", "New_User_click_here",
            "NewAction", this));
      forgotPasswordButton.setAction(ActionFactory.createAction(
            "Resources/MainPackage/LocaleInfo", "Forgot_Password_click_here",
            "ForgotPwdAction", this));
      goButton.setAction(ActionFactory.createAction(
            "Resources/MainPackage/LocaleInfo", "Go_>", "GoAction", this));
      proxyButton.setAction(ActionFactory.createAction(
            "Resources/MainPackage/LocaleInfo", "Proxy", "ProxyAction", this));

      // OK/Cancel button order varies with platform
      Dimension preferred = cancelButton.getPreferredSize();
      if (SystemUtils.isMac())
      {
         buttonBar.add(cancelButton);
         buttonBar.add(okButton);
      }
      else
      {
         buttonBar.add(okButton);
         buttonBar.add(cancelButton);
         // Outside Mac both buttons grow by 15 px in width and 2 px in height. For example, an
         // 80x24 preferred size becomes 95x26.
         preferred.width += 15;
         preferred.height += 2;
      }
      // Both buttons get the size derived from the Cancel button, so OK and Cancel always match
      // whatever the label lengths are.
      cancelButton.setPreferredSize(preferred);
      okButton.setPreferredSize(preferred);

      // With Cancel hidden, kiosk users cannot leave through that button. Proxy settings cannot be
      // changed from here either.
      if (kioskMode)
      {
         cancelButton.setVisible(false);
         proxyButton.setVisible(false);
      }

      // Load previously saved user names
      int counter = 0;
      String storedName;
      // Walks Name0, Name1, and so on, and stops at the first index found neither in the old
      // "AutoUserLogin" section nor in the per-user section. Example: Name0 and Name1 only in the
      // old section and Name2 only in the new one give three names, and both old entries are
      // moved. A name stored after a gap is never loaded.
      while (true)
      {
         // Names in the old shared "AutoUserLogin" section take priority at each index, and
         // reading one moves it into the local user's section.
         storedName = preferences.getValue("AutoUserLogin", "Name"
               + counter);
         if (storedName != null)
         {
            // Copy down from the old to the new storage
            preferences.remove("AutoUserLogin.Name"
                  + counter);
            // The moved name is written under the same index, so the next run finds it in the
            // per-user section and no longer in the old one.
            preferences.setValue(userName, "Name" + counter,
                  storedName);
         }
         else
         {
            // Without an old entry the name comes only from the per-user section. A null here ends
            // the loop.
            storedName = preferences.getValue(userName, "Name" + counter);

            // No more stored names?
            if (storedName == null)
               break;
         }

         // Every online name found is offered for selection, whichever section it came from.
         userNameInput.addUserName(storedName);

         storedName = preferences.getValue(userName, "OfflineName"
               + counter);
         // Offline names share the index of the online names. Only non-empty ones are offered, so
         // the offline combo can hold fewer entries than the online list.
         if (storedName != null && storedName.length() > 0)
            offlineUserCombo.addItem(storedName);

         counter++;
      }

      // Restores the last used name in both the online and the offline selector, if one was saved.
      String cachedLoginName = preferences.getValue(userName, "LastLoginName");
      if (cachedLoginName != null)
      {
         userNameInput.selectUserName(cachedLoginName);
         offlineUserCombo.setSelectedItem(cachedLoginName);
      }

      // Decide whether to start in shared computer mode
      if (kioskMode)
      {
         // Kiosk mode forces shared-computer mode and hides the checkbox so the user cannot turn
         // it off.
         sharedComputer = true;
         sharedComputerCheck.setVisible(false);
      }
      else
         sharedComputer = preferences.getIntValue("Admin", "SharedComputer",
               0) == 1;

      // The checkbox mirrors the static flag, so updateAutoSigninVisibility, which reads the
      // checkbox, sees the same value.
      sharedComputerCheck.setSelected(sharedComputer);

      // Offline login needs at least one stored offline name, so the link to the offline card is
      // hidden when there are none.
      if (offlineUserCombo.getItemCount() == 0)
         offlineButton.setVisible(false);

      // This must run after the checkbox state is set, because the visibility depends on it.
      updateAutoSigninVisibility();


      // Lets the main window reach this panel. This is skipped when the owner is some other kind
      // of frame.
      MainWindow mainFrame = getMainFrame();
      if (mainFrame != null)
         mainFrame.setLoginPanel(this);
   }

   // Runs at setup and every time the shared-computer checkbox changes. Hiding the auto-signin
   // checkbox also unchecks it, so a hidden box never stays selected.
   private void updateAutoSigninVisibility()
   {
      // Don't offer auto-signin in shared-computer mode or without a server
      // configuration
      if (serverConfig == null || sharedComputerCheck.isSelected())
      {
         autoSigninCheck.setSelected(false);
         autoSigninCheck.setVisible(false);
      }
      else
         autoSigninCheck.setVisible(true);
   }

   /**
    * Select the server used by the session, if the session supports server
    * selection.
    * 
    * @param server
    *           The server to use.
    */
   private void setServer(String server)
   {
      // Sessions that are not a ServerSession ignore the server choice. Callers pass null or an
      // empty string as the argument.
      if (session instanceof ServerSession)
         ((ServerSession) session).setServer(server);
   }

   /**
    * Show a specific view from the available choices.
    * 
    * @param card
    *           The view to show.
    */
   public void showCard(int card)
   {
      // The string names must match the ones passed to add in initComponents, because CardLayout
      // shows nothing for an unknown name. Any card value not listed here leaves the view
      // unchanged.
      CardLayout cl = (CardLayout) getLayout();
      if (card == VIEW_NEW_USER)
      {
         cl.show(this, "NewUserPanel");
         goButton.requestFocus();
      }
      else if (card == VIEW_MAIN_PANEL)
      {
         // Removes the rotating image when leaving the animated view. The online card then focuses
         // the name field if it is empty, otherwise the password field.
         animationLabel.setIcon(null);
         cl.show(this, "MainPanel");
         CardLayout c2 = (CardLayout) cardPanel.getLayout();
         c2.show(cardPanel, "onlinecard");
         if (userNameInput.getUserName() == null
               || userNameInput.getUserName().toString().length() == 0)
         {
            userNameInput.focus();
         }
         else
            passwordField.requestFocus();
      }
      else if (card == VIEW_OFFLINE)
      {
         animationLabel.setIcon(null);
         cl.show(this, "MainPanel");
         CardLayout c2 = (CardLayout) cardPanel.getLayout();
         c2.show(cardPanel, "offlinecard");
         offlinePasswordField.requestFocus();

         // Showing the offline card also starts a background status refresh.
         refreshStatus(true);
      }
      else if (card == VIEW_STATUS)
      {
         // Shares the animated card with VIEW_ANIMATED but without the rotating image, so only the
         // status label and progress bar are shown.
         animationLabel.setIcon(null);
         cl.show(this, "AnimatedPanel");
      }
      else if (card == VIEW_ANIMATED)
      {
         // Kiosk mode shows no animation. Otherwise the GIF is loaded from the classpath root each
         // time this card is shown.
         if (kioskMode)
            animationLabel.setIcon(null);
         else
         {
            URL url = getClass().getResource("/Icons/UVRotating96.gif");
            animationLabel.setIcon(new ImageIcon(url));
         }
         cl.show(this, "AnimatedPanel");
      }
   }

   /**
    * Refresh the connection state, in the background if requested.
    */
   public void refreshStatus(boolean background)
   {
      // The background form queues a RefreshStatusTask. The direct form sets session state 1 on
      // the calling thread, which showProxyDialog uses so the new proxy settings take effect
      // before it returns.
      if (background)
         connection.invokeInBackground(new RefreshStatusTask(this));
      else
         session.setState(1, true);
   }

   // The listener is called by finishLogin for any mode other than MODE_WAITING, once the session
   // is no longer busy.
   public void setLoginListener(final LoginListener pl)
   {
      this.loginListener = pl;
   }

   /**
    * Show the new user card.
    */
   public void showNewUserCard()
   {
      // The flag is set before the card is shown, so a later focusDefaultField gives focus to the
      // Go button.
      startedAsNewUser = true;
      showCard(VIEW_NEW_USER);
   }

   // Only sets the closing flag. No method shown here reads it.
   public void markClosing()
   {
      closing = true;
   }

   /**
    * Update the status display on the event dispatch thread.
    * 
    * @param status
    *           The status message to display.
    */
   public void showStatus(final String status, final int color)
   {
      // Status calls that arrive before setupLoginForm are dropped. After that, the widget update
      // always runs on the event dispatch thread, directly if the caller is already on it and
      // queued otherwise.
      if (!initialized)
         return;

      Runnable runner = new StatusUpdateTask(this, status, color);
      if (EventQueue.isDispatchThread())
         runner.run();
      else
         SwingUtilities.invokeLater(runner);
   }

   // Returns the mode from the most recent finishLogin call or successful auto-login, or
   // MODE_WAITING if neither has happened.
   public int getAuthMode()
   {
      return authMode;
   }

   /**
    * Try to sign in automatically as the current user, if a token exists.
    */
   public void startAutoSignin()
   {
      // Without a token the normal form is shown and a connect starts at once with the server
      // cleared. With a token the auto-signin card is shown, and connecting waits until the user
      // picks one of its two links in actionPerformed.
      String token = getAutoSigninToken();
      if (token == null)
      {
         showCard(VIEW_MAIN_PANEL);

         setServer((String) null);
         connectInBackground(false);
      }
      else
      {
         // The token text itself is what the user sees after "Click here to sign in as".
         autoSigninUserLabel.setText(token);
         CardLayout cl = (CardLayout) getLayout();
         animationLabel.setIcon(null);
         cl.show(this, "AutoSigninPanel");
      }
   }

   /**
    * @return The stored auto-signin token of the current user, or null if
    *         none is stored.
    */
   public String getAutoSigninToken()
   {
      // Read from the local user's section. An empty string counts as missing, so callers only
      // need to check for null.
      String token = preferences.getValue(userName,
            "AutoSignin");
      // A stored empty token returns null, the same as no entry.
      if (token == null || token.length() == 0)
         return null;
      return token;
   }

   /**
    * Attempt the automatic signin based on stored signin credentials.
    * 
    * @return Whether the automatic signin was successful.
    */
   public boolean attemptAutoLogin()
   {
      // Fails with false, never an exception, when there is no token, when the config cannot
      // decode it, when the login service returns non-zero, or when anything throws. authMode is
      // set to MODE_MAIN only on success.
      String token = getAutoSigninToken();
      if (token == null)
         return false;

      // serverConfig must be non-null here, or this line throws before the try block. The decoded
      // bytes are the ciphertext that encryptAutoSignin produced.
      byte[] key = serverConfig.decodeToken(token);
      if (key == null)
         return false;

      // The sequence must be the one encryptAutoSignin stored for the same token, or the rebuilt
      // key differs. A missing entry reads as 0.
      int sequence = preferences.getIntValue(userName, "Sequence", 0);
      AutoSigninCipher cipher = new AutoSigninCipher();
      // The output buffer has 32 spare bytes beyond the ciphertext length. getTextLength then
      // finds how many of them are real text.
      byte[] encrypted = new byte[key.length + 32];

      try
      {
         // Decrypt the auto-signin information
         cipher.initDecryption(encodeSequence(token, sequence));
         // The key is rebuilt the same way as during encryption: the stored sequence plus the
         // token hash, both through encodeSequence.
         cipher.decrypt(key, encrypted, key.length);

         int len = AutoSigninCipher.getTextLength(encrypted);
         // Only the first len bytes are decoded as ASCII, so padding after the text is dropped.
         String text = new String(encrypted, 0, len, "US-ASCII");
         int result;
         
         // V1 entries carry a version prefix
         if (text.startsWith("V1"))
            result = session.getLoginService().login(token, text.substring(2), true, 0);
         else
            result = session.getLoginService().login(token, text, false, 0);
               
         // Any non-zero return from the login service is a failure, so the user id is only copied
         // after success.
         if (result != 0)
            return false;
         // The user id comes from the login service's result object, which must therefore be
         // filled by the login call just made.
         session.setUserId(session.getLoginService().getLoginResult().userId);
      }
      catch (Throwable t)
      {
         UVCLogger.log(t, "attemptAutoLogin: " + t,
               false);
         return false;
      }

      // Only a successful auto-login reaches this point, so MODE_MAIN is set here and nowhere else
      // in the method.
      authMode = MODE_MAIN;
      return true;
   }

   /**
    * Create an encrypted version of the supplied text using the provided
    * auth token as a key.
    * 
    * @param token
    *           The auth token used for encryption.
    * @param text
    *           The text to encrypt.
    * 
    * @return An encrypted token, or null if the token is not the stored
    *         auto-signin token.
    */
   public static byte[] encryptAutoSignin(String token, String text, 
         PreferenceProperties preferences)
   {
      // Works on the local account's section, just as attemptAutoLogin does through the userName
      // field, so both sides use the same token and sequence entries.
      String userName = getLocalUserName();
      // Refuses to encrypt for any token other than the stored one. The stored sequence must
      // belong to that token, or decryption would use a wrong key.
      if (!token.equals(preferences.getValue(userName, "AutoSignin")))
         return null;
         
      // add version token
      text = "V1" + text;
      
      // Pick a new random sequence number for each use
      int sequence = random.nextInt(10000);
      // A new cipher is made per call, so no key state is shared between encryptions.
      AutoSigninCipher cipher = new AutoSigninCipher();
      byte[] cleartext;
      try
      {
         // US-ASCII matches the decoding in attemptAutoLogin. The default charset is only a
         // fallback if the encoding call throws.
         cleartext = text.getBytes("US-ASCII");
      }
      catch (Throwable t)
      {
         cleartext = text.getBytes();
      }
      // The output buffer has 32 spare bytes beyond the cleartext. The cipher's return value gives
      // the real ciphertext length.
      byte[] key = new byte[cleartext.length + 32];

      // Encrypt the auto-signin token
      cipher.initEncryption(encodeSequence(token, sequence));
      // The key mixes the fresh sequence with the token hash, so encrypting the same text twice
      // gives different bytes.
      int len = cipher.encrypt(cleartext, key, cleartext.length);

      // Copy the encrypted part of the buffer
      byte[] result = new byte[len];
      // Only len bytes are kept, so the returned array holds no unused buffer space.
      System.arraycopy(key, 0, result, 0, len);

      // Overwrites the previous sequence, so only the blob from the latest call can still be
      // decrypted by attemptAutoLogin.
      preferences.setIntValue(userName, "Sequence", sequence);

      return result;
   }

   /**
    * Combine the sequence number and token hash into a key.
    * 
    * @param token
    *           The current token.
    * @param sequence
    *           The key's sequence number.
    * 
    * @return The encoded key, represented as an 8-character ASCII string of
    *         hex digits.
    */
   private static byte[] encodeSequence(String token, int sequence)
   {
      // Builds eight hex digits: four for the low 16 bits of the sequence, then four for the low
      // 16 bits of the token hash. Example: sequence 255 gives "00FF", and a hash whose low bits
      // are 0x1A gives "1A" padded to "001A", so the result is "00FF001A".
      StringBuilder sb = new StringBuilder();
      // Sequences from encryptAutoSignin are below 10000, which fits in four hex digits, so the
      // mask never cuts them off.
      sb.append(Integer.toHexString(sequence & 0xffff).toUpperCase());
      while (sb.length() < 4)
         sb.insert(0, "0");

      // Only the low 16 bits of String.hashCode are used, so different tokens can share the same
      // half of the key.
      sb.append(Integer.toHexString(token.hashCode() & 0xffff).toUpperCase());
      // Zeros go in at index 4, which pads the hash half on the left without moving the sequence
      // half.
      while (sb.length() < 8)
         sb.insert(4, "0");

      try
      {
         // The string holds only hex digits and US-ASCII is always supported, so the fallback
         // below gives the same bytes in practice.
         return sb.toString().getBytes("US-ASCII");
      }
      catch (Throwable t)
      {
         return sb.toString().getBytes();
      }
   }

   public boolean isReconnecting()
   {
      return reconnecting;
   }

   /**
    * Connect to the database in the background.
    */
   public void connectInBackground(boolean auto)
   {
      // status is set before the task is queued, so a waitForResult that starts right away already
      // sees MODE_CONNECTING.
      status = MODE_CONNECTING;
      reconnecting = false;
      // The auto flag goes to the task unchanged. AutoSigninAction passes true, and every other
      // caller here passes false.
      connection.invokeInBackground(new ConnectTask(this, auto));
   }

   /**
    * If no connection could be established while a SOCKS proxy is enabled,
    * disable the proxy, save the preferences and exit.
    */
   private void checkProxyRestart()
   {
      // Runs only when the session is in state 1 and the SOCKS proxy preference is "1". Otherwise
      // it returns and waiting continues.
      if (session.getState() == 1
            && preferences.getProperty("SOCKS.EnableProxy", "0")
                  .equals("1"))
      {
         preferences.setProperty("SOCKS.EnableProxy", "0");
         preferences.save();

         JOptionPane
               .showMessageDialog(this,
                     "UVC will have to restart due to invalid SOCKS proxy settings",
                     resources.getString("Error"), JOptionPane.ERROR_MESSAGE);
         // The proxy preference is saved before the message, so the next start runs without the
         // proxy. Then the whole JVM exits.
         System.exit(0);
      }

   }

   /**
    * Wait up to the specified number of 100ms intervals while connecting.
    * 
    * @param timeout
    * 
    * @return The status.
    */
   public int waitForResult(int timeout)
   {
      // timeout counts in seconds: each one allows ten 100 ms sleeps. For example, 3 allows up to
      // 30 sleeps, about 3 s. A timeout of 0 or less returns status without waiting.
      for (int i = 0; i < 10 * timeout; i++)
      {
         if (status != MODE_CONNECTING)
            break;

         // Stops early when the sleep helper reports false, and returns whatever status is at that
         // moment.
         if (!SystemUtils.sleep(100))
            break;
      }
      return status;
   }

   /**
    * Wait until a login result is available.
    * 
    * @param autoRetry
    *           If true, a pending result starts a retry timer instead of
    *           returning.
    */
   public int waitForLoginResult(boolean autoRetry)
   {
      // Keeps the current retry timer so that a pending result does not start a second timer while
      // one is still active.
      RetryTimer timer = null;

      try
      {
         while (SystemUtils.sleep(150))
         {
            // Keeps sleeping while there is no result yet, a connect is running, or a login task
            // is still in progress.
            if (status == -1 || status == MODE_CONNECTING || loginInProgress)
               continue;

            if (autoRetry && status == RESULT_PENDING)
            {
               // Keep waiting while the retry timer is still running
               if (timer != null && timer.isActive())
                  continue;

               // Returns to the login form unless the registration card is on screen. The proxy
               // check runs before the retry timer starts, so a broken proxy ends the process
               // instead of retrying.
               if (!newUserPanel.isShowing())
                  showCard(VIEW_MAIN_PANEL);

               // If the proxy settings are broken, then fix them and restart
               checkProxyRestart();

               // A new timer is made only after the previous one has stopped, so retries follow
               // one another.
               timer = new RetryTimer(this);
               timer.start();
            }
            else
               break;
         }
      }
      catch (Throwable t)
      {
         UVCLogger.log(t, null, true);
      }

      return status;
   }

   // Creates and lays out every widget. The top level is a CardLayout with four named cards
   // (MainPanel, AnimatedPanel, NewUserPanel, AutoSigninPanel), and MainPanel holds a second
   // CardLayout with "onlinecard" and "offlinecard".
   private void initComponents()
   {
      // The two registration radio buttons are placed in this group so that exactly one stays
      // selected.
      modeGroup = new ButtonGroup();
      mainPanel = new LayoutPanel();
      loginTitle = new SectionHeader();
      cardPanel = new LayoutPanel(false);
      onlinePanel = new LayoutPanel();
      userNameLabel = new UserLoadRunnable2();
      passwordLabel = new UserLoadRunnable2();
      passwordField = new JPasswordField();
      offlineButton = new StyledButton(ButtonStyle.SMALL,
            16);
      newUserButton = new StyledButton(ButtonStyle.SMALL,
            16);
      forgotPasswordButton = new StyledButton(ButtonStyle.SMALL,
            16);
      serverLabel = new UserLoadRunnable2();
      serverField = new FontSizeComboBox();
      proxyButton = new StyledButton(ButtonStyle.SMALL,
            16);
      sharedComputerCheck = new StyledCheckBox();
      autoSigninCheck = new StyledCheckBox();
      serverFiller = new LayoutPanel();
      loginAsLabel = new UserLoadRunnable2();
      serverCombo = new FontSizeComboBox();
      offlinePanel = new LayoutPanel();
      offlineUserLabel = new UserLoadRunnable2();
      offlineUserCombo = new JComboBox<String>();
      offlinePasswordLabel = new UserLoadRunnable2();
      offlinePasswordField = new JPasswordField();
      onlineButton = new StyledButton(ButtonStyle.SMALL,
            16);
      offlineFiller = new LayoutPanel();
      buttonBar = new LayoutPanel();
      animatedContainer = new LayoutPanel();
      animatedNorth = new LayoutPanel();
      // The status label and progress bar get extra arguments. The progress bar is given this
      // panel.
      statusLabel = new UserLoadRunnable2(0);
      progressBar = new LoginProgressBar(this);
      animatedCenter = new GradientPanel(
            kioskMode ? Color.white : UIManager.getColor("control"),
            Color.white, 0, 60, false, true);
      animationLabel = new JLabel();
      newUserPanel = new LayoutPanel();
      newUserContent = new LayoutPanel();
      newUserRadio = new StyledRadioButton();
      existingUserRadio = new StyledRadioButton();
      newUserButtons = new LayoutPanel();
      goButton = new ToolbarActionButton();
      newUserTitle = new SectionHeader();
      autoSigninPanel = new LayoutPanel();
      autoSigninTitle = new SectionHeader();
      autoSigninContent = new LayoutPanel();
      autoSigninLink = new StyledButton(ButtonStyle.NORMAL,
            16);
      autoSigninUserLabel = new UserLoadRunnable2(9);
      differentAccountButton = new StyledButton(ButtonStyle.NORMAL,
            16);
      autoSigninFiller = new LayoutPanel();

      setBackground(Color.white);
      // The top-level CardLayout is what showCard and startAutoSignin cast getLayout to, so it
      // must stay a CardLayout.
      setLayout(new CardLayout());

      mainPanel.setLayout(new BorderLayout());

      // The login title sits above the card panel, so it stays visible whether the online or the
      // offline card is shown.
      loginTitle.setBorder(BorderFactory.createEmptyBorder(25, 20, 0, 20));
      loginTitle.setLevel(6);
      loginTitle.setText(resources.getString("UVC_Login"));
      mainPanel.add(loginTitle, BorderLayout.NORTH);

      cardPanel.setLayout(new CardLayout());

      // Online grid rows: 1 to 3 are the offline, new-user and forgot-password links; 4 is the
      // user name (its input is added in setupLoginForm); 6 is the password; 8 is login-as plus
      // proxy; 9 is the server; 11 and 12 are the checkboxes.
      onlinePanel.setLayout(new GridBagLayout());

      userNameLabel.setText(resources.getString("User_Name:"));
      GridBagConstraints gridBagConstraints;
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      // Column 0 holds labels aligned to the end of the line, and column 2 holds the inputs, so
      // the labels sit directly against their fields.
      gridBagConstraints.gridy = 4;
      gridBagConstraints.anchor = GridBagConstraints.LINE_END;
      gridBagConstraints.weightx = 0.3;
      gridBagConstraints.insets = new Insets(15, 35, 0, 0);
      onlinePanel.add(userNameLabel, gridBagConstraints);

      passwordLabel.setLabelFor(passwordField);
      passwordLabel.setText(resources.getString("Password:"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 6;
      gridBagConstraints.anchor = GridBagConstraints.LINE_END;
      gridBagConstraints.insets = new Insets(10, 35, 0, 0);
      onlinePanel.add(passwordLabel, gridBagConstraints);

      // A width of one column keeps the field from setting the grid width. The HORIZONTAL fill
      // stretches it instead.
      passwordField.setColumns(1);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 6;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(10, 10, 0, 10);
      onlinePanel.add(passwordField, gridBagConstraints);

      offlineButton.setText(resources.getString("LoginOffline"));
      offlineButton.setDefaultCapable(false);
      offlineButton.setFocusable(false);
      offlineButton.setHorizontalAlignment(SwingConstants.TRAILING);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.LINE_END;
      gridBagConstraints.insets = new Insets(10, 5, 0, 10);
      onlinePanel.add(offlineButton, gridBagConstraints);

      newUserButton.setText(
            resources.getString("New_User_click_here"));
      newUserButton.setDefaultCapable(false);
      newUserButton.setFocusable(false);
      newUserButton.setHorizontalAlignment(SwingConstants.TRAILING);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.LINE_END;
      gridBagConstraints.insets = new Insets(0, 5, 0, 10);
      onlinePanel.add(newUserButton, gridBagConstraints);

      forgotPasswordButton.setText(resources
            .getString("Forgot_Password_click_here"));
      forgotPasswordButton.setDefaultCapable(false);
      forgotPasswordButton.setFocusable(false);
      forgotPasswordButton.setHorizontalAlignment(SwingConstants.TRAILING);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.LINE_END;
      gridBagConstraints.insets = new Insets(0, 5, 0, 10);
      onlinePanel.add(forgotPasswordButton, gridBagConstraints);

      serverLabel.setLabelFor(serverField);
      serverLabel.setText(resources.getString("UVC_Server:"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 9;
      gridBagConstraints.anchor = GridBagConstraints.LINE_END;
      gridBagConstraints.insets = new Insets(10, 35, 0, 0);
      onlinePanel.add(serverLabel, gridBagConstraints);

      // The server field is editable, so a typed host:port is accepted as well as the listed
      // entries.
      serverField.setEditable(true);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 9;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.weightx = 0.4;
      gridBagConstraints.insets = new Insets(10, 10, 0, 0);
      onlinePanel.add(serverField, gridBagConstraints);

      proxyButton.setText(resources.getString("Proxy"));
      proxyButton.setHorizontalAlignment(SwingConstants.TRAILING);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 8;
      // Spans rows 8 and 9 in column 3, so the Proxy link sits beside both the login-as combo and
      // the server field.
      gridBagConstraints.gridheight = 2;
      gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
      gridBagConstraints.insets = new Insets(10, 5, 0, 10);
      onlinePanel.add(proxyButton, gridBagConstraints);

      sharedComputerCheck.setText(
            resources.getString("This_is_a_shared_computer._Don't_save_any_local_data"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 11;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(20, 10, 0, 10);
      onlinePanel.add(sharedComputerCheck, gridBagConstraints);

      autoSigninCheck.setText(resources.getString("Enable_automatic_sign_in"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 12;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
      gridBagConstraints.insets = new Insets(5, 10, 20, 10);
      onlinePanel.add(autoSigninCheck, gridBagConstraints);

      serverFiller.setLayout(new BorderLayout());
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 4;
      gridBagConstraints.gridy = 1;
      // The filler covers every row in column 4 and adds a 20 px right margin to the whole form.
      gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
      gridBagConstraints.insets = new Insets(0, 0, 0, 20);
      onlinePanel.add(serverFiller, gridBagConstraints);

      loginAsLabel.setLabelFor(serverCombo);
      loginAsLabel.setText(resources.getString("Login_as:"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 8;
      gridBagConstraints.anchor = GridBagConstraints.LINE_END;
      gridBagConstraints.insets = new Insets(10, 35, 0, 0);
      onlinePanel.add(loginAsLabel, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 8;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.weightx = 0.4;
      gridBagConstraints.insets = new Insets(10, 10, 0, 0);
      onlinePanel.add(serverCombo, gridBagConstraints);

      // The card names here must match the strings that showCard passes to the inner CardLayout.
      cardPanel.add(onlinePanel, "onlinecard");

      offlinePanel.setLayout(new GridBagLayout());

      offlineUserLabel.setLabelFor(offlineUserCombo);
      offlineUserLabel.setText(resources.getString("User_Name:"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.anchor = GridBagConstraints.LINE_END;
      gridBagConstraints.weightx = 0.3;
      gridBagConstraints.insets = new Insets(15, 35, 0, 0);
      offlinePanel.add(offlineUserLabel, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 0.4;
      gridBagConstraints.insets = new Insets(15, 10, 0, 10);
      offlinePanel.add(offlineUserCombo, gridBagConstraints);

      offlinePasswordLabel.setLabelFor(offlinePasswordField);
      offlinePasswordLabel.setText(resources.getString("Password:"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 6;
      gridBagConstraints.anchor = GridBagConstraints.LINE_END;
      gridBagConstraints.insets = new Insets(10, 35, 20, 0);
      offlinePanel.add(offlinePasswordLabel, gridBagConstraints);

      offlinePasswordField.setColumns(1);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 6;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(10, 10, 20, 10);
      offlinePanel.add(offlinePasswordField, gridBagConstraints);

      onlineButton.setText(resources.getString("LoginOnline"));
      onlineButton.setDefaultCapable(false);
      onlineButton.setFocusable(false);
      onlineButton.setHorizontalAlignment(SwingConstants.TRAILING);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.LINE_END;
      gridBagConstraints.insets = new Insets(10, 5, 0, 10);
      offlinePanel.add(onlineButton, gridBagConstraints);

      offlineFiller.setLayout(new BorderLayout());
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 4;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
      gridBagConstraints.insets = new Insets(0, 0, 0, 20);
      offlinePanel.add(offlineFiller, gridBagConstraints);

      // The offline card uses the same rows and columns as the online card, so switching between
      // them does not shift the layout.
      cardPanel.add(offlinePanel, "offlinecard");

      mainPanel.add(cardPanel, BorderLayout.CENTER);

      // FlowLayout.RIGHT puts OK and Cancel at the right edge. Their order is set later in
      // setupLoginForm.
      buttonBar.setBorder(BorderFactory.createEmptyBorder(0, 15, 5, 15));
      buttonBar.setLayout(new FlowLayout(FlowLayout.RIGHT, 8, 10));
      mainPanel.add(buttonBar, BorderLayout.SOUTH);

      // Top-level card names must match those used in showCard and startAutoSignin.
      add(mainPanel, "MainPanel");

      animatedContainer.setLayout(new BorderLayout());

      animatedNorth.setLayout(new GridBagLayout());

      statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new Insets(45, 0, 10, 0);
      animatedNorth.add(statusLabel, gridBagConstraints);

      progressBar.setPreferredSize(new Dimension(50, 8));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.insets = new Insets(0, 0, 10, 0);
      animatedNorth.add(progressBar, gridBagConstraints);

      animatedContainer.add(animatedNorth, BorderLayout.NORTH);

      animatedCenter.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
      animatedCenter.setLayout(new BorderLayout());

      animationLabel.setHorizontalAlignment(SwingConstants.CENTER);
      animatedCenter.add(animationLabel, BorderLayout.CENTER);

      animatedContainer.add(animatedCenter, BorderLayout.CENTER);

      // The status label, progress bar and animation share this card, which VIEW_ANIMATED and
      // VIEW_STATUS both show.
      add(animatedContainer, "AnimatedPanel");

      newUserPanel.setLayout(new BorderLayout());

      newUserContent.setLayout(new GridBagLayout());

      modeGroup.add(newUserRadio);
      // New-user registration is the default choice, so Go starts registration unless the user
      // picks the other button.
      newUserRadio.setSelected(true);
      newUserRadio.setText(resources
            .getString("New_user?_Sign_up_for_a_new_user_name_and_password"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(25, 20, 0, 10);
      newUserContent.add(newUserRadio, gridBagConstraints);

      modeGroup.add(existingUserRadio);
      existingUserRadio.setText(resources
            .getString("I_already_have_a_user_name._Take_me_to_the_login_screen"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new Insets(5, 20, 40, 10);
      newUserContent.add(existingUserRadio, gridBagConstraints);

      newUserPanel.add(newUserContent, BorderLayout.CENTER);

      newUserButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));

      goButton.setText(resources.getString("Go_>"));
      newUserButtons.add(goButton);

      newUserPanel.add(newUserButtons, BorderLayout.SOUTH);

      newUserTitle.setBorder(BorderFactory.createEmptyBorder(25, 20, 0, 10));
      newUserTitle.setLevel(6);
      newUserTitle.setText(resources.getString("UVC_Registration"));
      newUserPanel.add(newUserTitle, BorderLayout.NORTH);

      // The registration card is shown by showNewUserCard, and onOkPressed checks it first.
      add(newUserPanel, "NewUserPanel");

      autoSigninPanel.setLayout(new BorderLayout());

      autoSigninTitle.setBorder(BorderFactory.createEmptyBorder(25, 20, 0, 10));
      autoSigninTitle.setLevel(6);
      autoSigninTitle.setText(resources.getString("UVC_Login"));
      autoSigninPanel.add(autoSigninTitle, BorderLayout.NORTH);

      autoSigninContent.setLayout(new java.awt.GridBagLayout());

      autoSigninLink.setText(resources.getString("Click_here_to_signin_as"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(50, 30, 0, 0);
      autoSigninContent.add(autoSigninLink, gridBagConstraints);

      autoSigninUserLabel.setText(" ");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(50, 0, 0, 0);
      autoSigninContent.add(autoSigninUserLabel, gridBagConstraints);

      differentAccountButton.setText(resources
            .getString("Signin_with_a_different_account"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(10, 30, 30, 0);
      autoSigninContent.add(differentAccountButton, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.weighty = 1.0;
      autoSigninContent.add(autoSigninFiller, gridBagConstraints);

      autoSigninPanel.add(autoSigninContent, BorderLayout.CENTER);

      // The auto-signin card is added under a name that showCard never uses. Only startAutoSignin
      // shows it.
      add(autoSigninPanel, "AutoSigninPanel");

   }

   // Must run after setupLoginForm and once the panel is inside a root pane, because getRootPane
   // is used without a null check.
   public void focusDefaultField()
   {
      // Pressing Enter then fires okButton, so it goes through onOkPressed.
      getRootPane().setDefaultButton(okButton);

      if (startedAsNewUser)
         goButton.requestFocus();
      else if (userNameInput.getUserName() == null
            || userNameInput.getUserName().toString().length() == 0)
         userNameInput.focus();
      else
         passwordField.requestFocus();
   }

   // Only the new-user choice starts registration. In every case the user ends up on the login
   // form.
   private void openRegistration()
   {
      if (newUserRadio.isSelected())
         startNewUser();
      showCard(VIEW_MAIN_PANEL);
   }

   // Opens registrationUrl through the applet context. A malformed URL, a missing context or any
   // other error is ignored, so the click then does nothing.
   private void openForgotPasswordUrl(ActionEvent ae)
   {
      try
      {
         URL url = new URL(registrationUrl);
         serverConfig.getAppletContext().showDocument(url, null);
      }
      catch (Throwable t)
      {
      }
   }

   // Returns without any visible change when registration is not enabled. Otherwise it shows a
   // wait cursor and disables the new-user button.
   private void startNewUser()
   {
      // Start the new user process
      if (serverConfig == null || !serverConfig.isEnabled())
         return;

      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      // Connect first if there is no login service yet
      newUserButton.setEnabled(false);
      // A connect is queued only when there is no login service yet and none is already running,
      // so two connects are never started together.
      if (session.getLoginService() == null && status != MODE_CONNECTING)
      {
         // An empty server string is used here, not the null passed elsewhere.
         setServer("");
         connectInBackground(false);
      }

      // The registration task is queued after any connect task queued above.
      connection.invokeInBackground(new NewUserTask(this));
   }

   // Called from OkAction, which also fires on Enter because okButton is the default button. The
   // new-user card wins over the online and offline cards.
   final void onOkPressed()
   {
      // Check for the easy case first
      if (!mainPanel.isShowing() && newUserPanel.isShowing())
      {
         // The main panel is not showing here, so this press only handles the registration choice.
         openRegistration();
         return;
      }

      // Check for online/offline panel
      if (onlinePanel.isShowing())
         loginOnline();
      else if (offlinePanel.isShowing())
         loginOffline();
   }

   /**
    * Log in offline with the selected stored user name and the entered
    * password.
    */
   private void loginOffline()
   {
      // Offline login needs a server config. It also does nothing while another login is in
      // progress or no stored name is selected.
      if (serverConfig == null || loginInProgress)
         return;

      if (offlineUserCombo.getSelectedItem() == null)
         return;
      String user = offlineUserCombo.getSelectedItem().toString();
      char[] pass = offlinePasswordField.getPassword();
      // Passwords shorter than 5 characters are rejected with a warning before any background
      // work. For example, "abcd" (length 4) fails and "abcde" passes.
      if (pass.length < 5)
      {
         JOptionPane.showMessageDialog(this, LocaleUtils.getString(
               "Resources/MainPackage/LocaleInfo", "Login_Failed3"), LocaleUtils
               .getString("Resources/MainPackage/LocaleInfo", "Warning"),
               JOptionPane.ERROR_MESSAGE);
         return;
      }

      // Show a working display until the process completes
      int hash = preferences.getIntValue(null,
            offlineUserCombo.getSelectedItem().toString(), 0);
      // The status text and animated card are shown before the flag is set and the task is queued,
      // so the user sees progress at once.
      showStatus(resources.getString("Logging_in..."), -1);
      showCard(VIEW_ANIMATED);
      // Set before queuing, so a second OK press during the offline check returns early.
      loginInProgress = true;
      connection.invokeInBackground(new OfflineLoginTask(this, hash, pass, user));
   }

   /**
    * Log in online with the entered user name and password.
    */
   private void loginOnline()
   {
      // Nothing happens if a login is already running or no user name has been entered.
      if (loginInProgress || userNameInput.getUserName() == null)
         return;
      // The flag is set first, so a quick second OK press returns at the check above.
      loginInProgress = true;

      showStatus(resources.getString("Logging_in..."), -1);
      showCard(VIEW_ANIMATED);

      // Whether to have a shared computer, where user data must not persist
      sharedComputer = sharedComputerCheck.isSelected();
      // The shared-computer choice is saved under Admin/SharedComputer, which setupLoginForm reads
      // on the next start when not in kiosk mode.
      preferences.setIntValue("Admin", "SharedComputer",
            sharedComputer ? 1 : 0);

      String user = userNameInput.getUserName().toString();
      // The password is read as a char array and passed to the task together with the user name.
      char[] pass = passwordField.getPassword();
      connection.invokeInBackground(new OnlineLoginTask(this, user, pass));
   }

   // Sends the selected "Login as" index to a remote procedure without waiting for a reply. The
   // procedure is closed right after it is queued.
   @SuppressWarnings("deprecation")
   final void updateOnlineStatus()
   {
      @SuppressWarnings("hiding")
      RemoteProcedureInterface rdp = connection.getRemoteProcedure("GV_UpdateOnlineStatus_731",
            2, null);

      // The selected "Login as" entry is sent offset by 55.
      rdp.setParamValue(0, (short) 0);
      // Example: selected index 0 sends 55 and index 2 sends 57. With nothing selected the index
      // is -1, which sends 54.
      rdp.setParamValue(1, serverCombo.getSelectedIndex() + 55);
      rdp.executeSqlNoWait(2);
      rdp.close();
   }

   // Cancel and window closing both end the flow through finishLogin with MODE_CANCEL.
   private void onCancelPressed(ActionEvent evt)
   {
      finishLogin(MODE_CANCEL);
   }

   private void onWindowClosing(WindowEvent evt)
   {
      finishLogin(MODE_CANCEL);
   }

   // Does nothing before setupLoginForm. While a busy session blocks it, only authMode changes.
   // Otherwise it disposes the main window, sets status 0 for any mode except MODE_MAIN, and
   // notifies the listener for any mode except MODE_WAITING.
   public void finishLogin(int pAuthMode)
   {
      if (!initialized)
         return;

      // While a login is in progress, only the waiting mode may finish
      if (pAuthMode != MODE_WAITING && loginInProgress)
         return;

      // Cancelling starts a background status refresh and clears the server choice before the
      // panel closes.
      if (pAuthMode == MODE_CANCEL)
      {
         refreshStatus(true);
         setServer((String) null);
      }

      // Close the user interface if there is a window
      authMode = pAuthMode;
      // authMode is stored even when the session is busy. The window, the status and the listener
      // are only handled once the session is no longer busy.
      if (!session.isBusy())
      {
         MainWindow mainFrame = getMainFrame();
         if (mainFrame != null)
            mainFrame.dispose();

         // Any mode other than MODE_MAIN turns status into 0, which ends the wait loops.
         if (authMode != MODE_MAIN)
            status = 0;
         // The listener's run and runSwingUpdate are called in that order. MODE_WAITING closes the
         // window without notifying.
         if (pAuthMode != MODE_WAITING && loginListener != null)
         {
            loginListener.run();
            loginListener.runSwingUpdate();
         }
         // Only MODE_MAIN can leave status at -1, and here it becomes 1. For example,
         // finishLogin(MODE_MAIN) with status -1 ends with status 1, while
         // finishLogin(MODE_CANCEL) ends with 0.
         if (status == -1)
            status = 1;
      }
   }

   /**
    * Show a modal proxy configuration dialog.
    */
   final boolean showProxyDialog()
   {
      // The dialog is modal, so this call blocks until the user closes it, and only then is
      // isConfirmed read.
      ProxyDialog pd = new ProxyDialog(owner, true, preferences);
      pd.setVisible(true);

      // A cancelled dialog changes nothing and returns false.
      if (pd.isConfirmed())
      {
         // Only save the preferences when this is not a shared computer
         if (!sharedComputerCheck.isSelected())
            preferences.save();

         // Refreshes on the calling thread, then clears the server so the next connect uses the
         // new proxy settings.
         refreshStatus(false);
         setServer((String) null);
         return true;
      }
      return false;
   }

   // Central dispatcher for every button and checkbox on the panel. Each command set in
   // setupLoginForm is handled by exactly one branch, and unknown commands are ignored.
   public void actionPerformed(ActionEvent ae)
   {
      String action = ae.getActionCommand();

      // The command strings are the literals given to createAction and setActionCommand in
      // setupLoginForm, and each is compared here with ==.
      if (action == "OkAction")
         onOkPressed();
      else if (action == "CancelAction")
         onCancelPressed(ae);
      else if (action == "AutoSigninAction")
      {
         // Shows the animation, then connects with auto set to true. This is the only caller that
         // passes true.
         showCard(VIEW_ANIMATED);
         connectInBackground(true);
      }
      else if (action == "NormalSigninAction" || action == "LoginOnlineAction")
      {
         // Both links lead back to the normal form and start a fresh connect with the server
         // cleared.
         showCard(VIEW_MAIN_PANEL);
         setServer((String) null);
         connectInBackground(false);
      }
      else if (action == "LoginOfflineAction")
         showCard(VIEW_OFFLINE);
      else if (action == "NewAction")
         startNewUser();
      else if (action == "ForgotPwdAction")
         openForgotPasswordUrl(ae);
      else if (action == "GoAction")
         openRegistration();
      else if (action == "ProxyAction")
         showProxyDialog();
      else if (action == "SharedComputerAction")
         updateAutoSigninVisibility();
      
   }

   // Widget fields, all created in initComponents. They stay null until setupLoginForm has run.
   // Those without private can be reached by other classes in the same package.
   private ButtonGroup modeGroup;

   // The top-level MainPanel card. cardPanel swaps its online and offline sub-cards, and buttonBar
   // holds OK and Cancel.
   private JPanel mainPanel;
   private SectionHeader loginTitle;
   private JPanel cardPanel;
   private JPanel onlinePanel;
   private JLabel userNameLabel;
   private JLabel passwordLabel;
   JPasswordField passwordField;
   private JButton offlineButton;
   JButton newUserButton;
   private JButton forgotPasswordButton;
   private JLabel serverLabel;
   private JComboBox serverField;
   private JButton proxyButton;
   private JCheckBox sharedComputerCheck;
   JCheckBox autoSigninCheck;
   private JPanel serverFiller;
   private JLabel loginAsLabel;
   JComboBox serverCombo;
   private JPanel offlinePanel;
   private JLabel offlineUserLabel;
   JComboBox<String> offlineUserCombo;
   private JLabel offlinePasswordLabel;
   private JPasswordField offlinePasswordField;
   private JButton onlineButton;
   private JPanel offlineFiller;
   private JPanel buttonBar;

   // Widgets of the AnimatedPanel card that showStatus and the progress display write to.
   private JPanel animatedContainer;
   private JPanel animatedNorth;
   JLabel statusLabel;
   JProgressBar progressBar;
   private JPanel animatedCenter;
   private JLabel animationLabel;

   // Widgets of the NewUserPanel card. openRegistration reads the radio selection when Go is
   // pressed.
   private JPanel newUserPanel;
   private JPanel newUserContent;
   private JRadioButton newUserRadio;
   private JRadioButton existingUserRadio;
   private JPanel newUserButtons;
   private JButton goButton;
   private SectionHeader newUserTitle;

   // Widgets of the AutoSigninPanel card. startAutoSignin writes the token into
   // autoSigninUserLabel.
   private JPanel autoSigninPanel;
   private SectionHeader autoSigninTitle;
   private JPanel autoSigninContent;
   private JButton autoSigninLink;
   private JLabel autoSigninUserLabel;
   private JButton differentAccountButton;
   private JPanel autoSigninFiller;
}
