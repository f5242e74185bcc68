/*
 * Holds the application's settings read from the bundled WebDev.properties, along with the plugin
 * list built from it. loadConfig must run first: it fills the page paths, data directory and file
 * groups and returns the router table, and the other methods read fileGroups, allFiles, standalone
 * and uvcDir. expandNativeLibraries copies platform native files out of the classpath,
 * refreshPluginAvailability marks each plugin entry active or inactive for the user, and
 * getUrlsForTag collects URLs for entries whose note carries a tag.
 */
package com.dorritix;

import com.dorritix.autoupdate.PluginEntry;
import com.dorritix.autoupdate.UpdateDescriptor;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import app.contacts.UserPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import app.ui.ExtensionFilter;
import app.chat.SessionInfo;

final class WebDevConfig { 
    /**
     * Returns a table of three rows of router endpoints, or null when Version is missing or 0. Any
     * Throwable is logged and the current routerSections is returned. That is null if the failure
     * came before the rows were made, and the full table if it came during plugin loading, in
     * which case fileGroups or allFiles are left partly filled.
     */
    SessionInfo[][] loadConfig() {
        SessionInfo[][] routerSections = null;
        try {
            InputStream confStream;
            PreferenceProperties properties;

            properties = new PreferenceProperties();
            confStream = getClass().getResource("/WebDev.properties").openStream();
            properties.load(confStream);
            confStream.close();
            version = properties.getInt(null, "Version", 0);
            // Version defaults to 0 when absent, so a missing key and an explicit 0 both abort
            // before any other field is set, with version itself left at 0.
            if (version == 0) {
                UVCLogger.logInfo("WebDev.properties file error");
                return null;
            }
            System.setProperty("WebDev.version", Integer.toString(version));

            standalone = properties.getInt(null, "Standalone", 1) == 1;
            mediaPack = properties.getInt(null, "MediaPack", 1);
            homePagePath = resources.Messages.getLocalized(properties, "HomePagePath");
            subscribePagePath = homePagePath + properties.getString(null, "SubscribePagePath");
            subscribeFileServerPagePath = homePagePath + properties.getString(null, "SubscribeFileServerPagePath");
            helpPagePath = properties.getString(null, "HelpPagePath", "uvc-help/");
            // Values not starting with http are taken as relative to homePagePath, so with the
            // default, helpPagePath becomes homePagePath followed by uvc-help/. The subscribe and
            // sync help paths are always prefixed, while the forum, account, theme, plugin and
            // sync paths are used as given.
            if (!helpPagePath.startsWith("http")) helpPagePath = homePagePath + helpPagePath;
            tutorialsPath = properties.getString(null, "TutorialsPath", "UVCTutorials/");
            if (!tutorialsPath.startsWith("http")) tutorialsPath = homePagePath + tutorialsPath;
            feedbackPagePath = properties.getString(null, "FeedbackPagePath", "Contact/");
            if (!feedbackPagePath.startsWith("http")) feedbackPagePath = homePagePath + feedbackPagePath;
            whatsNewPagePath = properties.getString(null, "WhatsNewPagePath", "whats-new/");
            if (!whatsNewPagePath.startsWith("http")) whatsNewPagePath = homePagePath + whatsNewPagePath;
            forumPath = properties.getString(null, "ForumPath");
            newUserPagePath = properties.getString(null, "NewUserPagePath", "https://secure.vendor.example/createuser.aspx");
            recoverPasswordPath = properties.getString(null, "RecoverPasswordPath", "https://secure.vendor.example/recoverpassword.aspx");
            emoticonThemePath = properties.getString(null, "EmoticonThemePath", "http://www.vendor-site.example/WebDev/Themes/");
            pluginPath = properties.getString(null, "PluginPath", "http://www.vendor-site.example/WebDev/Plugins/");
            pluginDownloadPageName = properties.getString(null, "PluginDownloadPageName", "DownloadPlugin");
            syncServerPath = properties.getString(null, "SyncServerPath", "https://sync.vendor.example/");
            syncHelpPath = homePagePath + properties.getString(null, "SyncHelpPath", "UVCHelp/Sync.pdf");
            publicCalendarsBaseUrlPath = properties.getString(null, "PublicCalendarsBaseURLPath", "https://sync.vendor.example/public/" );
            System.setProperty("WebDev.emoticonThemePath", emoticonThemePath);
            if (standalone) System.setProperty("WebDev.isStandalone", "1");

            // An existing WebDev.uvcdir system property wins and is used as is, without the
            // trailing separator being added.
            uvcDir = System.getProperty("WebDev.uvcdir");
            if (uvcDir == null) {
                if (standalone) {
                    uvcDir = new File(new File("WebDev.properties").getAbsolutePath()).getParent();
                } else {
                    uvcDir = Utils.getDataDir();
                }

                if (uvcDir != null && uvcDir.charAt(uvcDir.length() - 1) != File.separatorChar)
                    uvcDir += File.separatorChar;

                // A null uvcDir here makes setProperty throw, which the outer catch logs, so
                // loadConfig then returns null.
                System.setProperty("WebDev.uvcdir", uvcDir);
            }
            UVCLogger.logInfo("UVC Dir: " + uvcDir);
            UVCLogger.logInfo("Data Dir: " + Utils.getDataDir());

            int numPrimaryRouters = properties.getInt(null, "NumPrimaryRouters", 0);
            int numSecondaryRouters = properties.getInt(null, "NumSecondaryRouters", 0);
            int numFallbackRouters = properties.getInt(null, "NumFallbackRouters", 0);

            // One row each for primary, secondary and fallback routers
            routerSections = new SessionInfo[3][];
            // Row 0 holds primary, row 1 secondary and row 2 fallback routers; each count defaults
            // to 0, which gives an empty row.
            routerSections[0] = new SessionInfo[numPrimaryRouters];
            routerSections[1] = new SessionInfo[numSecondaryRouters];
            routerSections[2] = new SessionInfo[numFallbackRouters];
            for (int i = 0; i < routerSections.length; ++i) {
                for (int j = 0; j < routerSections[i].length; j++) {
                    String section;

                    if (i == 0)
                        section = "Primary" + Integer.toString(j);
                    else if (i == 1)
                        section = "Secondary" + Integer.toString(j);
                    else
                        section = "Fallback" + Integer.toString(j);

                    // Sections are named by kind and zero-based index, so NumSecondaryRouters=2
                    // reads Secondary0 and Secondary1. A missing port defaults to 9370 and missing
                    // flags to 0.
                    String routerName = properties.getString(section, "ServerAddr");
                    int routerPort = properties.getInt(section, "ServerPort",
                        9370);
                    int routerIndex = properties.getInt(section, "ServerFlags", 0);
                    routerSections[i][j] = new SessionInfo(routerName, routerPort, routerIndex);
                }
            }
            properties.getString(null, "RequiredUVCLauncherVersion");

            // Find plugins
            File[] pluginFiles = new File[0];
            if (standalone) {
                // Plugin descriptors are the .mod files in the Plugin folder under uvcDir, read
                // only in standalone mode. listFiles gives null when the folder cannot be listed,
                // which leaves the list empty.
                File[] files = new File(uvcDir + "Plugin").listFiles(new ExtensionFilter(".mod", 1));
                if (files != null) {
                    pluginFiles = files;
                }
            }

            fileGroups = new UpdateDescriptor[1 + pluginFiles.length];

            PreferenceProperties props;
            int totalEntries = 0, entryNumber = 0;
            InputStream inStream;

            fileGroups[0] = new UpdateDescriptor(false, "/", "WebDev.properties", properties);
            // totalEntries counts every group's modules first so that allFiles can be sized
            // exactly, and the later pass then copies them in group order.
            totalEntries += fileGroups[0].modules.length;
            for (int i = 0; i < pluginFiles.length; ++i) {
                props = new PreferenceProperties();
                inStream = new FileInputStream(pluginFiles[i]);
                props.load(inStream);
                inStream.close();
                fileGroups[i + 1] = new UpdateDescriptor(true, "/Plugin/", pluginFiles[i].getName(), props);
                totalEntries += fileGroups[i + 1].modules.length;
            }

            allFiles = new PluginEntry[totalEntries];
            for (UpdateDescriptor group : fileGroups) {
                for (PluginEntry entry : group.modules) {
                    allFiles[entryNumber++] = entry;
                }
            }
        } catch (Throwable t) {
            UVCLogger.logException(t, null, true);
        }
        return routerSections;
    }

