/*
 * Pairs a node type with a value for a contact detail tree and sorts first by type, then by the
 * value's text ignoring case.
 */
package com.dorritix.data;

public class ContactInfoNodeData implements Comparable
{
	public ContactInfoNodeData(ContactInfoNodeType entrytype, Object value)
	{
		this.entryType = entrytype;
		this.value = value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}

	public String getName()
	{
		// The value must be non-null, as its toString gives the name.
		return value.toString();
	}

	public ContactInfoNodeType getEntryType()
	{
		return entryType;
	}

	public int compareTo(Object obj)
	{
		// Objects of any other class compare as smaller, so nodes sort after them.
		if (!(obj instanceof ContactInfoNodeData))
			return 1;
		if (entryType.ordinal() < ((ContactInfoNodeData) obj).entryType.ordinal())
			return -1;
		if (entryType.ordinal() > ((ContactInfoNodeData) obj).entryType.ordinal())
			return 1;
		return getName().compareToIgnoreCase(((ContactInfoNodeData) obj).getName());
	}

	protected ContactInfoNodeType entryType;
	protected Object value;

	/**
	 * Declaration order is the sort order, e.g. HPHONE (1) sorts before EMAIL (10); reordering
	 * constants changes how nodes sort.
	 */
	public static enum ContactInfoNodeType
	{
		CONTACTNAME,
		HPHONE,
		MPHONE,
		MPAGER,
		BPHONE,
		BPHONE2,
		BFAX,
		HFAX,
		HPHONE2,
		HEMAIL,
		EMAIL,
		BEMAIL,
		BURL,
		URL,
		NOTES,
		CATEGORYLINKS,
		CONTACTLINKS,
		HADDRESS,
		BADDRESS,
		OADDRESS,
		DATEOFBIRTH,
		CREATEDBYNAME,
		FOLLOWUPMESSAGE,
		FOLLOWUPDATE,
		LINKFILENODE,
		CUSTOMFIELDVALUES,
		OTHER
	};
}
