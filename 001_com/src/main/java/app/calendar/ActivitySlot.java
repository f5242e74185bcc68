/*
 * Holds one status-bar slot: busy nesting count, text, timestamps, click listener and queued
 * message; reset keeps text and start time.
 */
package app.calendar;

import java.awt.event.ActionListener;

class ActivitySlot {
    int count = 0;
    String statusText;
    long lastActivity = 0;
    long startTime = 0;
    ActionListener listener;
    StatusMessage message;

    void reset() {
        this.count = 0;
        this.lastActivity = 0L;
        this.listener = null;
        this.message = null;
    }
}
