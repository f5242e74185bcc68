/*
 * Dialog holding a DialogUtils pane; it clears the pane's value and dialog reference when closing
 * and restores the initial selection once closed.
 */
package com.dorritix.richtext;

import java.awt.Dialog;
import java.awt.Frame;

class OptionPaneDialog extends CancelableDialog {
    final DialogUtils owner;

    OptionPaneDialog(DialogUtils owner, Frame frame, boolean bool) {
        super(frame, bool);
        this.owner = owner;
    }

    OptionPaneDialog(DialogUtils owner, Dialog dialog, boolean bool) {
        super(dialog, bool);
        this.owner = owner;
    }

    @Override
    protected void onWindowClosing() {
        // A null value makes OptionPaneListener dispose the dialog without calling the callback.
        owner.setValue(null);
        owner.dialog = null;
    }

    @Override
    protected void onWindowClosed() {
        super.onWindowClosed();
        owner.selectInitialValue();
    }
}
