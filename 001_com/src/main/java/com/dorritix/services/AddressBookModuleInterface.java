package com.dorritix.services;

import com.dorritix.data.ContactInfoData;
import com.dorritix.data.ContactInfoNodeData;
import com.dorritix.data.ContactInfoNodeData.ContactInfoNodeType;
import com.dorritix.data.EmailInfoData;

/**
 * Base address book contract for opening, listing, searching and reading contacts, shared by every
 * address book module.
 */
public interface AddressBookModuleInterface {

	/**
	 * Search type codes passed as the first argument of searchContacts; SEARCHTYPE_ALL is 0 and
	 * the others are distinct positive codes.
	 */
	static final int SEARCHTYPE_ALL=0, SEARCHTYPE_NAME=1, SEARCHTYPE_CATEGORYTAG=2;
	/**
	 * Record type selectors are negative so they never collide with real positive record type
	 * codes; -100 selects plugin records only.
	 */
	static final int RECORDTYPE_ALLUVC=-1, RECORDTYPE_ALLUVCANDPLUGIN=-2, RECORDTYPE_ALLPLUGIN=-100;
	
	/**
	 * Open a window for viewing/editing the contact data
	 * @param dbCode code of the contact
	 * @param contactType type of contact (CONTACT/GROUP/USER)
	 * @param tab tab number to show
	 */
	boolean openContact(int dbCode, int contactType, int tab);
	
	/**
	 * Retrieve contacts information as an array of ContactItem
	 * @param dbFolder restrict the contacts to the selected folder (0 for all the records in the all the owned group folder)
	 * @param drillDownMode select if the data should be retrieved in the shared field (when the type of record requested is
	 * contact, negative to drill down in the groups of contacts, positive to drill down in the list of contacts inside
	 * the selected group specified by the code, plus for users select the owned/shared contact), or in the parallel field
	 * @param loadRelatedData when true, load extra information for each record
	 * @return array of ContactItem data records
	 */	
	ContactInfoData[] getContacts(int dbFolder, int drillDownMode, boolean loadRelatedData);

	/**
	 * Retrieve contacts information as an array of ContactItem based on the specified email
	 * @param email the email information
	 * @param strictMode if true the returned contacts will have the same email of the specified value, if strictMode is false
	 * the returned contacts are contacts which have that same email in one of their email fields.
	 * @return array of ContactItem
	 */	
	ContactInfoData[] getContactsFromEmail(String email, boolean strictMode);

	/**
	 * Returns the array of emails from a contact
	 * @param order 0=alphabetic only, 1=extended fields first and primary category after, any other numeric value=only for primary category fields
	 */
	EmailInfoData[] getContactEmails(int contactCode, int order, boolean primaryOnly, int maxCount);

	/**
	 * Retrieve contacts information as an array of ContactItem in the specified group
	 * @param dbCode the user/contact group
	 * @param drillDownMode select if the data should be retrieved in the shared field (when the type of record requested is
	 * contact, negative to drill down in the groups of contacts, positive to drill down in the list of contacts inside
	 * the selected group specified by the code, plus for users select the owned/shared contact), or in the parallel field
	 * @return array of ContactItem data records
	 */	
	ContactInfoData[] getContactsInGroup(int dbCode, int drillDownMode, ContactInfoData[] groupItems);

	/**
	 * Search an array of contact given an input search string
	 * @param searchStr search string to match
	 * @return array of contacts matching the search
	 */
	ContactInfoData[] searchContacts(int searchType, int searchMode, String searchStr, ContactInfoData[] searchItems);

	/**
	 * Retrieve a ContactItemNodeInfo data for the specified field and parent
	 * If itemType is one of ADDRESS/CREDITCARD/BANKACCOUNT the secondary key specifies the address type
	 * @return structure with email/physical address (can't be null)
	 */
	ContactInfoNodeData getContactItemDetail(Object parent, ContactInfoNodeData.ContactInfoNodeType itemType, int secondary);
}
