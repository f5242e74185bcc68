/*
 * Runs on the event thread to show the kit's view panel, clear scrollScheduled so a later reveal
 * can be queued, and revalidate the container.
 */
package com.dorritix.h.html;

class ShowPanelTask implements Runnable {

    final CustomEditorKit editorKit;

    ShowPanelTask(CustomEditorKit editorkit) {
        super();
        editorKit = editorkit;
    }

    public void run() {
        editorKit.viewPanel.setVisible(true);
        editorKit.scrollScheduled = false;
        editorKit.containerPanel.validate();
    }
}
