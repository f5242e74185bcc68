/*
 * Callbacks, each given the affected records and a parent frame, for confirming opening,
 * recurrence edits, deletion, moves and assignment; each answers with a boolean.
 */
package app.planner;

import java.awt.Frame;
import java.util.Calendar;

public interface PickerHandler {

  boolean confirmOpen(CalendarItem record, java.awt.Frame ui);

  boolean promptRecurrence(CalendarItem record, java.awt.Frame ui,
      Calendar from, Calendar to, Calendar current, int daysInMonth);

  boolean confirmDelete(CalendarItem[] records, java.awt.Frame ui, int kind);

  boolean confirmMove(CalendarItem[] records, java.awt.Frame ui,
      int folderId, int userCode);

  boolean confirmAssign(CalendarItem[] records, java.awt.Frame ui,
      String[] ownerNames, int userCode);
}
