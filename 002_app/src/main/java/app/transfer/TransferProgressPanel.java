/*
 * Shows one transfer as a row with an optional shortened file name, a percentage progress bar and
 * a cancel button, mirroring the value on the taskbar through the status bar service. A Swing
 * Timer polls the transfer's progress every 500 ms and passes changes to the bar and the
 * TransferManager; reaching 100 or -1 ends the row. Clicking the bar or the button asks for
 * confirmation, and a confirmed cancel stops the Transfer before the row removes itself from its
 * parent.
 */
package app.transfer;

import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.MessageDialogs;
import com.dorritix.richtext.OptionPaneCallback;
import com.dorritix.services.StatusBarInterface;
import com.dorritix.services.StatusBarInterface.ProgressBarState;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.utils.LocaleUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class TransferProgressPanel extends LayoutPanel implements OptionPaneCallback, ActionListener, MouseListener {
    private StatusBarInterface statusBar;
    private TransferCallback descriptor;
    
    private TransferManager listener;

    private JProgressBar progressBar;
    private JButton cancelButton;
    
    private Timer refreshTimer = null;
    
    /**
     * Last value pushed to the UI. It starts at 0, so ticks that repeat the same percentage cause
     * no updates or listener calls.
     */
    private int lastProgress;
    /**
     * Set while the confirmation dialog is open so that repeated clicks don't open a second one;
     * cleared in onOptionSelected.
     */
    private boolean cancelPending = false;
    
    public TransferProgressPanel(TransferCallback desc, boolean showTitle, TransferManager transferListener, StatusBarInterface statusBar) {
        super();
        
        this.statusBar = statusBar;
        descriptor = desc;
        listener = transferListener;
        
        progressBar = new JProgressBar(0, 100);
        statusBar.updateTaskbarProgressBarStatus(0, 100, ProgressBarState.NORMAL);
        progressBar.setStringPainted(true);
        
        cancelButton = SwingPluggableExtensions.createButton((Action) null);
        progressBar.addMouseListener(this); // cancel on click
        
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        if (showTitle) {
            String title = desc.getFileName();
            // Long names keep only their last 20 characters, so a 30-character name shows as '...'
            // followed by characters 11 to 30.
            if (title.length() > 20) {
                title = "..." + title.substring(title.length() - 20, title.length());
            }
            add(new JLabel(" " + title + ':'));
        }
        
        add(progressBar);
        
        cancelButton.setAction(ActionFactory.getOrCreate(
                "Resources/Messenger/LocaleInfo", null, "Cancel", "CancelAction", this));
        cancelButton.setIcon(new ImageIcon(this.getClass().getResource("/Icons/Cancel16.gif")));
        add(cancelButton);
        
        // The timer and the cancel action both report to actionPerformed; the cancel action is
        // told apart by its command string.
        refreshTimer = new Timer(500, this);
        
        setPreferredSize(new Dimension(300, 20));
        setToolTipText(desc.getFileName());
        
        refreshTimer.start();
    }
    
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand() == "CancelAction") {
            showCancelDialog();
        } else {
            // poll transfer progress
            int progress = descriptor.getStatus().getProgress();
            if (lastProgress != progress) {
                lastProgress = progress;
                
                if (listener != null) {
                    listener.onProgress(descriptor, progress);
                }
                progressBar.setValue(progress);
                progressBar.setString(progress + "%");
                statusBar.updateTaskbarProgressBarValue(progress);
                // -1 is handled like completion: the row is torn down without cancelling the
                // Transfer.
                if (progress == -1 || progress >= 100) {
                    finishTransfer(false);
                }
            }
        }
    }
    
    private void showCancelDialog() {
        if (cancelPending) {
            return;
        }
        cancelPending = true;
        MessageDialogs.showWithCallback(this, LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Would_you_like_to_cancel_file_transfer?"),
                LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_OPTION, this, false);
    }
    
    private void finishTransfer(boolean cancel) {
        // Polling stops first so that no further tick re-enters after the row is gone. Only a user
        // cancel calls Transfer.cancel, and the listener receives the cancel flag either way.
        refreshTimer.stop();
        statusBar.updateTaskbarProgressBarStatus(0, 100, ProgressBarState.NONE);
        if (cancel) {
            descriptor.getStatus().cancel();
        }
        if (listener != null) {
            listener.onStateChanged(descriptor, cancel);
        }
        
        // Assumes the parent is a JPanel; after removal the parent is laid out and repainted so
        // the remaining rows close the gap.
        JPanel parent = (JPanel)this.getParent();
        if (parent != null) {
            parent.remove(this);
            parent.doLayout();
            parent.validate();
            parent.repaint();
        }
    }

    public void onOptionSelected(int mode, int button) {
        cancelPending = false;
        // The timer check drops a late Yes when the transfer finished while the dialog was open,
        // so finishTransfer never runs twice.
        if (button == JOptionPane.YES_OPTION && refreshTimer.isRunning()) {
            finishTransfer(true);
        }
    }

    public void mouseClicked(MouseEvent e) {
        showCancelDialog();
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }
}
