package app.contacts.records;

import com.dorritix.database.AbstractDatabaseObject;
import com.dorritix.database.ParamInterface;
import com.dorritix.utils.LocaleUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import resources.AppResources;

/**
 * Repeat rule of a record.
 *
 * RepeatType:
 * 		 0 : Never
 * 		 1 : Repeat Weekly on
 * 		 2 : Repeat Monthly on the
 * 		 3 : Repeat Every month(s)
 * 		 4 : Repeat Every year(s)
 * 		 5 : Repeat Every day(s)
 *
 * RepeatParam1:
 *
 * 		RepeatType = 1 :					RepeatParam2 :
 * 		number of weeks between			1 - Sunday
 * 		repeats							2 - Monday
 * 										4 - Tuesday
 * 		RepeatType = 2 :					8 - Wednesday
 * 		0 - first day						16 - Thursday
 * 		1 - second day						32 - Friday
 * 		2 - third day						64 - Saturday
 * 		3 - fourth day
 * 		4 - last day
 *
 * 		If RepeatType=3, contains the
 * 		number of months to increment
 * 		the event on
 *
 * 		If RepeatType=5, contains the
 * 		number of days to increment
 * 		the event on Ex: every 2nd day
 *
 * 		If RepeatType=4, contains the
 * 		number of years to increment
 * 		the event on
 *
 * RepeatParam3:
 * 		RepeatType = 2 : number of months between repeats
 */

public class RepeatRule extends AbstractDatabaseObject {
	public int code;
	public short repeatType;
	public short repeatParam1;
	public short repeatParam2;
	public short repeatParam3;
	public boolean endDateFlag;
	public Date endDate;

	// following are not in the column list; they are added to the insert query by buildAddQueryFieldValues
	public int tableRef;
	public int tableRefCode;
	public int userCode;

	private final static String[] columnNames = {"Code", "RepeatType", "RepeatParam1", "RepeatParam2",
		"RepeatParam3", "EndDateFlag", "EndDate"};

	public static final int REPEAT_TYPE_NEVER = 0; // Never Repeat
	public static final int REPEAT_TYPE_WEEKLY = 1; // Repeat Weekly on
	public static final int REPEAT_TYPE_WEEKDAY_OF_MONTH = 2; // Repeat Monthly on the
	public static final int REPEAT_TYPE_MONTHLY = 3; // Repeat Every month(s)
	public static final int REPEAT_TYPE_YEARLY = 4; // Repeat Every year(s)
	public static final int REPEAT_TYPE_DAILY = 5; // Repeat Every day(s)

	public RepeatRule() {
		super(columnNames);
	}

    @Override
    public void setParamValues(final ParamInterface paramIface, int i) {
		paramIface.setParamValue(i++, code);
		paramIface.setParamValue(i++, repeatType);
		paramIface.setParamValue(i++, repeatParam1);
		paramIface.setParamValue(i++, repeatParam2);
		paramIface.setParamValue(i++, repeatParam3);
		paramIface.setParamValue(i++, endDateFlag);
		paramIface.setParamValue(i++, endDate, false);
    }

	/**
	 * Returns a human readable repeat text.
	 */
	public String getDescription() {
		String result = "";
		if (repeatType == REPEAT_TYPE_WEEKLY) {
			result += LocaleUtils.getLocalizedString("Resources/LocaleInfo", "Every") + ' ' + Integer.toString(repeatParam1)
				+ ' ' + LocaleUtils.getLocalizedString("Resources/LocaleInfo", "week(s)_on") + ' ';

			// Add days of week
			for (int i = 0; i < 7; i++) {
				// Bit i of repeatParam2 is the day of the week, with bit 0 meaning Sunday; the
				// array index uses the same order.
				if ((repeatParam2 & (1<<i)) > 0) {
					result += AppResources.Messages.getStringArray(0)[i] + ' ';
				}
			}
		} else if (repeatType == REPEAT_TYPE_WEEKDAY_OF_MONTH) {
			result += LocaleUtils.getLocalizedString("Resources/LocaleInfo", "Repeat_on_the") + ' '
				+ AppResources.Messages.getNamedStringArray("RepeatSpecialText")[repeatParam1] + ' '
				+ AppResources.Messages.getStringArray(0)[repeatParam2] + ' '
				+ LocaleUtils.getLocalizedString("Resources/LocaleInfo", "of_every") + ' '
				+ Integer.toString(repeatParam3) + ' '
				+ LocaleUtils.getLocalizedString("Resources/LocaleInfo", "month(s)");
		} else if (repeatType == REPEAT_TYPE_MONTHLY) {
			result += LocaleUtils.getLocalizedString("Resources/LocaleInfo", "Every") + ' '
				+ Integer.toString(repeatParam1) + ' '
				+ LocaleUtils.getLocalizedString("Resources/LocaleInfo", "month(s)");
		} else if (repeatType == REPEAT_TYPE_YEARLY) {
			result += LocaleUtils.getLocalizedString("Resources/LocaleInfo", "Every") + ' '
				+ Integer.toString(repeatParam1) + ' '
				+ LocaleUtils.getLocalizedString("Resources/LocaleInfo", "year(s)");
		} else if (repeatType == REPEAT_TYPE_DAILY) {
			result += LocaleUtils.getLocalizedString("Resources/LocaleInfo", "Every") + ' '
				+ Integer.toString(repeatParam1) + ' '
				+ LocaleUtils.getLocalizedString("Resources/LocaleInfo", "day(s)");
		}
		return result;
	}

