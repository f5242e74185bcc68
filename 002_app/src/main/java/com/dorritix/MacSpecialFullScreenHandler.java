package com.dorritix;

import com.apple.eawt.AppEvent;
import com.apple.eawt.FullScreenListener;
import com.apple.eawt.FullScreenUtilities;
import com.dorritix.utils.SystemUtils;

/**
 * Full screen handling for the main window, instantiated by name from MacSpecial.
 */
public final class MacSpecialFullScreenHandler implements FullScreenListener
{
    private WebDev webDev;
    
    /**
     * Instantiate a MacSpecialFullScreenHandler.
     * @param webDev the WebDev object to handle full screen for.
     */
    public MacSpecialFullScreenHandler(WebDev webDev)
    {
        // webDev is used as the Window for the full screen utilities.
        this.webDev = webDev;
        // Turn on full screen for OSX 10.7 and above.
        if (SystemUtils.isMacVersionAtLeast(10.7f, 0) && System.getProperty("WebDev.initNativeSwingOnStartup") == null)
        {
            // When these conditions fail, no listener is registered and none of the callbacks
            // below ever run.
            FullScreenUtilities.setWindowCanFullScreen(webDev, true);
            FullScreenUtilities.addFullScreenListenerTo(webDev, this);
        }
    }
    
    public void windowEnteringFullScreen(AppEvent.FullScreenEvent e)
    {
        // Tabbed applications keep their window state when entering full screen.
        if (!webDev.getApplication().isTabbedApplication())
            webDev.setWindowState(32, webDev.getWindowState(), false);
    }
    
    public void windowEnteredFullScreen(AppEvent.FullScreenEvent e)
    {
        // The flag is set only once the transition has completed.
        webDev.fullScreen = true;
    }
    
    public void windowExitingFullScreen(AppEvent.FullScreenEvent e)
    {
    }
    
    public void windowExitedFullScreen(AppEvent.FullScreenEvent e)
    {
        webDev.fullScreen = false;
        // The window state is restored only when a content pane exists.
        if (webDev.contentPane != null)
            webDev.setWindowState(2, webDev.getWindowState(), false);
    }
}
