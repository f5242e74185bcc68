/*
 * Acts as the desktop host that the application's modules call back into for windows, tray and
 * taskbar icons, files, URLs, mail, contacts and media broadcasts. ModuleHostHandler extends
 * ApplicationBase and forwards most requests to the WebDev window it is built with, mainly to its
 * contactModule, messengerModule, nativeSystem, menuBuilder and session. The object registers
 * itself as the desktop, browser and address-book handler, so those calls arrive here. Each open
 * request tries a chain of openers in a fixed order and stops at the first one that reports
 * success. Broadcast state such as broadcastActive, multicastAddress and broadcastData lives on
 * WebDev and is shared between startBroadcast, sendBroadcastCommand and execute.
 */
package com.dorritix;

import app.prefs.AppointmentData;
import app.prefs.RecurrencePattern;
import app.prefs.UserSettings;
import app.attachments.FileAttachment;

import engine.popup.NotificationPopup;
import app.database.DatabaseSession;

import com.dorritix.core.ApplicationInterface;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.ContactInfoData;
import com.dorritix.data.ContactInfoNodeData;
import com.dorritix.data.EmailInfoData;
import com.dorritix.data.MessageRecipientData;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.RichTextPane2;
import com.dorritix.richtext.editor.CustomEditorKit;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.services.AddressBookModuleInterface;
import com.dorritix.services.BrowserInterface;
import com.dorritix.services.DesktopExtensionsInterface;
import com.dorritix.services.MenuBuilderInterface;
import com.dorritix.services.MessengerInterface;
import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.services.P2PSocketDefaultImpl;
import com.dorritix.services.P2PSocketInterface;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import plugin.host.Action2;
import plugin.host.PluginHost;

import gui.broadcast.BroadcastSettings;
import gui.modules.ModuleProxy;

import net.proxy.P2PSocketProxy;

