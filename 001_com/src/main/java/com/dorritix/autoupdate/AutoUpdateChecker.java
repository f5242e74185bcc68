/*
 * Decides, for each update descriptor, whether a newer release is published and what must be
 * fetched, then either asks the user or starts the download directly. checkForUpdates downloads
 * each descriptor's .upd properties file into a local directory and compares its Version with the
 * installed one. It then builds one UpdateModuleInfo per descriptor, listing module jars with a
 * newer version, or an installer when the launcher, executable or Java version is too old. The
 * collected list goes to an UpdateActionHandler, either through a Swing option dialog or through a
 * direct onChoice call with RESULT_SUCCESS for critical or silent updates. The updateInProgress
 * flag is shared with UpdateActionHandler, which clears it when the user declines.
 */
package com.dorritix.autoupdate;

import com.dorritix.core.AbstractApplication;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.widgets.ToolButton;
import com.dorritix.services.AutoUpdateInterface;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import resources.Messages;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.SwingUtilities;

public class AutoUpdateChecker implements AutoUpdateInterface
{
	/**
	 * Package-private so UpdateActionHandler can clear it on a refusal; it is read only by forced
	 * checks.
	 */
	boolean updateInProgress = false;
	private AbstractApplication application;
	/**
	 * The launcher, executable and application versions are compared with
	 * RequiredUVCLauncherVersion, MinExeVersion, MinVersion and the ForceCriticalUpdate keys of
	 * each .upd file.
	 */
	private int launcherVersion;
	private int exeVersion;
	private int currentVersion;
	private String baseUrl;
	/**
	 * The first descriptor uses the application directory and the later ones use its Plugin
	 * subdirectory (see the loop in checkForUpdates).
	 */
	private UpdateDescriptor[] descriptors;

	public AutoUpdateChecker(AbstractApplication application, int launcherVersion, int exeVersion, int currentVersion, UpdateDescriptor[] descriptors)
	{
		this.application = application;
		this.launcherVersion = launcherVersion;
		this.exeVersion = exeVersion;
		this.currentVersion = currentVersion;
		this.descriptors = descriptors;
	}

