/*
 * Read-only view of a messenger message: its command code, source and destination user codes,
 * channel, two integer parameters, date, flags, priority, status and attachment size. The int
 * constants here are command codes grouped by range: batch and notification commands below 10,
 * user status commands from 50, and chat line commands from 90.
 */
package com.dorritix.services;

import java.util.Calendar;

public interface MessengerMessageInterface {

    public static int MSGCMDSTARTBATCH = 3;
    public static int MSGCMDENDBATCH = 4;
    public static int MSGCMDADMINNOTIFY = 6;
    public static int MSGCMDALERTNOTIFY = 7;
    
    // user list status related commands
    public static int MSGCMDUSERONLINE = 50;
    public static int MSGCMDUSEROFFLINE = 51;
    public static int MSGCMDUSERREFRESH = 52;
    public static int MSGCMDUSERCHANGEPROFILE = 53;
    public static int MSGCMDUSERACTIVE = 55;
    public static int MSGCMDUSERAWAY = 56;
    public static int MSGCMDUSERBUSY = 57;
    public static int MSGCMDUSERINVISIBLE = 58;
    public static int MSGCMDUSERIDLE = 59;
    /**
     * The user status codes run from 50 to 60 but skip 54, so no constant in this group has the
     * value 54.
     */
    public static int MSGCMDUSERCUSTOMSTATUS = 60;    

    // chat line related commands
    public static int MSGCMDUSERCHATMESSAGE = 90;
    public static int MSGCMDUSERCHATTYPING = 91;
    public static int MSGCMDUSERCHATCANCELTYPING = 92;
    
    int    getMessageVersion();
	
	String getSubject();
	String getHandle();
	int    getSrcUserIDCode();
    int    getDestUserIDCode();
    int    getChannelUserID();
    int    getChannelID();
	int    getParamValue1();
	int    getParamValue2();
	
	Calendar getMessageDate();
	int      getMessageFlags();
	int      getCmd();
	int      getDBCode();
	int      getAttachmentsSize();
	boolean  isMessageCmdRequest();
	int      getPriority();
	int      getStatus();
}
