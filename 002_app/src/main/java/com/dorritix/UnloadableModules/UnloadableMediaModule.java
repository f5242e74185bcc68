package com.dorritix.UnloadableModules;

import app.db.RecordSetPool;
import app.plugin.host.PluginHost;

import com.dorritix.WebDev;
import com.dorritix.core.AbstractApplication;
import com.dorritix.utils.UVCLogger;

public class UnloadableMediaModule implements UnloadableMediaModuleInterface {

    private PluginHost mediaController;

    public UnloadableMediaModule() {
        UVCLogger.log("UMMedia classLoader : " + getClass().getClassLoader().toString());
    }

    public void unload() {
        mediaController = null;
    }

    public void load(WebDev webDev, RecordSetPool pool, int messagePriority) {
        try {
            if (messagePriority > 0) {
                // The class lookup fails when the media library is absent, so the controller
                // below is never created and stays null.
                getClass().getClassLoader().loadClass("javax.media.ControllerEvent"); // test for media module
                mediaController = (PluginHost) getClass().getClassLoader().loadClass("media.MediaController")
                        .getConstructor(int.class, AbstractApplication.class).newInstance(messagePriority, webDev.getMainFrame());
            }
        } catch (Throwable t) {
            UVCLogger.log("Media module not found: " + t);
            // ignore eventual exceptions
        }
    }

    public PluginHost getContent() {
        return mediaController;
    }

}
