/*
 * Runnable that rebuilds the dialog's check list from its current per-string selections, so ticks
 * are kept across a category list change.
 */
package app.prefs;

class FileItemUpdater implements Runnable {

    final CategorySelectionDialog dialog;

    FileItemUpdater(CategorySelectionDialog dialog) {
        this.dialog = dialog;
    }

    public void run() {
        dialog.loadSelections(dialog.getSelectionsPerCategory());
    }

}
