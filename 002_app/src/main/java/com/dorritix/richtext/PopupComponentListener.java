package com.dorritix.richtext;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Simple handler that dismisses the pop up menu when it gets hidden.
 */
class PopupComponentListener extends ComponentAdapter {
	/**
	 * Constructor.
	 * 
	 * @param owner Popup panel owner.
	 */
    PopupComponentListener(PopupGlassPane owner) {
        this.owner = owner;
    }

    /**
     * Handle a componentHidden event.
     */
    @Override
    public void componentHidden(ComponentEvent evt) {
        // Hiding the popup by any means tears down the glass pane and runs the dismiss callback.
        owner.dismiss();
    }

    /**
     * Data.
     */
    final PopupGlassPane owner;
}
