// Stand-in for Apple eAWT (com.apple.eawt), the macOS application extensions: not available on other systems; the
// project reaches it only on macOS. Only the members the project calls.
package com.apple.eawt;

import java.util.EventObject;

/** An application event: about, open, preferences, print, quit, reopen. */
public class ApplicationEvent extends EventObject {

    private boolean handled;

    public ApplicationEvent(Object source) {
        super(source);
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public boolean isHandled() {
        return handled;
    }
}
