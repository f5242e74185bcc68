package NativeLib.Win32;

import NativeLib.NativeOSListener;

/**
 * The desktop indicator on Windows: no native library is shipped, so the tray icon and desktop handling of
 * the portable indicator serve here too.
 */
public class DesktopIndicator extends NativeLib.Linux.DesktopIndicator
{
	/**
	 * All behaviour comes from the Linux indicator; only the constructor is declared.
	 */
	public DesktopIndicator(NativeOSListener listener)
	{
		super(listener);
	}
}
