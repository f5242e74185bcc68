package com.dorritix.richtext;

import javax.swing.border.EmptyBorder;

/**
 * Outer part of the compound edge border LafHelper.applyBorder sets: it paints nothing and keeps
 * a one-pixel gap around the edge lines.
 */
class CompoundBorderPlaceholder extends EmptyBorder {

  CompoundBorderPlaceholder() {
    // One pixel on each side: top, left, bottom and right, in EmptyBorder's order.
    super(1, 1, 1, 1);
  }
}
