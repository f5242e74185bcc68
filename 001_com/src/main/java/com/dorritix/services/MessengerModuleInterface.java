package com.dorritix.services;

import com.dorritix.data.UserAvailabilityData;
import com.dorritix.data.UserGroupData;
import com.dorritix.data.UserGroupMappingData;
import com.dorritix.data.UserInfoData;

import java.util.List;

/**
 * Components which want to use the messaging core module should match this interface as their core interface
 */

public interface MessengerModuleInterface {

	/**
	 * Returns the users of the requested type
	 * @param userInfoType the type of user list to return
	 * @return the array of users
	 */
	public UserInfoData[] getUserInfoData(MessengerModuleInterface$UserInfoType userInfoType);
	
	/**
	 * Looks up a single user by code; lookupLocation selects where the lookup is made.
	 */
	UserInfoData getUserInfoDataFromCode(int userCode, String lookupLocation);

	/**
	 * Returns, if available, the internal groups configured in the system
	 * @return array of UserGroupData for all the available define groups (including workgroups)
	 */
	public UserGroupData[] getUserGroupData();
	
	/**
	 * Returns, if available, the mapping table for the internal groups configuration in the system
	 * @return array of UserGroupMappingData
	 */
	public UserGroupMappingData[] getUserGroupMappingData();

	/**
	 * Retrieve the requested current user/contact buddy status
	 * @param userCode contacts to retrieve status for
	 * @return the network status of the user/contact
	 */
	public UserAvailabilityData getUserAvailability(final int userCode, final int objectRIF, final String objectHandle);

	/**
	 * Returns, if available, the associated messenger menu items to be shown for the specified buddy
	 * @param userCode user code (negative for external chat service, positive for internal messenger service) 
	 * @return list of items (MenuItem|JMenuItem)
	 */
	public List getBuddyMenuItems(final int userCode, final int defaultOption, final String userHandle);

	/**
	 * Return true if the specified userCode is a valid recipient for sending messages
	 * @param userCode the specified userCode
	 * @return true when the userCode is a valid messaging recipient 
	 */
	public boolean canSendMessageToUser(int userCode);
	
	/**
	 * Sends a generic message command to a specified destination user
	 * @param cmd code of command to send
	 * @param destinationUserCode user code to whom the command will be sent
	 * @param messageFlags flags for sending the message command
	 * @param msgStatus status and visibility of the message
	 * @param header the title of the message command
	 * @param body the body text message 
	 * @param attachments the binary content to transfer along with the message command (can be null)
	 * @param saveOnServer the command should be saved on server in offline dated folder 
	 * @return true message command sent correctly
	 */
	public boolean sendMessageCmd(final int cmd, final int destinationUserCode, final MessengerModuleInterface$MessageFlags messageFlags, 
		final MessengerModuleInterface$MessageStatus msgStatus, final String header, final String body, 
		final byte[] attachments, final int priority, final boolean saveOnServer);

	/**
	 * Shows the message history for the specified recipient
	 * @param userCode
	 * @param handle chat handle, used when userCode < 0
	 */
	public void showMessageHistoryForRecipient(int userCode, String handle);
}
