package com.dorritix.ui;

import com.dorritix.richtext.UserViewStyle;

import javax.swing.JComponent;

/**
 * The 001 name of richtext.IndicatorFactory.
 */
public final class IndicatorFactory {

  private IndicatorFactory() {
  }

  public static JComponent createIndicator(IndicatorStyle style, boolean captureScreen) {
    // IndicatorStyle and UserViewStyle must keep identical constant names; a name with no match
    // makes valueOf throw IllegalArgumentException.
    return com.dorritix.richtext.IndicatorFactory.create(UserViewStyle.valueOf(style.name()),
        captureScreen);
  }
}
