/*
 * Each timer tick calls the owner's sample method, so sampling runs at whatever period the timer
 * is given.
 */
package com.dorritix.ui.imaging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final
class SampleTimerListener implements ActionListener 
{
    final MemoryMonitor owner;

    SampleTimerListener( MemoryMonitor owner )
    {
        this.owner = owner;
    }

    public void actionPerformed( ActionEvent actionEvent ) 
    {
        owner.sample();
    }
}
