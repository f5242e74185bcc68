package app.transfer;

/**
 * The callback interface that gets called when the transfer state changes.
 */

public interface TransferManager {

    /**
     * Called when the transfer starts.
     * @param item The item to transfer.
     */

    public void onStarted(TransferCallback item);

    /**
     * Called when the transfer fails.
     * @param item The initially sent item.
     * @param t The error.
     */

    public void onError(TransferCallback item, Throwable t);


    /**
     * Called when the transfer completes or is cancelled.
     * @param item The item that was transferring.
     */

    public void onCompleted(TransferCallback item);


    /**
     * Called when the transfer makes progress.
     * @param item The item that was transferring.
     * @param progress The progress. See Transfer interface.
     */

    public void onProgress(TransferCallback item, int progress);


    /**
     * Fires when the state of the transfer changes.
     * @param transfer The transfer.
     * @param active True if the transfer can begin.
     */

    public void onStateChanged(TransferCallback transfer, boolean active);
}
