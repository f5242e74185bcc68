/*
 * Contract a messenger module offers: lookups of users, groups, group mappings and availability,
 * buddy menu items for a user, and sending a command message to a user with a chosen message type,
 * status, priority and payload. The nested enums select which user list is returned and how a
 * message is sent and marked.
 */
package com.dorritix.services;

import com.dorritix.data.UserAvailabilityData;
import com.dorritix.data.UserGroupData;
import com.dorritix.data.UserGroupMappingData;
import com.dorritix.data.UserInfoData;

import java.util.List;

public interface MessengerModuleInterface {

    /**
     * Each constant selects one list for getUserInfoData; DEFAULT comes first in each of these
     * enums, so it has ordinal zero.
     */
    public enum UserInfoType { DEFAULT, UVCLIST, NONUVCLIST, ALLLIST, UVCREVERSELIST }
    
    public enum MessageType { DEFAULT, REALTIMESERVER, ENCRYPTEDREALTIMESERVER, CONTROLMESSAGE, ENCRYPTEDCONTROLMESSAGE, SAVEMESSAGE }
    public enum MessageStatus {DEFAULT, APPROVED, DECLINED }
            
	public UserInfoData[]            getUserInfoData(UserInfoType userInfoType);
	public UserInfoData              getUserInfoDataFromCode(int moduleType, String strIMUserName);
	
	public UserGroupData[]           getUserGroupData();
	public UserGroupMappingData[]    getUserGroupMappingData();
	public UserAvailabilityData      getUserAvailability(int userID, int moduleCode, String strMemberAlias);
	public List                      getBuddyMenuItems(int destUserID, int moduleCode, String strMemberAlias);
	public boolean                   canSendMessageToUser(int destUserID);
	public boolean                   sendMessageCmd(int destinationUserID, int fromModuleCode, MessengerModuleInterface.MessageType messageType, MessengerModuleInterface.MessageStatus messageStatus, String strSubject, String strData, byte[] messageBytes, int messagePriority, boolean bEmbedUserInfo);
	public void                      showMessageHistoryForRecipient(int userID, String strUserName);
}
