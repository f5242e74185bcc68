/*
 * Completes a preferences save: run waits in turn on each panel's save wait object, and
 * runSwingUpdate restores the cursor, hides the spinner, disposes the dialog and runs its close
 * listener.
 */
package app.login;

import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.ui.SwingUpdateTask;

import javax.swing.JComponent;

class SaveTask implements SwingUpdateTask {

  final JComponent waitComponent;
  final PreferencesDialog dialog;

  SaveTask(PreferencesDialog dialog, JComponent component) {
    this.dialog = dialog;
    waitComponent = component;
  }

  @Override
  public void run() {
    for (PluggablePanelInterface panel : dialog.panels) {
      // Waits are sequential, each passed 20000, so several slow panels add up.
      if (panel instanceof AbstractPreferencePanel && ((AbstractPreferencePanel) panel)
          .getSaveWaitObject() != null) {
        ((AbstractPreferencePanel) panel).getSaveWaitObject().waitFor(20000);
      }
    }
  }

  @Override
  public void runSwingUpdate() {
    dialog.setCursor(null);
    if (waitComponent.isVisible()) {
      waitComponent.setVisible(false);
    }
    // Disposes before the close listener runs, so the listener sees the dialog's panels already
    // null.
    dialog.updateDecoration();
    if (dialog.closeListener != null) {
      dialog.closeListener.run();
    }
  }
}
