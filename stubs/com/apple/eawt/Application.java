// Stand-in for Apple eAWT (com.apple.eawt), the macOS application extensions: not available on other systems; the
// project reaches it only on macOS. Only the members the project calls.
package com.apple.eawt;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;

/** The running application: its menu, listeners and full screen toggle. */
public class Application {

    private static Application application;

    private final List<ApplicationListener> listeners = new ArrayList<>();
    private final List<AppEventListener> eventListeners = new ArrayList<>();
    private boolean preferencesMenuEnabled;
    private JMenuBar defaultMenuBar;

    public Application() {
    }

    public static synchronized Application getApplication() {
        if (application == null)
            application = new Application();
        return application;
    }

    public void addApplicationListener(ApplicationListener listener) {
        listeners.add(listener);
    }

    public void addAppEventListener(AppEventListener listener) {
        eventListeners.add(listener);
    }

    public void setEnabledPreferencesMenu(boolean enabled) {
        preferencesMenuEnabled = enabled;
    }

    public void setDefaultMenuBar(JMenuBar menuBar) {
        defaultMenuBar = menuBar;
    }

    /**
     * Does nothing in this stub; eAWT brings the application to the front.
     */
    public void requestForeground(boolean allWindows) {
    }

    public void requestToggleFullScreen(Window window) {
    }
}
