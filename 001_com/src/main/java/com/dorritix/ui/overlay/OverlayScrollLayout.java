package com.dorritix.ui.overlay;

import com.dorritix.ui.layout.OverlayLayout;

/**
 * The 001 name of ui.layout.OverlayLayout in its scroll-pane form: the scroll pane keeps its
 * layout and components added as "overlay" are centred over it.
 */
public class OverlayScrollLayout extends OverlayLayout {

  public OverlayScrollLayout() {
    // No BorderLayout, so the scroll pane layout places everything except the overlays.
    super();
  }
}
