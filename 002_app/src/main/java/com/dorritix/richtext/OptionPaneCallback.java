/*
 * Receives the request id and chosen option code from a DialogUtils dialog.
 */
package com.dorritix.richtext;

public interface OptionPaneCallback {
    void onOptionSelected(int requestId, int option);
}
