package com.dorritix.adapters;

import com.dorritix.data.UserAvailabilityData;
import com.dorritix.data.UserAvailabilityData.OnlineStatus;
import com.dorritix.data.UserGroupData;
import com.dorritix.data.UserGroupMappingData;
import com.dorritix.data.UserInfoData;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.services.MessengerModuleInterface.MessageFlags;
import com.dorritix.services.MessengerModuleInterface.MessageStatus;
import com.dorritix.services.MessengerModuleInterface.UserInfoType;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.utils.UVCLogger;

import app.db.RecordSetPool;
import app.message.MessengerMessage;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Adapter that implements <code>com.dorritix.services.MessengerModuleInterface</code> interface.
 */
public class MessengerService implements MessengerModuleInterface
{
  /**
   * Constructs a new messenger service adapter.
   * 
   * @param localPool the local pool related to this service
   * @param uPreferences the user preferences
   */
  public MessengerService(RecordSetPool localPool, UserPreferenceDataInterface uPreferences)
  {
    this.localPool = localPool;
    this.uPreferences = uPreferences;
  }

  /**
   * Return an array of <code>UserInfoData</code> objects read from the database.
   * The result is cached unless the filter is <code>UVCREVERSELIST</code>.
   * 
   * @param filter the kind of list requested
   * 
   * @return an array of <code>UserInfoData</code> objects
   */
  @Override
  public UserInfoData[] getUserInfoData(UserInfoType filter)
  {
    ArrayList resList = new ArrayList();
    // The procedure takes one parameter, set at index 0 to a short zero.
    RemoteProcedureInterface getUsers = localPool.getRemoteProcedure("GV_SelectUserChatContactsByUser_300", 1, null);
    getUsers.setParamValue(0, (short)0);
    getUsers.executeQuery(false);
    while (getUsers.moveNext())
    {
      try
      {
        int theField = 0;
        // Columns must be read in result order even when unused, so the index stays aligned.
        getUsers.getLong(theField++);
        int chatUserCode = getUsers.getLong(theField++);
        String cDisplayName = getUsers.getString(theField++);
        String cName = getUsers.getString(theField++);
        getUsers.getShort(theField++);
        getUsers.getShort(theField++);
        getUsers.getBoolean(theField++);
        short capsFlags = getUsers.getShort(theField++);
        getUsers.getShort(theField++);
        getUsers.getShort(theField++);
        getUsers.getLong(theField++);
        getUsers.getShort(theField++);
        String nativeFirst = getUsers.getString(theField++);
        String nativeLast = getUsers.getString(theField++);
        
        String nickName = cDisplayName;
        String usrDispName = cDisplayName + " (" + cName + ')';
          
        // When bit 0 of capsFlags is set, the nickname becomes the native first and last name and
        // is appended to the display name; for "Sam", "sam1", "Sam", "Lee" this gives "Sam (sam1)
        // - Sam Lee".
        if ((capsFlags & 1) > 0)
        {
          nickName = nativeFirst + ' ' + nativeLast;
          usrDispName += " - " + nickName;
        }
          
        resList.add(new UserInfoData(0, chatUserCode, 
          usrDispName, nickName, cDisplayName, usrDispName, 0, cName, 0, 0));
      }
      catch (Throwable eThrowable)
      {
        UVCLogger.logException(eThrowable, "GV_SelectUserChatContactsByUser_300: " + eThrowable, false);
      }
    }
    getUsers.close();
    // Only lists other than UVCREVERSELIST replace the cache that canSendMessageToUser checks.
    if ((filter != UserInfoType.UVCREVERSELIST))
      cachedUsers = resList;
    return (UserInfoData[])resList.toArray(
      new UserInfoData[resList.size()]);
  }

  /**
   * Return an array of <code>UserGroupData</code> objects.
   * 
   * @return always null
   */
  @Override
  public UserGroupData[] getUserGroupData()
  {
    return null;
  }

