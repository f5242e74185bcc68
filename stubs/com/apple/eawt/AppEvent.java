// Stand-in for Apple eAWT (com.apple.eawt), the macOS application extensions: not available on other systems; the
// project reaches it only on macOS. Only the members the project calls.
package com.apple.eawt;

import java.awt.Window;
import java.util.EventObject;

/** System events. */
public class AppEvent extends EventObject {

    AppEvent(Object source) {
        super(source);
    }

    /** The system goes to sleep or wakes up. */
    public static class SystemSleepEvent extends AppEvent {
        public SystemSleepEvent() {
            super(Application.getApplication());
        }
    }

    /** A window enters or leaves full screen. */
    public static class FullScreenEvent extends AppEvent {
        public FullScreenEvent(Window window) {
            super(window);
        }

        public Window getWindow() {
            return (Window) getSource();
        }
    }
}
