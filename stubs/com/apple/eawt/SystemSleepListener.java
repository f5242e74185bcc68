// Stand-in for Apple eAWT (com.apple.eawt), the macOS application extensions: not available on other systems; the
// project reaches it only on macOS. Only the members the project calls.
package com.apple.eawt;

/** Told when the system goes to sleep and wakes up. */
public interface SystemSleepListener extends AppEventListener {
    void systemAboutToSleep(AppEvent.SystemSleepEvent event);

    void systemAwoke(AppEvent.SystemSleepEvent event);
}
