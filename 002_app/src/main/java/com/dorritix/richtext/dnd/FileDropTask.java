package com.dorritix.richtext.dnd;

import java.io.File;

/**
 * Deletes the temporary files handed out by a drag once the drop target has had time to read them;
 * null entries and files already gone are skipped.
 */
class FileDropTask implements Runnable {

    final DragTransferable owner;
    final File[] files;

    FileDropTask(DragTransferable owner, File[] files) {
        this.owner = owner;
        this.files = files;
    }

    public void run() {
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file != null && file.exists()) {
                // The result of delete is ignored, so a file that cannot be deleted stays where it
                // is.
                file.delete();
            }
        }
    }
}
