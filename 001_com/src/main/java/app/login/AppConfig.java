/*
 * Reads a classpath properties file named after a base name and turns it into public fields: web
 * page paths, flags and a working directory. It also returns three router lists and gathers update
 * descriptors for the base file and for any plugin module files. Some values (version, standalone
 * flag, directory) are also published as system properties. getResourceURLs iterates the resources
 * array that loadConfig fills, so loadConfig must run first. getResourceURLs keeps entries whose
 * note contains a type and resolves each to a URL, downloading when not standalone and the local
 * copy is absent.
 */
package app.login;

import app.ui.ExtensionFilter;
import app.chat.SessionInfo;

import com.dorritix.autoupdate.PluginEntry;
import com.dorritix.autoupdate.UpdateDescriptor;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import resources.Messages;

public final class AppConfig {
	/**
	 * Starts at 100, but loadConfig overwrites it with the Version key, which defaults to 0.
	 */
	public int version = 100;
	public boolean standalone;
	public String uvcDir;
	public String homePagePath, subscribePagePath, subscribeFileServerPagePath;
	public String helpPagePath;
	public String tutorialsPath;
	public String forumPath;
	public String newUserPagePath;
	public String recoverPasswordPath;
	public String pluginPath;
	public String pluginDownloadPageName;
	public String syncServerPath;
	public String syncHelpPath;
	public String feedbackPagePath;
	public boolean showServerList;
	public UpdateDescriptor[] configSets;
	public PluginEntry[] resources;

