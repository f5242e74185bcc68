/*
 * Pairs a row's modified date with the sync-date slot it may advance.
 */
package app.localdb;

import java.util.Date;

public class DateIndex {
   public Date date;
   int dateIndex;
   
   public DateIndex(Date date, int dateIndex) {
      this.date = date;
      this.dateIndex = dateIndex;
   }
}
