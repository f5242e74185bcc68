package com.dorritix.services;

/**
 * Messenger contract that can address a command to one socket connection rather than to a user as
 * a whole.
 */
public interface AdvancedMessengerModuleInterface 
	extends MessengerModuleInterface {
	
	/**
	 * Sends a generic message command to a specified destination user
	 * @param cmd code of command to send
	 * @param destinationSocketID socket connection ID to send the message
	 * @param destinationUserCode user code to whom the command will be sent
	 * @param messageFlags flags for sending the message command
	 * @param msgStatus status and visibility of the message
	 * @param header the title of the message command
	 * @param body the body content of the message command (can be null)
	 * @param attachments the binary content to transfer along with the message command (can be null)
	 * @param priority priority of the message command
	 * @param saveOnServer the command should be saved on server in offline dated folder 
	 * @return true message command sent correctly
	 */
	boolean sendMessageCmdBySocketID(final int cmd, final long destinationSocketID, final int destinationUserCode, 
			MessengerModuleInterface.MessageFlags messageFlags, MessengerModuleInterface.MessageStatus msgStatus, final String header, final String body, 
			final byte[] attachments, final int priority, final boolean saveOnServer);


}
