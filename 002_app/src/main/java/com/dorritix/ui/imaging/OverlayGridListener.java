/*
 * Passes a check box toggle to the owner's grid mode. The event source must be a
 * JCheckBoxMenuItem, or the cast throws ClassCastException.
 */
package com.dorritix.ui.imaging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

class OverlayGridListener implements ActionListener 
{
    final MemoryMonitor owner;

    OverlayGridListener( MemoryMonitor owner )
    {
        this.owner = owner;
    }

    public void actionPerformed( ActionEvent actionEvent ) 
    {
        JCheckBoxMenuItem temp = (JCheckBoxMenuItem) actionEvent.getSource();

        // 1 shows the grid, 0 hides it
        final int gridMode = temp.isSelected()
                             ? 1
                             : 0;
        owner.setGridMode( gridMode);
    }
}
