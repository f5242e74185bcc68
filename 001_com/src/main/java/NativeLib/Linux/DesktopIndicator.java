package NativeLib.Linux;

import com.dorritix.utils.LocaleUtils;

import NativeLib.NativeOSListener;
import NativeLib.NativeOSStub;

import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;

/**
 * The desktop indicator on Linux: the tray icon and its menu through {@link SystemTray} where the desktop has one,
 * files and links through {@link Desktop}.
 */
public class DesktopIndicator extends NativeOSStub
{
	private NativeOSListener listener;
	private TrayIcon trayIcon;

	public DesktopIndicator(NativeOSListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void initialize(NativeOSListener listener, int flags)
	{
		this.listener = listener;
		// Returns early when there is no tray or an icon is already installed, so a repeat call
		// only swaps the listener and never adds a second icon.
		if (!SystemTray.isSupported() || trayIcon != null)
			return;

		URL url = DesktopIndicator.class.getResource("/uv16.gif");
		// When the resource is absent, a blank transparent 16x16 image is used instead, since
		// TrayIcon rejects a null image.
		Image image = url != null ? Toolkit.getDefaultToolkit().getImage(url) : new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		trayIcon = new TrayIcon(image, "UVC");
		trayIcon.setImageAutoSize(true);
		trayIcon.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only the left button reports; mode 1 means a double click and 0 a single click.
				if (e.getButton() == MouseEvent.BUTTON1)
					DesktopIndicator.this.listener.onDesktopIndicatorClicked(DesktopIndicator.this, e.getClickCount() > 1 ? 1 : 0);
			}
		});
		trayIcon.addActionListener(e -> DesktopIndicator.this.listener.onNotifyWindowClicked(DesktopIndicator.this, 0));
		// trayIcon is already set here, so updateSystrayMenu does not call initialize again;
		// layout 1 gives Sign In and Exit.
		updateSystrayMenu(0, 1);
		try
		{
			SystemTray.getSystemTray().add(trayIcon);
		}
		catch (Exception e)
		{
			// If the tray refuses the icon, trayIcon stays null, so isNativeSystray reports false
			// and a later menu update tries again.
			trayIcon = null;
		}
	}

	@Override
	public void cleanup()
	{
		if (trayIcon != null)
			SystemTray.getSystemTray().remove(trayIcon);
		trayIcon = null;
	}

	@Override
	public boolean isNativeEnabled()
	{
		return true;
	}

	@Override
	public boolean isNativeSystray()
	{
		return trayIcon != null;
	}

	@Override
	public boolean isNativeNotifyWindow()
	{
		return trayIcon != null;
	}

	@Override
	public boolean isNativeBrowser()
	{
		return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE);
	}

	@Override
	public void hideIcon(int icon)
	{
		if (icon == 0)
			cleanup();
	}

	@Override
	public void updateSystrayMenu(int cmd, int layoutMode)
	{
		// Installs the icon lazily for layouts 0 and 1 only; layout 2 never creates it.
		if (trayIcon == null && SystemTray.isSupported() && layoutMode != 2 && listener != null)
			initialize(listener, 0);
		if (trayIcon == null)
			return;

		PopupMenu menu = new PopupMenu();
		if (layoutMode != 2)
			menu.add(createItem("Sign_In", 1));
		else
		{
			// Signed in: the commands WebDev's DeferredWebDevAction runs (online status 20-23, New Contact 50)
			Menu status = new Menu(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Status"));
			String[] states = {"Online", "Away", "Busy", "Invisible"};
			for (int i = 0; i < states.length; i++)
				status.add(createItem("Resources/Messenger/LocaleInfo", states[i], 20 + i));
			menu.add(status);
			menu.add(createItem("Resources/Contact/LocaleInfo", "New_Contact", 50));
			menu.addSeparator();
			menu.add(createItem("Sign_Out", 2));
		}
		menu.add(createItem("Exit", 4));
		trayIcon.setPopupMenu(menu);
	}

	private MenuItem createItem(String key, int code)
	{
		return createItem("Resources/LocaleInfo", key, code);
	}

	private MenuItem createItem(String bundle, String key, int code)
	{
		MenuItem item = new MenuItem(LocaleUtils.getString(bundle, key));
		item.addActionListener(e -> listener.onDesktopIndicatorMenuCommand(DesktopIndicator.this, code));
		return item;
	}

	@Override
	public void notifyMessage(String message, int timeout, int type)
	{
		if (trayIcon != null)
			trayIcon.displayMessage(null, message, type == 1 ? TrayIcon.MessageType.WARNING : TrayIcon.MessageType.INFO);
	}

	@Override
	public boolean flashWindow(Frame frame)
	{
		// Flashing means raising the frame; a null frame returns false.
		if (frame == null)
			return false;
		frame.toFront();
		return true;
	}

	@Override
	public void openNativeFile(File file) throws IOException
	{
		if (!Desktop.isDesktopSupported())
			throw new IOException("No desktop support to open " + file);
		Desktop.getDesktop().open(file);
	}

	@Override
	public void printNativeFile(File file)
	{
		try
		{
			// Print failures and missing desktop support are not reported to the caller.
			if (Desktop.isDesktopSupported())
				Desktop.getDesktop().print(file);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public boolean showDocument(String url)
	{
		try
		{
			// Returns false when browsing is unsupported, and the catch returns false for a
			// malformed URL or a failed browse.
			if (!isNativeBrowser())
				return false;
			Desktop.getDesktop().browse(new URI(url));
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
