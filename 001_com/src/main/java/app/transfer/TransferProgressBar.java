/*
 * Shows one transfer's progress as a Swing panel with an optional path label, a progress bar and a
 * cancel button, and mirrors it on the taskbar through the status bar. A Swing Timer polls the
 * transfer every 500 ms, and actionPerformed updates the bar and the listener whenever the
 * percentage changes; reaching 100 or -1 finishes the panel. Clicking the cancel button or the bar
 * opens a confirmation dialog whose answer arrives in onChoice. Both endings go through finish,
 * which stops the timer and removes the panel from its parent.
 */
package app.transfer;

import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SelectionListener;
import com.dorritix.services.StatusBarInterface;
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
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class TransferProgressBar extends OpaquePanel implements SelectionListener, ActionListener, MouseListener {
   private final JProgressBar progressBar;
   private final JButton cancelButton;
   private final TransferInfo transfer;
   /**
    * Also serves as the finished marker: once it has stopped, onChoice no longer cancels.
    */
   private Timer pollTimer = null;
   /**
    * Starts at 0, so a transfer still at 0% causes no update until it moves.
    */
   private int lastProgress;
   /**
    * Stops a second click from opening another dialog while one is showing; onChoice clears it.
    */
   private boolean cancelPending = false;
   private final TransferListener listener;
   private final StatusBarInterface statusBar;

   public TransferProgressBar(TransferInfo transfer, boolean showLabel, TransferListener listener, StatusBarInterface statusBar) {
      this.statusBar = statusBar;
      this.transfer = transfer;
      this.listener = listener;
      this.progressBar = new JProgressBar(0, 100);
      statusBar.updateTaskbarProgressBarStatus(0L, 100L, StatusBarInterface.ProgressBarState.NORMAL);
      this.progressBar.setStringPainted(true);
      this.cancelButton = SwingPluggableExtensions.createButton((Action)null);
      this.progressBar.addMouseListener(this);
      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      if (showLabel) {
         String labelStr = transfer.getPath();
         // Long paths keep only their last 20 characters, so a 30-character path shows "..."
         // followed by characters 10 to 29.
         if (labelStr.length() > 20) {
            labelStr = "..." + labelStr.substring(labelStr.length() - 20);
         }

         this.add(new JLabel(" " + labelStr + ": "));
      }

      this.add(this.progressBar);
      this.cancelButton.setAction(LocalizedAction.createSharedAction("Resources/Messenger/LocaleInfo", "Cancel", "CancelAction", this));
      this.cancelButton.setIcon(new ImageIcon(this.getClass().getResource("/Icons/Cancel16.gif")));
      this.add(this.cancelButton);
      // polls the transfer progress twice a second
      this.pollTimer = new Timer(500, this);
      this.setPreferredSize(new Dimension(300, 20));
      this.setToolTipText(transfer.getPath());
      this.pollTimer.start();
   }

   @Override
   public void actionPerformed(ActionEvent ev) {
      // Cancel button events carry the CancelAction command; every other event is handled as a
      // timer tick.
      if (ev.getActionCommand() == "CancelAction") {
         this.confirmCancel();
      } else {
         Transfer transferSession = this.transfer.getTransfer();
         int progress = transferSession.getProgress();
         if (this.lastProgress != progress) {
            this.lastProgress = progress;
            if (this.listener != null) {
               this.listener.onProgress(this.transfer, progress);
            }

            this.progressBar.setValue(progress);
            this.progressBar.setString(progress + "%");
            this.statusBar.updateTaskbarProgressBarValue(progress);
            // -1 is handled as an end state like 100, so the panel finishes without cancelling the
            // transfer.
            if (progress == -1 || progress >= 100) {
               this.finish(false);
            }
         }
      }
   }

   private void confirmCancel() {
      if (!this.cancelPending) {
         this.cancelPending = true;
         OptionDialogPane.showDialogOptions(
            this,
            LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Would_you_like_to_cancel_file_transfer?"),
            LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"),
            0,
            3,
            0,
            this,
            false
         );
      }
   }

   /**
    * Stops polling, clears the taskbar state, cancels the transfer only when asked, tells the
    * listener, then removes this panel and lays out the parent again.
    */
   private void finish(boolean cancel) {
      this.pollTimer.stop();
      this.statusBar.updateTaskbarProgressBarStatus(0L, 100L, StatusBarInterface.ProgressBarState.NONE);
      if (cancel) {
         this.transfer.getTransfer().cancel();
      }

      if (this.listener != null) {
         this.listener.onTransferEnded(this.transfer, cancel);
      }

      JPanel parent = (JPanel)this.getParent();
      if (parent != null) {
         parent.remove(this);
         parent.doLayout();
         parent.validate();
         parent.repaint();
      }
   }

   @Override
   public void onChoice(int eventType, int choice) {
      this.cancelPending = false;
      // Choice 0 confirms; checking the timer avoids cancelling or finishing twice when the
      // transfer ended while the dialog was open.
      if (choice == 0 && this.pollTimer.isRunning()) {
         this.finish(true);
      }
   }

   @Override
   public void mouseClicked(MouseEvent ev) {
      // Any click on the progress bar asks to cancel, the same as the cancel button.
      this.confirmCancel();
   }

   @Override
   public void mouseEntered(MouseEvent ev) {
   }

   @Override
   public void mouseExited(MouseEvent ev) {
   }

   @Override
   public void mousePressed(MouseEvent event) {
   }

   @Override
   public void mouseReleased(MouseEvent event) {
   }
}
