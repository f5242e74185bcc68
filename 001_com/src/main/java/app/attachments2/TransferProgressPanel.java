/*
 * Shows progress for file transfers in one direction in a small strip. start shows an
 * indeterminate connecting bar and a cancel button, then on a background thread waits on a
 * FileTransferManager for a free slot and starts the transfer. showTransfer swaps that placeholder
 * for a TransferProgressBar tied to the item's handle, and reset hides everything. The manager is
 * created with this panel and serves as the lock around waiting and starting.
 */
package app.attachments2;

import app.contacts.UserPreferences;
import app.transfer.TransferProgressBar;

import com.dorritix.core.AbstractApplication;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.layout.WrappingFlowLayout;
import com.dorritix.swingext.SwingPluggableExtensions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JProgressBar;
import resources.AppResources;

public class TransferProgressPanel extends OpaquePanel implements ActionListener {

	private final FileTransferManager transferTask;
	private final boolean upload;
	private final com.dorritix.core.AbstractApplication app;
	private final ResourceBundle resources = AppResources.Messages.getBundle("Resources/LocaleInfo"); //$NON-NLS-1$
	private JButton cancelButton;
	private JProgressBar progressBar;

	/**
	 * initComponents sets a BoxLayout, which is then replaced below by WrappingFlowLayout. The
	 * panel, progress bar and cancel button stay hidden until start.
	 */
	public TransferProgressPanel(AbstractApplication app, UserPreferences userPreferences, boolean upload) {
		// initComponents runs first because the lines below use the progress bar and cancel button
		// it creates.
		initComponents();
		this.app = app;
		transferTask = new FileTransferManager(this, app);
		this.upload = upload;
		setLayout(new WrappingFlowLayout(3, 10, 0));
		// The shared action delivers the CancelAction command to this panel's actionPerformed.
		cancelButton.setAction(LocalizedAction.createSharedActionWithTooltip("Resources/LocaleInfo", null, "Cancel", "CancelAction", this));
		cancelButton.setIcon(new ImageIcon(getClass().getResource("/Icons/Cancel16.gif")));
		progressBar.setVisible(false);
		cancelButton.setVisible(false);
		setVisible(false);
	}

	public FileTransferManager getTransferTask() {
		return transferTask;
	}

	public void start(final TransferItem transferItem, final boolean overwrite, final boolean autoRename, final String sharedVaultId) {
		progressBar.setString(resources.getString("Connecting...")); //$NON-NLS-1$
		cancelButton.setVisible(true);
		setVisible(true);
		progressBar.setVisible(true);
		// The visibility changes above run on the caller's thread; only the wait and the start go
		// to the background pool.
		app.getThreadPool().invokeInBackground(() -> {
                    // Holding the manager's lock across waitForSlots and startTransfer keeps other
                    // tasks that lock it from starting between this wait and this start.
                    synchronized (transferTask) {
                        transferTask.waitForSlots(1800);
                        transferTask.startTransfer(transferItem, overwrite, autoRename, sharedVaultId);
                    }
                });
	}

	void showTransfer(TransferItem transferItem) {
		cancelButton.setVisible(false);
		progressBar.setVisible(false);
		// The text is set while the bar is hidden, so it appears only if the bar is made visible
		// again.
		progressBar.setString(resources.getString("Transferring...")); //$NON-NLS-1$
		// The upload flag is passed inverted to the bar; each call appends one more bar, and
		// doLayout and validate make the new child appear.
		add(new TransferProgressBar(transferItem.getHandle(), !upload, transferTask, app.getStatusBar()));
		doLayout();
		validate();
	}

	public void cancel() {
		transferTask.pollTransfers();
	}

	void reset() {
		cancelButton.setVisible(false);
		progressBar.setVisible(false);
		setVisible(false);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		progressBar = new JProgressBar();
		cancelButton = SwingPluggableExtensions.createButton( (Action)null);

		setBorder( BorderFactory.createEmptyBorder( 1, 3, 1, 2 ) );
		setLayout(new BoxLayout( this, BoxLayout.LINE_AXIS ));

		// An indeterminate bar with painted text is the placeholder shown until showTransfer hides
		// it.
		progressBar.setIndeterminate(true);
		progressBar.setMaximumSize(new Dimension( 100, 15 ));
		progressBar.setStringPainted(true);
		add(progressBar);

		cancelButton.setForeground(Color.blue);
		add(cancelButton);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Reacts only to the command set on the cancel button's action in the constructor.
		if (e.getActionCommand() == "CancelAction") { //$NON-NLS-1$
			transferTask.pollTransfers();
		}
	}

}
