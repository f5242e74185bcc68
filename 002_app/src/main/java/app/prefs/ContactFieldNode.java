/*
 * Builds the text shown for one contact detail, such as a phone number, e-mail address or web
 * link. getEmailLabel maps the entry type to a short localized label, and getDisplayText joins
 * that label to the value. Phone types are formatted with the stored style, and business phones
 * get an extension. Types it does not handle are passed to the parent class.
 */
package app.prefs;

import com.dorritix.data.ContactInfoNodeData.ContactInfoNodeType;
import com.dorritix.utils.LocaleUtils;
import resources.ResourceLoader;

public class ContactFieldNode extends ContactNodeLabel
{
	/**
	 * When non-empty, getPrefixedName puts this after a plus sign in front of the name.
	 */
	protected String prefix;
	protected short formatStyle;
	/**
	 * Shown only for business phone entries, after a localized "Ext" word.
	 */
	protected String extension;

	public ContactFieldNode(ContactInfoNodeType pEntryType, String pPrefix, Object pValue, String pExtension, int pPhoneStyle)
	{
		super(pEntryType, pValue);
		prefix = pPrefix;
		extension = pExtension;
		formatStyle = (short) pPhoneStyle;
	}

	public short getFormatStyle()
	{
		return formatStyle;
	}

	public String getPrefixedName()
	{
		if (prefix != null && prefix.length() > 0)
			return '+' + prefix + getName();
		else
			return getName();
	}

	/**
	 * Copies the node by passing the same type, prefix, value, extension and style to the
	 * constructor; formatStyle widens back to int.
	 */
	public Object clone()
	{
		return new ContactFieldNode(entryType, prefix, value, extension, formatStyle);
	}

	public String getEmailLabel()
	{
		String label;
		// Each known type is looked up under its own resource key, and both fax types share one
		// key. An unmatched type returns the parent's label as it is, without the trailing space.
		if (entryType == ContactInfoNodeType.HPHONE || entryType == ContactInfoNodeType.HPHONE2)
		{
			label = LocaleUtils.getString("Resources/LocaleInfo", "H:"); //$NON-NLS-1$//$NON-NLS-2$
		} else
		{
			if (entryType == ContactInfoNodeType.MPHONE)
			{
				label = LocaleUtils.getString("Resources/LocaleInfo", "M:"); //$NON-NLS-1$//$NON-NLS-2$
			} else
			{
				if (entryType == ContactInfoNodeType.MPAGER)
				{
					label = LocaleUtils.getString("Resources/LocaleInfo", "P:"); //$NON-NLS-1$//$NON-NLS-2$
				} else
				{
					if (entryType == ContactInfoNodeType.BPHONE || entryType == ContactInfoNodeType.BPHONE2)
					{
						label = LocaleUtils.getString("Resources/LocaleInfo", "W:"); //$NON-NLS-1$//$NON-NLS-2$
					} else
					{
						if (entryType == ContactInfoNodeType.BFAX)
						{
							label = LocaleUtils.getString("Resources/LocaleInfo", "F:"); //$NON-NLS-1$//$NON-NLS-2$
						} else
						{
							if (entryType == ContactInfoNodeType.HFAX)
							{
								label = LocaleUtils.getString("Resources/LocaleInfo", "F:"); //$NON-NLS-1$//$NON-NLS-2$
							} else
							{
								if (entryType == ContactInfoNodeType.EMAIL)
								{
									label = LocaleUtils.getString("Resources/LocaleInfo", "Email:"); //$NON-NLS-1$//$NON-NLS-2$
								} else
								{
									if (entryType == ContactInfoNodeType.BEMAIL)
									{
										label = LocaleUtils.getString("Resources/LocaleInfo", "Bus_Email:"); //$NON-NLS-1$//$NON-NLS-2$
									} else
									{
										if (entryType == ContactInfoNodeType.HEMAIL)
										{
											label = LocaleUtils.getString("Resources/LocaleInfo", "Home_E-mail:"); //$NON-NLS-1$//$NON-NLS-2$
										} else
											return super.getEmailLabel();
									}
								}
							}
						}
					}
				}
			}
		}
		// A space separates a non-empty label from the value that getDisplayText appends after it;
		// an empty localized string stays empty.
		if (label.length() > 0)
			label += ' ';
		return label;
	}

	public String toString()
	{
		return getDisplayText(false, false);
	}

	public String getDisplayText(boolean pHtml, boolean pWithLabel)
	{
		if (entryType == ContactInfoNodeType.CONTACTNAME)
			return getName();

		String txt = ""; //$NON-NLS-1$

		// With pWithLabel the label stays plain text. Only without it, and with pHtml, is a
		// non-empty label wrapped as HTML with the value underlined in black.
		if (pWithLabel)
		{
			txt = getEmailLabel();
		} else
		{
			if (pHtml)
			{
				String strcat = getEmailLabel();
				if (strcat.length() > 0)
				{
					txt = "<html>" + strcat + "<font color=black><u>"; //$NON-NLS-1$//$NON-NLS-2$
				}
			}
		}
		String strcat = ""; //$NON-NLS-1$
		if (entryType == ContactInfoNodeType.HPHONE || entryType == ContactInfoNodeType.HPHONE2
				|| entryType == ContactInfoNodeType.MPHONE || entryType == ContactInfoNodeType.MPAGER
				|| entryType == ContactInfoNodeType.BFAX || entryType == ContactInfoNodeType.HFAX)
		{
			// Formats the text from getName with the shared phone formatter and this node's style.
			strcat = ResourceLoader.PhoneFormatter.format(this.getName(), formatStyle);
			txt += strcat;
		} else
		{

			if (entryType == ContactInfoNodeType.BPHONE || entryType == ContactInfoNodeType.BPHONE2)
			{
				StringBuilder str = new StringBuilder(txt);
				strcat = ResourceLoader.PhoneFormatter.format(this.getName(), formatStyle);
				str.append(strcat);
				// For example, extension "42" yields the formatted number, a space, the localized
				// Ext word, a space and 42.
				if (extension != null && extension.length() > 0)
				{
					str.append(' ');
					str.append(LocaleUtils.getString("Resources/LocaleInfo", "Ext")); //$NON-NLS-1$//$NON-NLS-2$
					str.append(' ');
					str.append(extension);
				}
				txt = str.toString();
			} else
			{

				if (entryType == ContactInfoNodeType.HEMAIL || entryType == ContactInfoNodeType.EMAIL
						|| entryType == ContactInfoNodeType.BEMAIL || entryType == ContactInfoNodeType.URL
						|| entryType == ContactInfoNodeType.BURL)
				{
					strcat = getName();
					txt += strcat;
				} else
				{
					// The label built above is dropped here, and the parent produces the whole
					// text for other types.
					return super.getDisplayText(pHtml, pWithLabel);
				}
			}
		}
		// Closes the tags opened only on the HTML path, so plain results get no markup.
		if (txt.startsWith("<html>")) //$NON-NLS-1$
			txt += "</u></font></html>"; //$NON-NLS-1$
		return txt;
	}
}
