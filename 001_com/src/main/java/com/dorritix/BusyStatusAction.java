/*
 * Swing action that, when triggered from a menu or button, asks the owner's main controller to set
 * the user's online status to busy.
 */
package com.dorritix;

import com.dorritix.data.UserAvailabilityData.OnlineStatus;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class BusyStatusAction extends AbstractAction
{
	final WebDev owner;
	
	BusyStatusAction(WebDev owner, String label, Icon icon)
	{
		super(label, icon);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.mainController.setOnlineStatus(OnlineStatus.USERBUSY);
	}
}
