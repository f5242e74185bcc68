/*
 * A non-modal dialog with a close button that hosts one HistoryPanel, kept as a single shared
 * instance. getInstance builds it lazily, the constructor activates the panel so its refresh timer
 * runs, and closeDialog deactivates the panel and drops the instance.
 */
package app.attachments2;

import com.dorritix.core.AbstractApplication;
import com.dorritix.ui.SwingHelper;
import com.dorritix.table2.BaseDialog;
import com.dorritix.table2.DialogButtonType;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Frame;

/**
 * @file Dialog showing the upload/download history.
 */
public class HistoryDialog extends BaseDialog {

    private final AbstractApplication application;
    final HistoryPanel panel;

    /**
     * The current instance of the dialog.
     */
    private static HistoryDialog instance = null;

    public HistoryDialog(Frame owner, AbstractApplication application) {
        super(owner, false, null, LocaleUtils.getString("Resources/LocaleInfo", "Upload/Download_History..."),
              LocaleUtils.getString("Resources/LocaleInfo", "UploadDownloadHistoryBanner"),
              DialogButtonType.CLOSE);
        this.application = application;

        panel = new HistoryPanel(application);
        // Activation starts the panel's refresh timer and loads the saved column settings;
        // closeDialog is what stops the timer again.
        panel.activate();
        getContentPane().add(panel, BorderLayout.CENTER);
    }

    /**
     * Hands back the same dialog until closeDialog resets the instance to null.
     */
    public static HistoryDialog getInstance(Frame owner, AbstractApplication application) {
        if (instance == null) {
            instance = new HistoryDialog(owner, application);
        }
        return instance;
    }

    @Override
    public void showDialog() {
        super.showDialog();

        SwingHelper.centerWindow(this, true, true);
        setVisible(true);
    }

    @Override
    public void closeDialog() {
        panel.deactivate();
        super.closeDialog();
        // Cleared only after closing, so the next getInstance call builds a fresh dialog and
        // panel.
        instance = null;
    }
}
