/*
 * Holds one transfer with its label and its total and completed counts, which start at zero.
 */
package app.attachments;

class HistoryRow {
    Transfer transfer;
    String label;
    int total;
    int completed;

    final UploadHistoryPanel panel;

  HistoryRow(UploadHistoryPanel panel) {
    this.panel = panel;
    total = 0;
    completed = 0;
  }
}
