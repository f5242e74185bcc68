/*
 * Holds one posted status message: the slot index it belongs to, its text, priority, creation time
 * and an optional listener run on click.
 */
package app.calendar;

import java.awt.event.ActionListener;
import java.util.Date;

class StatusMessage {
    String text;
    private final Date timestamp;
    int priority;
    int slot;
    ActionListener listener;

    StatusMessage(int slot, String text, Date timestamp, int priority, ActionListener listener) {
        this.slot = slot;
        this.text = text;
        this.timestamp = timestamp;
        this.priority = priority;
        this.listener = listener;
    }
}
