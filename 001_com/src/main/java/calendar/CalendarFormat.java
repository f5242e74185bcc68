package calendar;

/**
 * The user's calendar settings, set once the user's settings row is read (UserPreferences):
 * first day of the week, first week of the year, 12-hour clock and the date and time patterns.
 */
public final class CalendarFormat {

    /**
     * Zero, false and empty until the settings row sets them, so anything read before then sees
     * those values.
     */
    private static int weekStartDay;
    private static int firstWeekOfYear;
    private static boolean amPm;
    private static String datePattern = "";
    private static String timePattern = "";

    /**
     * Holds only static state and is never instantiated.
     */
    private CalendarFormat() {
    }

    public static void setWeekStartDay(int day) {
        weekStartDay = day;
    }

    public static void setFirstWeekOfYear(int week) {
        firstWeekOfYear = week;
    }

    public static int getWeekStartDay() {
        return weekStartDay;
    }

    public static int getFirstWeekOfYear() {
        return firstWeekOfYear;
    }

    public static void setAmPm(boolean useAmPm) {
        amPm = useAmPm;
    }

    public static void setDatePattern(String pattern) {
        datePattern = pattern;
    }

    public static void setTimePattern(String pattern) {
        timePattern = pattern;
    }
}
