/*
 * Holds one row of a sharing permissions table: a contact's id, owner id, name, a permissions bit
 * word and whether the entry is inherited. It can also hold a ContactAccessRecord that the bit
 * word is copied into for one record type. The low four bits hold the access level. Bit 0x20 is a
 * calendar-only extra level, and other flags such as 0x80 survive level changes.
 */
package app.prefs;

import app.contacts.ContactAccessRecord;

import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.columns.model.SelectableItem;

class PermissionEntry extends SelectableItem
{
	int permissions,id,ownerId;
	String name;
	ContactAccessRecord settings;
	boolean inherited;
	public boolean dirty = false;

	PermissionEntry(int id,int ownerId,String name,int permissions,boolean inherited,ContactAccessRecord settings)
	{
		super(name);

		this.id = id;
		this.ownerId = ownerId;
		this.name = name;
		this.permissions = permissions;
		this.inherited = inherited;
		this.settings = settings;
	}

	/**
	 * Encodes a combo index into the bit word. For a calendar, index 0 gives 1, index 1 gives 4,
	 * index 2 gives 2, and index 3 gives 2 plus 0x20, so 0x80 with index 3 becomes 0xA2. For other
	 * types, index 0 gives 1 and any other index gives 2.
	 */
	final void setAccessLevel(RecordType recordType,int accessLevelIndex)
	{
		// clear the access level bits and the 0x20 flag, keep the other flags
		permissions &= 0xd0;
		if(recordType == RecordType.CALENDAR)
		{
			if(accessLevelIndex == 0)
				permissions |= 1;
			else if(accessLevelIndex == 1)
				permissions |= 4;
			else
				permissions |= 2;

			if(accessLevelIndex == 3)
				permissions |= 0x20;
		}
		else
			permissions |= (accessLevelIndex == 0) ? 1 : 2
				;
	}

	void saveForType(RecordType recordType)
	{
		// Without a settings record the change stays only in this entry.
		if(settings == null)
			return;

		// Record types that are not listed here leave settings unchanged.
		if(recordType == RecordType.PROJECT)
			settings.projectModuleAccess = permissions;
		else if(recordType == RecordType.CALENDAR)
			settings.calendarModuleAccess = permissions;
		else if(recordType == RecordType.TASK)
			settings.taskModuleAccess = permissions;
		else if(recordType == RecordType.INBOX)
			settings.inboxModuleAccess = permissions;
		else if(recordType == RecordType.CONTACT)
			settings.abModuleAccess = permissions;
		else if(recordType == RecordType.NOTE)
			settings.noteModuleAccess = permissions;
	}
}
