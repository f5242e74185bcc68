package NativeLib;

/**
 * Receives the events of the desktop indicator (system tray icon, its menu and notify windows).
 */
public interface NativeOSListener
{
	/**
	 * In the portable indicator, mode 1 means a double click and 0 a single click.
	 */
	public void onDesktopIndicatorClicked(NativeOSInterface injector, int mode);

	public void onNotifyWindowClicked(NativeOSInterface injector, int code);

	public void onSysColorChange(NativeOSInterface injector);

	/**
	 * code is the command number of the chosen menu item.
	 */
	public void onDesktopIndicatorMenuCommand(NativeOSInterface injector, int code);
}
