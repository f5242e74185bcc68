/*
 * Carries out the signup request built by SignupPanel.register. run waits for the server
 * connection, sends the request text and turns any reply lines into one error message.
 * runSwingUpdate then hides the busy overlay, resets the cursor, and either shows that message or
 * locks and unlocks the frame. errorMessage is the only state passed from run to runSwingUpdate,
 * and null means success.
 */
package app.login;

import com.dorritix.richtext.BackgroundTask;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.SystemUtils;

import app.login.database.DatabaseRecordSet;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

class SignupTask implements BackgroundTask {

    final SignupPanel owner;

    final StringBuilder requestBody;

    final JComponent busyPane;

    private String errorMessage;

    SignupTask(SignupPanel owner, StringBuilder requestBody, JComponent busyPane) {
        this.owner = owner;
        this.requestBody = requestBody;
        this.busyPane = busyPane;
    }

    public void run() {
        // poll until the connection is ready, giving up after about 100 tries
        for (int i = 0; owner.server.getConnection().getState() < 2; i++) {
            if (SystemUtils.sleep(100L) && i <= 100) {
                continue;
            }
            errorMessage =
                    owner.localeBundle.getString("Failed_to_receive_response_from_server");
            return;
        }

        DatabaseRecordSet recordSet = (DatabaseRecordSet) owner.server.getRecordSet();
        recordSet.setShowWarningMessage(false);
        // A nonzero return leads to reading a reply; zero closes the record set and leaves
        // errorMessage null, which runSwingUpdate takes as success.
        if (recordSet.sendRequest(1027, requestBody.toString()) != 0) {
            String response = recordSet.readResponse();
            recordSet.close();
            if (response == null || response.length() == 0) {
                errorMessage =
                        owner.localeBundle.getString("Failed_to_receive_response_from_server");
                return;
            }
            errorMessage = "";
            // Each reply line becomes one message line: "8-x\rabc" gives the localized message for
            // code 8, then "abc" unchanged; lines without a dash or with other codes also pass
            // through unchanged.
            String[] errors = StringUtils.split(response, '\r');
            for (int i = 0; i < errors.length; i++) {
                int idx = errors[i].indexOf('-');
                if (idx == -1) {
                    errorMessage += errors[i] + '\n';
                } else {
                    int errorCode =
                            NumberUtils.parseInt(errors[i].substring(0, idx), 0);
                    if (errorCode == 8) {
                        errorMessage +=
                                owner.localeBundle
                                        .getString("The_User_Name_you_have_entered_already_exists")
                                        + '\n';
                    } else if (errorCode == 9) {
                        errorMessage +=
                                owner.localeBundle
                                        .getString("The_UVC_Address_you_have_entered_already_exists")
                                        + '\n';
                    } else {
                        errorMessage += errors[i] + '\n';
                    }
                }

            }

        } else {
            recordSet.close();
        }
    }

    public void runSwingUpdate() {
        busyPane.setVisible(false);
        owner.setCursor(null);
        if (errorMessage != null) {
            JOptionPane.showMessageDialog(owner.frame, errorMessage,
                    owner.localeBundle.getString("Error"), JOptionPane.WARNING_MESSAGE);
        } else {
            owner.frame.setLocked(true);
            owner.frame.unlock();
        }
    }
}
