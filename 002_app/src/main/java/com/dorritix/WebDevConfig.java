/*
 * Holds application settings read from the WebDev.properties classpath resource: web page paths,
 * the UVC directory, server records and module manifests. loadConfig must run first, because it
 * fills the fields that getModuleUrls, expandNativeLibraries and refreshModuleStates read, above
 * all uvcDir, standalone, moduleGroups and modules. The standalone flag changes behavior
 * throughout. Standalone installs read .mod plugin manifests and unpack native libraries; other
 * installs download module jars into uvcDir when they are missing.
 */
package com.dorritix;

import app.prefs.UserSettings;
import app.chat.net.Record;
import app.ui.ExtensionFilter;
import resources.BundleRegistry;

import com.dorritix.update.ModuleInfo;
import com.dorritix.update.ModuleManifest;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

final class WebDevConfig {

   boolean standalone;
   String homePagePath;
   String forumPath;
   String tutorialsPath;
   String helpPagePath;
   String newUserPagePath;
   String feedbackPagePath;
   String recoverPasswordPath;
   String emoticonThemePath;
   String pluginPath;
   String pluginDownloadPageName;
   String syncServerPath;
   String syncHelpPath;
   String subscribePagePath;
   String subscribeFileServerPagePath;
   /**
    * Starts at 100, but loadConfig overwrites it; a Version of 0, or a missing key, stops loading.
    */
   int version = 100;
   int mediaPack;
   /**
    * When derived in loadConfig it ends with a separator, so file names are appended directly.
    */
   String uvcDir;
   /**
    * Index 0 is the main manifest, followed by one manifest per plugin file.
    */
   ModuleManifest[] moduleGroups;
   /**
    * All modules of all groups, flattened in group order.
    */
   ModuleInfo[] modules;

