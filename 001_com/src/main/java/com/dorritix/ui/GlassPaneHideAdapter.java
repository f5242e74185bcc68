/*
 * Closes the given GlassPane when the component it listens to is hidden. GlassPane registers it on
 * its dialog.
 */
package com.dorritix.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class GlassPaneHideAdapter extends ComponentAdapter {

  GlassPaneHideAdapter(GlassPane glassPane) {
    this.glassPane = glassPane;
  }

  public void componentHidden(ComponentEvent evt) {
    glassPane.close();
  }

  final GlassPane glassPane;
}
