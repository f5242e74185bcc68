/*
 * Implements the messenger service over a database session. getUserInfoData loads chat contacts
 * from a remote procedure and caches them in userList. canSendMessageToUser checks a user code
 * against that cache and loads it on first use. sendMessageCmd builds a ChatMessage, runs that
 * check unless UserAccessChecker always allows the user, and then passes the message to the
 * session's message sender. The remaining lookups return null or do nothing.
 */
package com.dorritix.adapters;

import app.prefs.UserAccessChecker;

import com.dorritix.data.UserAvailabilityData;
import com.dorritix.data.UserGroupData;
import com.dorritix.data.UserGroupMappingData;
import com.dorritix.data.UserInfoData;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.services.MessengerModuleInterface.MessageStatus;
import com.dorritix.services.MessengerModuleInterface.MessageType;
import com.dorritix.services.MessengerModuleInterface.UserInfoType;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.utils.UVCLogger;

import app.database.DatabaseSession;
import app.chat.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class MessengerAdapter 
  implements MessengerModuleInterface
{
  private DatabaseSession session;
  /**
   * The last contact list loaded by any call other than a UVCREVERSELIST request; null until the
   * first load.
   */
  private ArrayList userList = null;
  
  private UserPreferenceDataInterface userPreferences;
  
  public MessengerAdapter(DatabaseSession session, UserPreferenceDataInterface prefs)
  {
    this.session = session;
    this.userPreferences = prefs;
  }
  
  /**
   * Each row becomes one UserInfoData, and a row that throws is logged and skipped. Returns an
   * empty array, never null, when there are no rows.
   */
  public UserInfoData[] getUserInfoData(UserInfoType userInfoType)
  {
    ArrayList result = new ArrayList();
    RemoteProcedureInterface rp = this.session.getRemoteProcedure("GV_SelectUserChatContactsByUser_300", 1, null);
    rp.setParamValue(0, (short)0);

    rp.executeQuery(false);
    while (rp.moveNext()) {
      try {
        int idx = 0;
                    // Each idx++ reads one column and then advances, so the fourteen reads must
                    // follow the procedure's column order.
                    int userID = rp.getLong(idx++);
        int col = rp.getLong(idx++);
        String name = rp.getString(idx++);
        String loginname = rp.getString(idx++);
        short linkKey = rp.getShort(idx++);
        short approvedByOtherUserStatus = rp.getShort(idx++);
        boolean readersInfo = rp.getBoolean(idx++);
        short onlineStatus = rp.getShort(idx++);
        short status = rp.getShort(idx++);
        short type = rp.getShort(idx++);
        int assignedUserID = rp.getLong(idx++);
        short statusUpdateVisibility =  rp.getShort(idx++);
        String firstname = "";
        String lastname = "";
        firstname = rp.getString(idx++);
        lastname = rp.getString(idx++);
        // For example, name "Ann" and login "ann1" give "Ann (ann1)". If bit 0 of onlineStatus is
        // set and the names are Ann and Lee, shownName becomes "Ann Lee" and displayName becomes
        // "Ann (ann1) - Ann Lee".
        String displayName = (name + " (" + loginname + ')');
        String shownName = name;
        if ((onlineStatus & 0x1) > 0) {
          shownName = firstname + ' ' + lastname;
          displayName = displayName + " - " + shownName;
        }
        result.add(new UserInfoData(0,col,displayName,shownName,name,displayName,0,loginname,0, 0));
      } catch (Throwable t) {
        UVCLogger.logException(t, "GV_SelectUserChatContactsByUser_300: " + t, false);
      }
    }
    rp.close();
    // A reverse-list request returns its rows without replacing the cache that
    // canSendMessageToUser reads.
    if (userInfoType != UserInfoType.UVCREVERSELIST) {
      this.userList = result;
    }
    return (UserInfoData[])result.toArray(new UserInfoData[result.size()]);
  }
  
  public void showMessageHistoryForRecipient(int userID, String messageType) {}
  
  public UserInfoData getUserInfoDataFromCode(int userCode,  String userName)
  {
    return null;
  }
  
  public UserGroupData[] getUserGroupData(){
    return null;
  }
  
  public UserGroupMappingData[] getUserGroupMappingData(){
    return null;
  }
  
  public boolean sendMessageCmd(int userCode,  int userID, MessageType messageType, MessageStatus messageStatus, String message, String tempTime2, byte[] tempBytes, int messageLength, boolean sendToRemote)
  {
    boolean result = false;
    int ctype = ChatMessage.getChatType(messageType);
    // getMyUserInfoData is called before the permission check, so it must return non-null even for
    // sends that are later denied.
    ChatMessage chatMessage = new ChatMessage(message, this.userPreferences.getMyUserInfoData().getHandle(), this.session.getUserIDCode(), userCode,  userID, 0, 0, 0, 0, ctype, 16);
    // A user that is not always allowed must appear in the cached contact list. Otherwise a
    // warning is logged and false is returned before anything is sent.
    if ((!UserAccessChecker.isAlwaysAllowed(userCode)) && 
      (!canSendMessageToUser(userCode))) {
      UVCLogger.log(UVCLogger.WARNING, "Send message to user denied");
      return false;
    }
    
    // Without a byte payload only the text message is sent. With one, flag bit 32 is set on the
    // message and the bytes and messageLength travel with it. Both paths use code 200 and return
    // the sender's result.
    if (tempBytes == null) {
      result = this.session.getMessageSender().send(200, tempTime2, false, chatMessage, sendToRemote);
    } else {
      chatMessage.flags |= 32;
      result = this.session.getMessageSender().send(200, tempTime2, false, tempBytes, messageLength, chatMessage, sendToRemote);
    }
    return result;
  }
  
  /**
   * A linear scan that returns true on the first matching user code. Once loaded, the cache is not
   * refreshed here, so a user added later is denied until getUserInfoData runs again.
   */
  public boolean canSendMessageToUser(int userCode)
  {
    if (this.userList == null) {
      getUserInfoData(UserInfoType.UVCLIST);
    }
    if (this.userList == null) {
      return false;
    }
    for (Object aUserList : this.userList) {
      UserInfoData uid = (UserInfoData)aUserList;
      if (uid.getUserCode() == userCode) {
        return true;
      }
    }
    return false;
  }
  
  public UserAvailabilityData getUserAvailability(int userCode, int deptID, String deptLabel)
  {
    return null;
  }
  
  public List getBuddyMenuItems(int userCode, int deptID, String deptLabel)
  {
    return null;
  }
}
