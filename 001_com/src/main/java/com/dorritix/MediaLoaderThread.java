/*
 * Loads the media module on a background thread: it downloads JMF.jar into the data directory,
 * unloads the current media module, builds a class loader over the MEDIA-tagged URLs, and then
 * instantiates and loads the new module from it. The content is handed to the main controller and
 * a localized completion notice is posted. mediaLoaded is set at the start and cleared on the
 * download-failure, no-content and completion paths.
 */
package com.dorritix;

import com.dorritix.UnloadableModules.UnloadableMediaModuleInterface;
import com.dorritix.ui.SwingHelper;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

class MediaLoaderThread extends Thread {

    MediaLoaderThread(ApplicationHandler applicationHandler) {
        super();
        this.handler = applicationHandler;
    }

    @Override
    public void run() {
        handler.webDev.mediaLoaded = true;
        try {
            // Load JMF.jar first
            FileUtils.downloadFileWithProgress(handler.webDev, new URL(handler.webDev.appConfig.pluginPath + "JMF.jar"),
                "JMF.jar", new File(handler.webDev.appConfig.uvcDir), null);
        } catch (Throwable t) {
            UVCLogger.logException(t, "startBroadcast: " + t, false);
            handler.webDev.mediaLoaded = false;
            return;
        }

        // The old module is unloaded before it is replaced. If the new one fails to load, the
        // field still holds the unloaded module, and the content check below decides the outcome.
        handler.webDev.mediaModule.unload();

        handler.webDev.mediaUrls = handler.webDev.appConfig.getUrlsForTag("MEDIA");
        handler.webDev.mediaClassLoader = new URLClassLoader(handler.webDev.mediaUrls, this.getClass().getClassLoader());
        try {
            handler.webDev.mediaModule = (UnloadableMediaModuleInterface) handler.webDev.mediaClassLoader
                .loadClass("com.dorritix.UnloadableModules.UnloadableMediaModule").newInstance();
            handler.webDev.mediaModule.load(handler.webDev, handler.webDev.connection, handler.webDev.appConfig.mediaPack);
        } catch (Throwable t) {
            UVCLogger.logException(t, null, true);
        }

        if (handler.webDev.mediaModule.getContent() == null) {
            handler.webDev.mediaLoaded = false;
            return;
        }
        handler.webDev.mainController.setMediaContent(handler.webDev.mediaModule.getContent());
        handler.webDev.mediaLoaded = false;
        SwingHelper.updateComponentLater(handler.webDev, LocaleUtils.getString("Resources/LocaleInfo", "BroadcastDownloadComplete"),
            LocaleUtils.getString("Resources/LocaleInfo", "UVC_Media"), 1);
    }

    final ApplicationHandler handler;
}
