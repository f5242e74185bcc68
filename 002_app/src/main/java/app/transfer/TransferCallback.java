/*
 * Describes one transfer for the other transfer classes: sequence number, mode, peer name, file
 * name and size, plus a link to the Transfer whose progress is displayed.
 */
package app.transfer;

public class TransferCallback {
    private String fileName;
    private long size;
    
    private int sequence;
    private int mode = 0;
    private String peerName;
    
    /**
     * Set after construction. TransferProgressPanel calls getStatus().getProgress() on each timer
     * tick, so this must be set before the panel's first refresh.
     */
    private Transfer status;
    
    public TransferCallback(int sequence, int mode, String peerName, String fileName, long size) {
        this.sequence = sequence;
        this.mode = mode;
        this.peerName = peerName;
        this.fileName = fileName;
        this.size = size;
    }
    
    public void setStatus(Transfer status) {
        this.status = status;
    }
    
    public Transfer getStatus() {
        return status;
    }
    
    public int getSequence() {
        return sequence;
    }

    public int getMode() {
        return mode;
    }

    public String getPeerName() {
        return peerName;
    }
    
    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }
    
    public void setSize(long size) {
        this.size = size;
    }
}
