package com.dorritix.richtext;

import java.awt.event.MouseAdapter;

/**
 * The mouse listener of a PopupGlassPane: having one makes the glass pane take the mouse events
 * meant for the components beneath it, so they are blocked while the pop-up is shown.
 */
class GlassMouseListener extends MouseAdapter {

  GlassMouseListener(PopupGlassPane pane) {
    // Empty handlers are enough, since registering the listener is what blocks the events.
    super();
  }
}