	/**
	 * Returns rows 0, 1 and 2 for primary, secondary and fallback routers. It returns null when
	 * Version is absent or zero, or when something throws before the array exists. Any throwable
	 * is logged, not rethrown. After a late failure the partly built list is still returned, and
	 * fields not yet reached keep their earlier values.
	 */
	public SessionInfo[][] loadConfig(String basename) {
		SessionInfo[][] list = null;
		try {
			final PreferenceProperties prop = new PreferenceProperties();
			// The lookup is at the classpath root, so basename "app" reads "/app.properties". A
			// missing resource yields null from getResource, so openStream throws and control
			// lands in the catch.
			InputStream is = this.getClass().getResource("/" + basename + ".properties").openStream();
			prop.load(is);
			is.close();

			// A zero here returns null before any other field is assigned.
			version = prop.getInt(null, "Version", 0);
			if (version == 0) {
				UVCLogger.logInfo("properties file error");
				return null;
			}
			System.setProperty("WebDev.version", Integer.toString(version));

			showServerList = (prop.getInt(null, "ShowServerList", 0) == 1);
			standalone = (prop.getInt(null, "Standalone", 1) == 1);

			homePagePath = Messages.getProperty(prop, "HomePagePath");
			// The subscribe paths are always appended to the home page path, even if absolute.
			subscribePagePath = homePagePath + prop.getString(null, "SubscribePagePath");
			subscribeFileServerPagePath = homePagePath + prop.getString(null, "SubscribeFileServerPagePath");
			helpPagePath = prop.getString(null, "HelpPagePath", "UVCHelp/");
			// A value beginning with "http" is kept as absolute; otherwise it is relative, so the
			// default "UVCHelp/" becomes homePagePath + "UVCHelp/".
			if (!helpPagePath.startsWith("http"))
				helpPagePath = homePagePath + helpPagePath;
			tutorialsPath = prop.getString(null, "TutorialsPath", "UVCTutorials/");
			if (!tutorialsPath.startsWith("http"))
				tutorialsPath = homePagePath + tutorialsPath;
			forumPath = prop.getString(null, "ForumPath");
			newUserPagePath = prop.getString(null, "NewUserPagePath", "https://secure.vendor.example/createuser.aspx");
			feedbackPagePath = prop.getString(null, "FeedbackPagePath", "https://secure.vendor.example/feedback.aspx");
			recoverPasswordPath = prop.getString(null, "RecoverPasswordPath",
					"https://secure.vendor.example/recoverpassword.aspx");
			pluginPath = prop.getString(null, "PluginPath", "http://www.portal.example/WebDev/Plugins/");
			pluginDownloadPageName = prop.getString(null, "PluginDownloadPageName", "DownloadPlugin");
			syncServerPath = prop.getString(null, "syncServerPath", "http://mobile.vendor.example/funambol/sync");
			syncHelpPath = homePagePath + prop.getString(null, "SyncHelpPath", "UVCHelp/Sync.pdf");

			if (standalone)
				System.setProperty("WebDev.isStandalone", "1");
			// An already set WebDev.uvcdir wins. Otherwise standalone mode uses the folder of the
			// properties file, resolved against the current working directory, and other modes use
			// the data directory.
			uvcDir = System.getProperty("WebDev.uvcdir");
			if (uvcDir == null) {
				if (standalone) {
					File file = new File(basename + ".properties");
					uvcDir = new File(file.getAbsolutePath()).getParent();
				} else
					uvcDir = Utils.getDataDir();
				// A trailing separator lets later code append names directly, as in uvcDir +
				// "Plugin".
				if (uvcDir != null && uvcDir.charAt(uvcDir.length() - 1) != File.separatorChar)
					uvcDir += File.separatorChar;
				System.setProperty("WebDev.uvcdir", uvcDir);
			}
			UVCLogger.logInfo("UVC Dir: " + uvcDir);
			UVCLogger.logInfo("Data Dir: " + Utils.getDataDir());

			int numPrimary = prop.getInt(null, "NumPrimaryRouters", 0);
			int numSecondary = prop.getInt(null, "NumSecondaryRouters", 0);
			int numFallBack = prop.getInt(null, "NumFallbackRouters", 0);
			// Counts default to 0, giving empty rows rather than null rows.
			list = new SessionInfo[3][];
			list[0] = new SessionInfo[numPrimary];
			list[1] = new SessionInfo[numSecondary];
			list[2] = new SessionInfo[numFallBack];

			for (int i = 0; i < 3; i++)
				for (int j = 0; j < list[i].length; j++) {
					String label;
					// The section name joins row kind and index, so row 1, index 2 reads section
					// "Secondary2", with port defaulting to 9370 and flags to 0.
					if (i == 0)
						label = "Primary" + Integer.toString(j);
					else if (i == 1)
						label = "Secondary" + Integer.toString(j);
					else
						label = "Fallback" + Integer.toString(j);
					String addr = prop.getString(label, "ServerAddr");
					int port = prop.getInt(label, "ServerPort", 9370);
					int flag = prop.getInt(label, "ServerFlags", 0);

					list[i][j] = new SessionInfo(addr, port, flag);
				}

			// The returned value is discarded.
			prop.getString(null, "RequiredUVCLauncherVersion");

			// Module files are scanned only in standalone mode; listFiles returns null for a
			// missing folder, which leaves the empty array.
			File pluginFiles[] = new File[0];
			if (standalone) {
				File plugins[] = new File(uvcDir + "Plugin").listFiles(new ExtensionFilter(".mod", 1));
				if (plugins != null)
					pluginFiles = plugins;
			}

			// Slot 0 holds the base file and each later slot one plugin file. count sums their
			// module counts so resources is sized exactly: 3 base modules plus plugins with 2 and
			// 1 give 6.
			configSets = new UpdateDescriptor[1 + pluginFiles.length];
			int count = 0;
			configSets[0] = new UpdateDescriptor(false, "/", basename + ".properties", prop);
			count += configSets[0].modules.length;
			for (int i = 0; i < pluginFiles.length; i++) {
				final PreferenceProperties pluginProp = new PreferenceProperties();
				InputStream pluginIS = new FileInputStream(pluginFiles[i]);
				pluginProp.load(pluginIS);
				pluginIS.close();
				configSets[i + 1] = new UpdateDescriptor(true, "/Plugin/", pluginFiles[i].getName(), pluginProp);
				count += configSets[i + 1].modules.length;
			}
			resources = new PluginEntry[count];
			// The second pass copies modules in the same slot order, refilling from index 0.
			count = 0;
			for (UpdateDescriptor c : configSets)
				for (PluginEntry mod : c.modules)
					resources[count++] = mod;

		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
		}
		return list;
	}

	/**
	 * A classpath hit by title is used first. When not standalone, a miss falls back to the file
	 * under uvcDir. Then, if no file exists at uvcDir plus title, the URL is downloaded and the
	 * downloaded file's URL used instead. A failed download drops the entry. In standalone mode
	 * only classpath hits are returned.
	 */
	public URL[] getResourceURLs(String type) {
		ArrayList<URL> fullset = new ArrayList<>();
		for (PluginEntry e : resources) {
			if (e.getNote().indexOf(type) == -1)
				continue;
			String name = e.getTitle();
			URL url = getClass().getResource(name);

			if (!standalone) {
				if (url == null) {
					try {
						File f = new File(uvcDir + e.getTitle());
						URI realURI = f.toURI();
						url = realURI.toURL();
					} catch (Throwable t) {
					}
				}

				try {
					if (url != null && !new File(uvcDir + name).exists())
						url = FileUtils.downloadFile(url, null, null, null).toURI().toURL();
				} catch (Throwable t) {
					url = null;
					UVCLogger.logException(t, "getURLList: " + t, false);
				}
			}

			if (url != null)
				fullset.add(url);
		}
		return fullset.toArray(new URL[fullset.size()]);
	}
}
