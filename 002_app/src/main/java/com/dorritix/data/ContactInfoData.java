/*
 * Lightweight contact record whose flags hold two booleans, bit 0 for showing on the root contact
 * and bit 1 for group contacts. Equality needs the same non-zero contact ID and the same user
 * code. Sorting is by name, ignoring case, so the name must be non-null before compareTo or
 * toString use it.
 */
package com.dorritix.data;

import javax.swing.Icon;

public class ContactInfoData implements Comparable
{
	protected int contactType;
	protected int bitFlags;
	protected int contactID;
	protected int userCode;
	protected String name;
	protected Icon icon;

	public ContactInfoData(int theContactID, int theUserCode, int theContactType, int theBitFlags, String theName)
	{
		name = theName;
		contactID = theContactID;
		userCode = theUserCode;
		contactType = theContactType;
		bitFlags = theBitFlags;
	}
	
	public int getUserCode()
	{
		return userCode;
	}
	
	public int getCode()
	{
		return contactID;
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String theContactName)
	{
		this.name = theContactName;
	}

	public int getContactType()
	{
		return contactType;
	}

	public boolean isShowOnRootContact()
	{
		return (bitFlags & 1) > 0;
	}
	
	public boolean isGroupContact()
	{
		return (bitFlags & 2) > 0;
	}

	public final void setIcon(Icon theIcon)
	{
		icon = theIcon;
	}

	public Icon getIcon()
	{
		return icon;
	}
	
	public int hashCode()
	{
		// Uses only the ID, e.g. ID 5 gives 623+5=628, which stays consistent with equals since
		// equal objects share the ID.
		return 7*89 + contactID;
	}
	
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof ContactInfoData))
			return false;
		ContactInfoData contactInfo = (ContactInfoData) obj;
		if (contactInfo == this)
			return true;
		// An ID of 0 never equals another instance, only itself.
		if (getCode() == 0 || getUserCode() != contactInfo.getUserCode() || getCode() != contactInfo.getCode())
			return false;
		return true;
	}
	
	public int compareTo(Object obj)
	{
		return toString().compareToIgnoreCase(obj.toString());
	}
	
	public String toString()
	{
		return name;
	}
	
}
