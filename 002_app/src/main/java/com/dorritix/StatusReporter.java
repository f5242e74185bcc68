/*
 * Reports the session's sent and received counters to the messenger module, waits three seconds,
 * then refreshes the tray icon from the current broadcast session state.
 */
package com.dorritix;

import com.dorritix.richtext.SwingTask;
import com.dorritix.services.MessengerModuleInterface.MessageStatus;
import com.dorritix.services.MessengerModuleInterface.MessageType;
import com.dorritix.utils.SystemUtils;

import client.broadcast.BroadcastSession;

class StatusReporter implements SwingTask{
	final ModuleHostHandler owner;

	StatusReporter(ModuleHostHandler owner){
		this.owner = owner;
	}

	public void run(){
		StringBuilder buffer = new StringBuilder();
		// The payload joins 0, the sent count and the received count with tabs. For example, 12
		// sent and 7 received give 0, 12 and 7 separated by tab characters.
		buffer.append("0\t");
		buffer.append(Integer.toString(owner.webDev.session.getCounters().
				getSent()));
		buffer.append('\t');
		buffer.append(Integer.toString(owner.webDev.session.getCounters().
				getReceived()));
		String part1 = buffer.toString();
		owner.getMessengerModule().sendMessageCmd(309370, 53,
				MessageType.REALTIMESERVER, MessageStatus.DEFAULT, "", part1,
				null, 0, false);
		// Blocks this thread for 3000 ms before reading the broadcast state.
		SystemUtils.sleepQuietly(3000L);
		if(owner.webDev.broadcasting){
			BroadcastSession session = (BroadcastSession)owner.webDev.
					broadcastManager.getCurrent().getSession();
			// Only states 0 and 1 reach the tray icon; higher states leave it unchanged.
			if(session.getState() <= 1){
				owner.updateTrayIcon(session.getState());
			}
		}
	}

	public void runSwingUpdate(){
		owner.webDev.messagePane.getCurrent();
		// A null cursor makes the component fall back to its parent's cursor.
		owner.webDev.setCursor(null);
	}
}
