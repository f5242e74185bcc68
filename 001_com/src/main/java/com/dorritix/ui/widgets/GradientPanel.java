package com.dorritix.ui.widgets;

import com.dorritix.ui.color.GradientPanel2;

import java.awt.Color;

/**
 * The 001 name of ui.color.GradientPanel2.
 */
public class GradientPanel extends GradientPanel2 {

  public GradientPanel(Color startColor, Color endColor, int width, int height, boolean cyclic,
      boolean opaque) {
    // Pure pass-through: every argument goes unchanged to GradientPanel2.
    super(startColor, endColor, width, height, cyclic, opaque);
  }
}
