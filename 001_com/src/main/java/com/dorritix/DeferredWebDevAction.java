/*
 * Runnable that carries a numeric action code and, when run, performs the matching operation on
 * the owning WebDev. The operations are activating, signing out, refreshing, exiting, changing the
 * online status, or starting a new item in one of four modules. Codes that match no branch do
 * nothing.
 */
package com.dorritix;

import com.dorritix.data.UserAvailabilityData.OnlineStatus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeferredWebDevAction implements Runnable
{
	final int actionCode;
	final WebDev owner;
	
	DeferredWebDevAction(WebDev owner, int actionCode)
	{
		this.owner = owner;
		this.actionCode = actionCode;
	}

	@Override
	public void run()
	{
		// Code map: 1 activates, 2 signs out with both flags false, 3 refreshes, 4 requests exit,
		// 20 to 23 set active, away, busy or invisible, and 50 to 53 start a new contact, task,
		// note or calendar item. For codes 50 to 53, the module registered for that type must
		// implement ActionListener, or the cast throws.
		if(actionCode == 1)
			owner.activate();
		else if(actionCode == 2)
			owner.signOut(false, false);
		else if(actionCode == 3)
		{
			// Code 3 refreshes all data, then closes the quick-links popup.
			owner.mainController.refreshAll(null, null, null, true);

			owner.statusBar.hidePopup();
		}
		else if(actionCode == 4)
			owner.requestExit();
		else if(actionCode == 20)
			owner.mainController.setOnlineStatus(OnlineStatus.USERACTIVE);
		else if(actionCode == 21)
			owner.mainController.setOnlineStatus(OnlineStatus.USERAWAY);
		else if(actionCode == 22)
			owner.mainController.setOnlineStatus(OnlineStatus.USERBUSY);
		else if(actionCode == 23)
			owner.mainController.setOnlineStatus(OnlineStatus.USERINVISIBLE);
		else if(actionCode >= 50 && actionCode <= 53)
		{
			// forward the "new item" request to the matching module's action
			if (actionCode == 50)
				((ActionListener)owner.unloadableModules.getModule(WebDev.TYPE_ADDRESS_BOOK)).actionPerformed(new ActionEvent(this, 0, "NewDefaultContactAction"));
			else if (actionCode == 51)
				((ActionListener)owner.unloadableModules.getModule(WebDev.TYPE_TASK)).actionPerformed(new ActionEvent(this, 0, "NewTaskAction"));
			else if (actionCode == 52)
				((ActionListener)owner.unloadableModules.getModule(WebDev.TYPE_NOTE)).actionPerformed(new ActionEvent(this, 0, "NewNoteAction"));
			else if (actionCode == 53)
				((ActionListener)owner.unloadableModules.getModule(WebDev.TYPE_CALENDAR)).actionPerformed(new ActionEvent(this, 0, "NewAction"));

			// The quick-links popup is closed after the new-item action runs.
			owner.statusBar.hidePopup();
		}
	}
}
