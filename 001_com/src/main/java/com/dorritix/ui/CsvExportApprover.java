package com.dorritix.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * Writes the table as CSV (UTF-8) to the file approved in the export file chooser; a name
 * without an extension gets ".csv".
 */
class CsvExportApprover implements ActionListener {

  static final int MODE_CSV = 1;

  final EnhancedTable owner;
  final int mode;

  CsvExportApprover(EnhancedTable owner, int mode) {
    this.owner = owner;
    this.mode = mode;
  }

  public void actionPerformed(ActionEvent e) {
    // Cancel and other chooser commands are ignored.
    if (!FileChooserFacade.APPROVE_SELECTION.equals(e.getActionCommand())) {
      return;
    }
    // Other modes ignore the approval.
    if (mode == MODE_CSV) {
      File file = ((FileChooserFacade) e.getSource()).getSelectedFile();
      // Any dot counts: data becomes data.csv, but data.v2 is written as is.
      if (file.getName().indexOf('.') == -1) {
        file = new File(file.getPath() + ".csv");
      }
      owner.exportCsv(file, "UTF-8");
    }
  }
}
