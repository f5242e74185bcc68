package com.dorritix.table2;

import com.dorritix.dialogs.OkCancelPanel;
import com.dorritix.ui.SheetDialog;
import com.dorritix.utils.LocaleUtils;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The 001 name of dialogs.OkCancelPanel, for SheetDialogs: OK calls canShowSheet (the dialogs'
 * OK hook), Cancel calls cancel and Help calls onShowing.
 */
public class DialogButtonPanel extends OkCancelPanel {

  final SheetDialog sheet;

  public DialogButtonPanel(final SheetDialog dialog, final boolean showHelp) {
    super(null, showHelp);
    this.sheet = dialog;
    if (dialog != null) {
      dialog.setEscapeEnabled(true);
      dialog.addWindowListener(new WindowAdapter() {
        @Override
        public void windowOpened(WindowEvent evt) {
          // Set once the window is open, so Enter triggers OK; the mnemonic comes from the
          // OkAction locale entry.
          sheet.getRootPane().setDefaultButton(getOkButton());
          getOkButton().setMnemonic(LocaleUtils.getInt("OkAction", ".MNEMONIC"));
        }
      });
    }
  }

  @Override
  public void actionPerformed(final ActionEvent evt) {
    final String action = evt.getActionCommand();
    if (action == "OkAction") {
      // The result is ignored: a dialog that rejects its input simply stays open.
      sheet.canShowSheet();
    } else if (action == "CancelAction") {
      sheet.cancel();
    } else if (action == "HelpAction") {
      sheet.onShowing();
    }
  }
}
