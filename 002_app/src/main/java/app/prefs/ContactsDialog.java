/*
 * Hosts a dialog around a contact picker and provides static helpers that encode chosen contacts
 * as text and render them back as clickable links. encodeContacts writes codes, user codes and
 * labels as three carriage-return-ended sections, and populateLinksFromText reads that form back.
 * populateLinks builds the same links from contact objects. Both attach a ContactActionListener
 * through the "ContactAction" command prefix. loadContacts hands the picker a ContactLoader, which
 * fills it from stored links or a preset array.
 */
package app.prefs;

import app.contacts.ContactActionListener;
import app.contacts.ContactPickerPanel;
import app.contacts.RecipientTextPane;
import com.dorritix.core.AbstractApplication;
import com.dorritix.data.ContactInfoData;
import com.dorritix.dialogs.OkCancelPanel;
import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.LafHelper;
import com.dorritix.services.AddressBookModuleInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.color.StyledButton;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.text.Document;
import resources.ResourceLoader;

public class ContactsDialog extends CancelableDialog
{
	private Frame owner;

	int ownerId;

	ContactPickerPanel contactPanel;

	private GlobalPoolInterface pool;

	AbstractApplication application;

	private ResourceBundle resources = ResourceLoader.BundleRegistry.getBundle("Resources/LocaleInfo");

	private JPanel mainPanel;
	
	public ContactsDialog(Frame pOwner, boolean pModal, GlobalPoolInterface pPool, int pOwnerId, AbstractApplication pApplication)
	{
		super(pOwner, pModal);

		// initComponents must run first because it creates mainPanel, which the picker is added to
		// below; the resources field is already set by this point.
		initComponents();
		
		owner = pOwner;
		ownerId = pOwnerId;
		pool = pPool;
		application = pApplication;

		contactPanel = new ContactPickerPanel(pool, ownerId, AddressBookModuleInterface.RECORDTYPE_ALLUVCANDPLUGIN, false, application);
		mainPanel.add(contactPanel, BorderLayout.CENTER);
		
		getContentPane().add(new OkCancelPanel(this, false), BorderLayout.SOUTH);
		
		LafHelper.positionWindow(this, true, true);
	}
	
	public void loadContacts(int pLinkType, int pLinkCode, ContactInfoData[] pContacts)
	{
		ContactLoader loader = new ContactLoader(this, pContacts, pLinkType, pLinkCode);
		contactPanel.loadContacts(loader);
	}
	
	public ContactInfoData[] getSelectedContacts() 
	{
		return contactPanel.getSelectedContacts();
	}

	public static void populateLinksFromText(RecipientTextPane pRecipients, String pValue, AddressBookModuleInterface pAddressBook)
	{
		try
		{
			Document doc = pRecipients.getEditor().getDocument();
			pRecipients.setAutoResize(false);
			// The pane is cleared and auto-resize held off while buttons are appended, then turned
			// back on at the end, including after a caught error.
			doc.remove(0, doc.getLength());
			String[] parts = StringUtils.split(pValue, '\r');
			if (parts.length >= 3)
			{
				ContactActionListener al = new ContactActionListener(pAddressBook);
				
				String[] sid = StringUtils.split(parts[0], ',');
				String[] suid = StringUtils.split(parts[1], ',');
				String[] slabels = StringUtils.split(parts[2], ';');
				// Each button's command puts the user code first and the code second, matching
				// populateLinks and the order ContactActionListener parses. suid and slabels need
				// at least as many entries as sid; otherwise the exception is logged and the
				// remaining buttons are not added.
				for (int i = 0; i < sid.length; i++)
				{
					StyledButton b;
					b = new StyledButton(ButtonStyle.TEXTPANE, 16);
					b.addActionListener(al);
					b.setActionCommand(
							"ContactAction" + suid[i] + ';' + sid[i]);
					b.setText(slabels[i]);
					// The "; " separator goes before every link except the first, because the
					// document is empty only before the first one.
					if (doc.getLength() > 0)
					{
						doc.insertString(doc.getLength(), "; ", null);
					}
					pRecipients.appendComponent(b, slabels[i]);
				}
			} else 
			{
				if (pValue != null)
					pRecipients.setText(pValue);
			}
		} catch (Throwable ex)
		{
			UVCLogger.logException(ex, null, true);
		}
		pRecipients.setAutoResize(true);
	}

	public static void populateLinks(RecipientTextPane pRecipients, ContactInfoData[] pValues, AddressBookModuleInterface pAddressBook)
	{
		try
		{
			Document doc = pRecipients.getEditor().getDocument();
			pRecipients.setAutoResize(false);
			doc.remove(0, doc.getLength());
			if (pValues == null)
			{
				// Auto-resize is restored here because this return skips the restore at the end of
				// the method.
				pRecipients.setAutoResize(true);
				return;
			}
			ContactActionListener al = new ContactActionListener(pAddressBook);
			for (int i = 0; i < pValues.length; i++)
			{
				StyledButton b;
				b = new StyledButton(ButtonStyle.TEXTPANE, 16);
				b.addActionListener(al);
				b.setActionCommand(
						"ContactAction" + pValues[i].getUserCode() + ';' + pValues[i].getCode());
				b.setText(pValues[i].toString());
				
				String txt = pValues[i].toString();
				if (doc.getLength() > 0)
				{
					doc.insertString(doc.getLength(), "; ", null);
				}
				pRecipients.appendComponent(b, txt);
			}
		} catch (Exception ex)
		{
		}
		pRecipients.setAutoResize(true);
	}

	public static String encodeContacts(ContactInfoData[] pData)
	{
		if (pData == null || pData.length == 0)
			return "";
		int len = pData.length;
		// At most ten contacts are written, in all three sections.
		if (len > 10)
			len = 10;

		StringBuilder str = new StringBuilder();

		for (int i = 0; i < len; i++)
		{
			if (i > 0)
				str.append(',');
			str.append(pData[i].getCode());
		}

		str.append('\r');

		for (int i = 0; i < len; i++)
		{
			if (i > 0)
				str.append(',');
			str.append(pData[i].getUserCode());
		}

		str.append('\r');
		for (int i = 0; i < len; i++)
		{
			if (i > 0)
				str.append(';');
			// A label that would push the text past 240 characters is written as "~" instead, and
			// a later, shorter label can still fit. For example, at length 230 a 15-character
			// label becomes "~".
			if (str.length() + pData[i].toString().length() > 240)
				str.append('~');
			else
				str.append(pData[i].toString());
		}
		str.append('\r');
		return str.toString();
	}

	public static String encodeCodes(ContactInfoData[] pData, boolean pReturnNullIfEmpty)
	{
		if (pData == null)
			return null;
		// A null array always gives null, and an empty one gives null or "" as the flag asks.
		// Unlike encodeContacts there is no cap, so codes 3 and 8 give "3,8".
		if (pData.length == 0)
		{
			if (pReturnNullIfEmpty)
				return null;
			return "";
		}

		StringBuilder str = new StringBuilder();

		for (int i = 0; i < pData.length; i++)
		{
			if (i > 0)
				str.append(',');
			str.append(pData[i].getCode());
		}
		return str.toString();
	}

	private void initComponents()
	{
		mainPanel = new JPanel();

		setTitle(resources.getString("Contacts"));
		mainPanel.setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);

	}

	@Override
	public boolean isCancelable()
	{
		// Dismissing the dialog still calls transferSelection(true) on the picker before it
		// closes, and returning true allows the cancel.
		setDismissible(true);
		contactPanel.transferSelection(true);
		closeDialog();
		return true;
	}

}
