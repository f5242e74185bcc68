/*
 * Logs a report of a slow event-dispatch event, with the event text and the current stack of its
 * thread, unless the session is disconnecting.
 */
package com.dorritix;

import com.dorritix.utils.EventQueueWithWD.ActionEventData;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SlowEventLogAction extends AbstractAction
{
	final WebDev owner;

	SlowEventLogAction(WebDev owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(owner.connection.getSession().isDisconnecting())
			return;

		// The event's source must be an ActionEventData, or this cast throws ClassCastException.
		ActionEventData slowEventData = (ActionEventData)e.getSource();
		String stackTrace = Utils.formatStackTrace(slowEventData.thread.getStackTrace());
		UVCLogger.logInfo("EDT event slow: "+ slowEventData.event.toString()+'\n'+ stackTrace);
	}
}
