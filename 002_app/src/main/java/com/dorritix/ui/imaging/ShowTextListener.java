/*
 * Copies a check box menu item's selected state into the owner's show-text setting. The event
 * source must be a JCheckBoxMenuItem, or the cast throws.
 */
package com.dorritix.ui.imaging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

class ShowTextListener implements ActionListener 
{
    final MemoryMonitor owner;

    ShowTextListener( MemoryMonitor owner )
    {
        this.owner = owner;
    }

    public void actionPerformed( ActionEvent actionEvent ) 
    {
        JCheckBoxMenuItem temp = (JCheckBoxMenuItem) actionEvent.getSource();

        owner.setShowText( temp.isSelected());
    }
}