	@Override
	public String buildAddQueryFieldNames() {
		String s = super.buildAddQueryFieldNames() +
				",TableRef,TableRefCode,UserCode,CreatedDate,LastModifiedDate,localLastModifiedDate";
		return s;
	}

	@Override
	public String buildAddQueryFieldValues() {
		// These values are joined into the SQL text, so they must line up one for one with the
		// extra names in buildAddQueryFieldNames.
		String s = super.buildAddQueryFieldValues() +
				"," + tableRef +					// TableRef
				"," + tableRefCode +    			// TableRefCode
				"," + userCode+         			// UserCode
				",CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP";

		return s;
	}

	/*****
	 * Calculates the date of the next occurrence from the referenceDate. The function will calculate only
	 * one occurrence at a time. It does not take into account the EndDate, the caller needs to check it.
	 *
	 * Time of the day is maintained from the referenceDate! It's up to the caller to set it correctly
	 * to the original or even to a predefined time of the day.
	 */
	public Date nextOccurrence(Date referenceDate) {
		// A new calendar defaults to the current time, so referenceDate is set on it before use in
		// the weekly and monthly branches.
		GregorianCalendar today = new GregorianCalendar();

		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(referenceDate);

		if (repeatType == REPEAT_TYPE_WEEKLY) { // every week
			today.setTime(referenceDate);
			// Worked example: a Wednesday is DAY_OF_WEEK 4, which gives index 3. The search starts
			// at index 4 (Thursday), on the day after the reference date.
			int todayDayAsEventsDay = today.get(Calendar.DAY_OF_WEEK) - 1; // -1 because java is Sun=1 and the day mask is Sun=0
			int iNumberOfTry = todayDayAsEventsDay + 1;
			today.add(Calendar.DAY_OF_MONTH, 1);
			// When no day at or after the start index can be set (1<<start > mask), it moves to
			// the Sunday repeatParam1 weeks ahead. Example: from a Saturday (start 7) with 1 week,
			// +1 then +0 lands on the next day, a Sunday.
			if (1 << iNumberOfTry > repeatParam2) {
				// we are already past the last day. jump to next week
				today.add(Calendar.DAY_OF_MONTH, repeatParam1*7 - iNumberOfTry);
				iNumberOfTry = 0;
			}
			// If no bit is set in the mask, gc keeps referenceDate, so the result is not later
			// than the input.
			for (int dayIndx = iNumberOfTry; dayIndx < 7; dayIndx++) {
				if ((repeatParam2 & (1<<dayIndx)) > 0) {
					gc.setTime(today.getTime());
					break;
				}
				today.add(Calendar.DAY_OF_MONTH, 1);
			}
		} else if (repeatType == REPEAT_TYPE_WEEKDAY_OF_MONTH) { // every month
			today.setTime(referenceDate);
			today.set(Calendar.DAY_OF_MONTH, 1);
			// Goes to the 1st of the month repeatParam3 months ahead; that month is the target
			// used for the checks below.
			today.add(Calendar.MONTH, repeatParam3);
			int iThisMonth = today.get(Calendar.MONTH);
			// Moves to the weekday repeatParam2 (0 is Sunday) in the week holding the 1st. If that
			// falls in the previous month, one week is added so the result is the first such
			// weekday of the target month.
			today.add(Calendar.DAY_OF_MONTH, repeatParam2 - (today.get(Calendar.DAY_OF_WEEK) - 1));
			if (today.get(Calendar.MONTH) != iThisMonth) {
				// we went into the previous month. Need to move one week forward
				today.add(Calendar.DAY_OF_MONTH, 7);
			}
			// The value 4 means the last such weekday: it steps forward until it leaves the month,
			// then goes back one week.
			if (repeatParam1 == 4) { // we want last occurance of the day of the month
				while (today.get(Calendar.MONTH) == iThisMonth) {
					today.add(Calendar.DAY_OF_MONTH, 7);
				}
				today.add(Calendar.DAY_OF_MONTH, -7);
			} else {
				// Values 0 to 3 give the first to fourth such weekday. A value of 3 can still run
				// into the next month, since nothing checks it here.
				today.add(Calendar.DAY_OF_MONTH, 7*repeatParam1);
			}
			gc.setTime(today.getTime());
		} else if (repeatType == REPEAT_TYPE_MONTHLY) {
			gc.setTime(referenceDate);
			// Calendar.add clamps the day of the month, so Jan 31 plus 1 month gives Feb 28 or 29.
			gc.add(Calendar.MONTH, repeatParam1);
		} else if (repeatType == REPEAT_TYPE_YEARLY) {
			gc.setTime(referenceDate);
			gc.add(Calendar.YEAR, repeatParam1);

		} else if (repeatType == REPEAT_TYPE_DAILY) {
			gc.setTime(referenceDate);
			gc.add(Calendar.DAY_OF_MONTH, repeatParam1);
		}
		return gc.getTime();
	}
}
