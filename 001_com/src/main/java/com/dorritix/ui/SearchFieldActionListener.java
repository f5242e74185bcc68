package com.dorritix.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions to the action listeners of the search field.
 *
 */
class SearchFieldActionListener implements ActionListener
{
    final SearchField owner;


    SearchFieldActionListener(SearchField owner)
    {
        this.owner = owner;
    }
  @Override
  public void actionPerformed(final ActionEvent e)
{
        // Every find, cancel, icon click or timer expiry becomes one action event on the field.
        owner.fireActionPerformed();
  }
}
