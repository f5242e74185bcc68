package com.dorritix.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field document that holds at most maxLength characters. An insert that would pass the
 * limit is refused as a whole, or, when truncate is set, cut to the room that is left.
 */
public class LengthLimitedDocument extends PlainDocument {

  private final int maxLength;
  private final boolean truncate;

  public LengthLimitedDocument(int maxLength, boolean truncate) {
    super();
    this.maxLength = maxLength;
    this.truncate = truncate;
  }

  public int getMaxLength() {
    return maxLength;
  }

  @Override
  public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
    if (str == null) {
      return;
    }
    // room is zero or negative once the document is full, for example after setText with a longer
    // value. Example: maxLength 10, length 7, inserting "abcde" gives room 3.
    int room = maxLength - getLength();
    if (str.length() > room) {
      // Without truncate, or with no room left, the whole insert is dropped. With truncate the
      // example above inserts "abc".
      if (!truncate || room <= 0) {
        return;
      }
      str = str.substring(0, room);
    }
    super.insertString(offset, str, attr);
  }
}
