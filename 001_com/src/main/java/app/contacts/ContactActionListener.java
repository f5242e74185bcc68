/*
 * Opens a contact in the address book when a contact link button fires, taking both numbers from
 * the button's action command.
 */
package app.contacts;

import com.dorritix.services.AddressBookModuleInterface;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ContactActionListener implements ActionListener
{
	private AddressBookModuleInterface addressBook;

	public ContactActionListener(AddressBookModuleInterface pAddressBook)
	{
		addressBook = pAddressBook;
	}

	public void actionPerformed(ActionEvent pInfo)
	{
		if (addressBook == null)
			return;
		// The command is the prefix followed by "first;second", so "ContactAction12;34" calls
		// openContact(12, -1, 34), and a part that does not parse becomes 0.
		String tmp = pInfo.getActionCommand().substring("ContactAction".length());
		String[] param = StringUtils.split(tmp, ';');
		int id = NumberUtils.parseIntOrDefault(param[0], 0);
		int uid = NumberUtils.parseIntOrDefault(param[1], 0);
		addressBook.openContact(id, -1, uid);
	}
}
