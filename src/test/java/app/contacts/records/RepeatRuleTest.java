package app.contacts.records;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class RepeatRuleTest {

    /**
     * Every date is at 10:30, so each equality also checks that the time of day is kept.
     */
    private static Date day(int year, int month, int dayOfMonth) {
        return new GregorianCalendar(year, month, dayOfMonth, 10, 30).getTime();
    }

    /**
     * repeatParam1 is the interval in weeks and repeatParam2 the day mask: 1 Sunday, 2 Monday, 8
     * Wednesday.
     */
    private static RepeatRule weekly(int weeks, int dayMask) {
        RepeatRule rule = new RepeatRule();
        rule.repeatType = RepeatRule.REPEAT_TYPE_WEEKLY;
        rule.repeatParam1 = (short) weeks;
        rule.repeatParam2 = (short) dayMask;
        return rule;
    }

    @Test
    public void weeklyOnMondayAndWednesdayGivesTheNextDatesInTurn() {
        RepeatRule rule = weekly(1, 2 | 8); // Monday, Wednesday
        Date d = day(2026, Calendar.JANUARY, 5); // a Monday
        d = rule.nextOccurrence(d);
        assertEquals(day(2026, Calendar.JANUARY, 7), d);
        d = rule.nextOccurrence(d);
        assertEquals(day(2026, Calendar.JANUARY, 12), d);
        d = rule.nextOccurrence(d);
        assertEquals(day(2026, Calendar.JANUARY, 14), d);
    }

    @Test
    public void everySecondWeekSkipsAWeekAndKeepsTheTimeOfDay() {
        RepeatRule rule = weekly(2, 2 | 8);
        // From Wednesday 7 January the week's days are used up. With interval 2 the next date is
        // Monday 19, not 12.
        assertEquals(day(2026, Calendar.JANUARY, 19), rule.nextOccurrence(day(2026, Calendar.JANUARY, 7)));
        // from a Saturday, every week on Sunday: the next day
        assertEquals(day(2026, Calendar.JANUARY, 11), weekly(1, 1).nextOccurrence(day(2026, Calendar.JANUARY, 10)));
    }

    @Test
    public void monthlyOnTheLastFridayAndEveryNDays() {
        RepeatRule rule = new RepeatRule();
        rule.repeatType = RepeatRule.REPEAT_TYPE_WEEKDAY_OF_MONTH;
        rule.repeatParam1 = 4; // last
        rule.repeatParam2 = 5; // Friday
        rule.repeatParam3 = 1; // every month
        // 30 January 2026 is a Friday, so the next last Friday is 27 February.
        assertEquals(day(2026, Calendar.FEBRUARY, 27), rule.nextOccurrence(day(2026, Calendar.JANUARY, 30)));

        RepeatRule daily = new RepeatRule();
        daily.repeatType = RepeatRule.REPEAT_TYPE_DAILY;
        daily.repeatParam1 = 3;
        // Every 3 days: 27 February plus 3 is 2 March, since 2026 has no 29 February.
        assertEquals(day(2026, Calendar.MARCH, 2), daily.nextOccurrence(day(2026, Calendar.FEBRUARY, 27)));
    }
}
