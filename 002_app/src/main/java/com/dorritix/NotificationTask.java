/*
 * Shows one notification. Priorities below 100 use the in-app popup window with a background
 * image; higher ones go to the native notifier.
 */
package com.dorritix;

import app.ui.NotificationPopup;

import java.awt.Insets;

class NotificationTask implements Runnable{
	final int priority;
	final String message;
	final int flags;
	final Runnable onClick;
	final ModuleHostHandler owner;

	NotificationTask(ModuleHostHandler owner, int priority, String message,
			int flags, Runnable onClick){
		this.owner = owner;
		this.priority = priority;
		this.message = message;
		this.flags = flags;
		this.onClick = onClick;
	}

	public void run(){
		if(priority < 100){
			String path = "/Icons/Basic/NotifyBackground.png";
			NotificationPopup notifyWindow = NotificationPopup.acquire();
			if(notifyWindow != null){
				notifyWindow.show(path, new Insets(5, 50, 15, 20), message,
						flags, priority, onClick);
			}
		} else{
			// Native priorities are shifted down by 100, so 103 arrives as 3. Nothing is shown
			// when native notifying is off or not in window mode.
			if(owner.webDev.nativeNotifier.isNativeEnabled() &&
					owner.webDev.nativeNotifier.isNativeNotifyWindow()){
				owner.webDev.nativeNotifier.notifyMessage(message, flags,
						priority - 100);
			}
		}
	}
}
