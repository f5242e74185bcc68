/*
 * Loads one follow-up record in two steps. run queries through a saver object and copies the first
 * row into this task's fields and into the dialog's dueDate and followUp data. runSwingUpdate then
 * hands those values to the dialog and clears its cursor, so it depends on run having finished
 * first.
 */
package app.prefs;

import app.fileattachments.FollowUpSaver;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.richtext.SwingTask;
import com.dorritix.utils.UVCLogger;

class FollowUpLoadTask implements SwingTask {
    final FollowUpDialog followUpDialog;

    int followUpId;
    String followUpText;

    FollowUpLoadTask(FollowUpDialog o) {
        followUpDialog = o;
    }

    public void run() {
        // The second argument is 0 when the dialog already has a follow-up id and 1 when that id
        // is 0, so new and existing follow-ups are requested differently.
        FollowUpSaver fus = new FollowUpSaver( 0,
                (( followUpDialog.followUpId != 0 ) ? 0 : 1),
                followUpDialog.followUpId,
                followUpDialog.entryId,
                followUpDialog.reminderType,
                followUpDialog.flags,
                followUpDialog.application);
        ResultSetInterface rsi = fus.getResultSet();

        if ( rsi != null ) {
            if ( rsi.moveNext() ) {
                try {
                    // Columns are read by a running index, so the order of these getters must
                    // match the result set's column order. If a read throws, the values already
                    // copied are kept and the error is only logged.
                    int i = 0;
                    followUpId = rsi.getShort(i++);
                    followUpText = rsi.getString(i++);
                    followUpDialog.dueDate = rsi.getDate(i++);
                    followUpDialog.followUp.alertTime = rsi.getLong(i++);
                    followUpDialog.followUp.alertType = rsi.getShort(i++);
                    followUpDialog.followUp.alertDate = rsi.getUTCDate(i++);
                    followUpDialog.followUp.soundEnabled = rsi.getBoolean(i++);
                    followUpDialog.followUp.soundFile = rsi.getString(i++);
                    followUpDialog.followUp.emailEnabled = rsi.getBoolean(i++);
                    followUpDialog.followUp.emailAddress = rsi.getString(i++);
                    followUpDialog.followUp.popupEnabled = rsi.getBoolean(i++);

                } catch ( Throwable e ) {
                    UVCLogger.logException( e, "SelectFollowUp: " + e, false);
                }
            }
            rsi.close();
        }
    }

    public void runSwingUpdate() {
        // If no row was found, followUpId is still 0 and followUpText is still null, and these
        // defaults are passed on.
        followUpDialog.setFollowUp(followUpId, followUpDialog.dueDate, followUpText, followUpDialog.followUp);
        followUpDialog.setCursor( null );
    }
}
