/*
 * Declares what an address book module offers the rest of the application: reading, searching and
 * opening contacts, listing their email addresses, resolving group members, showing journal
 * activities and creating a contact from an email record. Most calls take an int database code as
 * their first argument, and results come back as arrays of the shared data types.
 */
package com.dorritix.services;

import com.dorritix.data.ContactInfoData;
import com.dorritix.data.ContactInfoNodeData;
import com.dorritix.data.ContactInfoNodeData.ContactInfoNodeType;
import com.dorritix.data.EmailInfoData;

public interface AddressBookModuleInterface {

    	/**
    	 * Negative record-type selectors, distinct from each other, that pick UVC records alone,
    	 * UVC together with addin modules, or addin modules alone.
    	 */
    	public static int RECORDTYPE_ALLUVC = -1;
    	public static int RECORDTYPE_ALLUVCANDPLUGIN = -2; 	// UVC and addin modules
    	public static int RECORDTYPE_ALLPLUGIN = -100; 		// Only addin modules
    	
        public boolean       openContact(int dbCode, int contactParentCode, int contactCode);
        public ContactInfoData[]  getContacts(int dbCode, int startID, boolean bGetAllContacts);
        public ContactInfoData[]  getContactDataFromEmail(String strEmailUnique, boolean bCheckContactName);
        public EmailInfoData[]    getContactEmails(int dbCode, int startID, boolean bGetAllContacts, int contactLinkCode);
        public ContactInfoData[]  getContactsInGroup(int dbCode, int emailID, ContactInfoData[] groupEmailDataArray);
        public ContactInfoData[]  searchContacts(int dbCode, String strCriterias, ContactInfoData[] emptyRecSetArray);
        public boolean       showJournalActivities(int dbCode, int activityCode, String strFilter, String[] typeArray);
        public ContactInfoNodeData  getContactItemDetail(Object contactItemData, ContactInfoNodeType contactInfoNodeType, int contactLinkCode);
        public void          createContactFromEmail(int dbCode, EmailInfoData emailInfoData, boolean bShowNewContactWindow);
}