   /**
    * Returns server records grouped as primary, secondary and fallback, or null if the version
    * check fails. Any exception is logged and whatever was built so far is returned, so the array
    * can be partly filled and later fields left unset.
    */
   Record[][] loadConfig() {
      Record[][] baseServers = null;

      try {
         PreferenceProperties prefs = new PreferenceProperties();
         InputStream in = getClass().getResource("/WebDev.properties").openStream();
         prefs.load(in);
         in.close();

         String configDomain = null;

         version = prefs.getIntProperty(configDomain, "Version", 0);

         if (version == 0) {
            UVCLogger.log("WebDev.properties file error");
            return null;
         }

         System.setProperty("WebDev.version", Integer.toString(version));

         standalone = prefs.getIntProperty(configDomain, "Standalone", 1) == 1;
         mediaPack = prefs.getIntProperty(configDomain, "MediaPack", 1);

         homePagePath = BundleRegistry.getProperty(prefs, "HomePagePath");
         // Subscribe and sync-help paths are always appended to the home page, with no http check.
         subscribePagePath = homePagePath + prefs.getPrefixedProperty(configDomain, "SubscribePagePath");
         subscribeFileServerPagePath = homePagePath + prefs.getPrefixedProperty(configDomain, "SubscribeFileServerPagePath");
         // Relative help and tutorial paths are resolved against the home page: with home page H,
         // the default UVCHelp/ becomes H followed by UVCHelp/. Values starting with http are kept
         // as they are.
         helpPagePath = prefs.getPrefixedProperty(configDomain, "HelpPagePath", "UVCHelp/");
         if (!helpPagePath.startsWith("http")) {
            helpPagePath = homePagePath + helpPagePath;
         }
         tutorialsPath = prefs.getPrefixedProperty(configDomain, "TutorialsPath", "UVCTutorials/");
         if (!tutorialsPath.startsWith("http")) {
            tutorialsPath = homePagePath + tutorialsPath;
         }
         forumPath = prefs.getPrefixedProperty(configDomain, "ForumPath");
         newUserPagePath = prefs.getPrefixedProperty(configDomain, "NewUserPagePath", "https://secure.chatsuite.example/createuser.aspx");
         feedbackPagePath = prefs.getPrefixedProperty(configDomain, "FeedbackPagePath", "https://secure.chatsuite.example/feedback.aspx");
         recoverPasswordPath = prefs.getPrefixedProperty(configDomain, "RecoverPasswordPath", "https://secure.chatsuite.example/recoverpassword.aspx");
         emoticonThemePath = prefs.getPrefixedProperty(configDomain, "EmoticonThemePath", "http://www.communityapp.example/WebDev/Themes/");
         pluginPath = prefs.getPrefixedProperty(configDomain, "PluginPath", "http://www.communityapp.example/WebDev/Plugins/");
         pluginDownloadPageName = prefs.getPrefixedProperty(configDomain, "PluginDownloadPageName", "DownloadPlugin");
         syncServerPath = prefs.getPrefixedProperty(configDomain, "syncServerPath", "http://mobile.chatsuite.example/funambol/sync");
         syncHelpPath = homePagePath + prefs.getPrefixedProperty(configDomain, "SyncHelpPath", "UVCHelp/Sync.pdf");

         System.setProperty("WebDev.emoticonThemePath", emoticonThemePath);

         if (standalone) {
            System.setProperty("WebDev.isStandalone", "1");
         }

         uvcDir = System.getProperty("WebDev.uvcdir");

         // Without the WebDev.uvcdir system property, standalone installs use the parent of
         // WebDev.properties resolved against the working directory, and other installs use the
         // ini directory. A trailing separator is added (/opt/uvc becomes /opt/uvc/), and the
         // result is stored back in the property.
         if (uvcDir == null) {
            if (standalone) {
               uvcDir = new File(new File("WebDev.properties").getAbsolutePath()).getParent();
            } else {
               uvcDir = Utils.getIniDirectory();
            }

            if (uvcDir != null && uvcDir.charAt(uvcDir.length() - 1) != File.separatorChar) {
               uvcDir += File.separatorChar;
            }

            System.setProperty("WebDev.uvcdir", uvcDir);
         }

         UVCLogger.log("UVC Dir: " + uvcDir);
         UVCLogger.log("Data Dir: " + Utils.getIniDirectory());

         // Missing counts default to 0, which gives empty groups.
         int NumPrimaryServers = prefs.getIntProperty(configDomain, "NumPrimaryRouters", 0);
         int NumSecondaryServers = prefs.getIntProperty(configDomain, "NumSecondaryRouters", 0);
         int NumFallbackServers = prefs.getIntProperty(configDomain, "NumFallbackRouters", 0);

         // server groups: 0 = primary, 1 = secondary, 2 = fallback
         baseServers = new Record[3][];
         baseServers[0] = new Record[NumPrimaryServers];
         baseServers[1] = new Record[NumSecondaryServers];
         baseServers[2] = new Record[NumFallbackServers];

         String primaryServer;

         for (int i = 0; i < 3; i++) {
            // Record j of a group is read from a section named by group and index, so the second
            // primary server comes from Primary1. Port and flags fall back to their defaults when
            // absent.
            for (int j = 0; j < baseServers[i].length; j++) {
               if (i == 0) {
                  primaryServer = "Primary" + Integer.toString(j);
               } else if (i == 1) {
                  primaryServer = "Secondary" + Integer.toString(j);
               } else {
                  primaryServer = "Fallback" + Integer.toString(j);
               }

               String ServerAddr = prefs.getPrefixedProperty(primaryServer, "ServerAddr");
               int ServerPort = prefs.getIntProperty(primaryServer, "ServerPort", 9370);
               int ServerType = prefs.getIntProperty(primaryServer, "ServerFlags", 0);

               baseServers[i][j] = new Record(ServerAddr, ServerPort, ServerType);
            }
         }

         prefs.getPrefixedProperty(configDomain, "RequiredUVCLauncherVersion");

         // Non-standalone installs use no plugin manifests.
         File[] pluginList = new File[0];

         if (standalone) {
            // Plugin manifests are the .mod files in uvcDir's Plugin folder. listFiles returns
            // null for a missing folder, which leaves the list empty.
            File[] temp = new File(uvcDir + "Plugin").listFiles(new ExtensionFilter(".mod", 1));

            if (temp != null) {
               pluginList = temp;
            }
         }

         moduleGroups = new ModuleManifest[1 + pluginList.length];
         int numModules = 0;

         // The main manifest is built from the properties already loaded above.
         moduleGroups[0] = new ModuleManifest(false, "/", "WebDev.properties", prefs);
         numModules += moduleGroups[0].modules.length;
         InputStream pin;
         PreferenceProperties ppl;

         for (int i = 0; i < pluginList.length; i++) {
            ppl = new PreferenceProperties();

            pin = new FileInputStream(pluginList[i]);
            ppl.load(pin);
            pin.close();

            moduleGroups[i + 1] = new ModuleManifest(true, "/Plugin/", pluginList[i].getName(), ppl);
            numModules += moduleGroups[i + 1].modules.length;
         }

         // Flattening example: with 3 main modules and one plugin holding 2, indices 0 to 2 hold
         // the main modules and 3 to 4 the plugin's.
         modules = new ModuleInfo[numModules];
         int curNdx = 0;

         for (int i = 0; i < moduleGroups.length; i++) {
            for (int j = 0; j < moduleGroups[i].modules.length; j++) {
               modules[curNdx] = moduleGroups[i].modules[j];
               curNdx++;
            }
         }
      } catch (Throwable e) {
         UVCLogger.logException(e, null, true);
      }

      return baseServers;
   }

