/*
 * Background job created for each clicked theme zip. run downloads the archive with a progress
 * dialog and unzips it into the panel's themes folder, recording success in installed;
 * runSwingUpdate then frees the URL in pendingDownloads and either rebuilds the theme list with a
 * success note or shows a failure warning.
 */
package app.prefs;

import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.io.File;
import java.io.FileInputStream;

import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;

class ThemeDownloadTask implements SwingUpdateTask {

  final EmoticonPanel panel;
  final HyperlinkEvent linkEvent;
  private boolean installed;

  ThemeDownloadTask(EmoticonPanel panel, HyperlinkEvent linkEvent) {
    super();
    this.panel = panel;
    this.linkEvent = linkEvent;

    this.installed = false;
  }

  @Override
  public void run() {

    try {
      File file = FileUtils.downloadFileWithProgress(panel.parentDialog, linkEvent.getURL(), null, null, null);

      // Null means no file was obtained; installed stays false, so the failure warning is shown.
      if (file == null) {
        return;
      }

      File themesRoot = new File(panel.themesDir);
      if (!themesRoot.exists()) {
        // mkdir creates only the last folder level.
        themesRoot.mkdir();
      }

      // Any exception in download or unzip leaves installed false.
      installed = FileUtils.unzip(new FileInputStream(file), themesRoot, null);
    } catch (Throwable t) {
      UVCLogger.logException(t, "EmoticonPanel: " + t, false);
    }

  }

  @Override
  public void runSwingUpdate() {

    // Removed first, so the link can be clicked again whether or not the install worked.
    panel.pendingDownloads.remove(linkEvent.getURL());

    if (installed) {
      panel.initializeOnShow(); // reload new theme files
      OptionDialogPane.showDialogSimple(panel, panel.bundle.getString("Theme_has_been_downloaded_and_installed..."), LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo",
          "Info"), JOptionPane.INFORMATION_MESSAGE, true);
    } else {
      OptionDialogPane.showDialogSimple(panel, panel.bundle.getString("Download_failed!_Please_try_again_later..."), LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo",
          "Warning"), JOptionPane.WARNING_MESSAGE, true);
    }

  }

}