    /**
     * Works only in standalone mode. Each group's native file list is chosen for Windows or macOS,
     * and otherwise the Linux list is used. The whole list is copied out of the classpath into
     * uvcDir only when its first file is missing there. An existing copy of each file is deleted
     * first, and a failure on one file is logged without stopping the rest. Needs loadConfig to
     * have set fileGroups.
     */
    void expandNativeLibraries() {
        if (!standalone)
            return;

        for (UpdateDescriptor group : fileGroups) {
            String[] fileList = group.linuxNativeFiles;
            if (SystemUtils.isWindowsOs())
                fileList = group.nativeFiles;
            else if (SystemUtils.isMacOs())
                fileList = group.macOSNativeFiles;

            if (fileList.length > 0 && !new File(uvcDir + fileList[0]).exists()) {
                for (String platformFile : fileList) {
                    try {
                        File file = new File(uvcDir + platformFile);
                        if (file.exists()) file.delete();
                        FileUtils.downloadFile(getClass().getResource("/" + platformFile), platformFile, new File(uvcDir), null);
                    } catch (Throwable t) {
                        UVCLogger.logException(t, "expandNativeLibraries: " + t, false);
                    }
                }
            }
        }
    }

    void refreshPluginAvailability(UserPreferences userPreferences) {
        for (UpdateDescriptor group : fileGroups) {
            PluginEntry[] entries;
            entries = group.modules;

            // Entries of groups whose primary flag is false are eligible for anyone; for other
            // groups the user must be subscribed to GOLD1.
            boolean eligibleOnWeb = !group.primary || userPreferences.isSubscribedUser("GOLD1", false, null, null);
            for (PluginEntry entry : entries) {
                // Entries with no key are skipped and keep their current active state and weight.
                if (entry.getKey() == null)
                    continue;

                String pluginLoc = entry.getTitle();
                URL url = getClass().getResource(pluginLoc);
                boolean pluginLoadable = eligibleOnWeb;
                if (pluginLoadable && entry.getLocation() != null)
                    // If we have a set of workgroups by name Plugin belongs to, we must verify
                    // if current user is a member. If not, we can't load the plugin.
                    pluginLoadable = userPreferences.belongsToWorkgroup(StringUtils.split(entry.getLocation(), ','));
                // The entry keyed Invoice.InvoiceMainPanel is disabled whenever invoices are off
                // in the user preferences.
                if (pluginLoadable && !userPreferences.invoicesEnabled && "Invoice.InvoiceMainPanel".equals(entry.getKey()))
                    pluginLoadable = false;

                // In standalone mode an entry is active only if its title resolves to a classpath
                // resource, and a loadable entry without one also gets weight 0. In other modes
                // loadability alone decides, so a loadable entry with no resource is still active.
                if (pluginLoadable && standalone && url == null)
                    entry.setWeight(0);
                entry.setActive((!standalone || url != null) && pluginLoadable);
            }
        }
    }

