package app.login;

import com.dorritix.richtext.OptionPaneCallback;

class SaveConfirmListener implements OptionPaneCallback {
    /**
     * Reference to owner.
     */
    final PreferencesDialog owner;

    /**
     * Special value for option we care about.
     */
    static final int OPTION_SAVE = 2;

    static final int TIMEOUT_MS = 100;

    /**
     * Constructor that gets the owner refernece.
     *
     * @param   owner   owner reference
     */
    SaveConfirmListener(PreferencesDialog owner) {
        this.owner = owner;
    }

    /**
     * Option clicked listener - saves and closes, or closes without saving.
     *
     * @param   option      saveType Option clicked from dialog
     * @param   buttonIdx      index of button
     */
    @Override
    public void onOptionSelected(int option, int buttonIdx) {
        // Only option 2 acts. Button 0 applies and saves through isCancelable; any other button
        // closes without saving. Other options leave the dialog open.
        if (option == OPTION_SAVE) {
            // OK button
            if (buttonIdx == 0) {
                owner.isCancelable();
            } else {
                owner.closeDialog();
            }
        }
    }
}
