/*
 * Reads one stored follow-up off the Swing thread and then hands it to FollowUpDialog. run queries
 * FollowUpQuery and writes the first row into the dialog's dueDate and reminder record and into
 * its own State and Message fields. runSwingUpdate then passes these to fillFields and clears the
 * wait cursor.
 */
package app.followup;

import app.followup2.FollowUpQuery;

import com.dorritix.database.ResultSetInterface;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.UVCLogger;

class FollowUpLoader implements SwingUpdateTask {

    final FollowUpDialog dialog;
    /**
     * Stays 0, with Message null, when no row is found; fillFields turns that into status 1 with
     * no message.
     */
    int State;
    String Message;

    FollowUpLoader(FollowUpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ResultSetInterface rsi = new FollowUpQuery(0,
                dialog.entryId != 0 ? 0 : 1, dialog.entryId, dialog.entryType, dialog.mode,
                dialog.idx, dialog.application).getResult();
        if (rsi != null) {
            if (rsi.moveNext()) {
                // Columns are read by position, so this order must match the query's result
                // columns; if a read fails, values read before it are kept and the rest stay
                // unchanged.
                try {
                    int column = 0;
                    State = rsi.getShort(column++);
                    Message = rsi.getString(column++);
                    dialog.dueDate = rsi.getDate(column++);
                    dialog.reminder.code = rsi.getLong(column++);
                    dialog.reminder.alertType = rsi.getShort(column++);
                    dialog.reminder.alertDate = rsi.getUTCDate(column++);
                    dialog.reminder.mobileFlag = rsi.getBoolean(column++);
                    dialog.reminder.mobileAddress = rsi.getString(column++);
                    dialog.reminder.emailFlag = rsi.getBoolean(column++);
                    dialog.reminder.emailAddress = rsi.getString(column++);
                    dialog.reminder.uvcMessageFlag = rsi.getBoolean(column++);
                    dialog.reminder.timeZoneId = rsi.getShort(column++);
                    dialog.reminder.timeZoneOffset = rsi.getShort(column++);
                } catch (Throwable e) {
                    UVCLogger.logException(e, "SelectFollowUp: " + e, false);
                }
            }
            // Closed whether or not a row was read.
            rsi.close();
        }
    }

    @Override
    public void runSwingUpdate() {
        dialog.fillFields(State, dialog.dueDate, Message, dialog.reminder);
        // A null cursor makes the dialog use its parent's cursor again, ending the wait cursor set
        // in the constructor.
        dialog.setCursor(null);
    }

}
