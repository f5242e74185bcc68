package com.dorritix.ui.widgets;

import com.dorritix.ui.color.IconButton;

import java.awt.Cursor;
import java.net.URL;

/**
 * The 001 name of ui.color.IconButton.
 */
public class ActionIcon extends IconButton {

  public ActionIcon(URL iconUrl) {
    super(iconUrl);
  }

  /**
   * Another name of setCursor.
   */
  public void setCursor2(Cursor cursor) {
    // Only delegates, so it behaves exactly as setCursor does.
    setCursor(cursor);
  }
}
