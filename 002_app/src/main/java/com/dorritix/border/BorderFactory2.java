package com.dorritix.border;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * The 002 name of Borders.
 */
public class BorderFactory2 extends Borders {

  /**
   * Package-private constructor; outside the package the class is used through its static methods.
   */
  BorderFactory2() {
  }

  /**
   * Passes every argument unchanged to installBorder.
   */
  public static void applyBorder(JComponent component, boolean renderTop, boolean renderLeft,
      boolean renderBottom, boolean renderRight, Color explicitColor, int modeFlags) {
    installBorder(component, renderTop, renderLeft, renderBottom, renderRight, explicitColor,
        modeFlags);
  }

  /**
   * Identical to applyBorder: same arguments to installBorder.
   */
  public static void applyEdgeBorder(JComponent component, boolean renderTop, boolean renderLeft,
      boolean renderBottom, boolean renderRight, Color explicitColor, int modeFlags) {
    installBorder(component, renderTop, renderLeft, renderBottom, renderRight, explicitColor,
        modeFlags);
  }

  /**
   * Returns Borders.getEtchedBorder() unchanged.
   */
  public static Border createOuterBorder() {
    return getEtchedBorder();
  }
}
