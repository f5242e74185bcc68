package com.dorritix.ui;

import com.dorritix.richtext.SectionHeader;

/**
 * The 001 name of richtext.SectionHeader: a title followed by a separator line.
 */
public class TitledSeparatorPanel extends SectionHeader {

  public void setStyle(LabelStyle style) {
    // Only the style's size level reaches the title.
    setTitleSize(style.getSizeLevel());
  }
}
