package app.preferences;

import app.fileattachments.UserDataQuery;
import app.prefs.UserSettings;

import com.dorritix.richtext.SwingTask;

import java.util.ArrayList;

/**
 * Saves changed module rows in run(), then on the Swing side calls saveCallback only if a row or
 * the panel was already dirty.
 */
class TabsRefreshTask implements SwingTask
{
  final TabsPreferencePanel owner;

  TabsRefreshTask(TabsPreferencePanel tabs)
  {
    owner = tabs;
  }

  public void run()
  {
    try {
    for (ModuleRow key : (ArrayList<ModuleRow>)owner.moduleRows) {
      if (key.changed == true) {
        owner.dirty = true;
        UserDataQuery.saveUserModule(owner.globalPool, key.moduleId, key.enabled,
            (short)key.position, true);
      }
    }

    if (owner.dirty == true) {
      UserSettings settings = (UserSettings)owner.application.getUserPreferenceData();
      settings.save();
    }

    } finally {
      // Reached whether or not anything was saved, or a save failed, so a caller waiting on
      // saveWaitObj is released either way.
      owner.saveWaitObj.complete();
    }
  }

  public void runSwingUpdate()
  {
    if ((owner.dirty == true) && (owner.saveCallback != null))
      owner.saveCallback.run();
  }
}
