/*
 * Opens a non-modal FileStoreCheckDialog owned by the given window and stores it in the owner's
 * fileStoreDialog field, so a later run does nothing while that dialog is still visible.
 */
package app.contacts;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import app.login.FileStoreCheckDialog;

class ChildWindowOpener implements Runnable {

	final Window parentWindow;
    final String title;
    final int windowType;
    final UserPreferences owner;

    ChildWindowOpener(UserPreferences owner, Window parentWindow, int windowType, String title) {
        this.owner = owner;
        this.parentWindow = parentWindow;
        this.windowType = windowType;
        this.title = title;
    }

	public void run() {
	    if (owner.fileStoreDialog != null && owner.fileStoreDialog.isVisible()){
	        return;
        }

		if (parentWindow instanceof Frame ){
			owner.fileStoreDialog = new FileStoreCheckDialog ((Frame)parentWindow, false, owner.application.getBrowserHandler(), windowType, title, owner.session.getServerSession().getUserId());

		} else {
			// Any parent that is not a Frame is cast to Dialog, and the window type is passed as 0
			// instead of windowType.
			owner.fileStoreDialog = new FileStoreCheckDialog ((Dialog)parentWindow, false, owner.application.getBrowserHandler(), 0, title, owner.session.getServerSession().getUserId());
		}

		owner.fileStoreDialog.setVisible(true);
	}
}
