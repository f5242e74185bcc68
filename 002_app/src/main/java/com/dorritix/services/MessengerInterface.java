package com.dorritix.services;

/**
 * MessengerInterface object for messenger module to communicate with a plugin module
 */
public interface MessengerInterface {

	/**
	 * The raw bytes carry the message payload for the plugin named by strPluginHandle.
	 */
	public void newMessage(MessengerMessageInterface messageData, String strPluginHandle, byte[] bytes);
	public void newChatlineMessage(MessengerMessageInterface messageData, String strPluginHandle);
	public void newIMPresenceMessage(MessengerMessageInterface messageData, String strPluginHandle);
	/**
	 * Called after the messenger connection is re-established.
	 */
	public void reconnectNotify();
	/**
	 * bOnline is true when switching back online and false when going offline.
	 */
	public void onWorkingOfflineOnline(boolean bOnline);
}
