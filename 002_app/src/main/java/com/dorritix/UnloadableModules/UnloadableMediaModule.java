package com.dorritix.UnloadableModules;

import com.dorritix.WebDev;
import com.dorritix.utils.UVCLogger;

import messaging.handler.MessageHandler;

import media.MediaController;
import media.api.MediaControllerInterface;

public class UnloadableMediaModule implements UnloadableMediaModuleInterface {

    private MediaController mediaController;

    public UnloadableMediaModule() {
        UVCLogger.log("UMMedia classLoader : " + getClass().getClassLoader().toString());
    }

    public void disposeMediaController() {
        mediaController = null;
    }

    public void initMediaController(WebDev webDev, MessageHandler MESSAGE_HANDLER, int messagePriority) {
        try {
            if (messagePriority > 0) {
                // The class lookup fails when the media library is absent, so the constructor
                // below is never reached and the controller stays null.
                getClass().getClassLoader().loadClass("javax.media.ControllerEvent"); // test for media module
                mediaController = new MediaController(messagePriority, webDev.getApplication());
            }
        } catch (Throwable t) {
            UVCLogger.log("Media module not found: " + t);
            // ignore eventual exceptions
        }
    }

    /**
     * Returns null when the priority was not positive, loading failed or the controller was
     * disposed.
     */
    public MediaControllerInterface getMediaController() {
        return mediaController;
    }

}
