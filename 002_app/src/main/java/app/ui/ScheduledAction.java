/*
 * Plain holder for a scheduled action's id, name, time, priority and listener, all set by the
 * constructor; the given Date is stored as passed.
 */
package app.ui;

import java.awt.event.ActionListener;
import java.util.Date;

class ScheduledAction {
    private Date scheduledAt;
    int priority;
    String name;
    int id;
    ActionListener listener;

    ScheduledAction(int id, String name, Date scheduledAt, int priority, ActionListener listener) {
        this.id = id;
        this.name = name;
        this.scheduledAt = scheduledAt;
        this.priority = priority;
        this.listener = listener;
    }
}
