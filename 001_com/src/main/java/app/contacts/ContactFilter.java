/*
 * Holds one group-to-contact link record and filters contact lists by its codes. The static
 * reachability check treats these records as edges from a group to a member, following nested
 * groups recursively to decide whether a contact sits anywhere under a group.
 */
package app.contacts;

import com.dorritix.data.ContactInfoData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactFilter
{
    public int flags;
    public int groupCode;
    public int kind;
    public int contactCode;

    public ContactFilter(int pFlags, int pKind, int pCode, int pGroupCode) 
    {
    	flags = pFlags;
    	kind = pKind;
    	contactCode = pCode;
    	groupCode = pGroupCode;
    }
    
    public boolean isFlagged()
    {
    	// Tests the bit with value 2; only links with it set count as edges in isReachable.
    	return (flags & 2) > 0;
    }

	public ArrayList filterByCode(List pContacts)
	{
		ArrayList contacts = new ArrayList();
		
		Iterator it = pContacts.iterator();
		while (it.hasNext())
		{
			ContactInfoData rec = (ContactInfoData) it.next();
			if (rec.getCode() == contactCode)
				contacts.add(rec);
		}
		
		
		return contacts;
	}	

	public ArrayList filterGroupByCode(List pContacts)
	{
		ArrayList contacts = new ArrayList();
		
		Iterator it = pContacts.iterator();
		while (it.hasNext())
		{
			ContactInfoData rec = (ContactInfoData) it.next();
			// Only group contacts whose code equals groupCode are kept; filterByCode compares
			// against contactCode instead and ignores the group flag.
			if (rec.isGroupContact() && rec.getCode() == groupCode)
				contacts.add(rec);
		}
		
		
		return contacts;
	}   
	
	public static boolean isReachable(int pGroupCode, ContactInfoData pMember, List pContacts, List pLinks, int pDepth)
	{
		// A path of nested groups deeper than the number of links must repeat a group.
		if (pDepth > pLinks.size())
			return false;
		Iterator it2 = pLinks.iterator();
		while (it2.hasNext())
		{
			ContactFilter link = (ContactFilter) it2.next();
			if (link.isFlagged() && pGroupCode == link.groupCode)
			{
				if (pMember.getCode() == link.contactCode)
					return true;
				
				// A link that does not name the member may point at a nested group: if group 5
				// links to group 7 and group 7 links to member 9, the call for 5 recurses into 7
				// and finds 9.
				Iterator it = pContacts.iterator();
				while (it.hasNext())
				{
					ContactInfoData rec = (ContactInfoData) it.next();
					if (rec.isGroupContact() && rec.getCode() == link.contactCode)
					{
						if (isReachable(rec.getCode(), pMember, pContacts, pLinks, pDepth + 1))
							return true;
					}
				}
			}
		}
		
		return false;
	}
}
