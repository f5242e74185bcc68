/*
 * Downloads a theme zip and unpacks it into the panel's themes folder in two phases: run does the
 * work in the background and records success in installed, then runSwingUpdate clears the URL from
 * pendingDownloads, refreshes the theme list and reports the result.
 */
package app.preferences;

import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.SwingTask;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.io.File;
import java.io.FileInputStream;

import javax.swing.event.HyperlinkEvent;

class ThemeDownloadTask
  implements SwingTask
{
  final HyperlinkEvent event;
  final EmoticonPanel owner;
  /**
   * Set by run and read by runSwingUpdate; stays false when the download returns no file or any
   * step throws.
   */
  private boolean installed;

  ThemeDownloadTask(EmoticonPanel owner, HyperlinkEvent event)
  {
    this.owner = owner;
    this.event = event;
    this.installed = false;
  }

  public void run() {
    try {
      File zipFile = FileUtils.downloadFileWithProgress(this.owner.parentDialog, this.event.getURL(), null, null, null);
      if (zipFile == null) {
        return;
      }

      File targetDir = new File(this.owner.themesDir);
      if (!targetDir.exists()) {
        // mkdir creates only the Themes folder itself, not any missing parent.
        targetDir.mkdir();
      }

      this.installed = FileUtils.extractZip(new FileInputStream(zipFile), targetDir, null);
    }
    catch (Throwable ex) {
      UVCLogger.logException(ex, "EmoticonPanel: " + ex, false);
    }
  }

  public void runSwingUpdate()
  {
    // Removing the URL first lets the same link be clicked again, whichever message follows.
    this.owner.pendingDownloads.remove(this.event.getURL());

    if (this.installed) {
      this.owner.initializeIfNeeded();
      DialogUtils.showMessage(this.owner, this.owner.localeBundle.getString("Theme_has_been_downloaded_and_installed..."), 
        LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 1, true);
    }
    else {
      DialogUtils.showMessage(this.owner, this.owner.localeBundle.getString("Download_failed!_Please_try_again_later..."), 
        LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 2, true);
    }
  }
}
