/*
 * Builds and caches an HTML tooltip for a contact button. The tooltip shows the contact's name in
 * bold, then the email detail if there is one, then a table with a row for each home, business,
 * mobile and direct phone detail. The global application's address book module supplies each
 * detail. The text is built on the first getToolTipText call and reused afterwards, so later edits
 * to the contact are not picked up by this instance.
 */
package app.contacts;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.ContactInfoData;
import com.dorritix.data.ContactInfoNodeData;
import com.dorritix.data.ContactInfoNodeData.ContactInfoNodeType;
import com.dorritix.net.HtmlEscaper;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.widgets.ToolButton;
import com.dorritix.utils.LocaleUtils;

final class ContactItem extends ToolButton
{
	private String tooltipText;
	/**
	 * Contact shown by this button; also read by other classes in the package.
	 */
	final ContactInfoData contactData;

	ContactItem(ButtonStyle style, int iconSize, ContactInfoData contactInfoData)
	{
		super(style, iconSize);
		// Null marks the tooltip as not yet built; getToolTipText fills it on first use.
		tooltipText = null;
		contactData = contactInfoData;
	}

	@Override
	public String getToolTipText()
	{
		// The markup is built only once, so the address book lookups run once per button and not
		// on every hover.
		if(tooltipText == null)
		{
			tooltipText = (new StringBuilder("<html><font size=+1><b>")).append(escapeHtml(contactData.toString())).append("</b></font>").toString();
			
			ContactInfoNodeData civ = AbstractApplication.getGlobalInstance().getAddressBookModule().getContactItemDetail(contactData, ContactInfoNodeType.EMAIL, 1);
			// A missing detail adds no line, so a contact with no email and no phones gets the
			// bold name followed by an empty table.
			if(civ != null)
			{
				tooltipText += (new StringBuilder("<br>")).append(escapeHtml(civ.getName())).toString();
			}
			tooltipText += (new StringBuilder("<table style=\"padding-top: 4px\" border=\"0\" cellspacing=\"1\" cellpadding=\"1\">")).toString();
			civ = AbstractApplication.getGlobalInstance().getAddressBookModule().getContactItemDetail(contactData, ContactInfoNodeType.HPHONE, 1);
			if(civ != null)
			{
				tooltipText += formatRow(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Home_Phone:"), civ.getName());
			}
			civ = AbstractApplication.getGlobalInstance().getAddressBookModule().getContactItemDetail(contactData, ContactInfoNodeType.BPHONE, 1);
			if(civ != null)
			{
				tooltipText += formatRow(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Business_Phone:"), civ.getName());
			}
			civ = AbstractApplication.getGlobalInstance().getAddressBookModule().getContactItemDetail(contactData, ContactInfoNodeType.MPHONE, 1);
			if(civ != null)
			{
				tooltipText += formatRow(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Mobile_Phone:"), civ.getName());
			}
			civ = AbstractApplication.getGlobalInstance().getAddressBookModule().getContactItemDetail(contactData, ContactInfoNodeType.DIRECTPHONE, 1);
			if(civ != null)
			{
				tooltipText += formatRow(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Direct:"), civ.getName());
			}
			tooltipText += "</table></html>";
		}
		return tooltipText;
	}

	private String formatRow(String name, String info)
	{
		// The label is put in bold as given, without escaping; only the value passes through
		// escapeHtml.
		StringBuilder sb = (new StringBuilder("<tr>"));
		sb.append("<td><b>").append(name).append("</b></td>");
		sb.append("<td style=\"padding-left: 4px\">").append(escapeHtml(info)).append("</td>").append("</tr>");
		return sb.toString();
	}

	/**
	 * Returns the text (or "null") with HTML special characters replaced by entities.
	 */
	private static String escapeHtml(String s)
	{
		return HtmlEscaper.INSTANCE.escapeHtml(String.valueOf(s));
	}
}
