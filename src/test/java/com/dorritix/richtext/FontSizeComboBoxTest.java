package com.dorritix.richtext;

import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The combo box base that sizes its drop-down list.
 */
public class FontSizeComboBoxTest {

  @Test
  public void dropDownTakesTheMinimumPopupWidth() throws Exception {
    JFrame frame = new JFrame();
    FontSizeComboBox combo = new FontSizeComboBox(new Object[] { "a", "b" });
    try {
      SwingUtilities.invokeAndWait(() -> {
        combo.setMinimumPopupWidth(300);
        frame.add(combo);
        frame.pack();
        frame.setVisible(true);
      });
      for (int i = 0; i < 100 && !combo.isShowing(); i++)
        Thread.sleep(50);
      SwingUtilities.invokeAndWait(combo::showPopup);
      JPopupMenu[] popup = new JPopupMenu[1];
      SwingUtilities.invokeAndWait(() -> popup[0] = (JPopupMenu) combo.getUI().getAccessibleChild(combo, 0));
      for (int i = 0; i < 100 && popup[0].getWidth() < 300; i++)
        Thread.sleep(50);
      assertTrue(combo.getWidth() < 300);
      assertTrue("popup width " + popup[0].getWidth(), popup[0].isVisible() && popup[0].getWidth() >= 300);
    } finally {
      SwingUtilities.invokeAndWait(frame::dispose);
    }
  }
}
