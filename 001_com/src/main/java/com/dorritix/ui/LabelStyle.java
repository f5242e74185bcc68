package com.dorritix.ui;

import com.dorritix.richtext.SizedLabel;

/**
 * Named label styles; each stands for one SizedLabel size level (scale and weight of the font).
 */
public enum LabelStyle {
  /**
   * Each style only carries a SizedLabel size level; StyledLabel and TitledSeparatorPanel pass
   * that number on unchanged, so two styles with one level look alike.
   */
  NORMAL(SizedLabel.SIZE_0),
  DISCLAIMER(SizedLabel.SIZE_2),
  SMALLTITLE(SizedLabel.SIZE_3),
  SMALLTITLEBOLD(SizedLabel.SIZE_4),
  HEADER(SizedLabel.SIZE_5),
  TABHEADER(SizedLabel.SIZE_6),
  BOLDITALIC(SizedLabel.SIZE_8),
  MEDIUMHEADER(SizedLabel.SIZE_9),
  MEDIUMHEADERNOBOLD(SizedLabel.SIZE_10),
  SMALLHEADERBOLD(SizedLabel.SIZE_11);

  private final int sizeLevel;

  LabelStyle(int sizeLevel) {
    this.sizeLevel = sizeLevel;
  }

  public int getSizeLevel() {
    return sizeLevel;
  }
}
