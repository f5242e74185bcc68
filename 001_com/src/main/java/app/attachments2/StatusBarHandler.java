package app.attachments2;

import com.dorritix.core.AbstractApplication;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * @file Shows the upload/download history dialog from a UI event and selects
 *       either uploads or downloads in it.
 */
class StatusBarHandler implements ActionListener {

    private final AbstractApplication application;
    /**
     * true selects the downloads view and false the uploads view.
     */
    private final boolean downloads;

    StatusBarHandler(AbstractApplication application, boolean downloads) {
        this.application = application;
        this.downloads = downloads;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // The active frame only becomes the owner when no dialog instance exists yet.
        HistoryDialog dlg = HistoryDialog.getInstance(application.getDesktopExtensions().getActiveFrame(),
                                                       application);

        // A dialog already on screen is raised, not shown a second time.
        if (dlg.isShowing()) {
            dlg.toFront();
        } else {
            dlg.showDialog();
        }

        // Changing typeCombo's selection fires ViewTypeAction, which refreshes the table for the
        // chosen type.
        dlg.panel.selectDownloads(downloads);
    }
}
