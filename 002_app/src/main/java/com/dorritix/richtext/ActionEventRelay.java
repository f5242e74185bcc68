package com.dorritix.richtext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Listener to convert property events to action events.
 */
class ActionEventRelay implements PropertyChangeListener {
    ActionEventRelay(CalendarField2 owner) {
        this.owner = owner;
    }

    /**
     * Intercept property change events and convert to action events.
     * 
     * @param e Property change event.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Old and new values differ, so the event is always delivered; equal values would be
        // dropped.
        if (e.getPropertyName().equals("TimeActionEvent")) {
            owner.firePropertyChange("ActionEvent", 0, 1);
        }
    }
    final CalendarField2 owner;
}
