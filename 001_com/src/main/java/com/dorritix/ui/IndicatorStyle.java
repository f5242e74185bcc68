package com.dorritix.ui;

/**
 * The 001 name of richtext.UserViewStyle: the kind of busy indicator IndicatorFactory builds.
 */
public enum IndicatorStyle {
  /**
   * Constant names must stay equal to UserViewStyle's, because IndicatorFactory converts by name.
   */
  LABEL,
  ROTATINGBARS,
  ROTATINGBARSNOCAPTUREEVENTS
}
