/*
 * Holds one filter condition: a field type, an optional custom field name, an operator code and a
 * value kept as text. It tests candidate values against that condition. The typed getters convert
 * the stored text on each call, and each matches method picks its comparison from the operator
 * code, returning false for codes it does not handle. fromDbData builds a rule from a database
 * row; FilterPanel and RuleTableModel treat a rule with id 0 as new.
 */
package app.contacts;

import com.dorritix.database.ResultSetInterface;
import com.dorritix.utils.DateUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.UVCLogger;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FilterRule {
    public int id;
    public int ownerId;
    public int fieldType;
    public String customFieldName;
    public int operator;
    public String value;
    public boolean modified;
    /**
     * Field type that fromDbData forces whenever a row carries a custom field name.
     */
    public static final int CUSTOM_FIELD_TYPE = 9999;

    public FilterRule() {
        // Value starts empty, so the parsing getters see length 0 rather than null.
        this.value = "";
    }

    public FilterRule(int id, int ownerId, int fieldType, String customFieldName, int operator, String value) {
        this.id = id;
        this.ownerId = ownerId;
        this.fieldType = fieldType;
        this.customFieldName = customFieldName;
        this.operator = operator;
        this.value = value;
    }

    @Override
    public Object clone() {
        return new FilterRule(this.id, this.ownerId, this.fieldType, this.customFieldName, this.operator, this.value);
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Empty text gives -1 without parsing; -1 is also the fallback handed to NumberUtils for text
     * it cannot parse.
     */
    public int getIntValue() {
        int i = -1;
        if (this.value.length() > 0) {
            i = NumberUtils.parseInt(this.value, -1);
        }
        return i;
    }

    /**
     * Commas are stripped before parsing as a float, so "1,250.5" reads as 1250.5. Empty text
     * gives 0, which is also the parse fallback; the float is widened to double on return.
     */
    public double getDoubleValue() {
        float f = 0.0F;
        if (this.value.length() > 0) {
            f = NumberUtils.parseFloat(this.value.replace(",", ""), 0.0F);
        }
        return f;
    }

    /**
     * Uses FilterData.createDateFormat(), the same format that setValue(Date) writes. Empty text
     * or a parse failure yields null, and failures are logged.
     */
    public Date getDateValue() {
        Date date = null;
        try {
            if (this.value.length() > 0) {
                date = FilterData.createDateFormat().parse(this.value);
            }
        } catch (Throwable e) {
            UVCLogger.logException(e, null, true);
        }
        return date;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValue(double d) {
        this.value = Double.toString(d);
    }

    public void setValue(int i) {
        this.value = Integer.toString(i);
    }

    public void setValue(Date date) {
        if (date == null) {
            this.value = "";
        } else {
            this.value = FilterData.createDateFormat().format(date);
        }
    }

    /**
     * Case-insensitive text test. A null candidate matches only a null or empty rule value, and a
     * null rule value matches only empty text. Operators 0 to 5 mean contains, does not contain,
     * equals, does not equal, starts with and ends with. Example: value "Ann" with operator 4
     * matches "anna".
     */
    public boolean matchesText(String text) {
        if (text == null) {
            return this.value == null || this.value.length() == 0;
        } else if (this.value == null) {
            return text.length() == 0;
        } else {
            String lowerValue = this.value.toLowerCase();
            String lowerText = text.toLowerCase();
            int i = this.operator;
            if (i == 0) {
                return lowerText.contains(lowerValue);
            }
            if (i == 1) {
                return !lowerText.contains(lowerValue);
            }
            if (i == 2) {
                return lowerText.equals(lowerValue);
            }
            if (i == 3) {
                return !lowerText.equals(lowerValue);
            }
            if (i == 4) {
                return lowerText.startsWith(lowerValue);
            }
            if (i == 5) {
                return lowerText.endsWith(lowerValue);
            }
            return false;
        }
    }

    /**
     * Compares one Calendar field with the integer value: operator 4 the year, 5 the month, 6 the
     * day of the month, 7 the week of the month. Months use Calendar's zero-based numbering, so 0
     * is January. A value of 50 compares against today instead of a fixed number.
     */
    public boolean matchesDatePart(Calendar calendar) {
        int intValue = getIntValue();
        if (this.operator == 4) {
            return calendar.get(1) == intValue;
        }
        if (this.operator == 5) {
            if (intValue == 50) {
                return calendar.get(2) == Calendar.getInstance().get(2);
            }
            return calendar.get(2) == intValue;
        } else if (this.operator == 6) {
            // With 50, both the month and the day must equal today's.
            if (intValue == 50) {
                if (calendar.get(2) != Calendar.getInstance().get(2)) {
                    return false;
                }
                return calendar.get(5) == Calendar.getInstance().get(5);
            }
            return calendar.get(5) == intValue;
        } else if (this.operator != 7) {
            return false;
        } else {
            // With 50, the date matches when it falls in the current week. If it is in today's
            // month, the week-of-month numbers are compared directly. Otherwise the week's first
            // and last days are checked, because a week that spans two months has a different
            // week-of-month number in each.
            if (intValue == 50) {
                Calendar instance = Calendar.getInstance();
                if (calendar.get(2) == instance.get(2)) {
                    return calendar.get(4) == instance.get(4);
                }
                // Days since the week's first day, wrapped into 0 to 6. Example: weeks start
                // Monday (2) and today is Sunday (1), so 0 - 1 = -1 becomes 6 days back.
                int i = (instance.get(7) - 1) - (instance.getFirstDayOfWeek() - 1);
                if (i < 0) {
                    i += 7;
                }
                instance.add(5, -i);
                if (calendar.get(2) == instance.get(2)) {
                    return calendar.get(4) == instance.get(4);
                }
                // Six days after the first day is the week's last day.
                instance.add(5, 6);
                if (calendar.get(2) != instance.get(2)) {
                    return false;
                }
                return calendar.get(4) == instance.get(4);
            }
            return calendar.get(4) == intValue;
        }
    }

    /**
     * Operators 4 and above go to matchesDatePart; 0 and 1 test same day or not, 2 whether the
     * candidate is before the stored date, and 3 whether it is after. A null calendar, a missing
     * or unparsable value, or any exception gives false.
     */
    public boolean matchesDate(Calendar calendar) {
        try {
            if (calendar == null) {
                return false;
            }
            if (this.operator >= 4) {
                return matchesDatePart(calendar);
            }
            Date date = getDateValue();
            if (date == null) {
                return false;
            }
            if (this.operator <= 1) {
                // setTime replaces the date given to the constructor straight away.
                GregorianCalendar gregorianCalendar = new GregorianCalendar(1970, 1, 1);
                gregorianCalendar.setTime(date);
                if (this.operator == 0) {
                    return DateUtils.isSameDay(calendar, gregorianCalendar);
                }
                if (this.operator == 1) {
                    return !DateUtils.isSameDay(calendar, gregorianCalendar);
                }
            }
            if (this.operator == 2) {
                return calendar.getTime().before(date);
            }
            if (this.operator != 3) {
                return false;
            }
            return calendar.getTime().after(date);
        } catch (Throwable e) {
            UVCLogger.logException(e, null, true);
            return false;
        }
    }

    /**
     * Uses the same operator codes as matchesInt, compared against getDoubleValue().
     */
    public boolean matchesDouble(double val) {
        double doubleValue = getDoubleValue();
        if (this.operator == 0) {
            return val == doubleValue;
        } else if (this.operator == 1) {
            return val != doubleValue;
        } else if (this.operator == 2) {
            return val > doubleValue;
        } else {
            if (this.operator == 3) {
                return val < doubleValue;
            }
            return false;
        }
    }

    /**
     * Operator 0 equal, 1 not equal, 2 candidate greater than the value, 3 candidate less; any
     * other code gives false. An empty value compares as -1.
     */
    public boolean matchesInt(int val) {
        int intValue = getIntValue();
        if (this.operator == 0) {
            return val == intValue;
        } else if (this.operator == 1) {
            return val != intValue;
        } else if (this.operator == 2) {
            return val > intValue;
        } else {
            if (this.operator == 3) {
                return val < intValue;
            }
            return false;
        }
    }

    /**
     * Reads columns 0 to 6 of the current row. A custom field name overrides any other field type,
     * an id of 0 gives null, and any read error is logged and gives null.
     */
    public static FilterRule fromDbData(ResultSetInterface resultSetInterface) {
        try {
            int id = resultSetInterface.getLong(0);
            int ownerId = resultSetInterface.getLong(1);
            short fieldType = resultSetInterface.getShort(2);
            short operator = resultSetInterface.getShort(3);
            String value = resultSetInterface.getStringNoNull(4);
            // column 5 is read but not used
            resultSetInterface.getShort(5);
            String customFieldName = resultSetInterface.getString(6);
            if (customFieldName != null && fieldType != CUSTOM_FIELD_TYPE) {
                UVCLogger.logInfo("Overriding FilterRule to custom field type from: " + fieldType);
                fieldType = CUSTOM_FIELD_TYPE;
            }
            if (id == 0) {
                return null;
            }
            return new FilterRule(id, ownerId, fieldType, customFieldName, operator, value);
        } catch (Throwable e) {
            UVCLogger.logException(e, "FilterData.RuleData.parseDbData: " + e, false);
            return null;
        }
    }
}
