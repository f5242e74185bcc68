package com.dorritix.ui;

import javax.swing.JComponent;

/**
 * Another 001 name of IndicatorFactory (busy indicators shown over a list while it loads).
 */
public final class BusyIndicators {

  private BusyIndicators() {
  }

  public static JComponent create(IndicatorStyle style, boolean captureScreen) {
    // Only forwards; the style and capture flag reach IndicatorFactory unchanged.
    return IndicatorFactory.createIndicator(style, captureScreen);
  }
}
