package com.dorritix.richtext;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

/**
 * Listens for changes in the pop-up's hierarchy; if it is no longer displayable
 * then dismiss the pop up over the glass pane.
 */
class PopupHierarchyListener implements HierarchyListener {
	/**
	 * Constructor.
	 * 
	 * @param owner Parent popup panel.
	 */
	PopupHierarchyListener(PopupGlassPane owner) {
		this.owner = owner;
	}

	/**
	 * Event handler method.
	 * 
	 * @param e Event notification to handle.
	 */
	@Override
	public void hierarchyChanged(HierarchyEvent e) {
		 // Acts only when displayability changed and the popup is now undisplayable, such as after
		 // dispose.
		 if (((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0)
				 && (owner.popup.isDisplayable() == false)) {
			 owner.dismiss();
		 }
	}
	/**
	 * Data.
	 */
	final PopupGlassPane owner;
}
