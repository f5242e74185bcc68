/*
 * Forwards a frame's componentShown events to ModuleFrame.onComponentShown, so the owning desktop
 * can mark that frame's toolbar button selected.
 */
package com.dorritix.panels;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class FrameComponentListener extends ComponentAdapter {

    final ModuleFrame frame;

    FrameComponentListener(ModuleFrame us) {
        frame = us;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        frame.onComponentShown(e);
    }
}
