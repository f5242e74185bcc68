/*
 * Holds one form field's definition and its current value, kept as trimmed text and read according
 * to fieldType. Dates are written as yyyy-MM-dd and date-times as yyyy-MM-dd HH:mm:ss in the US
 * locale. Reading tries that fixed pattern first and then the locale's format. Drop-down and radio
 * fields store an option value, and check-box option fields store a bitmask of option values;
 * findOptionIndex maps a stored value to its position in options. getValue returns a typed
 * Comparable and getDisplayText a readable string; both give null for empty text or for input that
 * cannot be parsed.
 */
package app.contacts;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.UVCLogger;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JComponent;

public final class FormField
	implements Cloneable
{
	public static final String FIELD_TYPE_NAMES[] = {
		"TextField", "NumberField", "EmailField", "URLField", "PhoneField", "DateField", "DateTimeField", "Editable DropDown", "DropDown", "CheckBox", 
		"CheckBox Options", "RadioButton Options", "Title Separator", "CurrencyField", "NoteField"
	};
	

	public String name;
	public int maxLength;
	public FieldType fieldType;
	public String caption;
	public int columns;
	public int rows;
	public boolean required;
	public boolean readOnly;
	public boolean visible;
	public Option options[];
	public JComponent component;
	public Object value;
	protected String text;

	public FormField()
	{
		fieldType = FieldType.TEXTFIELD;
	}

	public FormField(String name, int maxLength, FieldType fieldType, Object data, String caption, int columns, int rows, boolean readOnly, boolean required,
			Option options[], String text, JComponent component)
	{
		this.fieldType = FieldType.TEXTFIELD;
		this.name = name;
		this.maxLength = maxLength;
		this.fieldType = fieldType;
		this.caption = caption;
		this.options = options;
		this.columns = columns;
		this.rows = rows;
		this.readOnly = readOnly;
		this.required = required;
		value = data;
		this.component = component;
		// Goes through setText so the stored text is trimmed.
		setText(text);
	}

	public String toString()
	{
		return caption;
	}

	public FormField copy()
	{
		try
		{
			// Object.clone is shallow, so the copy shares the options array, component and value
			// with this field.
			return (FormField)super.clone();
		}
		catch(CloneNotSupportedException e) { }
		return this;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
		if(this.text != null)
		{
			this.text = this.text.trim();
		}
	}

	public static boolean isSameKind(FieldType lhs, FieldType rhs)
	{
		// Because the final test also requires lhs == rhs, the result is true only for identical
		// types; e.g. TEXTFIELD against EMAILFIELD gives false.
		if((lhs == FieldType.TEXTFIELD || lhs == FieldType.URLFIELD || lhs == FieldType.EMAILFIELD || lhs == FieldType.EDITABLEDROPDOWN)
				!= (rhs == FieldType.TEXTFIELD || rhs == FieldType.URLFIELD || rhs == FieldType.EMAILFIELD || rhs == FieldType.EDITABLEDROPDOWN))
		{
			return false;
		} else
		{
			return (lhs == FieldType.DROPDOWN || lhs == FieldType.RADIOBUTTONOPTIONS) == (rhs == FieldType.DROPDOWN || rhs == FieldType.RADIOBUTTONOPTIONS) && lhs == rhs;
		}
	}

	public static SimpleDateFormat newDateFormat()
	{
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	}

	public static SimpleDateFormat newDateTimeFormat()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	}

	public double getNumber()
	{
		return NumberUtils.parseNumber(text, 0.0F);
	}

	public Date getDate()
	{
		Date date = null;
		try
		{
			if(text != null && text.length() > 0)
			{
				// Null or empty text skips parsing and yields null; if the fixed pattern throws,
				// the locale format is tried, and if that also fails the error is logged and null
				// returned.
				date = newDateFormat().parse(text);
			}
		}
		catch(Throwable e)
		{
			try
			{
				date = LocaleUtils.getDateFormat(2).parse(text);
			}
			catch(Throwable t2)
			{
				UVCLogger.logException(t2, null, true);
			}
		}
		return date;
	}

	public Date getDateTime()
	{
		Date date = null;
		try
		{
			if(text != null && text.length() > 0)
			{
				date = newDateTimeFormat().parse(text);
			}
		}
		catch(Throwable e)
		{
			try
			{
				date = LocaleUtils.getDateTimeFormat().parse(text);
			}
			catch(Throwable t2)
			{
				UVCLogger.logException(t2, null, true);
				// As a last resort the text is read as a date alone, so text holding only a date
				// gives that day at midnight.
				return getDate();
			}
		}
		return date;
	}

	public void setDate(Date date)
	{
		if(date == null)
		{
			// An empty string is treated by getValue and getDisplayText as no value.
			text = "";
		} else
		{
			text = newDateFormat().format(date);
		}
	}

	public void setDateTime(Date date)
	{
		if(date == null)
		{
			text = "";
		} else
		{
			text = newDateTimeFormat().format(date);
		}
	}

	public Comparable getValue()
	{
		if(text == null || text.length() == 0)
		{
			return null;
		}
		try
		{
			// getDisplayText returns null when fieldType is null, so this branch yields null.
			if(null == fieldType)
			{
				return getDisplayText();
			}
			switch(fieldType)
			{
			case NUMBERFIELD:
			case CURRENCYFIELD:
				return getNumber();

			case DATEFIELD:
				return getDate();

			case DATETIMEFIELD:
				return getDateTime();

			case DROPDOWN:
			case RADIOBUTTONOPTIONS:
				// Yields the option's position, not its value, or -1 if no option matches;
				// non-numeric text throws and ends in null below.
				return findOptionIndex(Integer.parseInt(text));

			case EDITABLEDROPDOWN:
			case TEXTFIELD:
			case EMAILFIELD:
			case URLFIELD:
			case PHONEFIELD:
			default:
				return getDisplayText();		
			}
		}
		catch(Throwable e) { }
		return null;
	}

	public String getDisplayText()
	{
		if(text == null || text.length() == 0 || fieldType == null)
		{
			return null;
		}
		try
		{
			switch(fieldType)
			{
			
			case CURRENCYFIELD:
				return NumberFormat.getCurrencyInstance().format(NumberUtils.parseNumber(text, 0.0F));

			case DATEFIELD:
				Date date = getDate();
				if(date == null)
				{
					return null;
				}
				return LocaleUtils.getDateFormat(2).format(date);

			case DATETIMEFIELD:
				date = getDateTime();
				if(date == null)
				{
					return null;
				}
				return LocaleUtils.getDateTimeFormat().format(date);

			case DROPDOWN:
			case RADIOBUTTONOPTIONS:
				int i = findOptionIndex(Integer.parseInt(text));
				if(i != -1)
				{
					return options[i].toString();
				}
				return null;

			case CHECKBOX:
				// Only the exact text "1" counts as checked; any other text shows as No.
				return text.equals("1") ? LocaleUtils.translate("Yes") : LocaleUtils.translate("No");

			case CHECKBOXOPTIONS:
				String value = null;
				i = Integer.parseInt(text);
				// each set bit selects the option whose value is that bit
				for(int j = 0; j < 31; j++)
				{
					// E.g. text "5" sets bits 0 and 2, so the options with values 1 and 4 are
					// looked up and joined with a comma; only bits 0 to 30 are checked.
					if((1 << j & i) != 0)
					{
						int index = findOptionIndex(1 << j);
						if(index != -1)
						{
							if(value == null)
							{
								value = options[index].toString();
							} else
							{
								value = (new StringBuilder(String.valueOf(value))).append(',').append(options[index].toString()).toString();
							}
						}
					}
				}
				return value;
			
			default:
				// Types with an ordinal above 7, except NOTEFIELD, have no text form here and give
				// null.
				if(fieldType.ordinal() > 7 && fieldType != FieldType.NOTEFIELD)
				{
					return null;
				} 
				return text;
			}
		}
		catch(Throwable e) { }
		return null;
	}

	public int findOptionIndex(int index)
	{
		// Null options throws here; getValue and getDisplayText catch that and return null.
		for(int i = 0; i < options.length; i++)
		{
			if(options[i].value == index)
			{
				return i;
			}
		}

		return -1;
	}

	public Object clone()
	{
		return copy();
	}
}
