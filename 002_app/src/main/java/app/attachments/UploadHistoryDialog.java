/*
 * Modeless history dialog kept as one shared instance. getInstance creates it on first use, and
 * onOpen builds and starts a fresh history panel each time the dialog opens. closeDialog stops
 * that panel and clears the instance, so the next getInstance builds a new dialog.
 */
package app.attachments;

import com.dorritix.core.AbstractApplication;
import com.dorritix.richtext.LafHelper;
import com.dorritix.dialogs.ButtonType;
import com.dorritix.dialogs.PanelDialog;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Frame;

public class UploadHistoryDialog extends PanelDialog {
	UploadHistoryPanel historyPanel;
	private AbstractApplication application;

  private static UploadHistoryDialog instance = null;

  public UploadHistoryDialog(Frame owner, AbstractApplication application) {
		super(owner, false, null, LocaleUtils.getString("Resources/LocaleInfo", "Upload/Download_History..."), LocaleUtils.getString("Resources/LocaleInfo", "UploadDownloadHistoryBanner"), ButtonType.CLOSE);
    this.application = application;
	}

  /**
   * The arguments are used only on creation; later calls return the existing dialog unchanged.
   */
  public static UploadHistoryDialog getInstance(Frame frame, AbstractApplication application) {
    if (instance == null) {
      instance = new UploadHistoryDialog(frame, application);
    }
    return instance;
  }
  
	@Override
	public void onOpen() {
		super.onOpen();
		historyPanel = new UploadHistoryPanel(application);
		historyPanel.activate();
		getContentPane().add(historyPanel, BorderLayout.CENTER);
		LafHelper.positionWindow(this, true, true);
		setVisible(true);
	}

	@Override
	public void closeDialog() {
		historyPanel.deactivate();
		super.closeDialog();
    instance = null;
	}
}
