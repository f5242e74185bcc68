package com.dorritix.table2;

/**
 * Which buttons a BaseDialog shows below its content.
 */
public enum DialogButtonType {
  /**
   * OK and Cancel through DialogButtonPanel, with Escape enabled.
   */
  OKCANCEL,
  CLOSE,
  NONE
}
