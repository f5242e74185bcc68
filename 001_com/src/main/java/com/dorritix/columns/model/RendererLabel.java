/*
 * A JLabel used as one part of CompoundCellRenderer whose size follows its columns setting. A
 * positive count fixes the width to that many widths of 'W' in its font, -1 lets it stretch to
 * fill the row, and 0 keeps the label's own sizes.
 */
package com.dorritix.columns.model;

import java.awt.Dimension;

import javax.swing.JLabel;

class RendererLabel extends JLabel
{
  final CompoundCellRenderer owner;
  // width in characters; 0 uses the label's own size, -1 fills the remaining space
  private int columns;
  /**
   * Measured once from the font in effect at the first call; later setFont calls do not recompute
   * it.
   */
  private int cachedCharWidth = 0;
  /**
   * The same Dimension instances are returned on every call, so their values change with the next
   * size query.
   */
  private final Dimension preferred = new Dimension();
  private final Dimension maximum = new Dimension();
  
  RendererLabel(CompoundCellRenderer owner) {
    this.columns = 0;
    this.owner = owner;
  }
  
  RendererLabel(CompoundCellRenderer owner, int columns) {
    this.columns = 0;
    this.owner = owner;
    this.columns = columns;
  }
  
  protected int getCharWidth() {
    if (this.cachedCharWidth == 0) {
      this.cachedCharWidth = getFontMetrics(getFont()).charWidth('W');
    }
    return this.cachedCharWidth;
  }
  
  @Override
  public Dimension getMinimumSize() {
    // Minimum equals preferred, so the box layout does not squeeze a fixed-width part below its
    // width.
    return getPreferredSize();
  }
  
  @Override
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    this.preferred.width = size.width;
    this.preferred.height = size.height;
    if (this.columns > 0) {
      // For example, 10 columns with a 'W' width of 8 give 2 + 80 = 82 pixels.
      this.preferred.width = (2 + this.columns * getCharWidth());
    }
    return this.preferred;
  }
  
  @Override
  public Dimension getMaximumSize() {
    Dimension size = super.getMaximumSize();
    // 32767 is Short.MAX_VALUE, the size Swing layouts treat as unbounded.
    this.maximum.height = 32767;
    if (this.columns == -1) {
      this.maximum.width = 32767;
    } else if (this.columns != 0) {
      this.maximum.width = (2 + this.columns * getCharWidth());
    } else {
      this.maximum.width = size.width;
    }
    return this.maximum;
  }
}
