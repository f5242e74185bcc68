/*
 * Builds a JOptionPane inside a non-modal SheetDialog and reports the choice either as a return
 * value from showOptionDialog, which blocks, or through a SelectionListener from the showDialog
 * methods. Option type 20 means save, don't save and cancel: it is shown as the yes-no-cancel type
 * with localized labels, and the Aqua button order is remapped so callers always get Save 0, Don't
 * Save 1, Cancel 2. A property listener on the pane closes the dialog when a value is chosen, and
 * closedByOption plus the cleared callback keep the listener from being told twice.
 */
package com.dorritix.ui;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class OptionDialogPane
  extends JOptionPane
{
  /**
   * Echoed back to the callback with the choice.
   */
  private int requestCode;
  private SelectionListener callback;
  /**
   * Shared with OptionDialog, which sets it to null when the window is closed.
   */
  OptionDialog dialog;
  /**
   * Set when a chosen value closed the dialog, so the later dispose does not notify a second time.
   */
  boolean closedByOption = false;
  public static final int SAVE_DONT_SAVE = 20;

    private OptionDialogPane(Object message, int messageType, int optionType, Icon icon, Object[] options, Object initialValue, int requestCode, SelectionListener callback)
    {
      super(message, messageType, 
        optionType == 20 ? 1 : optionType, icon, 
        optionType == 20 ? getSaveOptions() : options, initialValue);
      if (optionType == 20)
        putClientProperty("SaveDontSaveOptionType", Boolean.valueOf(true));
      this.requestCode = requestCode;
      this.callback = callback;
    }

    /**
     * Aqua puts Cancel second and Don't Save last; elsewhere Don't Save is second and Cancel last,
     * which lines up with the yes-no-cancel indexes.
     */
    private static Object[] getSaveOptions() {
      if (LookUtils.isAqua()) {
        return new String[] { LocaleUtils.getText("OptionPaneSave"), 
          LocaleUtils.getText("OptionPaneCancel"), 
          LocaleUtils.getText("OptionPaneDontSave") };
      }
      return new String[] { LocaleUtils.getText("OptionPaneSave"), 
        LocaleUtils.getText("OptionPaneDontSave"), 
        LocaleUtils.getText("OptionPaneCancel") };
    }

    public static OptionDialogPane createDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon, Object[] options, Object initialValue, int requestCode, SelectionListener callback)
    {
      OptionDialogPane p = new OptionDialogPane(message, messageType, optionType, icon, options, initialValue, requestCode, callback);

      p.setInitialValue(initialValue);
      p.setComponentOrientation(
        (parentComponent == null ? getRootFrame() : parentComponent).getComponentOrientation());

      int style = toMessageType(messageType);

      p.dialog = p.buildDialog(parentComponent, SwingHelper.productTag + " - " + title, style);
      p.selectInitialValue();

      // On Aqua the Save button, first in the button area, becomes the default button of the
      // save-type dialog.
      if ((optionType == 20) && (LookUtils.isAqua())) {
        Container contentPane = p.dialog.getContentPane();
        JPanel comp = findButtonArea(contentPane);
        if ((comp != null) && (comp.getComponentCount() > 0) && ((comp.getComponent(0) instanceof JButton))) {
          p.dialog.getRootPane().setDefaultButton((JButton)comp.getComponent(0));
        }
      }
      return p;
    }

    /**
     * Depth-first search for the panel named OptionPane.buttonArea; returns the first match or
     * null.
     */
    private static JPanel findButtonArea(Container contentPane) {
      Component[] comps = contentPane.getComponents();
      for (Component comp : comps) {
        if ("OptionPane.buttonArea".equals(comp.getName())) {
          return (JPanel)comp;
        }
        if ((comp instanceof Container)) {
          JPanel res = findButtonArea((Container)comp);

          if (res != null) {
            return res;
          }
        }
      }
      return null;
    }

    public SheetDialog getDialog() {
      return this.dialog;
    }

    public static int showOptionDialog(Component parentComponent, Object message, String title, int optionType, int messageType)
    {
      OptionDialogPane p = createDialog(parentComponent, message, title, optionType, messageType, null, null, null, 0, null);

      SheetDialog dialog = p.getDialog();

      // On macOS a hidden owner is made visible before the dialog is shown.
      if ((dialog.getOwner() != null) && (SystemUtils.isMacOs()) && (!dialog.getOwner().isShowing())) {
        dialog.getOwner().setVisible(true);
      }

      SwingHelper.packWindow(dialog);
      dialog.setLocationRelativeTo(parentComponent);

      // If showing as a sheet fails, the dialog, built non-modal, is made modal so setVisible
      // blocks until it closes and getValue below reads the final choice.
      if (!SheetDialog.showModalSheet(dialog, SwingUtilities.getRootPane(parentComponent), null, 
        getOwnerWindow(parentComponent) instanceof Frame))
      {
        dialog.setModal(true);
        dialog.setVisible(true);
      }
      Object selectedValue = p.getValue();
      if (selectedValue instanceof Integer) {
        return ((Integer)selectedValue).intValue();
      }
      Object[] options = p.getOptions();
      if ((selectedValue != null) && (options != null)) {
        for (int k = 0; k < options.length; k++) {
          if (options[k].equals(selectedValue)) {
            // For the Aqua save order, k 1 (Cancel) becomes 2 and k 2 (Don't Save) becomes 1;
            // index 0 stays Save.
            if ((p.getClientProperty("SaveDontSaveOptionType") != null) && (LookUtils.isAqua()) && (k > 0)) {
              return 3 - k;
            }
            return k;
          }
        }
      }

      // Closing without a choice, where the value is null or matches no option, returns 2.
      return 2;
    }

    public static void showDialogSimple(Component parentComponent, Object message, String title, int messageType, boolean sheetMode)
    {
      showDialogOptions(parentComponent, message, 
        title, -1, messageType, 0, null, sheetMode);
    }

    public static void showDialogOptions(Component parentComponent, Object message, String title, int optionType, int messageType, int requestCode, SelectionListener callback, boolean sheetMode)
    {
      showDialogFull(parentComponent, message, title, 
        optionType, messageType, null, 
        null, null, 
        requestCode, callback, sheetMode);
    }

    public static void showDialogFull(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon, Object[] options, Object initialValue, int requestCode, SelectionListener callback, boolean sheetMode)
    {
      OptionDialogPane p = createDialog(parentComponent, message, title, optionType, messageType, icon, options, initialValue, requestCode, callback);

      SheetDialog dialog = p.getDialog();

      if ((dialog.getOwner() != null) && (SystemUtils.isMacOs()) && (!dialog.getOwner().isShowing())) {
        dialog.getOwner().setVisible(true);
      }
      // In the non-sheet path the dialog is non-modal, so this returns at once and the choice
      // arrives only through the callback.
      if (!sheetMode) {
        dialog.pack();
        dialog.setLocationRelativeTo(parentComponent);
        dialog.setVisible(true);
        if (parentComponent == null)
          dialog.toFront(); 
      }
      else
      {
        SwingHelper.packWindow(dialog);
        dialog.setLocationRelativeTo(parentComponent);
        dialog.showAttached(
          SwingUtilities.getRootPane(parentComponent), 
          getOwnerWindow(parentComponent) instanceof Frame);
      }
    }
    
    /**
     * Walks up parents until a Frame or Dialog; a null component, or running out of parents,
     * yields the shared root frame. E.g. a button in a panel of a JFrame returns that frame.
     */
    public static Window getOwnerWindow(Component comp) {
      if (comp == null) {
        return getRootFrame();
      }
      if (((comp instanceof Frame)) || ((comp instanceof Dialog))) {
        return (Window)comp;
      }
      return getOwnerWindow(comp.getParent());
    }

    /**
     * Maps JOptionPane message types to JRootPane decoration styles: error 0 to ERROR_DIALOG 4,
     * information 1 to INFORMATION_DIALOG 3, question 3 to QUESTION_DIALOG 7, warning 2 to
     * WARNING_DIALOG 8, and anything else, such as plain, to PLAIN_DIALOG 2.
     */
    private static int toMessageType(int messageType)
    {
      int style = 2;

      switch (messageType) {
      case 0:
    	  style = 4;
    	  break; 
      case 1:
    	  style = 3;
    	  break;
      case 3:
    	  style = 7;
    	  break; 
      case 2:
    	  style = 8;
    	  break;
      }
      return style;
    }

    private OptionDialog buildDialog(Component parentComponent, String title, int style)
    {
      OptionDialog dialog;
      Window window = getOwnerWindow(parentComponent);
      // getOwnerWindow only returns a Frame or a Dialog, so the cast in the else branch holds.
      if ((window instanceof Frame))
        dialog = new OptionDialog(this, (Frame)window, false);
      else {
    	  dialog = new OptionDialog(this, (Dialog)window, false);
      }
      dialog.setTitle(title);
      dialog.setComponentOrientation(getComponentOrientation());
      Container contentPane = dialog.getContentPane();
      contentPane.setLayout(new BorderLayout());
      contentPane.add(this, "Center");
      dialog.setResizable(false);

      if ((OptionDialog.isDefaultLookAndFeelDecorated()) && 
        (UIManager.getLookAndFeel().getSupportsWindowDecorations())) {
        dialog.setUndecorated(true);
        getRootPane().setWindowDecorationStyle(style);
      }

      addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
          // Acts only while the dialog is showing and only for value or inputValue changes on this
          // pane.
          if ((dialog.isVisible()) && (e.getSource() == OptionDialogPane.this) && ((e.getPropertyName().equals("value")) || (e.getPropertyName().equals("inputValue"))))
          {
        	  OptionDialogPane.this.closedByOption = true;
        	  dialog.dispose();
        	  OptionDialogPane.this.notifyCallback();
          }
        }
      });
      return dialog;
    }

    /**
     * Turns the value into an option index: an Integer is used as is, another object is matched
     * against the options, and null or no match gives -1. On Aqua save dialogs 1 and 2 are
     * swapped, so picking Don't Save at index 2 reports 1. The callback is cleared afterwards, so
     * it runs at most once.
     */
    final void notifyCallback() {
      if (this.callback == null) {
        return;
      }
      int sel = -1;
      Object value = getValue();
      Object[] options = getOptions();
      if (value != null) {
        if ((value instanceof Integer)) {
          sel = ((Integer)value).intValue();
        }
        else if (options != null) {
          for (int k = 0; k < options.length; k++) {
            if (options[k].equals(value)) {
              sel = k;
              break;
            }
          }
        }
        if ((getClientProperty("SaveDontSaveOptionType") != null) && (LookUtils.isAqua())) {
          if (sel == 1)
            sel = 2;
          else if (sel == 2) {
            sel = 1;
          }
        }
      }
      this.callback.onChoice(this.requestCode, sel);
      this.callback = null;
    }
}
