package NativeLib;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The operating system layer: system tray icon and menu, notify windows, native file and mail handling,
 * auto start, file associations and the stored auto sign-in password.
 */
public interface NativeOSInterface
{
	/**
	 * Sets the listener that receives tray icon, menu and notify window events.
	 */
	public void initialize(NativeOSListener listener, int flags);

	public void cleanup();

	public boolean isNativeEnabled();

	public boolean isNativeSystray();

	public boolean isNativeNotifyWindow();

	public boolean isNativeBrowser();

	public boolean isNativeMail();

	public boolean isNativeAutoStart();

	public boolean isNativeAssociation();

	/**
	 * Icon 0 is the application icon, shown in the given mode; icon 1 is the mail overlay.
	 */
	public void updateIcon(int icon, int mode);

	/**
	 * Uses the same icon numbers as updateIcon.
	 */
	public void hideIcon(int icon);

	/**
	 * Rebuilds the tray menu; layoutMode 2 (signed in) offers status, new contact and sign out, 0 (signed out) and 1 (login window) sign in.
	 */
	public void updateSystrayMenu(int cmd, int layoutMode);

	/**
	 * Returns whether the window was flashed or raised.
	 */
	public boolean flashWindow(Frame frame);

	public void notifyMessage(String message, int timeout, int type);

	public void setWindowTransparent(Window window, int transparency);

	/**
	 * Throws IOException when the file cannot be handed to the system.
	 */
	public void openNativeFile(File file) throws IOException;

	public void printNativeFile(File file);

	/**
	 * Returns false when the document could not be shown.
	 */
	public boolean showDocument(String url);

	public boolean sendMail(List to, List cc, List bcc, String body, String subject, List<String> attachments,
			String contentType, boolean encrypt);

	public int getIdleTime();

	public boolean isAutoStart();

	public void setAutoStart(String command);

	public boolean isCurrentAppDefaultAssociation(String appName, String type, boolean protocol);

	public void setAppAssociationAsDefaultAll(String appName);

	public void launchAssociationUI(String appName);

	/**
	 * The stub returns null, meaning no password is stored.
	 */
	public byte[] getPwd(String key);

	public void savePwd(String key, byte[] pwd);
}
