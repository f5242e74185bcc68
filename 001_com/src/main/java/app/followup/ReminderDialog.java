/*
 * Lets the user set up a follow-up's alert reminder in an AlertPanel working on a given
 * AlertRecord. The panel starts from the user's preferred alert settings and the follow-up's date.
 * Confirming saves the panel into its settings and marks the dialog cancelable, which
 * FollowUpDialog checks before refreshing its label. Closing without confirming switches a
 * reminder that was new off again.
 */
package app.followup;

import app.contacts.AlertPanel;
import app.contacts.UserPreferences;
import app.contacts.records.AlertRecord;

import com.dorritix.core.AbstractApplication;
import com.dorritix.table2.DialogButtonPanel;
import com.dorritix.dialogs.HeaderPanel;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ComponentEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class ReminderDialog extends SheetDialog {

    private final AlertPanel reminderPanel;
    private final boolean newReminder;
    private final AlertRecord reminder;
    private JPanel centerPanel;

    public ReminderDialog(Dialog parent, boolean modal, AlertRecord reminder, Calendar dueDate,
                          boolean isAllDay, AbstractApplication application) {
        super(parent, modal);
        // Runs first so centerPanel exists when the alert panel is added to it.
        init();

        this.reminder = reminder;
        // A record with alertType 0 has no reminder yet; this flag decides whether close switches
        // it off again.
        newReminder = reminder.alertType == 0;
        reminderPanel = new AlertPanel(newReminder, reminder, false);
        centerPanel.add(reminderPanel);

        UserPreferences userPreferenceData =
                (UserPreferences) application.getUserPreferenceData();
        // Defaults come from the user preferences: active-day start hour and minute, alert flags,
        // e-mail and mobile address.
        reminderPanel.setAlertValues(1,
                userPreferenceData.calendarActiveDayStartHour,
                userPreferenceData.calendarActiveDayStartMin, 0,
                userPreferenceData.alertFlags,
                userPreferenceData.alertEmail,
                userPreferenceData.alertMobile);
        // isAllDay is true when the follow-up's show-time box is unchecked.
        reminderPanel.setAlertDate(dueDate, isAllDay);

        getContentPane().add(new HeaderPanel(null,
                LocaleUtils.getString("Resources/LocaleInfo", "Setup_a_follow_up_alert_reminder"), null), BorderLayout.NORTH);
        setTitle(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Alert_reminder"));
        getContentPane().add(new DialogButtonPanel(this, false), BorderLayout.SOUTH);

        // Delivers a component-shown event to the panel directly, so its shown handling runs
        // during construction.
        reminderPanel.dispatchEvent(
                new ComponentEvent(this, ComponentEvent.COMPONENT_SHOWN));
        SwingHelper.centerWindow(this, true, true);
    }

    private void init() {
        centerPanel = new JPanel();
        centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        getContentPane().add(centerPanel, BorderLayout.CENTER);
    }

    // A new reminder that was not confirmed is switched off again
    @Override
    public void close() {
        if (!isCancelable() && newReminder)
            reminder.alertType = 0;
        super.close();
    }

    @Override
    public boolean canShowSheet() {
        // Set before close so close keeps a newly created reminder instead of clearing it.
        setCancelable(true);
        reminderPanel.saveToSettings();
        close();
        return true;
    }
}
