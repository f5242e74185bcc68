// Stand-in for J7Goodies (com.strixcode.j7goodies), the Windows 7 taskbar library: not available here; it is only
// reached on Windows 7 or later. Only the members the project calls.
package com.strixcode.j7goodies;

import java.util.ArrayList;
import java.util.List;

/** A list of tasks (program, arguments, title, icon) for a jump list. */
public class DestinationList {

    final List<String[]> tasks = new ArrayList<>();

    public void addTask(String path, String args, String title, String iconPath, int iconIndex, String description) {
        tasks.add(new String[] { path, args, title, iconPath, Integer.toString(iconIndex), description });
    }
}
