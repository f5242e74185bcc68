// Stand-in for Apple eAWT (com.apple.eawt), the macOS application extensions: not available on other systems; the
// project reaches it only on macOS. Only the members the project calls.
package com.apple.eawt;

import java.util.EventListener;

/** Marker for the listeners of system events (sleep, full screen). */
public interface AppEventListener extends EventListener {
}
