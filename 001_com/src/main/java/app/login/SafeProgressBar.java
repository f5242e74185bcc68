/*
 * Progress bar that keeps the given UI delegate only under a native look and feel and otherwise
 * installs a BasicProgressBarUI, including when Swing calls setUI again after a look-and-feel
 * change.
 */
package app.login;

import com.dorritix.utils.LookUtils;

import javax.swing.JProgressBar;
import javax.swing.plaf.ProgressBarUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

class SafeProgressBar extends JProgressBar {
   final LoginPanel owner;

   SafeProgressBar(LoginPanel mainFrame) {
      this.owner = mainFrame;
   }

   @Override
   public void setUI(ProgressBarUI ui) {
      if (LookUtils.isNativeLookAndFeel()) {
         super.setUI(ui);
      } else {
         super.setUI(new BasicProgressBarUI());
      }

   }
}
