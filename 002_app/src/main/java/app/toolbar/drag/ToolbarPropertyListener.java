/*
 * Forwards every property change event to the drag controller's refresh, whatever property changed
 * and whatever its old and new values.
 */
package app.toolbar.drag;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Refreshes the dock whenever a property changes.
 */
class ToolbarPropertyListener implements PropertyChangeListener {

	final ToolbarDragController dock;

	ToolbarPropertyListener(ToolbarDragController dock) {
		this.dock = dock;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		dock.refresh();
	}
}
