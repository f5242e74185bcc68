package NativeLib.Linux;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.SystemTray;

import org.junit.Assume;
import org.junit.Test;

import NativeLib.NativeOSInterface;
import NativeLib.NativeOSListener;

/**
 * The Linux desktop indicator on a desktop without a system tray (as under Xvfb): it stays enabled but reports no
 * native tray, which makes the start show the login window instead of hiding in the tray.
 */
public class DesktopIndicatorTest {

	@Test
	public void noTrayMeansNoNativeSystray() {
		Assume.assumeFalse(SystemTray.isSupported());
		final int[] calls = new int[1];
		NativeOSListener listener = new NativeOSListener() {
			public void onDesktopIndicatorClicked(NativeOSInterface injector, int mode) { calls[0]++; }
			public void onNotifyWindowClicked(NativeOSInterface injector, int code) { calls[0]++; }
			public void onSysColorChange(NativeOSInterface injector) { calls[0]++; }
			public void onDesktopIndicatorMenuCommand(NativeOSInterface injector, int code) { calls[0]++; }
		};
		DesktopIndicator indicator = new DesktopIndicator(listener);
		indicator.initialize(listener, 0);
		indicator.updateSystrayMenu(0, 1);
		indicator.notifyMessage("message", 1000, 0);

		assertTrue(indicator.isNativeEnabled());
		assertFalse(indicator.isNativeSystray());
		assertFalse(indicator.isNativeNotifyWindow());
		assertTrue(calls[0] == 0);
		indicator.cleanup();
	}
}
