/*
 * Reloads one folder through the owning panel's folder manager when a progress report arrives
 * whose value is 0 or COMPLETE (100).
 */
package app.preferences;

import com.dorritix.richtext.ProgressListener;

class CompletionListener implements ProgressListener
{
  private FolderNode folder;
  static final int COMPLETE = 100;
  final FolderPanel owner;

  CompletionListener(FolderPanel owner, FolderNode folder) {
    this.owner = owner;
    this.folder = folder;
  }

  @Override
  public void onProgress(int id, int val) {
    if (val == 0 || val == COMPLETE) {
      owner.folderManager.reloadFolder(folder);
    }
  }
}
