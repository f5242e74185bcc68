// Stand-in for J7Goodies (com.strixcode.j7goodies), the Windows 7 taskbar library: not available here; it is only
// reached on Windows 7 or later. Only the members the project calls.
package com.strixcode.j7goodies;

/** The state of a taskbar button's progress bar. */
public enum ProgressState {
    NONE, NORMAL, INDETERMINATE
}
