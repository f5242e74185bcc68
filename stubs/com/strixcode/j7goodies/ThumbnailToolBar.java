// Stand-in for J7Goodies (com.strixcode.j7goodies), the Windows 7 taskbar library: not available here; it is only
// reached on Windows 7 or later. Only the members the project calls.
package com.strixcode.j7goodies;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/** The buttons below a taskbar button's thumbnail. */
public class ThumbnailToolBar {

    private final List<Action> actions = new ArrayList<>();
    private boolean shown;

    public void addAction(Action action) {
        actions.add(action);
    }

    /**
     * Only sets a flag, whereas J7Goodies shows the buttons below the thumbnail.
     */
    public void show() {
        shown = true;
    }
}
