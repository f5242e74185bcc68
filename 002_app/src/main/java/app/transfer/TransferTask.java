package app.transfer;

import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * This abstract class handles a file transfer in a worker thread. The subclass implements
 * the transfer method itself.
 */

public abstract class TransferTask extends Thread implements Transfer {
    protected TransferManager listener;
    protected TransferCallback transferItem;
    protected boolean encrypted = false;
    protected Cipher encryptCipher = null;
    protected Cipher decryptCipher = null;
    private File file = null;
    protected InputStream inputStream;
    protected OutputStream outputStream = null;
    /**
     * From the file length or the given size; it stays 0 with the output stream constructor until
     * a subclass sets it.
     */
    protected long totalSize = 0L;//The total number of bytes to transfer
    /**
     * Volatile because getProgress is read from other threads while the worker writes it.
     */
    protected volatile long bytesTransferred = 0L;//Updated at every packet
    /*
    * This is the callback to run once the connection is open, optionally in the event
    * thread.
    */
    protected Runnable completionCallback = null;

    protected boolean callbackOnEventThread;
    protected int errorCode;
    protected boolean cancelled = false;

    private Calendar startTime = Calendar.getInstance();



    /**
     * Implements a file Transfer worker.
     * @param aListener The listener to which to send events.
     * @param aTransfer The object holding the data and status.
     * @param aFile The local file to be sent or received.
     */

    public TransferTask(TransferManager aListener, TransferCallback aTransfer, File aFile) {
        file = aFile;
        listener = aListener;
        transferItem = aTransfer;
        transferItem.setStatus(this);
        // File.length() gives 0 for a missing file.
        totalSize = file.length();
    }


    public TransferTask(TransferManager aListener, TransferCallback aTransfer, InputStream s, long size) {
        inputStream = s;
        listener = aListener;
        transferItem = aTransfer;
        transferItem.setStatus(this);
        totalSize = size;
    }

    public TransferTask(TransferManager aListener, TransferCallback aTransfer, OutputStream stream) {
        outputStream = stream;
        listener = aListener;
        transferItem = aTransfer;
        transferItem.setStatus(this);
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public void setBytesTransferred(long bytesTransferred) {
        this.bytesTransferred = bytesTransferred;
    }

    /**
     * Build the encryption key for the nonce
     * @param nc - 1 byte unsigned key
     * @return byte[] - the 24 byte key material
     */
    private static byte[] buildKey(int nc) {
        // For nc 3 this builds "TRF3", then "TRF03", then pads with '0' to 24 ASCII characters,
        // which is a 24-byte Triple DES key.
        StringBuilder sb = new StringBuilder("TRF");
        sb.append(Integer.toHexString(nc & 0xff).toUpperCase());
        if(sb.length() == 4) {
            //Insert the "0" before the '03' etc.
            sb.insert(3, "0");
        }

        while(sb.length() < 24) {
            sb.append('0');
        }
        try {
            return sb.toString().getBytes("US-ASCII");
        }catch (Throwable t) {
            // Falls back to the platform default charset.
            return sb.toString().getBytes();
        }
    }


    /**
      * Initialize the encryption
      * @param nonce - the nonce
      * @param encryptionType - 1 for Triple DES, otherwise AES
      */

    public void initCipher(int nonce, int encryptionType) {
        try {
            Utils.initCrypto();
            SecretKeySpec keySpec;
            if(encryptionType == 1) {
                keySpec = new SecretKeySpec(buildKey(nonce), "DESede");
                // Without a mode or padding in the name, the provider's default transformation is
                // used. Each doFinal then handles one complete message or chunk.
                encryptCipher = Cipher.getInstance("DESede");
                decryptCipher = Cipher.getInstance("DESede");
            }else {
                keySpec = new SecretKeySpec(Utils.toAesKey(buildKey(nonce)), "AES");
                encryptCipher = Cipher.getInstance("AES");
                decryptCipher = Cipher.getInstance("AES");
            }
            encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec);
            decryptCipher.init(Cipher.DECRYPT_MODE, keySpec);
            // Set only after both ciphers are ready; on any failure it is logged and encrypted
            // keeps its earlier value.
            encrypted = true;
        }catch (Throwable t) {
            UVCLogger.logException(t, "AbstractUVCFileTransfer: " + t, false);
        }
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * This sets up a Runnable to be executed once the connection is open, optionally in the event-dispatch thread.
     * @param eventThread True to run it in the event-dispatch thread.
     * @param r The Runnable to run.
     */

    public void setCompletionCallback(boolean eventThread, Runnable r) {
        completionCallback = r;
        callbackOnEventThread = eventThread;
    }


    /**
     * The file being sent.
     */

    public File getFile() {
        return file;
    }//Implementation of Transfer.


    /**
     * The number of bytes transferred so far.
     */

    public long getBytesTransferred() {
        return bytesTransferred;
    }//Implementation of Transfer.


    /**
     * The percent done (0 - 100), -1 if cancelled.
     */

    public int getProgress() {
        if(cancelled){
            return -1;
        }

        // With totalSize 0 the division yields NaN or Infinity, which casts to 0 or
        // Integer.MAX_VALUE. 512 of 2048 bytes gives 25.
        if(totalSize < 0){
            return 0;
        }else{
            return (int)((((double)bytesTransferred) / ((double)totalSize)) * 100.0d);
        }
    }


    /**
     * Fires the started event.
     */

    protected void fireStarted() {
        if(listener != null){
            listener.onStarted(transferItem);
        }
    }


    /**
     * Fires the error event.
     *  @param ex The error that occurred
     * */

    protected void fireError(Throwable ex) {
        if(listener != null){
            listener.onError(transferItem, ex);
        }
        // The error is logged after the listener has been told.
        UVCLogger.logException(ex, "AbstractUVCFileTransfer fireError " + ex, false);
    }


    /**
     * Fires the completed event.
     */

    protected void fireCompleted() {
        if(listener != null){
            listener.onCompleted(transferItem);
        }
    }


    public int getErrorCode() {
        return errorCode;
    }


    public void cancel() {
        // Only sets the flag; the receive loop checks it before each chunk.
        cancelled = true;
    }


}
