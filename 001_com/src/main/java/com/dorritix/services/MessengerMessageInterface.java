/*
 * Gives read access to one messenger message: who sent it and to whom, its channel and socket
 * identifiers, date, flags, command code, priority, status and database code. It also declares the
 * integer command codes in groups by purpose.
 */
package com.dorritix.services;

import java.util.Calendar;

/**
 * Message data accessed by the messaging components
 */

public interface MessengerMessageInterface {

	public static final int 

		MSGCMDSTARTBATCH=			3,
		MSGCMDENDBATCH=				4,

		MSGCMDADMINNOTIFY=			6,
		MSGCMDALERTNOTIFY=			7;
		
	/**
	 * Presence changes use codes 50-53, availability states use 55-59, custom status uses 60 and
	 * chat events use 90-92, so each group keeps its own numeric band with gaps between them.
	 */
	public static final int MSGCMDUSERONLINE=				50,	
		MSGCMDUSEROFFLINE=			51,
		MSGCMDUSERREFRESH=			52,	
		MSGCMDUSERCHANGEPROFILE=	53;

	public static final int MSGCMDUSERACTIVE=				55,
		MSGCMDUSERAWAY=				56,
		MSGCMDUSERBUSY= 			57,
		MSGCMDUSERINVISIBLE= 		58,
		MSGCMDUSERIDLE=				59;

	public static final int MSGCMDUSERCUSTOMSTATUS=			60;

	public static final int MSGCMDUSERCHATMESSAGE=			90,
		MSGCMDUSERCHATTYPING=		91,
		MSGCMDUSERCHATCANCELTYPING=	92;
		
	public int
		getMessageVersion();

	public String 
		getSubject();
	
	public String 
		getHandle();
	
	public int 
		getSrcUserIDCode();

	public int 
		getDestUserIDCode();	

	public int
		getChannelUserID();	

	public int
		getChannelID();

	public long 
		getSocketID();

	public int 
		getAttachmentsSize();

	public Calendar
		getMessageDate();
		
	public int 
		getMessageFlags();

	public boolean
		isMessageCmdRequest();

	public int 
		getCmd();
	
	public int
		getPriority();

	public int
		getStatus();

	public int 
		getDBCode();
}
