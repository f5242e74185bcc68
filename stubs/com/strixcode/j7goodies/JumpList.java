// Stand-in for J7Goodies (com.strixcode.j7goodies), the Windows 7 taskbar library: not available here; it is only
// reached on Windows 7 or later. Only the members the project calls.
package com.strixcode.j7goodies;

import java.util.ArrayList;
import java.util.List;

/** The jump list of the taskbar button: the tasks offered on its context menu. */
public class JumpList {

    private String appUserModelId;
    private final List<String[]> tasks = new ArrayList<>();

    public void setAppUserModelId(String id) {
        appUserModelId = id;
    }

    public void removeAll() {
        tasks.clear();
    }

    public void appendTasks(DestinationList list) {
        tasks.addAll(list.tasks);
    }

    /**
     * Empty in this stub: the tasks stay in this object and never reach the Windows jump list,
     * unlike J7Goodies.
     */
    public void save() {
    }
}
