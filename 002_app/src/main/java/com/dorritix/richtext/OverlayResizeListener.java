/*
 * On a resize of the overlay's window, leaves screenshot mode for good, making the overlay
 * non-opaque so its translucent wash is drawn over the live window.
 */
package com.dorritix.richtext;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class OverlayResizeListener extends ComponentAdapter
{
    final BusyOverlay overlay;

    OverlayResizeListener(BusyOverlay overlay)
    {
        this.overlay = overlay;
    }

    public void componentResized(ComponentEvent e)
    {
        if (overlay.captureScreen)
        {
            overlay.captureScreen = false;
            overlay.setOpaque(false);
            overlay.capture = null;
        }
    }
}
