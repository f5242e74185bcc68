package com.dorritix.richtext;

import com.dorritix.ui.BaseWindow;

/**
 * The 002 name of ui.BaseWindow.
 */
public class FrameStateHelper extends BaseWindow {

  public FrameStateHelper() {
    super();
  }

  public FrameStateHelper(String title) {
    // The title goes unchanged to BaseWindow; the no-argument form leaves it to BaseWindow.
    super(title);
  }
}
