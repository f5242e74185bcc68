/*
 * Turns Java values into SQL literal text and back. Dates become quoted yyyy-MM-dd HH:mm:ss
 * strings in local or GMT time, strings become single-quoted literals with apostrophes doubled,
 * and booleans become 1 or 0. getLikePatternHandler turns a SQL LIKE pattern into a
 * case-insensitive regex: quotemeta escapes the text first, and only then are the LIKE wildcards
 * mapped.
 */
package com.dorritix.database;

import com.dorritix.utils.UVCLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class DatabaseUtils {

    /**
     * Null gives the unquoted keyword NULL, and any other date gives its formatted text wrapped in
     * single quotes. With inLocalTime false the fields are rendered in GMT, so the same instant
     * prints differently unless the default zone is GMT.
     */
    public static String getDbDateString(Date value, boolean inLocalTime) {
        String r;
        if (value == null) {
            r = "NULL";
        } else {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            if (inLocalTime) {
                df.setTimeZone(TimeZone.getDefault());
            } else {
                df.setTimeZone(new SimpleTimeZone(0, "GMT"));
            }
            r = '\'' + df.format(value) + '\'';
        }

        return r;
    }

    /**
     * Every apostrophe is doubled. When two apostrophes are found together, two more are inserted
     * and the loop skips past all four, and O'Brien becomes 'O''Brien'. With handleWildCards, ?
     * becomes _ and * becomes %, so a*b? gives 'a%b_'. Null yields ''.
     */
    public static String getDbString(String sSrc, boolean handleWildCards) {
        String ret;
        if (sSrc == null) {
            ret = "''";
        } else {
            StringBuilder buffer = new StringBuilder(sSrc);
            for (int i = 0; i < buffer.length(); i++) {
                if (handleWildCards) {
                    if (buffer.charAt(i) == '?') {
                        buffer.setCharAt(i, '_');
                    } else if (buffer.charAt(i) == '*') {
                        buffer.setCharAt(i, '%');
                    }
                }
                if (buffer.charAt(i) == '\'') {
                    if ((i + 1 != buffer.length()) && buffer.charAt(i + 1) == '\'') {
                        buffer.insert(i, "''");
                        i += 2;
                    } else {
                        buffer.insert(i, '\'');
                    }
                    i++;
                }
            }
            buffer.insert(0, '\'');
            buffer.append('\'');
            ret = buffer.toString();
        }
        return ret;
    }

    /**
     * Reads what getDbDateString writes: a leading quote strips the first and last characters.
     * Parsing uses the default time zone. Null, empty, NULL or unparsable input returns null, and
     * an unparsable input is logged first.
     */
    public static Date parseDbDateString(String sSrc) {
        Date ret = null;
        if (sSrc != null && sSrc.length() != 0 && !sSrc.equalsIgnoreCase("NULL")) {
            if (sSrc.startsWith("'")) {
                sSrc = sSrc.substring(1, sSrc.length() - 1);
            }

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                ret = formatter.parse(sSrc);
            } catch (Throwable t) {
                UVCLogger.logException(t, t.toString(), false);
            }
        }
        return ret;
    }

    public static String getBooleanString(boolean value) {
        if (value) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * Escaping comes first so regex characters in the text stay literal. quotemeta leaves _ and %
     * alone, so a_c% compiles to a.c.*?, and DOTALL lets the dots match newlines.
     */
    public static Pattern getLikePatternHandler(String pattern) {
        pattern = DatabaseUtils.quotemeta(pattern);
        pattern = pattern.replace("_", ".");
        pattern = pattern.replace("%", ".*?");

        return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    /**
     * Null throws IllegalArgumentException, and a.b* becomes a\.b\*.
     */
    public static String quotemeta(String str) {
        if (str == null) {
            throw new IllegalArgumentException("String cannot be null");
        }

        int len = str.length();
        if (len == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);
            if ("[](){}.*+?$^|#\\".indexOf(c) != -1) {
                sb.append("\\");
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