    /**
     * Picks entries whose note contains tagName as a substring, in allFiles order, and returns the
     * URLs that resolve. Entries that do not resolve are left out, so the array may be empty. In
     * standalone mode only classpath resources count.
     */
    URL[] getUrlsForTag(String tagName) {
        ArrayList<URL> arrayList = new ArrayList<>();

        for (PluginEntry entry : allFiles) {
            if (entry.getNote().contains(tagName)) {
                String path = entry.getTitle();
                URL url = getClass().getResource(path);
                if (!standalone) {
                    if (url == null) {
                        try {
                            url = new File(uvcDir + entry.getTitle()).toURI().toURL();
                        } catch (Throwable ignored) { }
                    }
                    try {
                        // Outside standalone mode, when no local copy exists under uvcDir, the URL
                        // is downloaded and replaced by the downloaded file's URL; a failed
                        // download drops the entry.
                        if (url != null && !(new File(uvcDir + path).exists()))
                            url = FileUtils.downloadFile(url, null, null, null).toURI().toURL();
                    } catch (Throwable t) {
                        url = null;
                        UVCLogger.logException(t, "getURLList: " + t, false);
                    }
                }
                if (url != null)
                    arrayList.add(url);
            }
        }
        return arrayList.toArray(new URL[arrayList.size()]);
    }

    boolean standalone;
    String homePagePath, forumPath;
    String tutorialsPath, helpPagePath, newUserPagePath;
    String recoverPasswordPath, emoticonThemePath, pluginPath;
    String pluginDownloadPageName, syncServerPath, syncHelpPath;
    String feedbackPagePath, whatsNewPagePath, subscribePagePath, subscribeFileServerPagePath;
    String publicCalendarsBaseUrlPath;
    /**
     * version starts at 100, but loadConfig overwrites it from the file and there gives mediaPack
     * a default of 1.
     */
    int version = 100, mediaPack;
    String uvcDir;
    UpdateDescriptor[] fileGroups;
    PluginEntry[] allFiles;
}
