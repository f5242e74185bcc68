/*
 * Holds one response message split into lines at carriage returns, with its parsed number and the
 * time it was built; the second constructor makes an empty record carrying only an index.
 */
package app.attachments2;

import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * @file Response record holds a response message split into lines.
 */
public class ResponseRecord {

    public int kind = 0;
    public String[] lines;
    public int index = 0;
    public int number = 1;
    public Date timestamp;

    public ResponseRecord(int kind, String msg) {
        this.kind = kind;
        // The first line without its first character is parsed as the number, with 1 given as the
        // fallback.
        lines = StringUtils.split(msg, '\r');

        // parse response number
        number = NumberUtils.parseInt(lines[0].substring(1), 1);
        timestamp = Calendar.getInstance().getTime();
    }

    /**
     * No lines are parsed here, so number stays 1 and timestamp stays null.
     */
    public ResponseRecord(int index) {
        lines = new String[0];
        this.index = index;
    }
}
