/*
 * Holds a user or contact's identity codes, names, address, access settings and display styling
 * (icon and colors). The class defines display text, sorting order and equality for such records.
 * toString builds and caches a label when no name is set, and compareTo sorts on that label
 * without regard to case.
 */
package com.dorritix.data;

import java.awt.Color;

import javax.swing.Icon;

public class UserInfoData implements Comparable
{
	private String name,fullName,handle,uvAddress,displayName;
	private int displayNameFlag;
	private int contactCode,userCode;
	private int accessType,status,clientVersion,privateKey;
	protected Icon icon;
	private Color color,textColor;
	
	/**
	 * Uses userName for name, full name, handle, display name and uvAddress, and sets the flag,
	 * access type, status, client version and private key to 0.
	 */
	public UserInfoData(final int contactCode,final int userCode,final String userName)
	{
		this(contactCode,userCode,userName,userName,userName,userName,0,userName,0,0);
	}	
	
	public UserInfoData(final int contactCode,final int userCode,final String name,final String fullName,final String handle,final String displayName,final int displayNameFlag,
			final String uvAddress,final int accessType,final int status)
	{
		this(contactCode,userCode,name,fullName,handle,displayName,displayNameFlag,uvAddress,accessType,status,0,0);
	}
	
	public UserInfoData(final int contactCode,final int userCode,final String name,final String fullName,final String handle,final String displayName,final int displayNameFlag,
			final String uvAddress,final int accessType,final int status,final int clientVersion,final int privateKey)
	{
		this.name=name;
		this.fullName=fullName;
		this.handle=handle;
		this.displayName=displayName;
		this.displayNameFlag=displayNameFlag;
		this.uvAddress=uvAddress;
		this.contactCode=contactCode;
		this.userCode=userCode;
		this.accessType=accessType;
		this.status=status;
		this.clientVersion=clientVersion;
		this.privateKey=privateKey;
	}
	
	/**
	 * The icon and colors are copied as references, so both objects share the same Icon and Color
	 * instances.
	 */
	public UserInfoData(final UserInfoData otherUse)
	{
		this(otherUse.contactCode,otherUse.userCode,otherUse.name,otherUse.fullName,otherUse.handle,otherUse.displayName,otherUse.displayNameFlag,otherUse.uvAddress,otherUse.accessType,otherUse.status,otherUse.clientVersion,otherUse.privateKey);
		setIcon(otherUse.getIcon());
		setColor(otherUse.getColor());
		setTextColor(otherUse.getTextColor());
	}
	
	@Override
	public Object clone()
	{
		// Builds the copy through the copy constructor, not Object.clone.
		return(new UserInfoData(this));
	}
	
	@Override
	public String toString()
	{
		// With no name set, a label is built and stored in name, so getName returns it afterwards.
		// Example: display name "Bob" and full name "Robert Smith" give "Bob - Robert Smith". If
		// the two match ignoring case, the result is just "Bob". An empty display name falls back
		// to the full name, and if that is null too the result is "".
		if(name==null)
		{
			name=getDisplayName();
			if(name==null || name.length()==0)
				name=fullName;
			else
			{
				if(!name.equalsIgnoreCase(fullName)) name+=" - "+fullName;
			}
			if(name==null) name="";
		}
		return(name);
	}
	public String getUVAddress()
	{
		return(uvAddress);
	}
	public String getDisplayName()
	{
		return(displayName);
	}
	public void setDisplayName(String displayName)
	{
		this.displayName=displayName;
	}
	
	public int getDisplayNameFlag()
	{
		return(displayNameFlag);
	}
	public void setDisplayNameFlag(int displayNameFlag)
	{
		this.displayNameFlag=displayNameFlag;
	}
	/**
	 * Flag 0 gives display name, a dash and handle ("Bob" and "bsmith" give "Bob-bsmith"). Flag 1
	 * gives the display name alone. Any flag above 1, or a null or empty display name, gives the
	 * handle.
	 */
	public String getPreferredDisplayName()
	{
		String result;
		
		result=getHandle();
		if(getDisplayNameFlag()<=1 && getDisplayName()!=null && getDisplayName().length()>0)
		{
			result=getDisplayName();
			if(getDisplayNameFlag()==0)
				result+='-'+getHandle();
		}
		return(result);
	}
	public String getHandle()
	{
		return(handle);
	}
	public void setHandle(String handle)
	{
		this.handle=handle;
	}

	public int getFolderCode()
	{
		return(contactCode);
	}

	
	
	public int getContactCode()
	{
		return(contactCode);
	}
	public int getUserCode()
	{
		return(userCode);
	}
	public int getStatus()
	{
		return(status);
	}
	public int getAccessType()
	{
		return(accessType);
	}   
	public void setAccessType(int accessType)
	{
		this.accessType=accessType;
	}
	
	public int getClientVersion()
	{
		return(clientVersion);
	}
	public int getPrivateKey()
	{
		return(privateKey);
	}
	
	public String getFullName()
	{
		return(fullName);
	}
	public void setFullName(String fullName)
	{
		this.fullName=fullName;
	}
	
	public final void setColor(Color color)
	{
		this.color=color;
	}
	
	public final void setTextColor(Color textColor)
	{
		this.textColor=textColor;
	}
	
	public Color getColor()
	{
		return(color);
	}
	
	public final void setIcon(Icon icon)
	{
		this.icon=icon;
	}
	
	public Icon getIcon()
	{
		return(icon);
	}  
	
	public void setName(String name)
	{
		this.name=name;
	}
	public String getName()
	{
		return(name);
	}
	
	public Color getTextColor()
	{
		return(textColor);
	}
	
	public int compareTo(Object other)
	{
		// Sorts on toString without regard to case, which may fill in name as a side effect.
		return(toString().compareToIgnoreCase(other.toString()));
	}
	
	/**
	 * This method can be used to compare two UserInfoData objects. The user codes must match.
	 * If both the user code and the contact code are zero and a uvAddress is set, the uvAddresses
	 * are compared; otherwise the contact codes must match as well.
	 * @param obj
	 * @return 
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Example: two records with userCode 5 and contact codes 3 and 4 are unequal. If this
		// record has userCode 0 and contactCode 0 and a non-null uvAddress, only the addresses
		// decide. The zero checks look only at this object's codes.
		if(obj!=null && obj instanceof UserInfoData==true)
		{
			UserInfoData info;
			
			info=(UserInfoData)obj;
			if(info.userCode!=this.userCode) return(false);
			// Without user and contact codes compare the uvAddresses
			if(this.userCode==0 & this.contactCode==0 & this.uvAddress!=null) return(this.uvAddress.equals(info.uvAddress));
			// If not checking uvAddress we should then have a true match with both the users and contact codes
			return((info.userCode==this.userCode) & (info.contactCode==this.contactCode));
			}
		
		return(false);
	}

	@Override
	public int hashCode()
	{
	// Mixes uvAddress, contactCode and userCode, multiplying by 53 at each step. A null address
	// adds 0.
	int hash=7;
	hash = 53 * hash + (this.uvAddress!=null ? this.uvAddress.hashCode() : 0);
	hash = 53 * hash + this.contactCode;
	hash = 53 * hash + this.userCode;
	return(hash);
	}
}
