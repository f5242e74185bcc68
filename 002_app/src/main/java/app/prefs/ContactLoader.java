/*
 * Fills the contact picker of a ContactsDialog with the contacts linked to a link type and code,
 * or with a preset array when one is given. run does the query and runSwingUpdate hands the result
 * to the dialog's panel, so run must finish first for queried contacts to appear.
 */
package app.prefs;

import app.attachments.ContactLinkQuery;

import com.dorritix.data.ContactInfoData;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.UVCLogger;

import java.util.ArrayList;

class ContactLoader implements SwingUpdateTask
{
	final ContactInfoData[] presetContacts;

	final int linkType, linkCode;

	private ArrayList loadedContacts;

	final ContactsDialog dialog;

	ContactLoader(ContactsDialog parent, ContactInfoData[] pContacts, int pLinkType, int pLinkCode)
	{
		dialog = parent;
		presetContacts = pContacts;
		this.linkType = pLinkType;
		this.linkCode = pLinkCode;
		loadedContacts = new ArrayList();
	}

	public void run()
	{
		if (presetContacts == null)
		{
			ResultSetInterface rs = (new ContactLinkQuery(0, 0, linkType, linkCode, dialog.ownerId, dialog.application)).getResult();
			if (rs != null)
			{
				while (rs.moveNext())
				{
					try
					{
						// Column 1 supplies the code, column 3 the user code and column 4 the
						// display text; both codes are cast from long to int.
						long id = rs.getLong(0);
						long cid = rs.getLong(1);
						short type = rs.getShort(2);
						long cuid = rs.getLong(3);
						String txt = rs.getString(4);
						ContactInfoData data = new ContactInfoData((int) cid, (int) cuid, 0, 0, txt);
						loadedContacts.add(data);
					} catch (Throwable ex)
					{
						UVCLogger.logException(ex, "ContactLinksDialog: " + ex, false);
					}
				}
				rs.close();
			}
		}
	}

	public void runSwingUpdate()
	{
		if (presetContacts == null)
		{
			dialog.contactPanel.setSelectedContacts((ContactInfoData[]) loadedContacts.toArray(new ContactInfoData[loadedContacts.size()]));
		} else
		{
			dialog.contactPanel.setSelectedContacts(presetContacts);
		}
	}
}
