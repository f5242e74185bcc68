/*
 * Splits a header body into lines at '\r' and reads the version from the first line after its
 * first character, using 1 as the default.
 */
package app.attachments;

import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class FileHeader {

    public int type = 0;
    public String[] lines;
    public int flags = 0;
    public int version = 1;
    public Date timestamp;

    public FileHeader(int type, String body) {
        this.type = type;
        this.lines = StringUtils.split(body, '\r');
        this.version = NumberUtils.parseIntOrDefault(this.lines[0].substring(1), 1);
        timestamp = Calendar.getInstance().getTime();
    }

    /**
     * Creates an empty header, with no timestamp and the default version 1.
     */
    public FileHeader(int flags) {
        lines = new String[0];
        this.flags = flags;
    }

}
