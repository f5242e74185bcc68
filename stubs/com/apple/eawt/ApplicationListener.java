// Stand-in for Apple eAWT (com.apple.eawt), the macOS application extensions: not available on other systems; the
// project reaches it only on macOS. Only the members the project calls.
package com.apple.eawt;

import java.util.EventListener;

/** Receives the application events of the macOS application menu and Finder. */
public interface ApplicationListener extends EventListener {
    void handleAbout(ApplicationEvent event);

    void handleOpenApplication(ApplicationEvent event);

    void handleOpenFile(ApplicationEvent event);

    void handlePreferences(ApplicationEvent event);

    void handlePrintFile(ApplicationEvent event);

    void handleQuit(ApplicationEvent event);

    void handleReOpenApplication(ApplicationEvent event);
}
