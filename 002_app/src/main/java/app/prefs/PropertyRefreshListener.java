/*
 * Property change listener that refreshes the target AlertPanel's duration label only for events
 * whose property name is exactly 'ActionEvent'. Events with any other name are ignored.
 */
package app.prefs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class PropertyRefreshListener implements PropertyChangeListener {

    final AlertPanel target;

    PropertyRefreshListener(AlertPanel target) {
        this.target = target;
    }

    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        if (propertyChangeEvent.getPropertyName().equals("ActionEvent")) {
            target.updateDurationLabel();
        }
    }

}
