package com.dorritix.table2;

import com.dorritix.dialogs.HeaderPanel;
import com.dorritix.ui.SheetDialog;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * A dialog around a content panel: an optional banner with the title and a description on top,
 * the content in the middle, and OK/Cancel, Close or no buttons below. OK calls confirm, which
 * by default marks the dialog approved and closes it; every way of closing goes through
 * closeDialog.
 */
public class BaseDialog extends SheetDialog {

  /**
   * Closing never resets it, so a dialog shown again after OK still reports approved until
   * setConfirmed(false).
   */
  private boolean confirmed = false;
  private boolean initialized = false;

  public BaseDialog(Frame parent, boolean modal, JPanel content, String title, String description,
      DialogButtonType buttonType) {
    super(parent, modal);
    setTitle(title);
    getContentPane().setLayout(new BorderLayout());
    // Without a description no banner is shown, even when a title is given.
    if (description != null) {
      getContentPane().add(new HeaderPanel(title, description, null), BorderLayout.NORTH);
    }
    if (content != null) {
      getContentPane().add(content, BorderLayout.CENTER);
    }
    // NONE or a null type adds no button row.
    if (buttonType == DialogButtonType.OKCANCEL) {
      getContentPane().add(new DialogButtonPanel(this, false), BorderLayout.SOUTH);
    } else if (buttonType == DialogButtonType.CLOSE) {
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING, 6, 5));
      buttons.setBorder(BorderFactory.createEmptyBorder(5, 4, 5, 4));
      JButton close = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Close"));
      close.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          closeDialog();
        }
      });
      buttons.add(close);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      // Escape is enabled here as well; for OKCANCEL, DialogButtonPanel enables it itself.
      setEscapeEnabled(true);
    }
  }

  /**
   * A dialog owned by another dialog; the subclass fills the content pane itself.
   */
  public BaseDialog(Dialog parent, boolean modal) {
    super(parent, modal);
    getContentPane().setLayout(new BorderLayout());
  }

  /**
   * Lays the dialog out once, before it is first shown.
   */
  public void initDialog() {
    // Runs adjustLayout only on the first call; later shows keep the dialog's current size.
    if (!initialized) {
      initialized = true;
      adjustLayout();
    }
  }

  /**
   * Sizes the dialog to its content.
   */
  public void adjustLayout() {
    pack();
  }

  /**
   * Prepares the dialog for showing; the caller then shows it (setVisible or showInRootPane).
   */
  public void showDialog() {
    initDialog();
    dialogShown();
  }

  public void showInRootPane(JRootPane rootPane, boolean threadOwn) {
    showDialog();
    showAttached(rootPane, threadOwn);
  }

  public void showInRootPaneThen(JRootPane rootPane, Runnable onClose, boolean threadOwn) {
    showDialog();
    showAttached(rootPane, onClose, threadOwn);
  }

  /**
   * Hook run each time the dialog is about to be shown.
   */
  protected void dialogShown() {
  }

  /**
   * The OK action. Subclasses check and store their input and return false to stay open.
   */
  public boolean confirm() {
    setConfirmed(true);
    // Closes only after the flag is set, so code run on close already sees isApproved true.
    closeDialog();
    return true;
  }

  /**
   * The OK hook of DialogButtonPanel.
   */
  @Override
  public boolean canShowSheet() {
    return confirm();
  }

  public void setConfirmed(boolean confirmed) {
    this.confirmed = confirmed;
  }

  public boolean isApproved() {
    return confirmed;
  }

  /**
   * Cancel, the Close button, window closing and confirm all end here; override this to add
   * cleanup for every path.
   */
  public void closeDialog() {
    close();
  }

  @Override
  public void cancel() {
    closeDialog();
  }

  @Override
  protected void onWindowClosing() {
    closeDialog();
  }
}
