/*
 * Panel whose preferred height always equals the current laid-out height of another component,
 * with an optional fixed preferred width.
 */
package com.dorritix.ui;

import java.awt.Dimension;

import javax.swing.JComponent;

public class HeightMatchingPanel
extends OpaquePanel {

  private final JComponent heightSource;
  /**
   * -1 keeps the superclass width; with 120 and a source 30 pixels high the preferred size is 120
   * by 30.
   */
  private int fixedWidth = -1;

  public HeightMatchingPanel( final JComponent heightSource ) {

    super( true );
    this.heightSource = heightSource;
  }

  public Dimension getPreferredSize() {

    final Dimension result = super.getPreferredSize();
    if( fixedWidth != -1 ) {
      result.width = fixedWidth;
    }
    result.height = heightSource.getHeight();
    return result;
  }

  public void setFixedWidth( final int fixedWidth ) {
    this.fixedWidth = fixedWidth;
  }
}
