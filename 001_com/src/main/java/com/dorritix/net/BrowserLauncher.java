/*
 * Opens a URL in a browser, choosing the launch method from the host OS detected once at class
 * load. On Mac OS it calls a reflectively found openURL method. On Windows it goes through the
 * shell's start command. On other systems it runs the given browser command and falls back to
 * mozilla if starting that throws. Any failure in openBrowser is rethrown unchecked as the
 * original throwable.
 */
package com.dorritix.net;

import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.lang.reflect.Method;

public class BrowserLauncher {
	/**
	 * Set once in the static block to one of the OS constants below.
	 */
	private static int osType;

	/**
	 * Stays null when FileManager cannot be loaded, in which case opening a URL on Mac OS does
	 * nothing.
	 */
	private static Method openUrlMethod;

	private static final int MAC_OS = 4;

	private static final int WINDOWS_NT = 5;

	private static final int WINDOWS_9X = 6;

	private static final int OTHER_OS = -1;

	private static final String CMD_SWITCH = "/c";

	private static final String START_COMMAND = "start";

	private static final String EMPTY_TITLE = "\"\"";

	static {
		String osName = System.getProperty("os.name");

		if (osName.startsWith("Mac OS")) {
			osType = 4;

			// URLs are opened through com.apple.eio.FileManager when it is available
			try {
				Class fileManager = Class.forName("com.apple.eio.FileManager");
				openUrlMethod = fileManager.getDeclaredMethod("openURL", String.class);
			} catch (Throwable throwable) {
			}
		} else if (osName.startsWith("Windows"))
			if (osName.indexOf('9') != -1 || osName.equalsIgnoreCase("Windows Me"))
				osType = 6;
			else
				osType = 5;
		else
			osType = -1;
	}

	private BrowserLauncher() {
	}

	private static Object getBrowserExecutable(String browserexec) {
		String executable;

		switch (osType) {
			case WINDOWS_NT:
				executable = "cmd.exe";
				break;

			case WINDOWS_9X:
				executable = "command.com";
				break;

			case MAC_OS:
				executable = "";
				break;

			default:
				executable = browserexec;
				break;
		}

		return executable;
	}

	public static void openBrowser(String browserexec, String url) {
		try {
			Object browser = getBrowserExecutable(browserexec);

			// Null only on an unrecognised OS when no browser command was passed.
			if (browser == null)
				throw new Exception("Unable to locate browser.");

			switch (osType) {
				case MAC_OS:
					if (openUrlMethod != null) {
						Object args[] = { url };
						openUrlMethod.invoke(null, args);
					}
					break;

				case WINDOWS_NT:
				case WINDOWS_9X:
					// start treats the first quoted argument as a window title, so the NT path
					// passes an empty title before the quoted URL.
					if (osType == 5)
						Runtime.getRuntime().exec(new String[] { (String) browser, "/c", "start", "\"\"", quoteUrl(url) });
					else
						Runtime.getRuntime().exec(new String[] { (String) browser, "/c", "start", quoteUrl(url) });
					break;

				default:
					// The browser string may carry its own options; splitting on spaces passes the
					// command, each option and the URL as separate exec arguments.
					String command[] = StringUtils.split((String) browser + ' ' + url, ' ');
					boolean failed = true;

					try {
						Process process = Runtime.getRuntime().exec(command);

						if (process != null)
							failed = false;
					} catch (Throwable throwable) {
						UVCLogger.logInfo("Default browser failed. Trying Mozilla as fallback.");
					}

					// mozilla is tried only when exec threw, and not when the configured command
					// already starts with "mozilla".
					if (failed && !((String) browser).startsWith("mozilla"))
						Runtime.getRuntime().exec(new String[] { "mozilla", url });
					break;
			}
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	// Wraps the URL in quotes for the command interpreter, percent-encoding
	// characters that would end the quoted argument or the command line
	private static String quoteUrl(String url) {
		// For example, a"b becomes "a%22b", surrounding quotes included.
		String encoded = url.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
		return '"' + encoded + '"';
	}

	// Rethrows any throwable, checked or not, without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    // At the call site T is inferred as RuntimeException, so checked exceptions pass without a
	    // throws clause; the method never returns normally.
	    throw (T) t;
	}

}
