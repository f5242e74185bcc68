package app.login;

import com.dorritix.utils.LookUtils;

import javax.swing.JProgressBar;
import javax.swing.plaf.ProgressBarUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

class ThemedProgressBar extends JProgressBar {
  final LoginPanel owner;

  ThemedProgressBar(LoginPanel owner)
  {
    super();
    this.owner = owner;
  }

  /**
   * Keeps the given UI only under the Aqua look; otherwise always uses the basic UI.
   */
  @Override
  public void setUI(ProgressBarUI newUI)
  {
    if (LookUtils.isAqua()) {
      super.setUI(newUI);
    }
    else {
        super.setUI(new BasicProgressBarUI());
    }
  }

}
