package com.dorritix.adapters;

import static org.junit.Assert.assertEquals;

import app.contacts.records.ContactRecord;

import com.dorritix.data.ContactInfoData;

import org.junit.After;
import org.junit.Test;

import server.SignedInClient;

/**
 * The address book read from the server, as the Contacts list reads it without the local cache
 * (sign-in on a shared computer): AddressBookService.getContacts (GV_SelectUserContactsNoAddress_301)
 * lists the user's contact stored on the stand-in.
 */
public class AddressBookServiceTest {
	private SignedInClient client;

	@After
	public void tearDown() {
		if (client != null)
			client.close();
	}

	@Test(timeout = 120000)
	public void contactsAreListedFromTheServer() throws Exception {
		client = new SignedInClient();
		ContactRecord contact = new ContactRecord();
		contact.disableDirtyFlags();
		contact.code = 501;
		contact.tableRefCode = 1000;
		contact.name = "Ann";
		contact.surname = "Lee";
		client.server.getDatabase().execute(contact.buildAddQuery("Contact"));
		ContactInfoData[] contacts = new AddressBookService(client.signIn().getGlobalPool()).getContacts(1000, -2, false);
		assertEquals(1, contacts.length);
		assertEquals(501, contacts[0].getCode());
		assertEquals("Ann Lee", contacts[0].getName());
	}
}
