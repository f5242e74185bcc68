/*
 * Checks each module descriptor's remote update file against the running versions and turns what
 * needs downloading into PendingUpdate records. For every descriptor, checkForUpdates downloads
 * "<product>.upd" into the install directory, loads it as properties and decides three things:
 * whether the update is forced, whether a full reinstall is needed, and which module jars are
 * newer. If anything is pending, the list goes to an UpdateStepHandler, either at once (forced or
 * optional) or after a prompt queued on the Swing event thread. Otherwise the user is told a full
 * install is needed or that all is up to date. updateInProgress is shared with UpdateStepHandler
 * and keeps automatic checks from overlapping a running update.
 */
package com.dorritix.update;

import com.dorritix.core.AbstractApplication;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.color.StyledButton;
import com.dorritix.services.AutoUpdateInterface;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.SwingUtilities;
import resources.FileStoreState;

public class AutoUpdater implements AutoUpdateInterface {

    /**
     * Set when updates are handed off, or when a full-install notice is shown in auto mode; in the
     * shown code only UpdateStepHandler clears it, when the download step is declined.
     */
    boolean updateInProgress = false;
    /**
     * Package-private so that OpenWhatsNewListener and ShowPromptTask can reach the browser and
     * the active frame through the owner.
     */
    AbstractApplication application;
    /**
     * Compared with RequiredUVCLauncherVersion, while exeVersion is compared with MinExeVersion
     * from the same remote file.
     */
    private int launcherVersion;
    private int exeVersion;
    /**
     * Compared with MinVersion and the ForceCriticalUpdate range to decide forcing; each
     * descriptor's own version decides whether there is any update at all.
     */
    private int currentVersion;
    private String baseUrl;
    /**
     * Index 0 uses the base install directory; index 1 and every later index use its Plugin
     * subdirectory.
     */
    private ModuleManifest[] moduleDescriptors;

    public AutoUpdater (final AbstractApplication application, final int launcherVersion, final int exeVersion, final int currentVersion, final ModuleManifest[] moduleDescriptors) {
    	this.application = application;
    	this.launcherVersion = launcherVersion;
    	this.exeVersion = exeVersion;
    	this.currentVersion = currentVersion;
    	this.moduleDescriptors = moduleDescriptors;
    }

    /**
     * Every remote URL below is built with moduleDescriptors[i].resolvePath(baseUrl), so this
     * should be set before checkForUpdates runs.
     */
    public void setBaseUrl (final String url) {
    	baseUrl = url;
    }

