package com.dorritix.richtext;

import java.awt.Dimension;

/**
 * A panel whose maximum size is its preferred size.
 */
@SuppressWarnings("serial")
public class PreferredMaxSizeButton extends LayoutPanel
{
  /**
   * Layouts that honour maximum size, such as BoxLayout, never stretch this panel beyond its
   * preferred size.
   */
  public Dimension getMaximumSize()
  {
    return getPreferredSize();
  }
}
