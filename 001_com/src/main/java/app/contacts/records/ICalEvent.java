/*
 * Holds one calendar event as raw iCalendar property strings, reads a VEVENT text block into them
 * and writes them back out. readEventBlock takes one block from a reader with its VTIMEZONE
 * definitions dropped. parseEvent splits the block into logical lines and fills the fields, and
 * toICalString serializes the fields again with CRLF line ends. parseRecurrence and setRecurrence
 * translate between the RRULE text and a RepeatRule, and they agree on what its repeat type and
 * three numeric parameters mean. Text properties go through decodeProperty on input and
 * encodeProperty on output, so escaping and quoted-printable handling must stay paired.
 */
package app.contacts.records;

import resources.Messages;
import com.dorritix.utils.NetworkUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.io.IOException;
import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class ICalEvent {
    public String uid;
    public String transparency;
    public String summary;
    public String location;
    public String description;
    public String status;
    public String categories;
    /**
     * start and end keep the DTSTART and DTEND values exactly as read; toICalString adds
     * VALUE=DATE when a value is 8 characters or shorter, meaning a bare date with no time part.
     */
    public String start;
    public String end;
    /**
     * Holds either a "FREQ=..." rule or an older space-separated rule; parseRecurrence reads both
     * forms, while setRecurrence writes only the FREQ form.
     */
    public String rrule;
    public String timeZoneId;
    /**
     * parseEvent resets this to 1 before parsing; a PRIORITY line whose value does not parse gives
     * 0.
     */
    public int priority;
    public String method;
    public String duration;
    public String sequence;
    public String recurrenceId;
    public String organizer;
    /**
     * Each entry is the attendee line with the "ATTENDEE;" prefix cut off. parseEvent creates the
     * list lazily and never clears it, so parsing twice into the same object appends to the
     * entries already there.
     */
    public ArrayList attendees;

    public String lastModified;
    public String created;
    public String dtStamp;
    /**
     * Only toICalString reads this list, writing one EXDATE line per element; parseEvent does not
     * fill it.
     */
    public ArrayList exceptionDates;
    public String accessClass;
    public String calScale;
    /**
     * Picks the charset for quoted-printable output in encodeProperty and adds the CHARSET=UTF-8
     * parameter when the text had to be encoded.
     */
    public boolean utf8Charset = false;


    public ICalEvent() {
    }

    /**
     * The index is the weekday number, with 0 for Sunday. Weekly rules use it as a bit position in
     * a day mask: MO and WE give bits 1 and 3, a mask of 10. Weekday-of-month rules store the
     * index itself in repeatParam2.
     */
    static final String[] weekdayCodes = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    /**
     * Collects the lines of one event or calendar, each followed by '\n', and stops at
     * END:VCALENDAR or END:VEVENT. It returns null if the stream ends first, and any partial text
     * read so far is lost.
     */
    public static String readEventBlock(BufferedReader apInput) throws IOException {
        StringBuilder b = new StringBuilder();
        String line;
        boolean insideTimezone = false;
        while ((line = NetworkUtils.readLine(apInput, 100000)) != null) {
            // Every line inside a timezone definition is skipped, and that includes its END line.
            if (insideTimezone) {
                if (line.contains("END:VTIMEZONE"))
                    insideTimezone = false;
                continue;
            }
            // The BEGIN:VTIMEZONE line itself is not kept.
            if (line.contains("BEGIN:VTIMEZONE"))
                insideTimezone = true;
            else {
                b.append(line).append('\n');
                if (line.contains("END:VCALENDAR"))
                    return b.toString();
                else if (line.contains("END:VEVENT")) {
                    // After END:VEVENT, one more line is read and kept, whatever it contains,
                    // before the block is returned.
                    b.append(NetworkUtils.readLine(apInput, 100000)).append('\n');
                    return b.toString();
                }
            }
        }
        return null;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * ndx is an index into the localized category names; an index outside that array throws.
     */
    public void setCategoryIndex(int ndx) {
        categories = Messages.getStrings("AppointmentCategoryText")[ndx];
    }

    /**
     * Matches the stored category text against the localized names without regard to case. It
     * returns 7 when there is no category or no name matches.
     */
    public int getCategoryIndex() {
        if (categories == null)
            return 7;
        String catStrings[] = Messages.getStrings("AppointmentCategoryText");
        for (int i = 0; i < catStrings.length; i++)
            if (categories.equalsIgnoreCase(catStrings[i]))
                return i;
        return 7;
    }

    /**
     * Fills rr, or a new RepeatRule when rr is null, after first clearing it to a never-repeating
     * rule with no end date. Callers can therefore reuse one object for many events.
     */
    public RepeatRule parseRecurrence(RepeatRule rr) {
        if (rr == null)
            rr = new RepeatRule();
        rr.repeatType = RepeatRule.REPEAT_TYPE_NEVER;
        rr.repeatParam1 = 0;
        rr.repeatParam2 = 0;
        rr.repeatParam3 = 0;
        rr.endDateFlag = false;
        rr.endDate = null;

        // With no RRULE the cleared, never-repeating rule is the result.
        if (rrule == null)
            return rr;

        if (rrule.contains("FREQ=")) {  //新格式
            boolean isYearly = false;
            for (String part : StringUtils.split(rrule, ';')) {
                if (part.contains("FREQ=")) {
                    if (part.contains("DAILY"))
                        rr.repeatType = RepeatRule.REPEAT_TYPE_DAILY; // daily
                    else if (part.contains("WEEKLY"))
                        rr.repeatType = RepeatRule.REPEAT_TYPE_WEEKLY; // weekly
                    else if (part.contains("MONTHLY")) {
                        // BYDAY is looked for in the whole rule, not just this part, so the
                        // monthly type does not depend on where BYDAY appears.
                        if (rrule.contains("BYDAY="))
                            rr.repeatType = RepeatRule.REPEAT_TYPE_WEEKDAY_OF_MONTH; // monthly by weekday pattern
                        else
                            rr.repeatType = RepeatRule.REPEAT_TYPE_MONTHLY; // monthly by date
                    } else if (part.contains("YEARLY")) {
                        if (rrule.contains("BYDAY=")) {
                            rr.repeatType = RepeatRule.REPEAT_TYPE_WEEKDAY_OF_MONTH;
                            // A yearly rule with BYDAY becomes a weekday-of-month rule counted in
                            // months; see the multiplication below.
                            isYearly = true;
                        } else
                            rr.repeatType = RepeatRule.REPEAT_TYPE_YEARLY; // yearly
                    }
                }
                int pos;
                // INTERVAL goes into the parameter that fits the type already set, so it lands
                // correctly only if FREQ came before it. A value that fails to parse becomes 1.
                if ((pos = part.indexOf("INTERVAL=")) != -1) {
                    short interval = (short) NumberUtils.parseInt(part.substring(pos + 9), 1);
                    // Example: FREQ=YEARLY;BYDAY=1SU;INTERVAL=2 stores repeatParam3 = 24, meaning
                    // every 24 months.
                    if (isYearly) interval *= 12;
                    if (rr.repeatType == RepeatRule.REPEAT_TYPE_WEEKDAY_OF_MONTH) {
                        rr.repeatParam3 = interval;
                    } else
                        rr.repeatParam1 = interval;
                }
                if ((pos = part.indexOf("BYDAY=")) != -1) {
                    String days[] = StringUtils.split(part.substring(pos + 6), ',');
                    if (rr.repeatType == RepeatRule.REPEAT_TYPE_WEEKDAY_OF_MONTH) {
                        // Only the first BYDAY entry is used. Its ordinal becomes repeatParam1: -1
                        // maps to 4, 2 to 1, 3 to 2, 4 to 3, and anything else leaves 0. For
                        // example, 3TU gives repeatParam1 2 and repeatParam2 2.
                        if (days[0].contains("-1"))
                            rr.repeatParam1 = 4;
                        else if (days[0].indexOf('2') != -1)
                            rr.repeatParam1 = 1;
                        else if (days[0].indexOf('3') != -1)
                            rr.repeatParam1 = 2;
                        else if (days[0].indexOf('4') != -1)
                            rr.repeatParam1 = 3;
                        for (short i = 0; i < 7; i++)
                            if (days[0].contains(weekdayCodes[i])) {
                                rr.repeatParam2 = i;
                                break;
                            }
                    } else {
                        // Builds a day mask from every entry. For example, BYDAY=MO,FR gives bits
                        // 1 and 5, which is 34.
                        for (int i = 0; i < days.length; i++) {
                            for (int j = 0; j < 7; j++)
                                if (days[i].indexOf(weekdayCodes[j]) != -1) {
                                    rr.repeatParam2 |= (1 << j);
                                    break;
                                }
                        }
                    }
                }
                if ((pos = part.indexOf("UNTIL=")) != -1) {
                    rr.endDateFlag = true;
                    // An UNTIL value is always read as GMT here.
                    rr.endDate = StringUtils.parseDate(part.substring(pos + 6), "GMT");
                }
            }
            return rr;
        }

        // older space-separated rule format
        int pos = rrule.indexOf(' ');
        // A rule with no space has no parameters to read, so the rule stays never-repeating.
        if (pos == -1) return rr;
        // The letters before the first number give the type, and the digits up to the first space
        // give the interval, with 1 used when they do not parse.
        if (rrule.charAt(0) == 'D') {
            rr.repeatParam1 = (short) NumberUtils.parseInt(rrule.substring(1, pos), 1);
            rr.repeatType = RepeatRule.REPEAT_TYPE_DAILY;
        } else if (rrule.charAt(0) == 'W') {
            rr.repeatParam1 = (short) NumberUtils.parseInt(rrule.substring(1, pos), 1);
            int p;
            // Trace for "W2 MO WE #5": the interval is 2, the tokens MO and WE set bits 1 and 3
            // (mask 10), and "#5" matches no weekday and is skipped.
            pos++;
            do {
                p = rrule.indexOf(' ', pos);
                String day;
                if (p == -1)
                    day = rrule.substring(pos);
                else
                    day = rrule.substring(pos, p);
                // When p is -1 this sets pos to 0, but the loop ends on that same pass.
                pos = p + 1;
                for (int i = 0; i < 7; i++)
                    if (weekdayCodes[i].equals(day)) {
                        rr.repeatParam2 |= (1 << i);
                        break;
                    }
            } while (p != -1);
            rr.repeatType = RepeatRule.REPEAT_TYPE_WEEKLY;
        } else if (rrule.charAt(0) == 'M' && rrule.charAt(1) == 'D') {
            rr.repeatParam1 = (short) NumberUtils.parseInt(rrule.substring(2, pos), 1);
            rr.repeatType = RepeatRule.REPEAT_TYPE_MONTHLY;
        } else if (rrule.charAt(0) == 'Y' && (rrule.charAt(1) == 'D' || rrule.charAt(1) == 'M')) {
            rr.repeatParam1 = (short) NumberUtils.parseInt(rrule.substring(2, pos), 1);
            rr.repeatType = RepeatRule.REPEAT_TYPE_YEARLY;
        } else if (rrule.charAt(0) == 'M' && rrule.charAt(1) == 'P') {
            rr.repeatParam3 = (short) Integer.parseInt(rrule.substring(2, pos));
            // A '-' anywhere in the rule selects the last-week ordinal, 4, as "-1" does in the
            // FREQ form.
            pos = rrule.indexOf('-');
            if (pos != -1) {
                rr.repeatParam1 = (short) 4;
            } else {
                pos = rrule.indexOf('+');
                if (pos == -1) return rr;
                // The digit is 1-based here and 0-based in repeatParam1, so "1+" becomes 0, which
                // matches the FREQ branch's default.
                rr.repeatParam1 = (short) (NumberUtils.parseInt("" + rrule.charAt(pos - 1), 1) - 1);
            }
            // Moves past the sign and the following space to reach the weekday code.
            pos += 2;
            int p = rrule.indexOf(' ', pos);
            String day;
            if (p == -1)
                day = rrule.substring(pos);
            else
                day = rrule.substring(pos, p);
            for (short i = (short) 0; i < 7; i++)
                if (weekdayCodes[i].equals(day)) {
                    rr.repeatParam2 = i;
                    break;
                }
            rr.repeatType = RepeatRule.REPEAT_TYPE_WEEKDAY_OF_MONTH;
        }
        rr.endDateFlag = false;
        // The last token gives the end of the rule. "#n" is a count and sets no end date. A token
        // of at least 8 characters is an end date, read as GMT when StringUtils sees a UTC
        // timestamp. Tokens shorter than 2 characters are ignored.
        pos = rrule.lastIndexOf(' ');
        if (pos == -1) return rr;
        String lastToken = rrule.substring(pos + 1).trim();
        if (lastToken.length() < 2) return rr;
        if (lastToken.charAt(0) == '#') {
            int count = Integer.parseInt(lastToken.substring(1));
        } else if (lastToken.length() >= 8) {
            rr.endDateFlag = true;
            String tzSpecifier;
            if (StringUtils.isUtcTimestamp(lastToken))
                tzSpecifier = "GMT";
            else
                tzSpecifier = null;
            rr.endDate = StringUtils.parseDate(lastToken, tzSpecifier);
        }
        return rr;
    }

    /**
     * Builds the FREQ form that parseRecurrence reads back. The meaning of the parameters depends
     * on the type. For weekly rules param2 is the day mask. For weekday-of-month rules interval is
     * the week ordinal (4 means last), param2 is the weekday index, and param3 is the month
     * interval.
     */
    public void setRecurrence(int rule, int interval, int param2, int param3, boolean isEndDate, Calendar endDate, Calendar startDate) {
        // Any type not handled below leaves the event with no recurrence, and then no UNTIL is
        // added either.
        rrule = null;
        if (rule == RepeatRule.REPEAT_TYPE_WEEKLY) {
            rrule = "FREQ=WEEKLY;INTERVAL=";
            rrule += Integer.toString(interval);
            rrule += ";BYDAY=";
            boolean isFirst = true;
            for (int i = 0, j = 1; i < 7; i++, j <<= 1) {
                // Emits the codes in Sunday-to-Saturday order. A mask of 34 gives "BYDAY=MO,FR",
                // and a mask of 0 leaves BYDAY empty.
                if ((param2 & j) > 0) {
                    if (!isFirst)
                        rrule += ",";
                    rrule += weekdayCodes[i];
                    isFirst = false;
                }
            }
        } else if (rule == RepeatRule.REPEAT_TYPE_MONTHLY) {
            rrule = "FREQ=MONTHLY;INTERVAL=";
            rrule += Integer.toString(interval);
        } else if (rule == RepeatRule.REPEAT_TYPE_YEARLY) {
            rrule = "FREQ=YEARLY;INTERVAL=";
            rrule += Integer.toString(interval);
            rrule += ";BYMONTH=";
            // Calendar.MONTH counts from 0, so adding 1 gives the 1-based BYMONTH value. startDate
            // is only read for yearly rules.
            rrule += Integer.toString(startDate.get(Calendar.MONTH) + 1);
        } else if (rule == RepeatRule.REPEAT_TYPE_DAILY) {
            rrule = "FREQ=DAILY;INTERVAL=";
            rrule += Integer.toString(interval);
        } else if (rule == RepeatRule.REPEAT_TYPE_WEEKDAY_OF_MONTH) {
            rrule = "FREQ=MONTHLY;INTERVAL=";
            rrule += Integer.toString(param3);
            rrule += ";BYDAY=";
            // Example: interval 1, param2 2, param3 1 gives "FREQ=MONTHLY;INTERVAL=1;BYDAY=2TU",
            // which parseRecurrence turns back into the same three parameters.
            if (interval == 4)
                rrule += "-1";
            else
                rrule += Integer.toString(interval + 1);
            rrule += weekdayCodes[param2];
        }
        if (rrule != null && isEndDate)
            rrule += ";UNTIL=" + StringUtils.formatDateTime(endDate, false);
    }

    /**
     * Adds a duration such as "PT1H30M" to calendar. Scanning from index 1 skips 'P', the empty number
     * before 'T' throws and is ignored, and then 1 hour and 30 minutes are added. Only D, H and M
     * units are applied.
     */
    public void applyDuration(Calendar calendar) {
        if (duration == null)
            return;
        int startPos = 1, count;
        for (int i = startPos; i < duration.length(); i++) {
            // Digits are collected until a unit letter; the text from startPos up to that letter
            // is the number.
            if (Character.isDigit(duration.charAt(i))) continue;
            try {
                count = Integer.parseInt(duration.substring(startPos, i));
                if (duration.charAt(i) == 'D')
                    calendar.add(Calendar.DAY_OF_MONTH, count);
                if (duration.charAt(i) == 'H')
                    calendar.add(Calendar.HOUR, count);
                if (duration.charAt(i) == 'M')
                    calendar.add(Calendar.MINUTE, count);
            } catch (Exception e) {
            }
            // startPos moves past every non-digit, including 'P' and 'T', so each number starts
            // right after the previous letter.
            startPos = i + 1;
        }
    }

    /* Formats a text property line, quoted-printable encoded when requested */
    private String encodeProperty(String type, String value, boolean forImport) {
        // Output that is not for import uses backslash escaping instead of quoted-printable.
        if (!forImport)
            return type + ':' + escapeText(value);
        String encoded = StringUtils.encodeQuotedPrintable(value, utf8Charset, true, true);
        // When encoding changed nothing, the plain form is written without an ENCODING parameter.
        if (encoded.equals(value))
            return type + ':' + encoded;
        if (utf8Charset)
            return type + ";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:" + encoded;
        else
            return type + ";ENCODING=QUOTED-PRINTABLE:" + encoded;
    }

    /* Backslash-escapes the backslash first, then , ; : and ", so that removeChar(s, '\\', true) in
       decodeProperty gives the text back */
    private static String escapeText(String value) {
        return StringUtils.escapeChars(StringUtils.replaceAll(value, "\\", "\\\\"),
                new char[]{',', ';', ':', '"'}, '\\');
    }

    /**
     * type is the whole logical line, so the parameter tests below look at everything before and
     * after the colon.
     */
    private static String decodeProperty(String type, String value) {
        boolean isUTF8 = type.contains("CHARSET=UTF-8");
        try {
            // Assumes each character holds a single byte and reads those bytes again as UTF-8 when
            // the line declares UTF-8 or the bytes already form valid UTF-8. If the conversion
            // fails, the value is left as it was.
            byte b[] = value.getBytes("ISO-8859-1");
            if (isUTF8 || StringUtils.isValidUtf8(b, 0, b.length))
                value = new String(b, "UTF-8");
        } catch (Exception e) {
        }
        // Values that are not quoted-printable have the backslash escapes from escapeText removed.
        if (!type.contains("ENCODING=QUOTED-PRINTABLE")) {
            value = StringUtils.removeChar(value, '\\', true);
            return value;
        }
        try {
            // If decoding fails, the error is logged and the property becomes an empty string.
            return StringUtils.decodeQuotedPrintable(value, isUTF8);
        } catch (Throwable e) {
            UVCLogger.logException(e, null, true);
        }
        return "";
    }

    /**
     * Steps back over CR, LF and spaces to see whether the last real character before pos is '=',
     * which marks a quoted-printable soft line break. The loop stops at index 0, which is then
     * tested as it is.
     */
    private static boolean endsWithEquals(String s, int pos) {
        while (pos > 0 && (s.charAt(pos) == '\r' || s.charAt(pos) == '\n' || s.charAt(pos) == ' '))
            pos--;
        return s.charAt(pos) == '=';
    }

    /**
     * Returns the index of the '\n' that ends the logical line starting at pos, or -1 when no '\n'
     * follows. Because of that, a final line without a newline is never returned to parseEvent.
     */
    private int findLogicalLineEnd(String s, int pos) {
        pos = s.indexOf('\n', pos);
        if (pos == -1) return pos;
        int p, nextPos = pos + 1;
        boolean endsWithEquals = endsWithEquals(s, pos);
        while ((p = s.indexOf('\n', nextPos)) != -1) {
            String line = s.substring(nextPos, p);
            // A following line is joined when it starts with a space, when it is empty, or when
            // the previous line ended with '='. Example: in "DESCRIPTION:a=\nb\nUID:x\n" the first
            // break is at 14, "b" is joined because of the '=', and 16 is returned. The joined
            // text keeps its inner line breaks and leading spaces.
            if (line.length() > 0 && line.charAt(0) != ' ')
                if (!endsWithEquals) break;
            pos = nextPos = p;
            nextPos = pos + 1;
            endsWithEquals = endsWithEquals(s, pos);
        }
        return pos;
    }

    /**
     * Returns the text after the first colon that is outside double quotes, or "" when there is
     * none. Example: CN="A:B":mailto:x gives mailto:x.
     */
    private static String extractValue(String s) {
        boolean inQuotes = false;
        for (int i = 0; i < s.length(); i++) {
            if (!inQuotes && s.charAt(i) == ':')
                return s.substring(i + 1);
            if (s.charAt(i) == '\"')
                inQuotes = !inQuotes;
        }
        return "";
    }

    /**
     * Clears most fields before parsing. duration, lastModified, recurrenceId, calScale,
     * transparency, sequence and attendees are not cleared and keep any earlier values unless the
     * data sets them again.
     */
    public void parseEvent(String data) {
        int pos = 0, nextLine;
        int len = data.length();
        uid = null;
        summary = "";
        location = "";
        start = null;
        end = null;
        priority = 1;
        status = null;
        categories = null;
        accessClass = null;
        description = null;
        created = null;
        rrule = null;
        timeZoneId = null;
        method = null;
        organizer = null;
        dtStamp = null;

        boolean insideValarm = false;
        boolean insideTimezone = false;
        // Each pass handles one logical line, and pos moves to the character after its closing
        // '\n'.
        while ((nextLine = findLogicalLineEnd(data, pos)) != -1) {
            String line = data.substring(pos, nextLine).trim();
            pos = nextLine + 1;
            // Alarm and timezone sub-blocks are skipped line by line, so their properties cannot
            // overwrite the event's own.
            if (line.startsWith("BEGIN:VALARM")) {
                insideValarm = true;
                continue;
            } else if (line.startsWith("END:VALARM")) {
                insideValarm = false;
                continue;
            } else if (insideValarm) continue;
            if (line.startsWith("BEGIN:VTIMEZONE")) {
                insideTimezone = true;
                continue;
            } else if (line.startsWith("END:VTIMEZONE")) {
                insideTimezone = false;
                continue;
            }
            else if (insideTimezone) continue;
            // The value is everything after the first colon. A line with no colon has indexOf
            // return -1, so the whole line becomes the value.
            String value = line.substring(line.indexOf(':') + 1);
            if (line.startsWith("SUMMARY"))
                summary = decodeProperty(line, value);
            else if (line.startsWith("DTSTART")) {
                start = value;
                int tp;
                // The time zone ID is the parameter text from TZID= up to the first colon.
                if ((tp = line.indexOf("TZID=")) != -1)
                    timeZoneId = line.substring(tp + 5, line.indexOf(':'));
            } else if (line.startsWith("DTEND"))
                end = value;
            else if (line.startsWith("DURATION"))
                duration = value;
            else if (line.startsWith("DCREATED") || line.startsWith("CREATED"))
                created = value;
            else if (line.startsWith("LAST-MODIFIED"))
                lastModified = value;
            else if (line.startsWith("DESCRIPTION"))
                description = decodeProperty(line, value);
            else if (line.startsWith("LOCATION"))
                location = decodeProperty(line, value);
            else if (line.startsWith("CLASS"))
                accessClass = value;
            else if (line.startsWith("CATEGORIES"))
                categories = decodeProperty(line, value);
            else if (line.startsWith("PRIORITY"))
                priority = NumberUtils.parseInt(value, 0);
            else if (line.startsWith("RRULE"))
                rrule = value.trim();
            else if (line.startsWith("UID"))
                uid = value;
            else if (line.startsWith("RECURRENCE-ID"))
                recurrenceId = value;
            else if (line.startsWith("METHOD"))
                method = value;
            else if (line.startsWith("CALSCALE"))
                calScale = value;
            else if (line.startsWith("STATUS"))
                status = value;
            else if (line.startsWith("TRANSP"))
                transparency = value;
            else if (line.startsWith("ATTENDEE")) {
                if (attendees == null)
                    attendees = new ArrayList();
                // Cutting 9 characters turns both "ATTENDEE;CN=A:mailto:a" and "ATTENDEE:mailto:a"
                // into text that toICalString writes back the same way, since it picks ':' only
                // for values starting with "mailto:".
                attendees.add(line.substring("ATTENDEE;".length()));
            } else if (line.startsWith("ORGANIZER")) {
                organizer = line.substring("ORGANIZER;".length());
            } else if (line.startsWith("DTSTAMP"))
                dtStamp = value;
        }
    }

    /**
     * Writes the fixed opening lines. METHOD is added whenever method is not null, even if it is
     * empty, but CALSCALE is added only when it is non-empty.
     */
    public static String buildCalendarHeader(String method, String calScale) {
        StringBuilder builder = new StringBuilder("BEGIN:VCALENDAR\r\nPRODID:-//Sample Works Ltd.//Calendar 8.1//EN\r\nVERSION:2.0\r\n");
        if (method != null)
            builder.append("METHOD:").append(method).append("\r\n");
        if ((calScale != null) && (calScale.length() > 0))
            builder.append("CALSCALE:").append(calScale).append("\r\n");
        return builder.toString();
    }

    /**
     * start and end must be non-null, because their lengths are read without a check. PRIORITY is
     * written on every call, while the other optional properties appear only when set and
     * non-empty. duration and recurrenceId are not written.
     */
    public String toICalString(boolean includeCalendar, boolean forImport) {
        StringBuilder builder = new StringBuilder();
        if (includeCalendar)
            builder.append(buildCalendarHeader(this.method, this.calScale));
        builder.append("BEGIN:VEVENT\r\n");
        builder.append(encodeProperty("SUMMARY", this.summary, forImport)).append("\r\n");
        // A value of 8 characters or fewer is taken as a bare date and is tagged VALUE=DATE.
        if (this.start.length() <= 8) {
            builder.append("DTSTART;VALUE=DATE:").append(this.start).append("\r\n");
        } else builder.append("DTSTART:").append(this.start).append("\r\n");
        if (this.end.length() <= 8)
            builder.append("DTEND;VALUE=DATE:").append(this.end.toString()).append("\r\n");
        else builder.append("DTEND:").append(this.end).append("\r\n");
        if ((this.organizer != null) && (this.organizer.length() > 0)) {
            builder.append("ORGANIZER");
            // A stored organizer that starts with "mailto:" needs ':' as the separator. Anything
            // else is taken to start with parameters and gets ';'.
            if (this.organizer.startsWith("mailto:")) {
                builder.append(':');
            } else builder.append(';');
            builder.append(this.organizer).append("\r\n");
        }
        if ((this.attendees != null) && (this.attendees.size() > 0)) {
            Iterator it = this.attendees.iterator();
            while (it.hasNext()) {
                String attendee = (String) it.next();
                builder.append("ATTENDEE").append(attendee.startsWith("mailto:") ? ':' : ';').append(attendee).append("\r\n");
            }
        }

        if (created != null)
            builder.append("CREATED:").append(created).append("\r\n");
        if (lastModified != null)
            builder.append("LAST-MODIFIED:").append(lastModified).append("\r\n");
        if ((this.description != null) && (this.description.length() > 0))
            builder.append(encodeProperty("DESCRIPTION", this.description, forImport)).append("\r\n");
        if ((this.location != null) && (this.location.length() > 0))
            builder.append(encodeProperty("LOCATION", this.location, forImport)).append("\r\n");
        if ((this.categories != null) && (this.categories.length() > 0))
            builder.append(encodeProperty("CATEGORIES", this.categories, forImport)).append("\r\n");
        if ((this.rrule != null) && (this.rrule.length() > 0)) {
            builder.append("RRULE:").append(this.rrule).append("\r\n");
        }
        if ((this.exceptionDates != null) && (this.exceptionDates.size() > 0)) {
            Iterator it = this.exceptionDates.iterator();
            while (it.hasNext())
                builder.append("EXDATE:").append((String) it.next()).append("\r\n");
        }
        if ((this.uid != null) && (this.uid.length() > 0))
            builder.append("UID:").append(this.uid).append("\r\n");
        if ((this.sequence != null) && (this.sequence.length() > 0)) {
            builder.append("SEQUENCE:").append(this.sequence).append("\r\n");
        }
        builder.append("PRIORITY:").append(this.priority).append("\r\n");
        if ((this.status != null) && (this.status.length() > 0)) {
            builder.append("STATUS:").append(this.status).append("\r\n");
        }
        if ((this.transparency != null) && (this.transparency.length() > 0))
            builder.append("TRANSP:").append(this.transparency).append("\r\n");
        if ((this.dtStamp != null) && (this.dtStamp.length() > 0)) {
            builder.append("DTSTAMP:").append(this.dtStamp).append("\r\n");
        }
        if ((this.accessClass != null) && (this.accessClass.length() > 0))
            builder.append("CLASS:").append(this.accessClass).append("\r\n");
        builder.append("END:VEVENT\r\n");
        // The calendar wrapper ends with an extra blank line after END:VCALENDAR.
        if (includeCalendar)
            builder.append("END:VCALENDAR\r\n\r\n");
        return builder.toString();
    }
}
