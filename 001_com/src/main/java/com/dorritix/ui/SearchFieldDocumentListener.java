package com.dorritix.ui;

import com.dorritix.ui.widgets.ActionIcon;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Keeps track of changes to the internal SearchField document.
 *
 */
public class SearchFieldDocumentListener implements DocumentListener {
    /**
     * Whether the document was empty at the last change.
     */
    private boolean wasEmpty;
    final SearchField owner;

    protected SearchFieldDocumentListener(SearchField owner)
  {
    this.owner = owner;

    // Starts as empty so the first edit that leaves the field empty does not trigger a search.
    wasEmpty = true;
  }

    /**
     * Updates the icons for empty and not-empty strings
     *
     * @param e The document event that caused this change.
     */
    private void updateState(final DocumentEvent e)
  {
      boolean isEmpty = (owner.getText().length() == 0);

        // Picks the trailing icon for the new state: emptyIcon for no text, clearIcon otherwise.
        ActionIcon icon = isEmpty != false ? owner.emptyIcon : owner.clearIcon;
        if (!owner.useSearchVariant) {
            // Only add the icon if it is not already in the icon strip.
            if (owner.iconStrip.indexOfIcon(icon, 1) == -1) {
                // Replaces slot 1 only when the needed icon is not already there, so repeated
                // edits do not rebuild the strip.
                owner.iconStrip.setIcon(icon, 1, 0);
            }
        }
        // Skips a search only when the field was empty and still is, such as a change event on
        // empty text.
        if (!wasEmpty || !isEmpty) {
            wasEmpty = isEmpty;
            owner.triggerSearch();
        }
    }
    @Override
    public void insertUpdate(DocumentEvent e) {
        updateState(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        updateState(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        updateState(e);
    }
}
