/*
 * Holds the arguments for one message dialog and passes them to DialogUtils.showMessage when run,
 * so the call can be handed to another thread as a Runnable.
 */
package com.dorritix.richtext;

import java.awt.Component;

class InvokeOnEdtTask implements Runnable {
	InvokeOnEdtTask(Component parent, Object message, String title, int messageType) {
		this.parent = parent;
		this.message = message;
		this.title = title;
		this.messageType = messageType;
	}
	
	@Override
	public void run() {
		DialogUtils.showMessage(parent, message, title, messageType, false);
	}
	
	final Component parent;
	final Object message;
	final String title;
	final int messageType;
}
