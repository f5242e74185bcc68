/*
 * Forwards each selection change in the size list to the owning FontDialog, which rebuilds its
 * font and preview.
 */
package com.dorritix.dialogs;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class FontSizeListener implements ListSelectionListener {

    final FontDialog owner;

    FontSizeListener(final FontDialog owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(final ListSelectionEvent evt) {
        FontDialog.dispatchSizeChanged(owner, evt);
    }
}
