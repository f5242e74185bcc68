/*
 * Menu bar whose addNotify catches any Throwable from the superclass and logs it through UVCLogger
 * instead of letting it propagate.
 */
package com.dorritix.richtext;

import com.dorritix.utils.UVCLogger;

import javax.swing.JMenuBar;

public class SafeMenuBar extends JMenuBar {
    public SafeMenuBar() {
        super();
    }

    public void addNotify() {
        try {
            super.addNotify();
        } catch (Throwable ex) {
            UVCLogger.logException(ex, null, true);
        }
    }

}
