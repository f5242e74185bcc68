package app.attachments2;

/**
 * @file A row of the history table model.
 */
class TransferRow {

    TransferItem task;
    String user;
    /**
     * state and progress hold the last values shown, so updateRows fires an update only when they
     * change.
     */
    int state;
    int progress;
    final HistoryPanel owner;

    TransferRow(HistoryPanel owner) {
        this.owner = owner;
        this.state = 0;
        this.progress = 0;
    }
}
