/*
 * Turns each edit of the time combo's editor text into a property change on the combo, except
 * while the combo is rebuilding or setting its own value.
 */
package com.dorritix.ui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Subscribes to DocumentEvents from the editor document.
 *
 */
class TimeComboDocumentListener implements DocumentListener
{
    final TimeComboBox
            owner;

  TimeComboDocumentListener(TimeComboBox owner)
{
      this.owner = owner;
  }

    @Override
    public void insertUpdate(DocumentEvent ev)
{
    // Insert, remove and change events are forwarded.
    fireTimeChanged();

}

    @Override
    public void removeUpdate(DocumentEvent ev)
{
    fireTimeChanged();
}

    @Override
    public void changedUpdate(DocumentEvent ev)
{
    fireTimeChanged();
}

    private void fireTimeChanged()
{
    // The old and new values 0 and 1 differ, so the event always fires.
    if (!owner.updating)
      owner.firePropertyChange("TimeActionEvent", 0, 1);
  }
}
