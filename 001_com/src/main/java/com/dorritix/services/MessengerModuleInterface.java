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
	 * Selects which user list getUserInfoData returns.
	 */
	public enum UserInfoType {
		DEFAULT,
		UVCLIST,
		NONUVCLIST,
		ALLLIST,
		UVCREVERSELIST,
		UVCLISTSTATIC
	}

	/**
	 * Mutable set of message flags packed into one int bit mask; the shared constants below are
	 * mutable as well, so calling addFlag or removeFlag on one changes it for every user.
	 */
	public static class MessageFlags {
	
		private int flagBits;
	
		/**
		 * With no arguments, or with only DEFAULT, the mask stays 0; for example REALTIMESERVER plus
		 * ENCRYPTED gives 0x40 | 0x200 = 0x240.
		 */
		public MessageFlags(MessageFlag... messageFlags) {
			for(MessageFlag flag:messageFlags)
				flagBits |= flag.bit;
		}
	
		public void addFlag(MessageFlag messageFlag) {
			flagBits |= messageFlag.bit;
		}
	
		/**
		 * Clears only that flag's bit; removing a flag that is not set leaves the mask unchanged.
		 */
		public void removeFlag(MessageFlag messageFlag) {
			flagBits &= ~messageFlag.bit;
		}
	
		public boolean isFlagSet(MessageFlag messageFlag) {
			// Uses > 0 instead of != 0; this is correct only while no flag uses the sign bit
			// 0x80000000.
			return (flagBits & messageFlag.bit) > 0;
		}
	
		/**
		 * Raw mask as sent in the message command.
		 */
		public int getFlagValue(){
			return flagBits;
		}
	
		public static final MessageFlags DEFAULT = new MessageFlags(MessageFlag.DEFAULT);
		public static final MessageFlags DESTBYSOCKET = new MessageFlags(MessageFlag.DESTBYSOCKET);
		public static final MessageFlags SAVEMESSAGE = new MessageFlags(MessageFlag.SAVEMESSAGE);
		public static final MessageFlags REALTIMESERVER = new MessageFlags(MessageFlag.REALTIMESERVER);
		public static final MessageFlags CONTROLMESSAGE = new MessageFlags(MessageFlag.CONTROLMESSAGE);
		/**
		 * Combined mask 0x240.
		 */
		public static final MessageFlags ENCRYPTEDREALTIMESERVER = new MessageFlags(
				MessageFlag.REALTIMESERVER, MessageFlag.ENCRYPTED);
		/**
		 * Combined mask 0x4200.
		 */
		public static final MessageFlags ENCRYPTEDCONTROLMESSAGE=new MessageFlags(
				MessageFlag.CONTROLMESSAGE, MessageFlag.ENCRYPTED);

		// Possible standard message flags
		public enum MessageFlag {

			/**
			 * DEFAULT carries no bits, so it adds nothing when combined and isFlagSet can never report it
			 * as set.
			 */
			DEFAULT(0x00),
			DESTBYSOCKET(0x01),
			SAVEMESSAGE(0x02),

			REALTIMESERVER(0x40),
			ENCRYPTED(0x200),
			CONTROLMESSAGE(0x4000),
			IGNOREUSERNOTFOUND (0x80000);
	
			/**
			 * Each constant holds a single distinct bit, so constants can be OR-combined without overlap.
			 */
			final int bit;
			MessageFlag(int bit){
				this.bit=bit;
			}
		}
	}

	/**
	 * Outcome of a request, with DEFAULT meaning no decision.
	 */
	public enum MessageStatus {DEFAULT, APPROVED, DECLINED }

	/**
	 * Returns the users of the requested type
	 * @param userInfoType the type of user list to return
	 * @return the array of users
	 */
	public UserInfoData[] getUserInfoData(UserInfoType userInfoType);
	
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
	 * @param destinationUserCode user code to whom the command will be sent
	 * @param cmd code of command to send
	 * @param messageFlags flags for sending the message command
	 * @param msgStatus status and visibility of the message
	 * @param header the title of the message command
	 * @param body the body text message 
	 * @param attachments the binary content to transfer along with the message command (can be null)
	 * @param saveOnServer the command should be saved on server in offline dated folder 
	 * @return true message command sent correctly
	 */
	public boolean sendMessageCmd(final int destinationUserCode, final int cmd, final MessageFlags messageFlags, 
		final MessageStatus msgStatus, final String header, final String body, 
		final byte[] attachments, final int priority, final boolean saveOnServer);

	/**
	 * Shows the message history for the specified recipient
	 * @param userCode
	 * @param handle chat handle, used when userCode < 0
	 */
	public void showMessageHistoryForRecipient(int userCode, String handle);
}
