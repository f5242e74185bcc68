/*
 * Shows recipients as clickable contact buttons separated by "; " inside a text pane.
 * setContactsFromString either shows the raw string or parses it with CalendarItem.parseContacts
 * and hands it to setContacts. setContacts replaces the whole document, while setReadOnlyContacts
 * appends grey buttons after any existing content. Both methods turn auto-resize off while
 * inserting and back on at the end.
 */
package app.contacts;

import app.planner.CalendarItem;

import com.dorritix.data.ContactInfoData;
import com.dorritix.services.AddressBookModuleInterface;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.widgets.ToolButton;
import com.dorritix.utils.StringUtils;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.ToolTipManager;
import javax.swing.text.Document;

public class ContactPane extends RecipientTextPane
{
	public ContactPane(boolean includeContact)
	{
		super(true, includeContact);
	}

	public void setContactsFromString(String contacts, AddressBookModuleInterface abm)
	{
		// Pieces are counted by splitting on carriage returns.
		String list[] = StringUtils.split(contacts, '\r');
		// fewer than three lines is shown as plain text
		if(list.length < 3)
		{
			setText(contacts != null ? contacts : "");
			return;
		} else
		{
			setContacts(CalendarItem.parseContacts(contacts), abm);
			return;
		}
	}

	public void setContacts(ContactInfoData contacts[], AddressBookModuleInterface abm)
	{
		try
		{
			Document doc = getEditor().getDocument();
			setAutoResize(false);
			doc.remove(0, doc.getLength());
			// A null array leaves the pane empty, with auto-resize restored before returning.
			if(contacts == null)
			{
				setAutoResize(true);
				return;
			}
			ActionListener actLsnr = new ContactActionListener(abm);
			for(int i = 0; i < contacts.length; i++)
			{
				ToolButton tb = createContactItem(actLsnr, contacts[i]);
				// The separator goes only between entries, so the first contact in an empty
				// document has no leading "; ".
				if(doc.getLength() > 0)
				{
					doc.insertString(doc.getLength(), "; ", null);
				}
				appendComponent(tb, contacts[i].toString());
			}
		}
		catch(Exception e) { }
		// Also reached after a swallowed exception, so auto-resize is never left switched off.
		setAutoResize(true);
	}

	public void setReadOnlyContacts(ContactInfoData contacts[], AddressBookModuleInterface abm)
	{
		if(contacts == null)
		{
			return;
		}
		try
		{
			Document doc = getEditor().getDocument();
			setAutoResize(false);
			ActionListener actLsnr = new ContactActionListener(abm);
			
			for(int n = 0; n < contacts.length; n++)
			{
				ToolButton tb = createContactItem(actLsnr, contacts[n]);
				tb.setForeground(Color.gray);
				// Checking the document length means that, when the pane already has content, the
				// first appended contact also gets a separator.
				if(doc.getLength() > 0)
				{
					doc.insertString(doc.getLength(), "; ", null);
				}
				appendComponent(tb, contacts[n].toString());
			}
		}
		catch(Exception e) { }
		setAutoResize(true);
	}

	public static ToolButton createContactItem(ActionListener actLsnr, ContactInfoData cd)
	{
		ToolButton tb = new ContactItem(ButtonStyle.TEXTPANE, 16, cd);
		ToolTipManager.sharedInstance().registerComponent(tb);
		tb.addActionListener(actLsnr);
		// Encodes both codes in the command, e.g. user code 5 and code 12 give
		// "ContactAction5;12".
		tb.setActionCommand((new StringBuilder("ContactAction")).append(cd.getUserCode()).append(';').append(cd.getCode()).toString());
		tb.setText(cd.toString());
		return tb;
	}
}