	/**
	 * When left null, resolveUrl treats it as empty, so each descriptor's AutoUpdatePath alone
	 * gives the download base.
	 */
	public void setBaseUrl(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	/**
	 * Synchronized, so two checks on the same object run one after the other. With force set, a
	 * check returns at once while an update is in progress and skips the "up to date" message.
	 * With silent set, found updates download without a prompt.
	 */
	@Override
	public synchronized void checkForUpdates(Frame parent, boolean force, boolean silent)
	{
		// 0 means ask the user and 1 means a critical update that downloads without asking. Once
		// any descriptor sets 1, it stays set for the whole check.
		int downloadOption = 0;
		boolean fullInstall = false;
		String uvcDir = Utils.getUvcDir();
		File localDir = new File(uvcDir);
		String updateMessage = "";
		String fullInstallMessage = "";
		String whatsNewPath = "";
		ArrayList updateModuleInfos = new ArrayList();
		// A forced check during a running update returns before any network access.
		if (force && updateInProgress)
			return;
		for (int i = 0; i < descriptors.length; i++)
		{
			try {
				ArrayList modulesToUpdate = new ArrayList();
				// The Plugin directory is assigned once and carries over to every later
				// descriptor.
				if (i == 1)
					localDir = new File(uvcDir+"Plugin"+File.separatorChar);
				String updateFile = descriptors[i].name+".upd";
				// The URL is the descriptor's resolved base plus the URL-encoded file name. For
				// example, "Core.upd" is appended to AutoUpdatePath plus "Windows/" on Windows.
				File updateFileLocal = FileUtils.downloadFile(new URL(descriptors[i].resolveUrl(baseUrl)+URLEncoder.encode(updateFile, "UTF-8")),
							updateFile, localDir, null);
				PreferenceProperties updateProperties = new PreferenceProperties();
				try (InputStream fis = new FileInputStream(updateFileLocal)) {
					updateProperties.load(fis);
				}
				// Top-level keys are read with a null section, and module keys with the module
				// name as section.
				String section = null;
				// Reset for each descriptor, so after the loop it reflects the last descriptor
				// reached, including one that ended the loop with break.
				fullInstall = false;
				int reqVersion = updateProperties.getInt(section, "RequiredUVCLauncherVersion", 1);
				int version = updateProperties.getInt(section, "Version", 100);
				int minVersion = updateProperties.getInt(section, "MinVersion", 100);
				int minExeVersion = updateProperties.getInt(section, "MinExeVersion", 0);
				int minJavaVersion = updateProperties.getInt(section, "MinJreVersion", 160);
				int forceCriticalUpdate = updateProperties.getInt(null, "ForceCriticalUpdate", 0);
				int forceCriticalUpdate2 = updateProperties.getInt(null, "ForceCriticalUpdate2", 0);
				// A descriptor is skipped unless the published Version is greater than the
				// installed descriptor version.
				if (version > descriptors[i].version)
				{
					// Example: with currentVersion 205, ForceCriticalUpdate 200 and
					// ForceCriticalUpdate2 210, 205 lies in the range, so the update is critical.
					// With ForceCriticalUpdate2 at 0, only an exact match or a version below
					// MinVersion forces it.
					if (currentVersion < minVersion || forceCriticalUpdate == currentVersion ||
							(forceCriticalUpdate2 != 0 && currentVersion >= forceCriticalUpdate && currentVersion <= forceCriticalUpdate2))
						downloadOption = 1;	// Force critical update
					// Per-module updates need all three minima met. Otherwise a full installer is
					// required.
					if (reqVersion <= launcherVersion && minExeVersion <= exeVersion &&
							minJavaVersion <= SystemUtils.getJavaMajorVersion())
					{
						int modules = updateProperties.getInt(section, "NumModules", 0);
						for (int j = 0; j < modules; j++)
						{
							String module = updateProperties.getString(section, "Module"+Integer.toString(j));
							// Check if this user belongs to module workgroup and whether module jar exists in local folder
							String workGroup = updateProperties.getString(module, "WorkGroup");
							// A module is considered if it has no WorkGroup, if the user belongs
							// to one of its comma-separated workgroups, or if its jar already
							// exists locally.
							if (workGroup == null || application.getUserPreferenceData().belongsToWorkgroup(StringUtils.split(workGroup, ',')) ||
									new File(localDir, module+".jar").exists())
							{
								int k;
								// Linear search of the installed PluginEntry list. k equal to the
								// length means the module is not installed.
								for (k = 0; k < descriptors[i].modules.length && !module.equals(descriptors[i].modules[k].getName()); k++);
								boolean useModule = false;
								// An installed module is taken only if its published Version
								// exceeds the installed weight. A module not known locally is
								// always taken.
								if (k < descriptors[i].modules.length)
								{
									if (updateProperties.getInt(module, "Version", 1) > descriptors[i].modules[k].getWeight())
										useModule = true;
								}
								else useModule = true;
								if (useModule)
									modulesToUpdate.add(module);
							}
						}
					}
					else
					{
						fullInstall = true;
						// On Windows with a WinInstaller entry, that file becomes the single
						// download item. Otherwise the loop stops here, later descriptors are not
						// checked, and FullInstallMessage is kept for the message shown below.
						String winInstaller = updateProperties.getString(section, "WinInstaller", "");
						if (SystemUtils.isWindowsOs() && winInstaller.length() > 0)
						{
							modulesToUpdate.add(winInstaller);
						}
						else
						{
							fullInstallMessage = Messages.getLocalizedValue(updateProperties, "FullInstallMessage");
							break;
						}
					}
					if (modulesToUpdate.size() > 0)
					{
						String moduleMessage = Messages.getLocalizedValue(updateProperties, "UpdateMessage");
						String autoUnzipFile = updateProperties.getString(section, "AutoUnzipFile", "");
						// The What's New link comes from the first descriptor with updates. A path
						// not starting with "http" gets the localized HomePagePath in front.
						if (whatsNewPath.length() == 0)
						{
							whatsNewPath = updateProperties.getString(section, "WhatsNewPagePath", "");
							if (whatsNewPath.length() > 0 && !whatsNewPath.startsWith("http"))
								whatsNewPath = Messages.getLocalizedValue(updateProperties, "HomePagePath")+whatsNewPath;
						}
						String modules[] = new String[modulesToUpdate.size()];
						modulesToUpdate.toArray(modules);
						Properties metaProperties = new Properties();
						// The .meta file is optional. When it loads, ModuleDownloader checks
						// downloaded jars against its "<module>.Size" entries. When it fails, the
						// Properties stays empty and no sizes are checked.
						try {
							try (InputStream fis = new URL(descriptors[i].resolveUrl(baseUrl) + URLEncoder.encode(updateFile+".meta", "UTF-8")).openStream()) {
								metaProperties.load(fis);
								UVCLogger.logInfo(descriptors[i].resolveUrl(baseUrl) + updateFile + ".meta loaded successfully.");
							}
						} catch (Throwable e) {
							// No metadata file available
							UVCLogger.logInfo("Module metadata failed to load: " + e.toString());
						}
						// Messages from all descriptors are joined into one prompt.
						updateMessage += moduleMessage;
						UpdateModuleInfo moduleInfo = new UpdateModuleInfo(descriptors[i].name, descriptors[i].resolveUrl(baseUrl),
								modules, autoUnzipFile, moduleMessage, localDir, metaProperties, fullInstall);
						updateModuleInfos.add(moduleInfo);
					}
				}
			} catch (Throwable t) {
				// A failure on one descriptor is logged and the loop goes on with the next.
				UVCLogger.logException(t, "checkForUpdates: ", true);
			}
		}
		// Three outcomes follow: updates found are downloaded (prompted or direct); a needed full
		// install only shows a message; otherwise a non-forced check reports that everything is up
		// to date.
		if (updateModuleInfos.size() > 0)
		{
			// Set before the prompt, so forced checks return early while the user decides.
			// UpdateActionHandler clears it if the user declines.
			updateInProgress = true;
			UpdateActionHandler listener = new UpdateActionHandler(this, parent, application, UpdateActionHandler.ACTION_DOWNLOAD, updateModuleInfos);
			// For critical or silent updates, the dialog is skipped and onChoice gets
			// RESULT_SUCCESS. This downloads with the progress dialog hidden and shows no
			// completion prompt.
			if (downloadOption == 0 && !silent)
			{
				OpaquePanel panel = new OpaquePanel();
				panel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 6));
				ToolButton whatsNew = new ToolButton(ButtonStyle.NORMAL, 16);
				whatsNew.setText(LocaleUtils.getString("Resources/LocaleInfo", "WhatsNewButton"));
				// The URL travels as the action command and is read back by the listener.
				whatsNew.setActionCommand(whatsNewPath);
				if (whatsNewPath.length() > 0)
					panel.add(whatsNew);
				whatsNew.addActionListener((ActionEvent e) ->
					{
						try {
							application.getBrowserHandler().showDocument(new URL(e.getActionCommand()), null);
						} catch(Throwable t) {
							UVCLogger.logException(t, null, true);
						}
					});
				// Right-to-left locales right-align the HTML paragraph.
				String sPrefix = (LocaleUtils.getOrientation().isLeftToRight() ? "<html><p>" : "<html><p align=\"right\">");
				final Object[] options = {
					sPrefix+LocaleUtils.getString("Resources/LocaleInfo", "AutoUpdateWouldYouLikeToUpdate")+updateMessage+"</p></html>",
						panel
				};
				// The dialog is shown later on the Swing event thread, and the user's choice
				// reaches listener.onChoice with ACTION_DOWNLOAD.
				SwingUtilities.invokeLater(() -> {
					OptionDialogPane.showDialogOptions(application.getDesktopExtensions().getActiveFrame(), options,
							LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 0,
							3, UpdateActionHandler.ACTION_DOWNLOAD, listener, false);
				});
			}
			else listener.onChoice(UpdateActionHandler.ACTION_DOWNLOAD, UpdateActionHandler.RESULT_SUCCESS);
		}
		else if (fullInstall)
		{
			String sPrefix = (LocaleUtils.getOrientation().isLeftToRight() ?
					"<html><p>" :
						"<html><p align=\"right\">");
			String message = sPrefix+LocaleUtils.getString("Resources/LocaleInfo", "AutoUpdateFullInstall")+fullInstallMessage+"</p></html>";
			SwingHelper.updateComponentLater(application.getDesktopExtensions().getActiveFrame(), message,
					LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 1);
			// A forced check marks the update as in progress, so later forced checks return at
			// once.
			if (force)
				updateInProgress = true;
		}
		else if (!force)
			SwingHelper.updateComponentLater(application.getDesktopExtensions().getActiveFrame(),
					LocaleUtils.getString("Resources/LocaleInfo", "AutoUpdateModulesUpToDate"),
					LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 1);
	}
}
