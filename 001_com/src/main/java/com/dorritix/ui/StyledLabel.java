package com.dorritix.ui;

import com.dorritix.richtext.SizedLabel;

/**
 * The 001 name of richtext.SizedLabel: a label styled by a LabelStyle.
 */
public class StyledLabel extends SizedLabel {

  public StyledLabel() {
    super();
  }

  public StyledLabel(LabelStyle style) {
    // The style only supplies its SizedLabel size level.
    super(style.getSizeLevel());
  }

  public void setStyle(LabelStyle style) {
    setSizeLevel(style.getSizeLevel());
  }

  public void setLocalizedText(String bundleName, String key) {
    // The bundle and key are passed on as given.
    setTextKey(bundleName, key);
  }
}