import com.dorritix.panels.ModulePanel;
import com.dorritix.base.config.ModuleConfig;
import com.dorritix.browser.BrowserLauncher;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class ModuleHostHandler extends ApplicationBase implements AddressBookModuleInterface, BrowserInterface,
        DesktopExtensionsInterface, MessengerInterface, Action2 {
    /**
     * Forwards refreshScreen calls and is stopped in cleanup.
     */
    private RefreshHandler refreshHandler;
    /**
     * Path of the overlay icon last set on the taskbar, compared against so that an unchanged icon
     * is not loaded again.
     */
    private String overlayIconPath = "";
    /**
     * Last presence icon (statuses 0 to 3), kept so that status 10 can bring it back after a mail
     * notification.
     */
    private String statusIconPath = "";
    /**
     * Set while the mail envelope is shown; while true, only the envelope may be applied to the
     * taskbar.
     */
    private boolean overlayLocked = false;


    /**
     * Main application window; almost every method reaches its modules and native services through
     * this reference.
     */
    final WebDev webDev;
    
    public ModuleHostHandler(final WebDev webDev, DatabaseSession  session, UserSettings userSettings) {
        // Registers the seven module types this host serves, with ModuleConfig as the
        // configuration class.
        super(session, userSettings,webDev,
                new ApplicationInterface.ModuleType[] {
                        ApplicationInterface.ModuleType.MESSENGER,
                        ApplicationInterface.ModuleType.CONTACT,
                        ApplicationInterface.ModuleType.TASK,
                        ApplicationInterface.ModuleType.NOTE,
                        ApplicationInterface.ModuleType.CALENDAR,
                        ApplicationInterface.ModuleType.PROJECT,
                        ApplicationInterface.ModuleType.INBOX },
                ModuleConfig.class);
        

        this.webDev = webDev;
        this.setModuleProxy(new ModuleProxy(ModuleConfig.class));

        refreshHandler = new RefreshHandler(this);


        // The host answers desktop, browser and address-book calls itself, and WebDev serves as
        // the status bar.
        desktopExtensionsHandler = this;
        browserHandler = this;
        statusBarHandler = webDev;


        setAddressBookModuleHandler (this);
        
        // NotificationPopup needs getDesktopExtensions, which returns this object only after the
        // handler fields above are set.
        NotificationPopup.install(getDesktopExtensions(), 8);
        
        // Registers the window's socket proxy under the tunnel-proxy socket type.
        this.registerSocket(webDev.socketProxy,ApplicationInterface.SocketType.TUNNELPROXY);
                
        // Sets the undo manager's limit to 25.
        undoManager.setLimit(25);
    }
    
    @Override
    public void cleanup() {
        // Base cleanup runs before the refresh handler is stopped.
        super.cleanup();
        refreshHandler.stop();
       
    }
    
    @Override
    public void addComponentPropertyListener(JComponent component, PropertyChangeListener listener) {
        // With no shell integration the listener is not registered, and nothing else happens.
        if (webDev.menuBuilder.shellIntegration != null)
            webDev.menuBuilder.shellIntegration.addPropertyListener(component, listener);
    }


    @Override
    public JRootPane getRootPane() {
        return webDev.getRootPane();
    }

    public void uploadFile(String fileName ) {
    }

    public void downloadFile(String fileName ) {
    }

    @Override
    public int getVersion() {
        // Reports the logged-in user's version when a user exists, and the application's version
        // number otherwise.
        if (webDev.session.currentUser() != null)
            return webDev.session.currentUser().getVersion();
        return webDev.appInfo.versionNumber;
    }
    
    @Override
    public void refreshScreen(int objectType, int screenId, int index, RefreshScreenInterface screen,
            final RefreshScreenInterface.RefreshType refreshType, Object param) {
        refreshHandler.refresh(objectType, screenId, index, screen, refreshType, param);
    }
    
    /**
     * Status codes 0 to 3 each choose a presence icon and remember it. Codes 4 and 5 show the
     * offline icon and clear the lock. Worked trace: 11 shows the envelope and locks. A later 1
     * records the away icon in statusIconPath, but it is not shown because the lock only admits
     * the envelope. Then 10 unlocks and applies the stored away icon.
     */
    private void updateStatusIcon(int status) {
        // Nothing changes while the main window is hidden, and neither the stored paths nor the
        // lock are updated.
        if (!webDev.isVisible())
            return;

        // 10 restores the last status icon, 11 shows the mail notification
        String path = "";
        if (status == 0) {
            statusIconPath = "/Icons/available.png";
            path = "/Icons/available.png";
        } else if (status == 1) {
            statusIconPath = "/Icons/away.png";
            path = "/Icons/away.png";
        } else if (status == 2) {
            statusIconPath = "/Icons/busy.png";
            path = "/Icons/busy.png";
        } else if (status == 3) {
            statusIconPath = "/Icons/offline.png";
            path = "/Icons/offline.png";
        } else if (status == 4 || status == 5) {
            path = "/Icons/offline.png";
            overlayLocked = false;
        } else if (status == 11) {
            path = "/Icons/MailEnvelope16.gif";
            overlayLocked = true;
        } else if (status == 10) {
            path = statusIconPath;
            overlayLocked = false;
        }

        //compare icon with the one in use
        if (path.length() == 0 || path.equals(overlayIconPath))
            return;
        
        //if locked, then only notification update is allowed
        if (overlayLocked) {
            if (!"/Icons/MailEnvelope16.gif".equals(path))
                return;
        }
        
        overlayIconPath = path;
        // The icon is loaded as a classpath resource relative to this class.
        webDev.taskbarIcon.setOverlayIcon(new ImageIcon(getClass().getResource(overlayIconPath)));
    }
    
    @Override
    public void updateTrayIcon(int status) {
        // The taskbar overlay and the native tray are updated on their own, and each one is
        // skipped when its service is absent.
        if (webDev.taskbarIcon != null) {
            updateStatusIcon(status);
        }

        if (webDev.nativeSystem == null)
            return;
        
        // Status 10 hides the tray icon in slot 1, and 11 updates that slot with 0. Every other
        // status updates slot 0 with the status value.
        if (status == 10)
            webDev.nativeSystem.hideIcon(1);
        else if (status == 11) {
            webDev.nativeSystem.updateIcon(1, 0);
        }
        else
            webDev.nativeSystem.updateIcon(0, status);
   }
    
    @Override
    public void updateTrayMenu(int menucode, int param) {
        // Tray menu updates are dropped when no native system is present.
        if (webDev.nativeSystem == null)
            return;
        
        webDev.nativeSystem.updateSystrayMenu(menucode, param);
    }
    
    @Override
    public P2PSocketInterface getP2PSocket(String addr, int port, boolean secure) {
        try {
            // Opens a proxied socket, secure if requested, with a 30-second connect timeout. Any
            // failure, including a timeout or an unresolvable address, is swallowed and yields
            // null, so callers must check for null.
            Socket sock = new P2PSocketProxy(secure);  
            sock.connect(new InetSocketAddress(addr, port), 30000);
            return new P2PSocketDefaultImpl(sock);
        }
        catch (Throwable ignored) {}

        return null;
    }
    
    @Override
    public Object getSessionObject() {
        return webDev.sessionObject;
    }
    
    @Override
    public void applyLoginSettings(String loginName, String firstName, String lastName, boolean offline) {
        // The names are always written. The account and module refresh runs only for offline
        // logins.
        webDev.userSettings.loginName = loginName;
        webDev.userSettings.firstName = firstName;
        webDev.userSettings.lastName = lastName;
        
        if (offline) {
            webDev.refreshAccount(true, false);
            webDev.messengerModule.updatePreferences();
            webDev.contactModule.reloadData();
        }
    }
    
    @Override
    public void reloadConnection(boolean reload) {
        // Always reconnects with the stored connection settings.
        webDev.reconnect(webDev.connectionSettings, true);
    }
    
    @Override
    public void reloadContactsView() {
        // Refreshes the account before the contact module reloads, so the reload sees the
        // refreshed account.
        webDev.refreshAccount(false, true);
        webDev.contactModule.reloadData();
    }

    @Override
    public void addActivity(int userId, int groupId, int activtyType, String caption, String reason, int priority,
            Calendar startDate, Calendar endDate, AppointmentData appointment, RecurrencePattern recurrence,
            boolean showDialog) {

        // Passes every argument straight to the contact module.
        webDev.contactModule.addActivity(userId, groupId, activtyType, caption, reason, priority, startDate, endDate,
                appointment, recurrence, showDialog);
    }

    public void createContactFromEmail(int op, EmailInfoData emailInfo, boolean suggest) {
        // Opens the contact view for the current user with fixed group, mode and flag values,
        // prefilled from the email data.
        webDev.contactModule.openContactView(
                webDev, webDev.session,
                        0,
                        100,
                        webDev.session.getUserIDCode(),
                        1,
                        webDev.userSettings, emailInfo);

    }
    
    
    @Override
    public final void applyPreferences(boolean offline) {

        // Nothing happens unless offline is true, and then the account and messenger preferences
        // are refreshed.
        if (offline) {
            webDev.refreshAccount(false, true);
            webDev.messengerModule.updatePreferences();
        }
    }

    @Override
    public void refreshInBackground() {
        // Shows the wait cursor, then runs RefreshTask on the thread pool so the UI thread is not
        // blocked.
        webDev.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        webDev.threadManager.getThreadPool().invokeInBackground(new RefreshTask(this));
    }

    @Override
    public void showMainWindow() {
        // When the panel manager is a ModulePanel, the window is not shown or raised; only
        // activate runs.
        if (!(webDev.panelManager instanceof ModulePanel)) {
            // A hidden window is made visible, and a visible one is restored from minimized and
            // brought to the front.
            if (!webDev.isVisible()) {
                webDev.setWindowVisible(true);
            } else {
                if (webDev.getState() == Frame.ICONIFIED)
                    webDev.setState(Frame.NORMAL);

                webDev.toFront();
            }
        }
        
        webDev.panelManager.activate();
    }
    
    @Override
    public void launchInstaller() {
        // Returns early on a locked system, and in that case the application does not exit.
        if (SystemUtils.isLocked()) {
            return;
        }

        try {

            if (SystemUtils.isWindows()) {
                // The parent of a relative file's absolute path is the current working directory,
                // and a trailing separator is added if missing. Example: a working directory of
                // C:\App becomes C:\App\, and cmd then runs start /D "C:\App\" FullInstall.bat.
                String path = new File(new File("UVC.exe").getAbsolutePath()).getParent();
                if (path.charAt(path.length() - 1) != File.separatorChar)
                    path += File.separatorChar;

                String commandArgs[] = new String[3];
                commandArgs[0] = "cmd";
                commandArgs[1] = "/c";
                commandArgs[2] = "start /D \"" + path + "\" FullInstall.bat";
                Runtime.getRuntime().exec(commandArgs);
            } else {
                // The same folder lookup is used on other systems, and the FullInstall executable
                // in that folder is run directly.
                String path = new File(new File("UVC").getAbsolutePath()).getParent();
                if (path.charAt(path.length() - 1) != File.separatorChar)
                    path += File.separatorChar;
                path += "FullInstall";
                
                String commandArgs[] = new String[2];
                commandArgs[0] = path;
                commandArgs[1] = "";
                Runtime.getRuntime().exec(commandArgs);
            }
        } catch (Throwable error) {
            // Launch errors are logged, but the application still exits below.
            UVCLogger.log(error, null, true);
        }

        // Runs after any launch attempt, whether it succeeded or failed.
        webDev.exitApplication();
    }
    
    @Override
    public void restartApp(Component owner, String message) {

        // With a message, an Info dialog is shown and DialogActionHandler handles the choice; an
        // owner of null falls back to the active frame.
        if (message != null) {
            if (owner == null)
                owner = getActiveFrame();

            DialogUtils.showOptionDialog(owner, message, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"),
                    0, 3, 0,
                    new DialogActionHandler(webDev), false);
        } else {
            // With no message, the handler is called directly with the same action codes a dialog
            // choice would send.
            new DialogActionHandler(webDev).onAction(0, 100);
        }
    }
    
    public boolean flashWindow(Frame frame) {
        try {
            // A null frame means the main window.
            if (frame == null) {
                frame = webDev;

                if (!webDev.isVisible())
                    webDev.setWindowVisible(false);
            }

            // Any exception, including a missing native system, makes the method return false.
            return webDev.nativeSystem.flashWindow(frame);

        } catch (Throwable error) {
        }

        return false;
    }
    
    public boolean notifyMessage(String message, int notifyType, int delay, Runnable handler) {
        // Runs at once on the event dispatch thread and is queued there otherwise. The return
        // value is always true, even before the task has run.
        Runnable r = new NotifyMessageTask(this, delay, message, notifyType, handler);
        
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
        
        return true;
    }
    
    @Override
    public PluggablePanelInterface[] getPluggablePanels(ApplicationInterface.PluggablePanelType panelType) {
        // Pluggable panels are supplied only by the contact module.
        return webDev.contactModule.getPluggablePanels(panelType);
    }
    
    @Override
    public void modulePanelShown(JPanel panel) {
        // Looks at the low three bits of panelFlags. Example: flags 11 (binary 1011) give 3, so
        // nothing happens. Flags 5 give 5, so the contact module's menus are attached and its
        // panel becomes the active one.
        if ((webDev.userSettings.panelFlags & 7) != 3) {
            webDev.menuBuilder.attach(webDev.contactModule);
            webDev.panelManager.setActivePanel(webDev.contactModule.createPanel(
                    webDev.contactModule.resolvePanel(webDev.panelManager.getActivePanel())));
        }
        
    }
    
    @Override
    public final MenuBuilderInterface getMenuBuilder() {
        return webDev.menuBuilder;
    }
    
    @Override
    public final MessengerModuleInterface getMessengerModule() {
        return webDev.messengerModule;
    }


    @Override
    public String getMyPeerAddress(String address) {
        // A fixed address set in the settings wins. Otherwise the peer address is used unless it
        // is null, empty or equal to the given address, in which case the user's default address
        // is returned.
        String ipAddress = webDev.session.currentUser().getPeerAddress();
    
        
        //use the fixed address if configured
        if (webDev.userSettings.useFixedAddress) {
            return webDev.userSettings.fixedAddress;
        } else {
            if (ipAddress == null || ipAddress.length() <= 0 || ipAddress.equals(address)) {
                ipAddress = webDev.session.currentUser().getDefaultAddress();
            }
        }
        
        return ipAddress;
    }
    
    public final void setWindowTransparent(Window win, int value) {
        // Requires nativeSystem; no null check is made here.
        webDev.nativeSystem.setWindowTransparent(win, value);
    }

    public Icon getNativeFileIcon(File file, int size) {
        return LafHelper.getFileIcon(file, size);
    }
    
    public void openNativeFile(File file, boolean openas) {
        try {
            // Extensions are compared in lower case, so FILE.ICS counts as .ics.
            String lowercase = "";
            if (file != null) 
                lowercase = file.getName().toLowerCase();

            if ((lowercase.endsWith(".eml")) || (lowercase.endsWith(".vcf")) || (lowercase.endsWith(".vcs"))
                    || (lowercase.endsWith(".ics"))) {
                
                // Mail, vCard and calendar files are opened inside the application through a task
                // queued on the event dispatch thread.
                SwingUtilities.invokeLater(new OpenDataFileTask(this, lowercase, file));
            } else {
                // Directories go to the native browser first, then to the shell's folder opener,
                // before the general file openers below.
                if (file.isDirectory()) {
                    if ((webDev.nativeSystem.isNativeEnabled()) && (webDev.nativeSystem.isNativeBrowser())) {
                        webDev.nativeSystem.openNativeFile(file);
                        return;
                    }

                    if (webDev.menuBuilder.shellIntegration != null
                            && webDev.menuBuilder.shellIntegration.openFolder(file))
                        return;
                }

                // On Windows, openas shows the system's Open With dialog instead of the default
                // program.
                if ((openas) && (SystemUtils.isWindows())) {
                    Runtime.getRuntime().exec("rundll32 SHELL32.DLL, OpenAs_RunDLL " + file.getAbsolutePath());
                    return;
                }

                // The platform Desktop is tried before the native system.
                if ((SystemUtils.getDesktop() != null) && (SystemUtils.getDesktop().openFile(file))) 
                    return;
                
                try {
                    webDev.nativeSystem.openNativeFile(file);
                } catch (Exception error) {
                    // If the native opener fails, Windows falls back to ShellExec; on other
                    // systems the error is rethrown.
                    if (SystemUtils.isWindows()) {
                        Runtime.getRuntime().exec("rundll32 SHELL32.DLL,ShellExec_RunDLL " + file.getAbsolutePath());
                    } else {
                        throw error;
                    }
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions from exec propagate to the caller unwrapped.
            throw rethrowUnchecked(thrown);
        }
    }
    
    public void printNativeFile(File file) {
          
        // Printing goes through the platform Desktop when possible, and through the native system
        // otherwise.
        if ((SystemUtils.getDesktop() != null) && (SystemUtils.getDesktop().printFile(file)))
            return;
        
        webDev.nativeSystem.printNativeFile(file);
    }
    
    public int getIdleTime() {
        return webDev.nativeSystem.getIdleTime();
    }
    
    @Override
    public boolean canBroadcast() {
        // True only when the broadcast limit is positive and no broadcast is running.
        if (webDev.appInfo.broadcastLimit > 0 && !webDev.broadcastActive) {
            return true;
        }

        return false;
    }

    @Override
    public void sendBroadcastMessage(String sid) {
        // Sends the start variant of the broadcast command.
        sendBroadcastCommand(sid, false);

    }

    @Override
    public void startBroadcast(String messageId, Component myBuddy) {
        // Checks run in order: broadcasting not allowed, a session already running, a missing
        // media plugin host. Each one ends the call, so after media setup the user has to start
        // the broadcast again.
        if (webDev.appInfo.broadcastLimit == 0)
            return;

        //check if already started
        if (webDev.broadcastActive) {
            DialogUtils
                    .showMessage(webDev, LocaleUtils.getString("Resources/LocaleInfo",
                            "There_is_already_an_active_broadcast_session.\nClose_your_session_before_proceeding..."),
                            LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 1, false);

            return;
        }

        //get plugin host
        if (webDev.mediaPlugin.getHost() == null) {
            
            // If JMF cannot be installed, an info dialog is shown; otherwise a setup thread is
            // started in the background.
            if (!webDev.appInfo.jmfInstallable) {

                DialogUtils.showOptionDialog(webDev, LocaleUtils.getString("Resources/LocaleInfo", "JavaMediaFrameworkNotInstalled"),
                        LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 0,
                        3, 1, new DialogActionHandler(webDev), true);
            }
            else {
                new MediaSetupThread(this).start();
            }
            
            return;
        }


        //read stream
        if (webDev.broadcastData == null && !webDev.dataLoadAttempted) {
            webDev.dataLoadAttempted = true;
            try {
                // The file name uses the user's ID. Example: ID 42 gives UVCData42.dat in the data
                // directory.
                File file = new File(webDev.dataDirectory + "UVCData"
                        + Integer.toString(webDev.session.getUserIDCode()) + ".dat");
                FileInputStream fis = new FileInputStream(file);
                webDev.broadcastData = new byte[fis.available()];
                fis.read(webDev.broadcastData);
                fis.close();
            } catch (Throwable error) {
                UVCLogger.log(error, "startBroadcast: " + error, false);
            }

            //send to plugin
            if (webDev.broadcastData != null) {
                webDev.mediaPlugin.getHost().setData(webDev.broadcastData);
            }
        }

        //show media panel
        if (webDev.flagStore.getFlag(null, "JMFInitialized", 0) != 1) {
            webDev.mediaPlugin.getHost().confirm(true, null);
            webDev.flagStore.setFlag(null, "JMFInitialized", 1);
        }

        PluginHost mediaHost = webDev.mediaPlugin.getHost();

        int part1 = WebDev.random.nextInt(220) + 1;
               
        int part2 = WebDev.random.nextInt(220) + 1;
                
        int part3 = WebDev.random.nextInt(220) + 1;
                
        StringBuilder buff = new StringBuilder("224.");
        buff.append(part1).append('.');
        buff.append(part2).append('.');
        buff.append(part3);
        // The address is stored on WebDev because sendBroadcastCommand reads it again for
        // read-only hosts.
        webDev.multicastAddress = buff.toString();
        
        BroadcastSettings panel = new BroadcastSettings(webDev.session, messageId, myBuddy, this);
        BroadcastCallback handler = new BroadcastCallback(this, panel);
        
        Frame host;
        
        // When a buddy component is given, the panel is owned by that component's frame, and the
        // flag passed to openPanel is true.
        if (myBuddy != null) {
            host = DialogUtils.getFrameForComponent(myBuddy);  
        }
        else {
            host = webDev;
        }
        
        mediaHost.openPanel(host,
                webDev.session.currentUser().getDefaultAddress(), webDev.multicastAddress, this, panel,
                webDev.userSettings.defaultPanelId, (myBuddy != null), handler);
    }
    
    private void sendBroadcastCommand(String sid, boolean stop) {
        //get params

        PluginHost mediaHost = webDev.mediaPlugin.getHost();
        // This requires a media host whose panel is a BroadcastSettings, as startBroadcast sets
        // up.
        BroadcastSettings panel = (BroadcastSettings) mediaHost.getPanel();

        StringBuilder buff = new StringBuilder("V1\r");
        buff.append(sid).append('\r');

        //destination
        if (!mediaHost.isReadOnly()) {
            // Writable hosts send their own address, using the fixed address first, then the peer
            // address, then the default address. Read-only hosts send the multicast address.
            if (webDev.userSettings.useFixedAddress) {
                buff.append(webDev.userSettings.fixedAddress);
            } else if (webDev.session.currentUser().getPeerAddress() != null) {
                buff.append(webDev.session.currentUser().getPeerAddress());
            } else {
                buff.append(webDev.session.currentUser().getDefaultAddress());
            }

        } else {
            buff.append(webDev.multicastAddress);
        }

        buff.append('\r');

        //count and index
        buff.append(mediaHost.getCount()).append('\t');
        buff.append(mediaHost.getIndex()).append('\r');

        //media settings
        buff.append(((panel.isVideoEnabled()) ? '1' : '0')).append('\t');
        buff.append(((panel.isAudioEnabled()) ? '1' : '0')).append('\t');
        // The video flag is also appended as true or false after the tab-separated bits.
        buff.append(panel.isVideoEnabled()).append('\r');

        // The stop flag only chooses between the two command codes; the payload is the same.
        if (stop)
            getMessengerModule().sendMessageCmd(309370, 70,
                    MessengerModuleInterface.MessageType.REALTIMESERVER, MessengerModuleInterface.MessageStatus.DEFAULT,
                    "", buff.toString(), null, 0, true);
        else
            getMessengerModule().sendMessageCmd(309370, 76,
                    MessengerModuleInterface.MessageType.REALTIMESERVER, MessengerModuleInterface.MessageStatus.DEFAULT,
                    "", buff.toString(), null, 0, true);
    }




    public EmailInfoData[] getContactEmails(int userId, int groupId, boolean excludeDeleted, int messageId) {
        ArrayList list = new ArrayList();

        // The contact module fills the raw list first.
        webDev.contactModule.collectEmails(list, userId, groupId, messageId);

        // Messenger addresses are added only for the current user's own ID, and only when
        // excludeDeleted is true.
        if (userId == webDev.session.getUserIDCode() && excludeDeleted) {
            webDev.messengerModule.addMessengerEmails(list);
        }

        return (EmailInfoData[]) list.toArray(new EmailInfoData[list.size()]);
    }


    public ContactInfoData[] getContactDataFromEmail(String searchKey, boolean saveList) {
        // A null or blank key returns an empty array without any lookup.
        if (searchKey == null || searchKey.trim().length() == 0) {
            return new ContactInfoData[0];
        }

        searchKey = searchKey.trim();
        int id = getGlobalPool().getUserIDCode();
        ArrayList result = new ArrayList(2);

        EmailInfoData[] data = getContactEmails(id, -1, false, 0);

        int idx = 0;

        // Matching is an exact, case-insensitive comparison with the trimmed key.
        for (idx = 0; idx < data.length; ++idx) {
            if (searchKey.equalsIgnoreCase(data[idx].getEmail())) {
                result.add(data[idx]);
            }
        }

        //add emails from default group
        if (saveList) {
            // With saveList, the configured contact group is searched too, so the same address may
            // appear twice in the result.
            data = getContactEmails(webDev.userSettings.contactGroupId, -1, false, 0);
            for (idx = 0; idx < data.length; ++idx) {
                if (searchKey.equalsIgnoreCase(data[idx].getEmail())) {
                    result.add(data[idx]);
                }
            }
        }

        // The array store succeeds only if the collected EmailInfoData objects are ContactInfoData
        // instances.
        return (ContactInfoData[]) result.toArray(new ContactInfoData[result.size()]);
    }
    
    public ContactInfoData[] getContactsInGroup(int refType, int groupId, ContactInfoData[] results) {

        return webDev.contactModule.getGroupContacts(refType, groupId, results);
    }

    public ContactInfoData[] searchContacts(int userId, String keyword, ContactInfoData[] results) {
        return webDev.contactModule.searchContacts(userId, keyword, results);
    }
    
    public boolean showJournalActivities(int op, int userId, String type, String[] filters) {
        // The return value is always true.
        webDev.contactModule.showJournal(op, userId, type, filters);
        return true;
    }
    
    public boolean openContact(int op, int userId, int groupId) {
        // Passes op and userId in the positions where createContactFromEmail passes fixed values;
        // the return value is always true.
        webDev.contactModule.openContactView(
            webDev, webDev.session, groupId, 100, op, userId, webDev.userSettings, null);

        return true;
    }
    
    public ContactInfoNodeData getContactItemDetail(Object convId, ContactInfoNodeData.ContactInfoNodeType type,
            int flag) {

        // A flag of 0 asks the messenger module; any other flag goes to the contact module along
        // with the flag.
        if (flag == 0) {
            return webDev.messengerModule.getContactDetail(convId, type);
        } else {
            return webDev.contactModule.getContactDetail(convId, type, flag);
        }
    }



    public ContactInfoData[] getContacts(int userId, int groupId, boolean respectScope) {
        return webDev.contactModule.getContacts(userId, groupId, respectScope);
    }
    

    public void execute() {
        // Only acts while a broadcast is running. The flag is cleared before disconnecting, so a
        // second call does nothing.
        if (webDev.broadcastActive) {
            webDev.broadcastActive = false;

            webDev.messengerModule.disconnectMessenger();

            //send message
            getMessengerModule().sendMessageCmd(309370, 71,
                    MessengerModuleInterface.MessageType.REALTIMESERVER, MessengerModuleInterface.MessageStatus.DEFAULT,
                    "", "", null, 0, false);

        }
    }

    public boolean callTo(String call) {

        //check if native system is available
        if (((webDev.nativeSystem.isNativeEnabled()) && (webDev.nativeSystem.isNativeBrowser()))
                && (webDev.nativeSystem.showDocument("callto:" + call)))
            return true;

        //check for document support through shell
        if (webDev.menuBuilder.shellIntegration != null && webDev.menuBuilder.shellIntegration.openWithShell("callto:" + call))
            return true;
        
        try {
            BrowserLauncher.launch(webDev.userSettings.browserPath, "callto:" + call);
            return true;
        } catch (Throwable error) {
            // Failures show an error dialog and are logged, and the method returns false.
            DialogUtils.showMessage(null, error.getMessage(),
                    LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0, false);
            UVCLogger.log(error, "showDocument: " + error, false);
        }

        return false;

    }

    public boolean showDocument(URL url, Object component) {
        
        String lowercase = url.toString();
        
        if (lowercase.startsWith("mailto:")) {
            
            String subject = "";
            String email = lowercase.substring("mailto:".length());

            // The search is case-insensitive, but the original text is cut so the address keeps
            // its case.
            int endindex = email.toLowerCase().indexOf("?subject=");
            
            if (endindex != -1) {
                subject = email.substring(endindex + "?subject=".length());
                email = email.substring(0, endindex);
            }

            EmailInfoData emailData = new EmailInfoData(0, 0, 0, 0, email, email, email);

            return sendMail(emailData, subject, "", true, false);
        }

        boolean showWarning = false;
        // RichTextPane2 links warn by default, unless the pane's editor kit is a CustomEditorKit,
        // whose warnBeforeOpen setting decides.
        if (component instanceof RichTextPane2) {
            showWarning = true;

            if (((RichTextPane2) component).getEditorKit() instanceof CustomEditorKit)
                showWarning = ((CustomEditorKit) ((RichTextPane2) component).getEditorKit()).warnBeforeOpen;
            
        }
        
        if (showWarning) {
            // Only the URL shown in the warning is cut to 100 characters plus "...";
            // DialogActionHandler gets the full URL.
            if (lowercase.length() > 100)
                lowercase = lowercase.substring(0, 100) + "...";
            
            DialogUtils.showOptionDialog(DialogUtils.getDialogOwner((RichTextPane2)component), 
                    StringUtils.replace(LocaleUtils.getString("Resources/LocaleInfo", "OpenURLWarning"), "%1", lowercase),
                    LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 0,
                    3, 2, new DialogActionHandler(webDev, url), true);
            // True here means the warning dialog was shown, not that the URL was opened.
            return true;
        }
        
        return openUrl(url);
    }
    
    protected boolean openUrl(URL url) {
        // Openers are tried in order: native browser, platform Desktop, shell, then
        // BrowserLauncher. The first that reports success returns true.
        if (((webDev.nativeSystem.isNativeEnabled()) && (webDev.nativeSystem.isNativeBrowser()))
                && (webDev.nativeSystem.showDocument(url.toString())))
                return true;

        if ((SystemUtils.getDesktop() != null) && (SystemUtils.getDesktop().openURL(url)))
            return true;

        //check for document support through shell
        if (webDev.menuBuilder.shellIntegration != null
                && webDev.menuBuilder.shellIntegration.openWithShell(url.toString()))
            return true;

        try {
            BrowserLauncher.launch(webDev.userSettings.browserPath, url.toString());
            return true;
        } catch (Throwable error) {
            DialogUtils.showMessage(null, error.getMessage(),
                    LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0, false);
            UVCLogger.log(error, "showDocument: " + error, false);
        }

        return false;
    }
    
    //returns addresses for specified group
    private List getRecipientAddresses(List list, int recType) {
        // Keeps only recipients whose type equals recType, in list order, and collects their email
        // addresses.
        ArrayList result = new ArrayList();
        
        for (Iterator i = list.iterator(); i.hasNext();) {
            //get mail recipientData
            MessageRecipientData recipientData = (MessageRecipientData) i.next();
            
            if (recipientData.getMailRecipientType() != recType)
                continue;
            
            result.add(recipientData.getEmailAddress());
        }
        
        return result;
    }
    
    public boolean sendMail(EmailInfoData recipient, String subject, String body, boolean htmlBody, boolean alt) {

        // An address ending in .uvc goes straight to the messenger as the message body, and
        // subject and flags are ignored.
        if (recipient != null && recipient.getEmail().toLowerCase().endsWith(".uvc")) {
            //send directly to peer

            webDev.messengerModule.sendToUvc(recipient.getEmail(), body);
            return true;
        }


        ArrayList list = new ArrayList(1);

        // A null recipient still opens the mail flow, with an empty recipient list.
        if (recipient == null) {
            return sendMail(list, subject, body, null, htmlBody, alt);
        }


        // A nonzero code equal to the user code makes the recipient type 10; every other recipient
        // gets type 5.
        if (recipient.getCode() != 0 && recipient.getCode() == recipient.getUserCode()) {
            list.add(new MessageRecipientData(10, recipient));
        } else {
            list.add(new MessageRecipientData(5, recipient));
        }

        return sendMail(list, subject, body, null, htmlBody, alt);
    }
    
    /**
     * When alt is false, the built-in mail sender is used, always on the event dispatch thread,
     * and true is returned even if sending has only been queued. When alt is true, native mail or
     * a mailto URL is used.
     */
    public boolean sendMail(List recipients, String subject, String body, List files, boolean htmlBody, boolean alt) {

        //check if built in mailmodule should be used
        if (!alt) {
            
            //make sure we are on EDT
            if (SwingUtilities.isEventDispatchThread())
                webDev.messengerModule.getMailSender().sendMailList(recipients, subject, body, files, htmlBody);
             else
                SwingUtilities.invokeLater(new SendMailTask(this, recipients, subject, body, files, htmlBody));
        }
        else {

            //check default features
            if (isNativeMail()) {
                
                ArrayList alist = new ArrayList();
                
                //add files
                String attachmentName = null;
                if (files != null) {
                    
                    for (Iterator i = files.iterator(); i.hasNext();) {
                        FileAttachment fileData = (FileAttachment) i.next();
                       
                        if (attachmentName == null)
                            attachmentName = fileData.getFileName();

                        alist.add(fileData.getFile());
                    }
                    
                }
                
                // The native call gets three address lists, for recipient types 5, 6 and 7 in that
                // order, plus the attachment files. The name of the first attachment is passed as
                // attachmentName.
                return webDev.nativeSystem.sendMail(
                        getRecipientAddresses(recipients, 5),
                        getRecipientAddresses(recipients, 6),
                        getRecipientAddresses(recipients, 7), subject, body,
                        alist, attachmentName, htmlBody);
            }
            else {
                // Without native mail, the type-5 addresses are joined with ';' into one mailto
                // URL. Only a malformed URL returns false; openUrl's result is ignored.
                StringBuilder sb = new StringBuilder();

                //get to addresses
                for (Iterator iterator = recipients.iterator(); iterator.hasNext();) {
                    MessageRecipientData mailData = (MessageRecipientData) iterator.next();

                    if (sb.length() > 0) {
                        sb.append(';');
                    }

                    if (mailData.getMailRecipientType() == 5) {
                        sb.append(mailData.getEmailAddress());
                    }
                }

                try {
                    openUrl(new URL("mailto:" + sb.toString()));
                } catch (Throwable exception) {
                    return false;
                }
            }

        }

        return true;
    }
    
    public boolean isNativeMail() {
        // True only when native support is enabled and that support reports mail.
        return ((webDev.nativeSystem.isNativeEnabled()) && (webDev.nativeSystem.isNativeMail()));
    }

    public Frame getActiveFrame() {
        // Falls back to the main window when no window is active, and maps a dialog to the frame
        // that owns it.
        Window  lastActiveWindow = LafHelper.getActiveWindow();
        if (lastActiveWindow == null)
            lastActiveWindow = webDev;

        Frame result;

        //check for dialogs
        if (lastActiveWindow instanceof Frame)
            result = (Frame) lastActiveWindow;
        else
            result = DialogUtils.getFrameForComponent(lastActiveWindow);
           


        // When the system is locked, or the app started hidden, and the chosen frame is not
        // showing, setWindowVisible is called with the locked state.
        if ((SystemUtils.isLocked()) || (webDev.startHidden)) {
            if (!result.isShowing())
                webDev.setWindowVisible(SystemUtils.isLocked());
        }

        return result;
    }
    
    public JRootPane getGlassPaneParent(Component parent) {

        JRootPane result = null;
        if (parent != null) {
            // The panel manager's root pane takes priority over Swing's own lookup. Without a
            // parent, or if both lookups fail, the active frame's root pane is used, and the main
            // window's otherwise.
            result = webDev.panelManager.findRootPane(parent);

            if (result == null)
                result = SwingUtilities.getRootPane(parent);
        }

        //check openWindow RootPane
        if (result == null) {
            Frame frame = getActiveFrame();
            if (frame instanceof JFrame)
                result = ((JFrame) frame).getRootPane();
            else
                result = getRootPane();
        }

        return result;
    }
    
    
    /**
     * Toggle working offline setting
     */
    @Override
    public void toggleOfflineMode() {
        // While connected, both the local and the remote preference stores are reloaded before the
        // mode changes.
        if (!webDev.session.isDisconnected()) {
           webDev.loadStore(UserPreferenceDataInterface.StoreType.LOCALSTORE, true);
           webDev.loadStore(UserPreferenceDataInterface.StoreType.REMOTESTORE, true);
        }

        webDev.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        //working offline
        if (webDev.session.isWorkingOffline()) {
            webDev.session.getConnection().setOffline(false);
        } else {
            webDev.threadManager.getThreadPool().invokeInBackground(new OfflineToggleTask(this));
        }
    }
    
    public void newMessage(MessengerMessageInterface msg, String displayMsg, byte[] data) {
        // Passes the data straight to the messenger module.
        webDev.messengerModule.newMessage(msg, displayMsg, data);
    }
    
    public void newChatlineMessage(MessengerMessageInterface msg, String sid) {
        // Passes straight to the messenger module.
        webDev.messengerModule.newChatlineMessage(msg, sid);
    }
    
    
    public void newIMPresenceMessage(MessengerMessageInterface msg, String sid) {
        // Passes straight to the messenger module.
        webDev.messengerModule.newIMPresenceMessage(msg, sid);
    }
    

    public void reconnectNotify() {

        //load essential data
        if (!webDev.userSettings.loadUserData(true, false)) {

            LafHelper.invokeOnEdt(getDesktopExtensions().getActiveFrame(),
                        LocaleUtils.getString("Resources/LocaleInfo",
                                "Failed_to_load_user_data.\nPlease_Check_your_network_connection_and_try_again_later."),
                        LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0);

            return;
        }

        // Disables the connection link before the messenger module and the contact view are
        // refreshed.
        webDev.connectionController.getLink().setEnabled(false);


        webDev.messengerModule.reconnectNotify();


        //refresh panel
        webDev.contactModule.refreshView();
    }
    

    public void onWorkingOfflineOnline(boolean va) {

        // Shows the wait cursor and runs the switch off the UI thread, passing the target state to
        // the task.
        webDev.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        webDev.threadManager.getThreadPool().invokeInBackground(new WorkingOfflineTask(this, va));
    }

    public void importContactsFile(File file) {
        
        // Passes the file straight to the contact module.
        webDev.contactModule.importContacts(file);
    }

    // rethrows checked exceptions without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the cast is unchecked because of
        // erasure. The original throwable is thrown unchanged, and the throw at the call site lets
        // the compiler treat that path as ending.
        throw (T) thrown;
    }


}
