package com.dorritix.services;

import com.dorritix.data.EmailInfoData;

/**
 * Main address book service that adds journal control and contact creation from an email to the
 * base address book contract.
 */
public interface AddressBookMainModuleInterface 
	extends AddressBookModuleInterface {
	
	/**
	 * Enable/disable the journal function for the specified contact
	 * @param dbcode the contact record code (positive) 
	 * @param toDo action (1=enable, 2=disable, 3=enable and set export manually)
	 * @return true command successfully executed
	 */
	boolean showJournalActivities(int dbcode, int toDo, String updateTags, String[] categoryNames);

	/**
	 * Create a new contact into the DB Folder for record of type CONTACT based on the specified email
	 * @param dbFolder the target folder
	 * @param emailInfo the email information required
	 * @param automaticMerge if true, the contact is automatically merged if it is possible to identify a matching contact
	 * otherwise if false the disambiguation dialog will be shown
	 */
	void createContactFromEmail(int dbFolder, EmailInfoData emailInfo, boolean automaticMerge);

	
}
