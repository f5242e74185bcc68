/*
 * Adds an email address to a contact record. The email name, not the contact name, becomes the
 * superclass name, so it drives toString, sorting and display.
 */
package com.dorritix.data;

public class EmailInfoData extends ContactInfoData
{
	private String contactName;
	private String email;

	public EmailInfoData(
		int theContactID,
		int theUserCode,
		int theContactType,
		int theBitFlags,
		String theContactName,
		String theEmailName,
		String theEmailAddress)
	{
		super(theContactID, theUserCode, theContactType, theBitFlags, theEmailName);

		contactName = theContactName;
		email = theEmailAddress;
	}

	public String getContactName()
	{
		return contactName;
	}
	public String getEmail()
	{
		return email;
	}
}