   /**
    * Collects jar URLs for modules whose class-loader id contains prefix as a substring.
    * Standalone installs use only classpath resources and skip modules without one. Otherwise a
    * jar that is not on the classpath is looked up under uvcDir; if no file exists at uvcDir plus
    * the jar path, the URL is downloaded and the downloaded file's URL used. A failure drops that
    * module. The result may be empty but is never null.
    */
   URL[] getModuleUrls(String prefix) {
      ArrayList<URL> urlList = new ArrayList<>();

      for (int i = 0; i < modules.length; i++) {
         if (modules[i].getClassLoaderId().indexOf(prefix) != -1) {
            String jarPath = modules[i].getJarPath();
            URL url = getClass().getResource(jarPath);

            if (!standalone) {
               if (url == null) {
                  try {
                     url = new File(uvcDir + modules[i].getJarPath()).toURI().toURL();
                  } catch (Throwable e) {
                     ;
                  }

               }

               try {
                  if (url != null && !new File(uvcDir + jarPath).exists()) {
                     url = FileUtils.downloadFile(url, null, null, null).toURI().toURL();
                  }
               } catch (Throwable e) {
                  url = null;
                  UVCLogger.logException(e, "getURLList: " + e, false);
               }
            }

            if (url != null) {
               urlList.add(url);
            }
         }
      }

      URL[] urlArray = new URL[urlList.size()];
      return urlList.toArray(urlArray);
   }

   /**
    * Standalone only. Each group's native file list is chosen by OS: Windows, Mac, or else the
    * Linux list. The first file acts as a marker. If it exists under uvcDir the group is skipped;
    * otherwise every listed file is deleted if present and extracted again from the classpath into
    * uvcDir. A failure on one file is logged and the remaining files continue.
    */
   void expandNativeLibraries() {
      if (!standalone) {
         return;
      }

      for (int i = 0; i < moduleGroups.length; i++) {
         String[] nativeFiles = moduleGroups[i].linuxNativeFiles;

         if (SystemUtils.isWindowsOs()) {
            nativeFiles = moduleGroups[i].nativeFiles;
         } else if (SystemUtils.isMac()) {
            nativeFiles = moduleGroups[i].macOsNativeFiles;
         }

         if (nativeFiles.length > 0 && !new File(uvcDir + nativeFiles[0]).exists()) {
            for (int j = 0; j < nativeFiles.length; j++) {
               try {
                  File f = new File(uvcDir + nativeFiles[j]);

                  if (f.exists()) {
                     f.delete();
                  }

                  FileUtils.downloadFile(getClass().getResource("/" + nativeFiles[j]), nativeFiles[j], new File(uvcDir), null);
               } catch (Throwable e) {
                  UVCLogger.logException(e, "expandNativeLibraries: " + e, false);
               }
            }
         }
      }
   }

   /**
    * Decides for each module whether it is loaded for this user. Groups flagged autoUpdate are
    * disabled for users without GOLD1, and modules with no class name are left untouched. A
    * comma-separated workgroup list must match the user's workgroups. In standalone installs a
    * module whose jar is not a classpath resource gets version 0 and stays unloaded; other
    * installs ignore the jar lookup. Example: standalone, jar present, group not autoUpdate and no
    * workgroup gives loaded true.
    */
   void refreshModuleStates(UserSettings userAccount) {
      for (int i = 0; i < moduleGroups.length; i++) {
         ModuleInfo[] m = moduleGroups[i].modules;
         boolean disabled = moduleGroups[i].autoUpdate && !userAccount.isGoldUser("GOLD1", false, null, null);
         URL url;
         boolean loaded;

         for (int j = 0; j < m.length; j++) {
            if (m[j].getClassName() == null) {
               continue;
            }

            url = getClass().getResource(m[j].getJarPath());

            loaded = !disabled;

            if (loaded && m[j].getWorkGroup() != null) {
               loaded = userAccount.belongsToWorkgroup(StringUtils.split(m[j].getWorkGroup(), ','));
            }

            if (loaded && standalone && url == null) {
               m[j].setVersion(0);
            }

            m[j].setLoaded(((!standalone || url != null) && loaded));
         }
      }
   }
}
