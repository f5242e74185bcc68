/*
 * Dialog for setting up an alert reminder on a follow-up. The constructor builds a padded vertical
 * content panel and adds an alert panel seeded with the user's default alert settings and the
 * given alarm date. It also adds a header and OK/Cancel buttons, then positions the window.
 * Confirming goes through isCancelable, which marks the dialog dismissible, saves the alert
 * changes and closes it. Closing without that flag undoes a new follow-up's alert type.
 */
package app.prefs;

import com.dorritix.core.AbstractApplication;
import com.dorritix.richtext.LafHelper;
import com.dorritix.dialogs.HeaderPanel;
import com.dorritix.dialogs.OkCancelPanel;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ComponentEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class FollowUpReminderDialog extends com.dorritix.richtext.CancelableDialog {

    private AlertPanel reminderPanel;
    private boolean newFollowUp;
    private AppointmentData followUp;

    private JPanel contentPanel;

    public FollowUpReminderDialog ( Dialog d, boolean modal, AppointmentData info,
                                    Calendar alarmDate, boolean reset,
                                    AbstractApplication app) {
        super(d, modal);

        buildContentPanel();

        followUp = info;
        // An alert type of 0 means the follow-up has no alert yet; closeDialog uses this flag to
        // decide whether to reset the type.
        newFollowUp = (followUp.alertType == 0);

        reminderPanel = new AlertPanel(newFollowUp, info, false);
        contentPanel.add( reminderPanel );

        // The preference data must be a UserSettings instance, or this cast fails before the alert
        // panel gets its defaults.
        UserSettings userPref = (UserSettings) app.getUserPreferenceData();
        reminderPanel.setAlertSettings( 1, userPref.defaultAlertTime, userPref.defaultAlertUnit,
                                        0, userPref.defaultAlertSound, userPref.defaultPlaySound, userPref.defaultShowPopup );
        reminderPanel.setAlertDate( alarmDate, reset );

        getContentPane().add( new HeaderPanel( null, LocaleUtils.getString("Resources/LocaleInfo", "Setup_a_follow_up_alert_reminder"), null ),
                              BorderLayout.NORTH );

        setTitle( LocaleUtils.getString("Resources/Contact/LocaleInfo", "Alert_reminder") );

        getContentPane().add( new OkCancelPanel( this, false ), BorderLayout.SOUTH );
        reminderPanel.dispatchEvent( new ComponentEvent(this, ComponentEvent.COMPONENT_SHOWN) );

        LafHelper.positionWindow( this, true, true );
    }

    private void buildContentPanel() {
        contentPanel = new JPanel();
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        BoxLayout boxlayout = new BoxLayout(contentPanel, BoxLayout.Y_AXIS);
        contentPanel.setLayout(boxlayout);
        getContentPane().add(contentPanel, BorderLayout.CENTER);
    }

    @Override
    public void closeDialog() {
        // Only a close that did not go through isCancelable reaches this branch. followUp is the
        // caller's object, so setting alertType back to 0 removes an alert that was never
        // confirmed.
        if ( !isDismissible() ) {
          // a new follow-up that was never confirmed gets its alert type reset
            if ( newFollowUp ) {
                followUp.alertType = 0;
            }
        }

        super.closeDialog();
    }

  // confirms the dialog, saves the alert settings and closes it
    @Override
    public boolean isCancelable() {
        setDismissible( true );
        reminderPanel.saveAlertChanges();

        closeDialog();
        return true;
    }

}
