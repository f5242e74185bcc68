/*
 * Holds a date together with the index of the slot it belongs to.
 */
package app.sync;

import java.util.Date;

public class DateIndex {
    Date date;
    int index;

    public DateIndex(Date date, int index) {
        this.date = date;
        this.index = index;
    }
}
