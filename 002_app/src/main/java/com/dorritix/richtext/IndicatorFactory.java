package com.dorritix.richtext;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Creates the busy indicator of a style: ROTATINGBARS is the BusyOverlay that blocks input to its
 * window (captureScreen: paint a whitened snapshot behind the wheel), ROTATINGBARSNOCAPTUREEVENTS
 * the RotatingBarsSpinner that lets input through, LABEL a plain label.
 */
public final class IndicatorFactory {

  private IndicatorFactory() {
  }

  /**
   * Any other style, null included, gives an empty JLabel. captureScreen counts only for
   * ROTATINGBARS.
   */
  public static JComponent create(UserViewStyle style, boolean captureScreen) {
    if (style == UserViewStyle.ROTATINGBARS) {
      return new BusyOverlay(captureScreen);
    }
    if (style == UserViewStyle.ROTATINGBARSNOCAPTUREEVENTS) {
      return new RotatingBarsSpinner();
    }
    return new JLabel();
  }
}
