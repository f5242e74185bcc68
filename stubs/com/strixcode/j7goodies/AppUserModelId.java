// Stand-in for J7Goodies (com.strixcode.j7goodies), the Windows 7 taskbar library: not available here; it is only
// reached on Windows 7 or later. Only the members the project calls.
package com.strixcode.j7goodies;

/** The application user model id of this process, which groups its taskbar buttons. */
public final class AppUserModelId {

    private static String currentProcessId;

    private AppUserModelId() {
    }

    /**
     * This stub only keeps the id in a field; it never sets the Windows taskbar id of the process,
     * as J7Goodies does.
     */
    public static void setCurrentProcessId(String id) {
        currentProcessId = id;
    }

    public static String getCurrentProcessId() {
        return currentProcessId;
    }
}
