package com.dorritix.richtext;

import com.dorritix.ui.LengthLimitedDocument;

/**
 * The 002 name of ui.LengthLimitedDocument.
 */
public class MaxLengthDocument extends LengthLimitedDocument {

  public MaxLengthDocument(int maxLength, boolean truncate) {
    // Both arguments go unchanged to LengthLimitedDocument, which applies the limit.
    super(maxLength, truncate);
  }
}
