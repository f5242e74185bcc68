/*
 * Listener for slow events on the event dispatch thread, fired by EventQueueWithWD. Unless slow
 * logging is turned off, it logs the event together with the formatted stack of the recorded
 * thread.
 */
package com.dorritix;

import com.dorritix.utils.EventQueueWithWD;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SlowEventLogAction extends AbstractAction {
    final WebDev webDev;
    SlowEventLogAction(WebDev _webDev) {
        super();
        webDev = _webDev;
    }
    public void actionPerformed(ActionEvent e) {
        if (webDev.appSettings.getOptions().isSlowLogDisabled())
            return;
        // The event source must be an ActionEventData; any other source throws ClassCastException.
        EventQueueWithWD.ActionEventData data = (EventQueueWithWD.ActionEventData) e.getSource();
        // The stack is read when this action runs, not when the slow event began.
        StackTraceElement[] estack = data.thread.getStackTrace();
        String stacktrace = Utils.formatStackTrace(estack);
        UVCLogger.log("EDT event slow: " + data.event.toString() + '\n' + stacktrace);
    }
}
