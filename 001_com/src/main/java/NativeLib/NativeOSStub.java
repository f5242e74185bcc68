package NativeLib;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The operating system layer when no native support is available: every feature is off and every call does nothing.
 */
public class NativeOSStub implements NativeOSInterface
{
	public void initialize(NativeOSListener listener, int flags)
	{
	}

	public void cleanup()
	{
	}

	/**
	 * Subclasses override only what they support; everything else keeps these defaults.
	 */
	public boolean isNativeEnabled()
	{
		return false;
	}

	public boolean isNativeSystray()
	{
		return false;
	}

	public boolean isNativeNotifyWindow()
	{
		return false;
	}

	public boolean isNativeBrowser()
	{
		return false;
	}

	public boolean isNativeMail()
	{
		return false;
	}

	public boolean isNativeAutoStart()
	{
		return false;
	}

	public boolean isNativeAssociation()
	{
		return false;
	}

	public void updateIcon(int icon, int mode)
	{
	}

	public void hideIcon(int icon)
	{
	}

	public void updateSystrayMenu(int cmd, int layoutMode)
	{
	}

	public boolean flashWindow(Frame frame)
	{
		return false;
	}

	public void notifyMessage(String message, int timeout, int type)
	{
	}

	public void setWindowTransparent(Window window, int transparency)
	{
	}

	/**
	 * Does nothing and does not throw, so callers see no error although nothing was opened.
	 */
	public void openNativeFile(File file) throws IOException
	{
	}

	public void printNativeFile(File file)
	{
	}

	public boolean showDocument(String url)
	{
		return false;
	}

	public boolean sendMail(List to, List cc, List bcc, String body, String subject, List<String> attachments,
			String contentType, boolean encrypt)
	{
		return false;
	}

	public int getIdleTime()
	{
		// An idle time of 0 makes the user always look active.
		return 0;
	}

	public boolean isAutoStart()
	{
		return false;
	}

	public void setAutoStart(String command)
	{
	}

	public boolean isCurrentAppDefaultAssociation(String appName, String type, boolean protocol)
	{
		return false;
	}

	public void setAppAssociationAsDefaultAll(String appName)
	{
	}

	public void launchAssociationUI(String appName)
	{
	}

	public byte[] getPwd(String key)
	{
		// Null means no password is stored for the key.
		return null;
	}

	public void savePwd(String key, byte[] pwd)
	{
	}
}