  /**
   * Return an array of <code>UserGroupMappingData</code> objects.
   * 
   * @return always null
   */
  @Override
  public UserGroupMappingData[] getUserGroupMappingData()
  {
    return null;
  }

  /**
   * Return the network status of a user.
   * 
   * @param userRef the ref of the user
   * @param userId the id of the user
   * @param userHandle the handle of the user
   * @return an unknown status
   */
  @Override
  public UserAvailabilityData getUserAvailability(int userRef, int userId, String userHandle)
  {
    return new UserAvailabilityData(OnlineStatus.USERSTATUSUNKNOWN, "", null);
  }

  /**
   * Return a list of messenger actions that can be invoked upon 
   * a buddy related to this ref and id.
   * 
   * @param objRef the ref associated with buddy
   * @param objId the id associated with buddy
   * @param userHandle the handle of the buddy
   * @return always null
   */
  @Override
  public java.util.List getBuddyMenuItems(int objRef, int objId, java.lang.String userHandle)
  {
    return null;
  }

  /**
   * Returns true if the recipient is in the cached user list.
   * 
   * @param id recipient's ID
   * @return true if message can be sent; otherwise false
   */
  @Override
  public boolean canSendMessageToUser(int id)
  {
    // Fills the cache on first use; if it still remains null, sending is refused.
    if (cachedUsers == null)
      getUserInfoData(UserInfoType.UVCLIST);
    if (cachedUsers == null)
      return false;
    for (Iterator it = cachedUsers.iterator(); it.hasNext(); )
    {
      UserInfoData cachedObj = (UserInfoData)it.next();
      if (cachedObj.getUserCode() == id)
        return true;
    }
    return false;
  }

  /**
   * Send a message to the specified recipient.
   * 
   * @param destinationUserCode recipient code, also checked for permission
   * @param cmd code of the command to send
   * @param msgFlags flags of the message
   * @param status message status
   * @param msgTitle title of the message
   * @param msgTxt message that will be sent to recipient
   * @param extraData optional extra data sent with the message
   * @param objSize size of the extra data <code>extraData</code>
   * @param encrypt passed on to the session
   * 
   * @return true if method was successful; otherwise false
   */
  @Override
  public boolean sendMessageCmd(int destinationUserCode, int cmd, MessageFlags msgFlags, MessageStatus status, 
    String msgTitle, String msgTxt, byte[] extraData, int objSize, boolean encrypt)
  {
    MessengerMessage newMessage = new MessengerMessage(msgTitle, uPreferences.getMyUserInfoData().getHandle(), 
      localPool.getUserIDCode(), destinationUserCode, cmd, 0L, 0, 0, msgFlags.getFlagValue(), 16);
    // The user check is skipped when destinationUserCode passes MessengerMessage.isValidVersion; otherwise the
    // code must be in the cached user list.
    if (!MessengerMessage.isValidVersion(destinationUserCode) && !canSendMessageToUser(destinationUserCode))
    {
      UVCLogger.log(UVCLogger.SEVERE_LEVEL, "Send message to user denied");
      return false;
    } else if (extraData == null)
      return localPool.getSession().sendPacket(200, msgTxt, false, newMessage, encrypt);
    // Flag 0x20 is set only when extra data goes with the message, and the overload that carries
    // the data and its size is used.
    newMessage.flags |= 0x20;
    return localPool.getSession().sendMessage(200, msgTxt, false, extraData, objSize, newMessage, encrypt);
  }

  /**
   * Return user information for the specified code.
   * 
   * @param alias the user code
   * @param userCode the user handle
   * @return always null
   */
  @Override
  public UserInfoData getUserInfoDataFromCode(int alias, String userCode)
  {
    return null;
  }

  /**
   * Show message history for the specified recipient; does nothing here.
   * 
   * @param userCode recipient code
   * @param handle recipient handle
   */
  @Override
  public void showMessageHistoryForRecipient(int userCode, String handle)
  {
  }


  private final RecordSetPool localPool;
  private final UserPreferenceDataInterface uPreferences;
  private java.util.ArrayList cachedUsers = null;
}
