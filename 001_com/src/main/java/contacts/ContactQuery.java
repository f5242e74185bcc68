package contacts;

import calendar.ItemQuery;

import com.dorritix.core.AbstractApplication;

/**
 * The contacts of one address book (Contact.TableRefCode = the owner's user code) with their three
 * addresses, read from the local cache after the Contact and Address tables are synced with the
 * server (with the group links, ContactLinks, that the address book reads through ContactLinkQuery),
 * in the column order of ContactObject.parseEntry (query type 0). Address RecordType 0 is
 * the primary (home), 1 the secondary (other) and 2 the tertiary (business) address. No server
 * procedure returns the contacts with their addresses: without the local cache the module lists the
 * contacts through AddressBookService (GV_SelectUserContactsNoAddress_301).
 */
class ContactQuery extends ItemQuery {

	/**
	 * These tables are synced before the query runs. storeContact also initializes them before its
	 * first write.
	 */
	static final String[] tableNames = {"Contact", "Address", "ContactLinks"};

	/**
	 * %1$s is the table alias. Formatting "A1." + this with "A1" gives "A1.Code, A1.Address, ...
	 * A1.Email, " with a trailing comma and space.
	 */
	private static final String addressColumns = "Code, %1$s.Address, %1$s.City, %1$s.Province, %1$s.ProvinceText, %1$s.PostalCode,"
			+ " %1$s.Country, %1$s.PhoneCountryCode, %1$s.Phone, %1$s.Phone2, %1$s.Fax, %1$s.Email, ";

	/**
	 * The column positions are what ContactObject.parseEntry reads, so adding or moving a column
	 * shifts every later one. The address blocks differ: A2 has no URL, and only A3 has PhoneExt.
	 * LEFT JOIN keeps contacts that lack some address rows, with NULL in their columns. Status <
	 * 128 leaves out the rows deleteContact marks.
	 */
	private static final String sqlQuery = "SELECT Contact.Code, Contact.RecordType, Contact.Title, Contact.Name, Contact.MiddleName,"
			+ " Contact.Surname, Contact.NickName, Contact.Company, Contact.Occupation, Contact.Status, Contact.BitFlags,"
			+ " Contact.PersonalFlag, Contact.HomeFlag, Contact.BusinessFlag, Contact.OtherFlag, Contact.DateOfBirth, Contact.Notes,"
			+ " Contact.AccessType, "
			+ String.format("A1." + addressColumns, "A1") + "A1.URL, A1.PhoneTemplate, A1.Notes, "
			+ String.format("A2." + addressColumns, "A2") + "A2.PhoneTemplate, A2.Notes, "
			+ String.format("A3." + addressColumns, "A3") + "A3.URL, A3.PhoneExt, A3.PhoneExt2, A3.PhoneTemplate, A3.Notes,"
			+ " Contact.CategoryLinks, Contact.ContactLinks, Contact.MailingAddressType, Contact.DisplayName, Contact.CustomFieldValues,"
			+ " 0, NULL, Contact.LastModifiedDate, NULL, Contact.TableRefCode,"
			+ " A1.Email2, A1.EmailType, A1.EmailType2, A2.Email2, A2.EmailType, A2.EmailType2, A3.Email2, A3.EmailType, A3.EmailType2"
			+ " FROM Contact"
			+ " LEFT JOIN Address A1 ON A1.TableRef = 0 AND A1.TableRefCode = Contact.Code AND A1.RecordType = 0"
			+ " LEFT JOIN Address A2 ON A2.TableRef = 0 AND A2.TableRefCode = Contact.Code AND A2.RecordType = 1"
			+ " LEFT JOIN Address A3 ON A3.TableRef = 0 AND A3.TableRefCode = Contact.Code AND A3.RecordType = 2"
			+ " WHERE Contact.TableRefCode = ? AND Contact.Status < 128";

	/**
	 * userCode is the owner whose address book is read through Contact.TableRefCode.
	 */
	ContactQuery(int userCode, AbstractApplication application) {
		super(userCode, application, tableNames, sqlQuery);
	}
}
