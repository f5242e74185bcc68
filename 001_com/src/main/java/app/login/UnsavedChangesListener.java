/*
 * Handles the answer to the preferences dialog's unsaved-changes prompt.
 */
package app.login;

import com.dorritix.ui.SelectionListener;

class UnsavedChangesListener implements SelectionListener {

  final PreferencesDialog dialog;
  static final int PROMPT_ID = 2;
  static final int TIMEOUT = 100;

  UnsavedChangesListener(PreferencesDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onChoice(int prompt, int option) {
    // Only prompt 2 is handled: option 0 saves through canShowSheet, option 1 closes, and any
    // other option leaves the dialog open.
    if (prompt == PROMPT_ID) {
      if (option == 0) {
        dialog.canShowSheet();
      }
      else if (option == 1) {
        dialog.close();
      }
    }
  }
}
