package NativeLib.Linux;

import static org.junit.Assert.assertEquals;

import com.dorritix.utils.LocaleUtils;

import NativeLib.NativeOSInterface;
import NativeLib.NativeOSListener;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;

import resources.Messages;

/**
 * The tray menu once the main window is up (StartupFinishTask asks for layout mode 2): Status > Busy, New Contact
 * and Sign Out reach WebDev's menu commands. Run under Xvfb with trayer, which gives the display its tray.
 */
public class DesktopIndicatorTest
{
	@Test
	public void signedInMenuOffersStatusNewContactAndSignOut() throws Exception
	{
		Process tray;
		try
		{
			// trayer gives the Xvfb display a system tray for the icon.
			tray = new ProcessBuilder("trayer").start();
		}
		catch (IOException e)
		{
			// A missing trayer skips the test instead of failing it.
			Assume.assumeNoException("trayer is not installed", e);
			return;
		}
		try
		{
			if (LocaleUtils.messagesProvider == null)
				LocaleUtils.messagesProvider = new Messages(); // as WebDev sets it at start
			// Waits up to 5 s (50 × 100 ms), as trayer starts asynchronously.
			for (int i = 0; i < 50 && !SystemTray.isSupported(); i++)
				Thread.sleep(100);
			List<Integer> codes = new ArrayList<>();
			NativeOSListener listener = new NativeOSListener()
			{
				public void onDesktopIndicatorClicked(NativeOSInterface injector, int mode) {}
				public void onNotifyWindowClicked(NativeOSInterface injector, int code) {}
				public void onSysColorChange(NativeOSInterface injector) {}
				public void onDesktopIndicatorMenuCommand(NativeOSInterface injector, int code) { codes.add(code); }
			};
			DesktopIndicator indicator = new DesktopIndicator(listener);
			indicator.initialize(listener, 0);
			// Mode 2 is the signed-in layout that StartupFinishTask asks for.
			indicator.updateSystrayMenu(0, 2);

			Thread.sleep(500); // the icon image loads, so removing the icon after leaves the tray peer quiet
			// Assumes the indicator's icon is the only, or first, tray icon.
			PopupMenu menu = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
			Menu status = (Menu)menu.getItem(0);
			// In order: Status > Busy (third item of the submenu), New Contact (second item), Sign
			// Out (second to last), matching the codes 22, 50, 2. Dispatching the ActionEvent
			// reaches the listeners without opening the menu.
			for (MenuItem item : new MenuItem[] {status.getItem(2), menu.getItem(1), menu.getItem(menu.getItemCount() - 2)})
				item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
			assertEquals(List.of(22, 50, 2), codes);
			// Runs only when the assertion passed; trayer is stopped either way.
			indicator.cleanup();
		}
		finally
		{
			tray.destroy();
		}
	}
}
