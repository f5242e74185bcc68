package gui.startup;

/**
 * Startup hook WebDev.initialize() calls once, after the display-change handler is installed and
 * before the first startup step shows the login window. Neither version of the program says what
 * it prepares beyond that point, so it prepares nothing.
 */
public class StartupHelper
{
	/**
	 * Has no effect, so calling it more than once is harmless.
	 */
	public static void init()
	{
	}
}
