/*
 * Immutable holder that pairs an online status value with the display name and icon used to show
 * it.
 */
package com.dorritix.data;

import javax.swing.Icon;

public class UserAvailabilityData
{
	//	User online status enums
	public enum OnlineStatus {USEROFFLINE,USERACTIVE,USERAWAY,USERBUSY,USERINVISIBLE,USERIDLE,CUSTOMSTATUS,USERSTATUSUNKNOWN}

	private final OnlineStatus onlineStatus;
	private final Icon onlineStatusIcon;
	private final String onlineStatusName;
	
	/**
	 * No argument is checked, so a null name or icon is stored as given.
	 */
	public UserAvailabilityData(final OnlineStatus onlineStatus,final String onlineStatusName,final Icon onlineStatusIcon)
	{
		this.onlineStatus=onlineStatus;
		this.onlineStatusName=onlineStatusName;
		this.onlineStatusIcon=onlineStatusIcon;
	}
	
	
	public OnlineStatus getOnlineStatus()
	{
		return onlineStatus;
	}
	
	public String getOnlineStatusName()
	{
		return onlineStatusName;
	}
	
	public Icon getOnlineStatusIcon()
	{
		return onlineStatusIcon;
	}
}
