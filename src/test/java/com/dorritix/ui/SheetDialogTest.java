package com.dorritix.ui;

import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The dialog base of the program's settings and question dialogs.
 */
public class SheetDialogTest {

  @Test
  public void modalDialogShownWithoutFocusCanTakeFocusWhileOpen() throws Exception {
    JFrame owner = new JFrame();
    SheetDialog dialog = new SheetDialog(owner, true);
    dialog.setSize(200, 100);
    try {
      // setVisible of a modal dialog blocks the event thread's caller until the dialog closes.
      SwingUtilities.invokeLater(dialog::showWithoutFocus);
      for (int i = 0; i < 100 && !dialog.isShowing(); i++)
        Thread.sleep(50);
      assertTrue(dialog.isShowing());
      boolean[] focusable = new boolean[1];
      SwingUtilities.invokeAndWait(() -> focusable[0] = dialog.getFocusableWindowState());
      assertTrue(focusable[0]);
    } finally {
      SwingUtilities.invokeAndWait(() -> {
        dialog.dispose();
        owner.dispose();
      });
    }
  }
}
