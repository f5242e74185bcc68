/*
 * Forwards each selection change in the family list to the owning FontDialog, which rebuilds its
 * font and preview.
 */
package com.dorritix.dialogs;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class FontFamilyListener implements ListSelectionListener {

    final FontDialog owner;

    FontFamilyListener(final FontDialog owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(final ListSelectionEvent evt) {
        FontDialog.dispatchFamilyChanged(owner, evt);
    }
}
