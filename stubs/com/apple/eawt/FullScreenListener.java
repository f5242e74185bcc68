// Stand-in for Apple eAWT (com.apple.eawt), the macOS application extensions: not available on other systems; the
// project reaches it only on macOS. Only the members the project calls.
package com.apple.eawt;

/** Told when a window enters or leaves full screen. */
public interface FullScreenListener extends AppEventListener {
    void windowEnteringFullScreen(AppEvent.FullScreenEvent event);

    void windowEnteredFullScreen(AppEvent.FullScreenEvent event);

    void windowExitingFullScreen(AppEvent.FullScreenEvent event);

    void windowExitedFullScreen(AppEvent.FullScreenEvent event);
}
