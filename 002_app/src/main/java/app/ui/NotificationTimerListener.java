/*
 * Drives one popup's animation on each timer tick. It counts 50 ms steps against the popup's
 * duration, raises the popup, fades or lowers it near the end, and dismisses it after the last
 * step.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.RepaintManager;

class NotificationTimerListener
	implements ActionListener
{

	final NotificationPopup owner;

	NotificationTimerListener(NotificationPopup popup) {
		owner = popup;
	}

	public 
	void actionPerformed(ActionEvent e)
	{
		// A 5000 ms duration gives lastStep 100. Step 1 leaves the popup where it is, and only a
		// popup with anchor 0 moves or fades.
		int lastStep = owner.duration / 50;
	    owner.step ++;
	    if ( owner.step > lastStep )
	    {
			owner.dismiss();
			return;
	    }else if ( owner.step == 1 ) {
	    } else if ( owner.anchor == 0 ) {
		    if ( owner.step <= 3 )
		    {
				// move up the screen
			    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			    Insets bi = Toolkit.getDefaultToolkit().getScreenInsets(owner.getGraphicsConfiguration());
			    screenSize.width -= bi.right; screenSize.height -= bi.bottom; 
				// Steps 2 and 3 lift the popup by step/3 of its height above the usable screen
				// bottom. Each lower slot adds the popup's height plus a 5-pixel gap.
				owner.setLocation(screenSize.width - owner.getWidth(), screenSize.height
								   - owner.slot*(owner.getHeight()+5) - owner.step*owner.getHeight()/3);
				// immediately repaint it
				RepaintManager currentManager = RepaintManager.currentManager(owner);
				currentManager.paintDirtyRegions();
		    }
			else
			if ( lastStep - owner.step == 10 && NotificationPopup.desktopExtensions != null && NotificationPopup.transparencySupported ) {
				NotificationPopup.desktopExtensions.setWindowTransparent(owner, 0);
		    }
			else if ( lastStep - owner.step < 10 && NotificationPopup.desktopExtensions != null && NotificationPopup.transparencySupported ) // change the transparency step by step
		    {
				// With transparency, the value 0 is passed at ten steps left, then 90, 80 … 10.
				// Without transparency, from four steps left the popup sinks a fifth of its height
				// per step.
				if ( lastStep - owner.step > 0 )
					NotificationPopup.desktopExtensions.setWindowTransparent(owner, (lastStep - owner.step) * 100 / 10);
		    }
			else if ( lastStep - owner.step < 5 )
		    {
				// move back down the screen
			    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			    Insets bi = Toolkit.getDefaultToolkit().getScreenInsets(owner.getGraphicsConfiguration());
			    screenSize.width -= bi.right; screenSize.height -= bi.bottom; 
				owner.setLocation(screenSize.width - owner.getWidth(), screenSize.height
								   - owner.slot*(owner.getHeight()+5) - (lastStep - owner.step)*owner.getHeight()/5);
		    }
	    }
	}
    
}