    /**
     * Synchronized so two checks never build their lists or change updateInProgress at the same
     * time; auto marks a background check, and optional skips the prompt just as forcing does.
     */
    public synchronized void checkForUpdates (final Frame parent, final boolean auto, boolean optional) {
        boolean force = false;
        boolean fullInstall = false;
        int resultCode = 100;
        int downloadCount = 0;
        final int requiredMinJICVersion = 0;
		final int requiredMinLauncherVersion = 100;
        final int defaultJREVersion = 140;
		int remoteVersion;
		int minVersion;
		int requiredLauncherVersion;
		int requiredExeVersion;
		int requiredJREVersion;
        int forceCriticalUpdate;
        int forceCriticalUpdate2;

        // Starts at the main directory; the loop may move it to the Plugin subdirectory, and the
        // value reached is stored in each PendingUpdate.
        final String path = Utils.getUvcDirectory ();
        File installDir = new File (path);

        String modules = "";
        String fullInstallMessage = "";
        String whatsNewPageURL = "";

        // Collects one PendingUpdate per descriptor that has at least one file to fetch.
        final ArrayList updates = new ArrayList ();

        // Only automatic checks back off while an update runs; a manual check still proceeds.
        if (auto && updateInProgress) {
            return;
        }

        for (int i = 0; i < moduleDescriptors.length; i++) {
            try {
                final ArrayList downloadList = new ArrayList ();
                // The switch happens once, at the second descriptor, and is never undone, so all
                // later descriptors share the Plugin directory.
                if (i == 1) {
                    installDir = new File (path + "Plugin" + File.separatorChar);
                }
                final String productName = moduleDescriptors[i].productName;

                final String localFileName = productName + ".upd";

                // The URL is the resolved base plus the URL-encoded local name, so a product
                // "Core" is fetched as "<base>Core.upd".
                URL url = new URL (moduleDescriptors[i].resolvePath (baseUrl) + URLEncoder.encode (localFileName, "UTF-8"));

                // The downloaded .upd stays in installDir; DownloadTask renames it to .ins only
                // after every download succeeds.
                File tempFile = FileUtils.downloadFile (url, localFileName, installDir, null);

                PreferenceProperties remoteProps = new PreferenceProperties ();

                InputStream fileInputStream = new FileInputStream (tempFile);

                remoteProps.load (fileInputStream);
                fileInputStream.close ();

                // A null prefix reads the file-wide keys, while per-module keys below are read
                // with the module name as their prefix.
                final String subKey = null;

                // Reset for each descriptor, so after the loop the full-install notice depends
                // only on the last descriptor processed.
                fullInstall = false;

                // The defaults apply when a key is absent: launcher 1, Version and MinVersion 100,
                // exe 0, JRE 140, and 0 for both force keys (no forcing).
                requiredLauncherVersion = remoteProps.getIntProperty (subKey, "RequiredUVCLauncherVersion", 1);
                remoteVersion = remoteProps.getIntProperty (subKey, "Version", 100);
	            minVersion = remoteProps.getIntProperty (subKey, "MinVersion", 100);
            	requiredExeVersion = remoteProps.getIntProperty (subKey, "MinExeVersion", 0);
	            requiredJREVersion = remoteProps.getIntProperty (subKey, "MinJreVersion", 140);
	            forceCriticalUpdate = remoteProps.getIntProperty (null, "ForceCriticalUpdate", 0);
	            forceCriticalUpdate2 = remoteProps.getIntProperty (null, "ForceCriticalUpdate2", 0);

                // Nothing is done for a descriptor unless the remote Version is strictly newer
                // than the version the descriptor holds.
                if (remoteVersion > moduleDescriptors[i].version) {
                    // The update is forced in three cases: the current version is below
                    // MinVersion, it equals ForceCriticalUpdate, or ForceCriticalUpdate2 is
                    // nonzero and the version lies in the inclusive range between the two. For
                    // example, 205 with 200..210 is forced. force is never reset, so one forcing
                    // descriptor skips the prompt for all updates.
                    if (currentVersion < minVersion || forceCriticalUpdate == currentVersion || (forceCriticalUpdate2 != 0 && currentVersion >= forceCriticalUpdate && currentVersion <= forceCriticalUpdate2)) {
                        force = true;
                    }
                    // Any runtime piece older than required (launcher, native exe or Java version
                    // code) means module jars alone cannot be applied.
                    if (requiredLauncherVersion > launcherVersion || requiredExeVersion > exeVersion || requiredJREVersion > SystemUtils.getJavaVersionCode ()) {
                        fullInstall = true;
                        final String winInstaller = remoteProps.getPrefixedProperty (subKey, "WinInstaller", "");
                        // On Windows with a WinInstaller name, that installer becomes the only
                        // entry in the download list. Otherwise the localized message is kept and
                        // break ends the loop over all remaining descriptors.
                        if (SystemUtils.isWindowsOs () && winInstaller.length () > 0) {
                        	downloadList.add (winInstaller);
                        }
                        else {
                            fullInstallMessage = FileStoreState.BundleRegistry.getLocalizedString (remoteProps, "FullInstallMessage");
                            break;
                        }
                    }
                    else {
                    	// NumModules entries named Module0..Module(n-1) list the module names for
                    	// this product.
                    	final int numModules = remoteProps.getIntProperty (subKey, "NumModules", 0);
                        for (int m = 0; m < numModules; m++) {
	                        final String currentModule = remoteProps.getPrefixedProperty (subKey, "Module" + Integer.toString (m));
		                    final String groups = remoteProps.getPrefixedProperty (currentModule, "WorkGroup");
		                    // A module limited to workgroups the user is not in is skipped, unless
		                    // its jar is already installed; in that case it is still updated.
		                    if (groups != null && !application.getUserPreferenceData ().belongsToWorkgroup (StringUtils.split (groups, ','))) {
			                    final String currentModuleJarName = currentModule + ".jar";
			                	if (!new File (installDir, currentModuleJarName).exists ()) {
									continue;
				                }
		                    }
				            // A linear search for the installed module with the same name; j
				            // ending at modules.length means it is not installed locally.
				            int j = 0;
                            while (j < moduleDescriptors[i].modules.length) {
	             				if (currentModule.equals (moduleDescriptors[i].modules[j].getName ())) {
		                            break;
	             				}
								++j;
                            }
                            int download;
                            // An installed module is downloaded only if its remote per-module
                            // Version (default 1) is newer; a module not installed is always
                            // downloaded.
                            if (j < moduleDescriptors[i].modules.length) {
                                download = remoteProps.getIntProperty (currentModule, "Version", 1);
                                if (download > moduleDescriptors[i].modules[j].getVersion ()) {
                                    download = 1;
                                }
                                else {
                                    download = 0;
                                }
                            }
                            else {
                            	download = 1;
                            }
                            if (download != 0) {
                                downloadList.add (currentModule);
                            }
                        }
                    }
                    // Only descriptors with something to download produce a PendingUpdate and add
                    // their UpdateMessage to the prompt text.
                    if (downloadList.size () > 0) {
                        final String message = FileStoreState.BundleRegistry.getLocalizedString (remoteProps, "UpdateMessage");
                        String autoUnzipFile = remoteProps.getPrefixedProperty (subKey, "AutoUnzipFile", "");
                        // The first non-empty WhatsNewPagePath wins; a value not starting with
                        // "http" is prefixed with the localized HomePagePath.
                        if (whatsNewPageURL.length () == 0) {
                            whatsNewPageURL = remoteProps.getPrefixedProperty (subKey, "WhatsNewPagePath", "");
                            if (whatsNewPageURL.length () > 0 && !whatsNewPageURL.startsWith ("http")) {
                                whatsNewPageURL = FileStoreState.BundleRegistry.getLocalizedString (remoteProps, "HomePagePath") + whatsNewPageURL;
                            }
                        }
						// The metadata is optional: if loading fails, the object stays empty or
						// partly loaded, a missing "<module>.Size" then reads as 0, and
						// DownloadTask skips its size check.
						Properties metadata = null;
                        try {
							metadata = new Properties ();
	                        final InputStream metadataStream = new URL (moduleDescriptors[i].resolvePath (baseUrl) + URLEncoder.encode (localFileName + ".meta", "UTF-8")).openStream ();
                            metadata.load (metadataStream);
                            metadataStream.close ();
							UVCLogger.log (moduleDescriptors[i].resolvePath (baseUrl) + localFileName + ".meta loaded successfully.");
				        }
        				catch (final Throwable t) {
							UVCLogger.log ("Module metadata failed to load: " + t.toString ());
				        }
						modules += message;
						// Typed array of the names the download pass iterates; for a full install
						// it holds just the installer name.
						final String[] nameArray = (String[])downloadList.toArray (new String[downloadList.size ()]);
                        updates.add (new PendingUpdate (moduleDescriptors[i].productName, moduleDescriptors[i].resolvePath (baseUrl), nameArray, autoUnzipFile, message, installDir, metadata, fullInstall));
                    }
                }
            }
            catch (final Throwable th2) {
                // A failure for one descriptor is logged and the loop continues with the next.
                UVCLogger.logException (th2, "checkForUpdates: ", true);
            }
        }

        if (updates.size () > 0) {
            updateInProgress = true;
            // Mode 1 is STEP_DOWNLOAD; the handler keeps the shared updates list for DownloadTask.
            final UpdateStepHandler stepHandler = new UpdateStepHandler (this, parent, application, 1, updates);

            // Passing 100 (RESULT_OK) starts the download straight away. Because resultCode is
            // 100, the download dialog stays hidden and DownloadTask shows no warning or
            // completion dialog.
            if (force || optional) {
                stepHandler.onOptionSelected (1, 100);
            }
            else {
                // invoke prompt dialog
                final LayoutPanel whatsNewPanel = new LayoutPanel ();
                // FlowLayout 3 is LEADING alignment, with no horizontal gap and a vertical gap of
                // 6.
                whatsNewPanel.setLayout (new FlowLayout (3, 0, 6));
                final StyledButton whatsNewButton = new StyledButton (ButtonStyle.NORMAL, 16);
                final String whatsNewString = LocaleUtils.getString ("Resources/LocaleInfo", "WhatsNewButton");
                whatsNewButton.setText (whatsNewString);
                // The action command carries the URL that OpenWhatsNewListener opens.
                whatsNewButton.setActionCommand (whatsNewPageURL);
                // The button is shown only when a What's New URL was found, though the listener is
                // attached either way.
                if (whatsNewPageURL.length () > 0) {
                    whatsNewPanel.add (whatsNewButton);
                }
                whatsNewButton.addActionListener (new OpenWhatsNewListener (this));
                final String line = LocaleUtils.getString ("Resources/LocaleInfo", "AutoUpdateWouldYouLikeToUpdate");
                // Right-to-left locales get a right-aligned paragraph in the HTML message.
                final String rtl = LocaleUtils.getComponentOrientation ().isLeftToRight () ? "<html><p>" : "<html><p align=\"right\">";
                final Object[] o = { rtl + line + modules + "</p></html>", whatsNewPanel };
                // The prompt is shown later on the event thread, and stepHandler receives the
                // user's answer.
                SwingUtilities.invokeLater (new ShowPromptTask (this, o, stepHandler));
            }
        }
        else if (fullInstall) {
        	final String rtl2 = LocaleUtils.getComponentOrientation ().isLeftToRight () ? "<html><p>" : "<html><p align=\"right\">";
            final String message2 = rtl2 + LocaleUtils.getString ("Resources/LocaleInfo", "AutoUpdateFullInstall") + fullInstallMessage + "</p></html>";
            LafHelper.invokeOnEdt (application.getDesktopExtensions ().getActiveFrame (), message2, LocaleUtils.getString ("Resources/MainPackage/LocaleInfo", "Info"), 1);
            if (auto) {
                updateInProgress = true;
            }
        }
        else {
            // Only a manual check reports that modules are up to date; automatic checks stay
            // silent.
            if (!auto) {
                LafHelper.invokeOnEdt (application.getDesktopExtensions ().getActiveFrame (), LocaleUtils.getString ("Resources/LocaleInfo", "AutoUpdateModulesUpToDate"), LocaleUtils.getString ("Resources/MainPackage/LocaleInfo", "Info"), 1);
            }
        }
    }
}
