/*
 * Describes one field of a user-defined form and holds its current value as trimmed text. Dates
 * are stored in fixed US-locale patterns and converted to the user's locale only for display.
 * Choice fields store option codes, and multi-choice checkboxes store a bit mask of option codes.
 * getDisplayValue and getComparableValue turn that text into what the UI shows and sorts by.
 */
package app.prefs;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JComponent;

public final class FormField
{
	public static final String[] typeNames = new String[] { "TextField", "NumberField", "EmailField", "URLField", "PhoneField", "DateField", "DateTimeField", "Editable DropDown",
			"DropDown", "CheckBox", "CheckBox Options", "RadioButton Options" };
	public String name;
	public String label;
	public FieldType type = FieldType.TEXTFIELD;
	public Object defaultValue;
	public FieldOption[] options;
	public int maxLength;
	public int precision;
	public int order;
	public boolean required;
	public JComponent component;
	protected String text;

	public FormField()
	{
	}

	public FormField(String pName, int pMaxLength, FieldType pType, Object pDefaultValue, String pLabel, int pPrecision, int pOrder, boolean pRequired,
			FieldOption[] pOptions, String pText, JComponent pComponent)
	{
		name = pName;
		maxLength = pMaxLength;
		type = pType;
		label = pLabel;
		options = pOptions;
		precision = pPrecision;
		order = pOrder;
		required = pRequired;
		defaultValue = pDefaultValue;
		component = pComponent;
		setText(pText);
	}

	public String toString()
	{
		return label;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String pText)
	{
		text = pText;
		// Trimming here means any value set through setText or the constructor has no surrounding
		// spaces; setDate and setDateTime write the field directly.
		if (text != null)
			text = text.trim();
	}

	public static SimpleDateFormat createDateFormat()
	{
		// A new formatter on each call keeps callers from sharing one SimpleDateFormat, which
		// holds mutable parsing state.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	}

	public static SimpleDateFormat createDateTimeFormat()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	}

	public Date parseDate()
	{
		Date d = null;
		try
		{
			// Empty or null text returns null without parsing. Text is read with the fixed pattern
			// first, anything else is retried with the locale date format, and a second failure is
			// logged and gives null.
			if (text != null && text.length() > 0)
				d = createDateFormat().parse(text);
		} catch (Throwable ex)
		{
			try
			{
				d = LocaleUtils.getDateFormat(2).parse(text);
			} catch (Throwable ex2)
			{
				UVCLogger.logException(ex2, null, true);
			}
		}
		return d;
	}

	public Date parseDateTime()
	{
		Date d = null;
		try
		{
			if (text != null && text.length() > 0)
				d = createDateTimeFormat().parse(text);
		} catch (Throwable ex)
		{
			try
			{
				d = LocaleUtils.getDateTimeFormat().parse(text);
			} catch (Throwable ex2)
			{
				UVCLogger.logException(ex2, null, true);
				// As a last fallback, a value holding only a date is still accepted by reading it
				// as a date.
				return parseDate();
			}
		}
		return d;
	}

	public void setDate(Date pDate)
	{
		if (pDate == null)
			text = "";
		else
			text = createDateFormat().format(pDate);
	}

	public void setDateTime(Date pDate)
	{
		if (pDate == null)
			text = "";
		else
			text = createDateTimeFormat().format(pDate);
	}

	public Comparable getComparableValue()
	{
		if (text == null || text.length() == 0)
			return null;

		try
		{
			if (type == FieldType.DATEFIELD)
				return parseDate();
			else
			{
				if (type == FieldType.DATETIMEFIELD)
					return parseDateTime();
				else
				{
					if (type == FieldType.DROPDOWN || type == FieldType.RADIOBUTTONOPTIONS)
					{
						// Choice fields compare by the position of the selected option, so sorting
						// follows the options' order rather than their codes or labels.
						int code = Integer.parseInt(text);
						return indexOfOption(code);
					}
					{
						// Every other type compares by its display string, and any parse error
						// above yields null.
						return getDisplayValue();
					}
				}
			}
		} catch (Throwable ex)
		{
		}
		return null;
	}

	public String getDisplayValue()
	{
		if (text == null || text.length() == 0)
			return null;
		try
		{
			if (type == FieldType.DATEFIELD)
			{
				Date d = parseDate();
				if (d == null)
					return null;
				return LocaleUtils.getDateFormat(2).format(d);
			} else
			{
				if (type == FieldType.DATETIMEFIELD)
				{
					Date d = parseDateTime();
					if (d == null)
						return null;
					return LocaleUtils.getDateTimeFormat().format(d);
				} else
				{
					// the first eight field types keep their text as entered
					if (type.ordinal() <= 7)
					{
						return text;
					} else
					{
						if (type == FieldType.DROPDOWN || type == FieldType.RADIOBUTTONOPTIONS)
						{
							int code = Integer.parseInt(text);
							int i = indexOfOption(code);
							if (i != -1)
								return options[i].toString();
						} else
						{
							if (type == FieldType.CHECKBOX)
							{
								return text;
							} else
							{
								if (type == FieldType.CHECKBOXOPTIONS)
								{
									// The text is a bit mask. For example, "5" has bits 1 and 4
									// set, so the labels of the options coded 1 and 4 are joined
									// as "A,C" when those options are labeled A and C. Set bits
									// with no matching option are skipped, and null comes back if
									// none match.
									int code = Integer.parseInt(text);
									int mask = 0x01;
									String result = null;
									// Only the low 31 bits are checked, so the sign bit is never
									// read.
									for (int i = 0; i < 31; i++)
									{
										if ((mask & code) != 0)
										{
											int idx = indexOfOption(mask);
											if (idx != -1)
											{
												String val = options[idx].toString();

												if (result == null)
												{
													result = val;
												} else
												{
													result += ',' + val;
												}
											}
										}
										mask = mask << 1;
									}
									return result;
								}
							}
						}
					}
				}
			}
		} catch (Throwable ex)
		{
		}
		return null;
	}

	public int indexOfOption(int pOptionCode)
	{
		// A linear search returns the first option whose code matches, or -1 when none does.
		for (int i = 0; i < options.length; i++)
		{
			if (options[i].code == pOptionCode)
				return i;
		}
		return -1;
	}
}
