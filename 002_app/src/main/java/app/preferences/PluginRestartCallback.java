/*
 * Handles the answer to the restart question shown after an install or uninstall. The app is
 * restarted only when the first argument is 0 and the second is 0 or 100. A CancelableDialog
 * parent first causes a one-second pause.
 */
package app.preferences;

import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.OptionPaneCallback;
import com.dorritix.utils.SystemUtils;

class PluginRestartCallback
  implements OptionPaneCallback
{
  static final int PROGRESS_MIN = 0;
  static final int PROGRESS_MAX = 100;
  final PluginPanel owner;
  
  PluginRestartCallback(PluginPanel paramPluginPanel)
  {
    owner = paramPluginPanel;
  }
  
  public void onOptionSelected(int paramInt1, int paramInt2) {
    if (paramInt1 != 0) {
      return;
    }
    // Any other second value returns without restarting.
    if ((paramInt2 != 0) && (paramInt2 != 100))
      return;
    // For a CancelableDialog parent, the code waits one second before calling restartApp.
    if ((owner.parentDialog instanceof CancelableDialog)) {
      CancelableDialog localCancelableDialog = (CancelableDialog)owner.parentDialog;
      localCancelableDialog.isCancelable();
      SystemUtils.sleepQuietly(1000L);
    }
    
    owner.app.restartApp(null, null);
  }
}
