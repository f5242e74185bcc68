/*
 * Shows a strip, hidden at first, with an indeterminate progress bar and a cancel button while a
 * file transfer connects, then adds a progress row for that transfer. startTransfer makes the
 * strip visible and gives a ConnectTask to the application's background thread pool. That task
 * queues the transfer on the TransferManager, which is built with a reference back to this panel.
 * showTransferRow and hideProgress are package-level hooks that hide the connecting controls
 * again. Cancelling, from the button or from cancel(), goes to processPendingTransfers on the same
 * manager.
 */
package app.attachments;

import app.prefs.UserSettings;

import com.dorritix.core.AbstractApplication;
import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.layout.WrappingFlowLayout;
import com.dorritix.swingext.SwingPluggableExtensions;
import app.transfer.TransferProgressPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JProgressBar;
import resources.FileStoreState;

//CheckStyle:ClassDataAbstractionCoupling OFF
public class AttachmentProgressPanel extends LayoutPanel implements ActionListener {

	private final AbstractApplication application;
	/**
	 * Package-visible so ConnectTask can lock on it and queue transfers through it.
	 */
	final TransferManager controller;
	private JProgressBar progressBar;
	private JButton cancelButton;
	private boolean expanded;
	private final java.util.ResourceBundle localeBundle = FileStoreState.BundleRegistry.getBundle("Resources/LocaleInfo");

	/**
	 * Creates the progress panel with cancellation support.
	 * 
	 * @param application
	 *            the application.
	 * @param settings
	 *            the user settings.
	 * @param expanded
	 *            if the panel should be initialized in expanded state.
	 */
	public AttachmentProgressPanel(final AbstractApplication application,
			final UserSettings settings, final boolean expanded) {

		// Must run before the rest of the constructor: it creates progressBar and cancelButton and
		// sets a BoxLayout, which the setLayout call below then replaces.
		initComponents();

		this.application = application;
		this.controller = new TransferManager(this, application);
		this.expanded = expanded;
		// global layout
		setLayout(new WrappingFlowLayout(3, 10, 0));

		// The action carries the command "CancelAction", the string actionPerformed checks for.
		cancelButton.setAction(ActionFactory.getOrCreate("Resources/LocaleInfo",
				null, "Cancel", "CancelAction", this));
		cancelButton.setIcon(new ImageIcon(this.getClass().getResource("/Icons/Cancel16.gif")));

		progressBar.setVisible(false);
		cancelButton.setVisible(false);

		setVisible(false);
	}

	public TransferManager getController() {
		return controller;
	}

	public void startTransfer(final Transfer entry, final boolean writeBack, final boolean open,
			final String exePath) {

		progressBar.setString(localeBundle.getString("Connecting..."));
		cancelButton.setVisible(true);
		setVisible(true);
		progressBar.setVisible(true);

		// Connecting runs off the calling thread, and the strip keeps its "Connecting..." text
		// until another call changes it.
		application.getThreadPool().invokeInBackground(
				new ConnectTask(this,entry,writeBack,open,exePath));
	}

	void showTransferRow(final Transfer fileEntry) {
		cancelButton.setVisible(false);
		progressBar.setVisible(false);
		progressBar.setString(localeBundle.getString("Transferring..."));
		// Each call adds one more row and replaces none. The row starts collapsed when this panel
		// was built expanded, and the other way round.
		add(new TransferProgressPanel(fileEntry.getSession(), !expanded,
				       controller, application.getStatusBar()));
		// Lays out and validates at once so the new row shows without waiting for another layout
		// pass.
		doLayout();
		validate();
	}

	public void cancel() {
		controller.processPendingTransfers();
	}

	void hideProgress() {
		cancelButton.setVisible(false);
		progressBar.setVisible(false);
		setVisible(false);
		
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// CheckStyle:MagicNumber OFF
	// CheckStyle:JavaNCSS OFF
	private void initComponents() {
		this.progressBar = new javax.swing.JProgressBar();
		this.cancelButton = SwingPluggableExtensions.createButton((Action)null);

		this.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 2));

		this.setLayout(new javax.swing.BoxLayout(this,
				javax.swing.BoxLayout.LINE_AXIS));

		this.progressBar.setIndeterminate(true);
		this.progressBar.setMaximumSize(new java.awt.Dimension(100, 15));
		this.progressBar.setStringPainted(true);
		this.add(this.progressBar);

		this.cancelButton.setForeground(java.awt.Color.blue);
		this.add(this.cancelButton);
	}

	public void actionPerformed(final ActionEvent e) {
		if (e.getActionCommand() == "CancelAction") {
			controller.processPendingTransfers();
		}
	}
}
