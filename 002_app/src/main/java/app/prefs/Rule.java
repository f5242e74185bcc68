/*
 * A single filter condition made of a field key, an operator code and a value kept as text. Typed
 * accessors read and write that text as an int, with -1 for empty or unparsable text, or as a
 * yyyy-MM-dd date using RuleGroup.createDateFormat. Each matches method reads the operator codes
 * in its own way. fromDbData builds a rule from a result set row.
 */
package app.prefs;

import com.dorritix.database.ResultSetInterface;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Rule
{
	public int id;

	public int position;

	/**
	 * The meaning of the code depends on which matches method compares the value.
	 */
	public int operator;

	public int filterId;

	public String value = "";

	public String fieldKey;

    public boolean enabled;

    public Rule()
    {
    }

	public Rule(int id, int filterId, int position, String fieldKey, int operator, String value)
	{
		this.id = id;
		this.filterId = filterId;
		this.position = position;
		this.fieldKey = fieldKey;
		this.operator = operator;
		this.value = value;
	}

	/**
	 * enabled is not copied and starts as false in the copy.
	 */
	public Object clone()
	{
		return new Rule(id, filterId, position, fieldKey, operator, value);
	}

    public String getValue()
    {
        return value;
    }

    public int getIntValue()
    {
        int value = -1;
        if (this.value.length() > 0)
        {
	        value = NumberUtils.parseIntOrDefault(
                this.value, -1);
        }
        
        return value;
    }

    public Date getDateValue()
    {
        Date d = null;
        try
        {
            if (value.length() > 0)
            {
                // A value that does not parse is logged and gives null.
                d = RuleGroup.createDateFormat().parse(value);
            }
        }
        catch (Throwable e)
        {
            UVCLogger.logException(e, null, true);
        }
        
        return d;
    }

    public void setStringValue(String s)
    {
        value = s;
    }

    public void setIntValue(int i)
    {
        value = Integer.toString(i);
    }

    public void setDateValue(Date d)
    {
        if (d == null)
        {
            value = "";
        }
        else
        {
            value = RuleGroup.createDateFormat().format(d);
        }
    }

	// operator: 0 contains, 1 does not contain, 2 equals, 3 does not equal,
	// 4 begins with, 5 ends with
	public boolean matchesString(String data)
    {
		// If either side is null, the result is true only when both are.
		if (data == null || value == null)
			return data == value;

		// Both sides are lowercased, so with value "Acme", data "ACME Corp" and operator 4 the
		// result is true.
		String filterValue = this.value.toLowerCase();
		data = data.toLowerCase();

		if (operator == 0)
			return data.indexOf(filterValue) != -1;

		if (operator == 1)
			return data.indexOf(filterValue) == -1;

		if (operator == 2)
			return data.equals(filterValue);

		if (operator == 3)
			return !data.equals(filterValue);

		if (operator == 4)
			return data.startsWith(filterValue);

		if (operator == 5)
			return data.endsWith(filterValue);

		// Any other operator code never matches.
		return false;
	}

	// operator: 0 same day, 1 not same day, 2 before, 3 after
	public boolean matchesDate(Calendar cal)
	{
		try
		{
			if (cal == null)
			{
				return false;
			}

			Date ruleDate = getDateValue();
			
			if (ruleDate == null)
			{
				return false;
			}
			
			// Operators 0 and 1 compare calendar days. Operators 2 and 3 compare exact instants
			// against the rule date, which the yyyy-MM-dd parse sets to midnight.
			if (operator <= 1) 
			{
				GregorianCalendar ruleCal = new GregorianCalendar(1970, 1, 1);
				ruleCal.setTime(ruleDate);

				if (operator == 0)
					return Utils.isSameCalendarDay(cal, ruleCal);

			    if (operator == 1)
			    	return !Utils.isSameCalendarDay(cal, ruleCal);
			}

			if (operator == 2)
				return cal.getTime().before(ruleDate);

			if (operator == 3)
				return cal.getTime().after(ruleDate);

		}
		catch (Throwable e)
		{
			UVCLogger.logException(e, null, true);
		}
		
		return false;
	}

	// operator: 0 equal, 1 not equal, 2 greater, 3 less
	public boolean matchesInt(int data)
	{
		// An empty rule value reads as -1, so operator 0 then matches data that is also -1, such
		// as a number field with no value.
		int filterValue = getIntValue();
		
		if (operator == 0)
			return data == filterValue;

		if (operator == 1)
			return data != filterValue;

		if (operator == 2)
			return data > filterValue;

		if (operator == 3)
			return data < filterValue;

		return false;
	}

    static public Rule fromDbData(ResultSetInterface rsi)
    {
		try
		{
			// Column order is 0 id, 1 filter id, 2 position, 3 operator, 4 value and 6 field key.
			// Column 5 is read and discarded.
			int id = (int) rsi.getLong(0);
			int filterId = (int) rsi.getLong(1);
			int position = rsi.getShort(2);
			int operator = rsi.getShort(3);
			String value = rsi.getStringNoNull(4);
			rsi.getShort(5);
			String fieldId = rsi.getString(6);

			// Id 0 gives null, but only after every column has been read.
			if (id == 0)
				return null;
			
			return new Rule(id, filterId, position, fieldId, operator, value);
		}
		catch (Throwable e)
		{
			// Any read failure is logged and gives null.
			UVCLogger.logException(e, "FilterData.RuleData.parseDbData: " + e, false);
			return null;
		}
    }
}
