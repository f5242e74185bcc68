package com.dorritix.browser;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens a link in the browser the user chose in the preferences (a command line), or else in the desktop's
 * default browser.
 */
public final class BrowserLauncher
{
	private BrowserLauncher()
	{
	}

	/**
	 * @throws IOException when the browser cannot be started; the message is shown to the user
	 */
	public static void launch(String browserCommand, String url) throws IOException
	{
		// A blank or whitespace-only command falls through to the desktop's default browser.
		if (browserCommand != null && browserCommand.trim().length() > 0)
		{
			// the command may carry its own arguments ("kfmclient exec"); the link comes last
			String[] command = browserCommand.trim().split("\\s+");
			// The copy has one spare slot at the end, which holds the link.
			String[] commandLine = java.util.Arrays.copyOf(command, command.length + 1);
			commandLine[command.length] = url;
			// exec returns once the process starts, so a browser that fails later is not reported.
			Runtime.getRuntime().exec(commandLine);
			return;
		}
		// Desktop.getDesktop throws when the desktop is unsupported, so isDesktopSupported is
		// checked first.
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			throw new IOException("No browser to open " + url);
		// A malformed link makes URI.create throw IllegalArgumentException rather than
		// IOException.
		Desktop.getDesktop().browse(URI.create(url));
	}
}
