/*
 * Downloads a plugin archive in the background and installs it into the panel's plugin folder. run
 * fetches the linked file with a progress display on the owner's dialog and extracts it. It then
 * also extracts any .zip archive listed among the extracted names. runSwingUpdate reads the
 * success value set by run, so it must run after run. It then either refreshes the plugin list and
 * offers a restart, or shows a warning.
 */
package app.preferences;

import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.SwingTask;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.event.HyperlinkEvent;

class PluginDownloadTask
  implements SwingTask
{
  private boolean success;
  final HyperlinkEvent linkEvent;
  final PluginPanel owner;
  
  PluginDownloadTask(PluginPanel paramPluginPanel, HyperlinkEvent paramHyperlinkEvent)
  {
    owner = paramPluginPanel;
    linkEvent = paramHyperlinkEvent;
    success = false;
  }
  
  public void run() {
    try {
      File localFile1 = FileUtils.downloadFileWithProgress(owner.parentDialog, 
        linkEvent.getURL(), null, null, null);
      // A null file ends the task with success still false, so runSwingUpdate reports a failed
      // download.
      if (localFile1 == null)
        return;
      File localFile2 = new File(owner.pluginDir);
      // mkdir creates only the last folder level, so the folder above the plugin folder must
      // already exist.
      if (!localFile2.exists())
        localFile2.mkdir();
      ArrayList localArrayList = new ArrayList();
      // The list passed in is read afterwards as names relative to the plugin folder.
      success = FileUtils.extractZip(new FileInputStream(
        localFile1), localFile2, localArrayList);
      if (success) {
        // archives nested in the download are unpacked into the plugin folder as well
        Iterator localIterator = localArrayList.iterator();
        while (localIterator.hasNext()) {
          String str = (String)localIterator.next();
          if (str.endsWith(".zip")) {
            File localFile3 = new File(owner.pluginDir + str);
            if (localFile3.exists()) {
              // The result of this nested extraction is ignored, so success reflects only the
              // outer archive.
              FileUtils.extractZip(new FileInputStream(localFile3), localFile2, 
                null);
            }
          }
        }
      }
    }
    catch (Throwable localThrowable) {
      // Every Throwable is caught and logged. If one occurs after the outer extraction returned
      // true, success stays true.
      UVCLogger.logException(localThrowable, 
        "PluginPanel: " + localThrowable, false);
    }
  }
  
  public void runSwingUpdate() {
    // Runs on both outcomes, so the same link can be clicked again once this task finishes.
    owner.pendingDownloads.remove(linkEvent.getURL());
    if (success) {
      // Re-reads the plugin folder so the new archive's entries show up in the list before the
      // restart prompt.
      owner.initializeIfNeeded();
      DialogUtils.showWithCallback(owner.parentDialog, owner.bundle
        .getString("Plugin_has_been_downloaded_and_installed..."), 
        LocaleUtils.getString(
        "Resources/MainPackage/LocaleInfo", "Info"), 0, 
        3, 0, 
        new PluginRestartCallback(owner), false);
    }
    else {
      DialogUtils.showMessage(owner.parentDialog, owner.bundle
        .getString("Download_failed!_Please_try_again_later..."), 
        LocaleUtils.getString(
        "Resources/MainPackage/LocaleInfo", "Warning"), 
        2, false);
    }
  }
}
