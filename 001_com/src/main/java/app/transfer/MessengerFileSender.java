/*
 * Sends a file or stream as numbered fragments over a messenger, pacing itself by acknowledgements
 * from the receiver. run calls begin, which waits for the first acknowledgement, and then
 * sendData. sendData reads the source in blocks, prefixes each with a 3-byte little-endian length,
 * optionally encrypts it and hands it to sendFragment. Before each send, makeKeyBytes blocks on
 * this object's monitor until onAck reports a recent enough sequence. It throws on timeout, on
 * cancel, or when the receiver has fallen too far behind.
 */
package app.transfer;

import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.swing.SwingUtilities;

public class MessengerFileSender extends AbstractFileTransfer {
    /**
     * Highest acknowledged sequence; -100 means no acknowledgement yet, and any negative value
     * received means the peer stopped.
     */
    private int lastAck = -100;
    private final MessengerModuleInterface messenger;

    public MessengerFileSender(
            TransferListener controller, TransferInfo info, File sourceFile, MessengerModuleInterface messenger) {
        super(controller, info, sourceFile);

        this.messenger = messenger;
    }

    public MessengerFileSender(
            TransferListener controller, TransferInfo info, InputStream sourceStream, long totalBytes, MessengerModuleInterface messenger) {
        super(controller, info, sourceStream, totalBytes);

        this.messenger = messenger;
    }

    @Override
    public final void run() {
        try {
            notifyStarted();

            begin();

            sendData();
        } catch (Throwable exc) {
            notifyError(exc);
        } finally {
            finish();

            notifyDone();
        }
    }

    public void onAck(MessengerMessageInterface message, String messageContent) {
        // The second carriage-return-separated field is the acknowledged sequence; a missing
        // number becomes 0.
        int ack = NumberUtils.parseInt(StringUtils.split(messageContent, '\r')[1], 0);
        // Older acknowledgements are ignored, but -1 is always taken so a cancel overrides
        // progress; notify wakes a sender blocked in makeKeyBytes.
        if (ack == -1 || ack > lastAck) {
            synchronized (this) {
                lastAck = ack;
                notify();
            }
        }
    }

    private void makeKeyBytes(int currSeq) {
        try {
            synchronized (this) {
                try {
                    // Waits at most 30 seconds, and only when the receiver is more than two
                    // fragments behind; e.g. at currSeq 5 it waits with lastAck 2 but not with
                    // lastAck 3.
                    if (lastAck < currSeq - 2) {
                        wait(30000);
                    }
                } catch (InterruptedException ignore) {
                }

                if (lastAck == -100) {
                    throw new Exception("File transfer timed out!");
                }

                if (lastAck < 0) {
                    throw new Exception("File transfer cancelled by client!");
                }

                // After a wait, sending continues unless the gap exceeds ten; currSeq 12 fails
                // with lastAck 1 but goes on with lastAck 2.
                if (lastAck < currSeq - 10) {
                    throw new Exception("No response for last 10 file fragments. stopping!");
                }
            }
        } catch (Throwable exc) {
            // Lets the exceptions thrown above leave this method unchanged, with their original
            // type, even though it declares none.
            throw sneakyThrow(exc);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exc) throws T {
        throw (T) exc;
    }

    private void sendFragment(int currSeq, byte[] chunk, int chunkSize) {
        String messageContent = info.getFileName() + "\r" + currSeq + "\r" + totalSize + "\r" + info.getTransferId();

        // Blocks here before the fragment goes out, which limits how far sending can run ahead of
        // acknowledgements.
        makeKeyBytes(currSeq);

        messenger.sendMessageCmd(
                info.getState(), 253, MessengerModuleInterface.MessageFlags.CONTROLMESSAGE, MessengerModuleInterface.MessageStatus.DEFAULT,
                null, messageContent, chunk, chunkSize, true);
    }

    public void sendData() throws IOException, InterruptedException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        try {
            byte[] imageBuffer = new byte[100240];
            // The spare 128 bytes leave room for cipher output that is larger than its input.
            byte[] readBuffer = new byte[encrypted ? imageBuffer.length + 128 : 0];
            int charsRead;

            if (input == null) {
                input = new FileInputStream(getFile());
            }

            // Skips bytes already counted, so a resumed transfer continues where it stopped;
            // sequence numbering still restarts at 1.
            input.skip(bytesTransferred);

            int currSeq = 1;

            Thread currThread = Thread.currentThread();

            // Data is read at offset 3 so the length prefix can be written in front without
            // copying; a full block is 100237 bytes, sent as prefix 0x8D, 0x87, 0x01.
            while (!cancelled && (charsRead = input.read(imageBuffer, 3, imageBuffer.length - 3)) > 0) {
                // send frame
                if (encrypted) {
                    // The prefix holds the ciphertext length rather than the plain length, and the
                    // encrypted bytes also start at offset 3.
                    int encrypted = encryptCipher.doFinal(imageBuffer, 3, charsRead, readBuffer, 3);

                    readBuffer[0] = (byte) (encrypted & 0xFF);
                    readBuffer[1] = (byte) ((encrypted >> 8) & 0xFF);
                    readBuffer[2] = (byte) ((encrypted >> 16) & 0xFF);

                    sendFragment(currSeq, readBuffer, encrypted + 3);
                } else {
                    imageBuffer[0] = (byte) (charsRead & 0xFF);
                    imageBuffer[1] = (byte) ((charsRead >> 8) & 0xFF);
                    imageBuffer[2] = (byte) ((charsRead >> 16) & 0xFF);

                    sendFragment(currSeq, imageBuffer, charsRead + 3);
                }

                // Progress counts plain bytes read, so it is comparable with totalSize.
                bytesTransferred += charsRead;

                currSeq++;

                if (bytesTransferred >= totalSize) {
                    break;
                }

                if (currThread.isInterrupted()) {
                    throw new InterruptedException("thread interrupted");
                }
            }
        } finally {
            if (input == null) {
                // input is still null here only if opening the file threw.
                errorCode = 1;
            } else {
                input.close();
                input = null;
            }
        }
    }

    public void finish() {
    }

    protected void begin() {
        if (onConnected != null) {
            if (runOnEventThread) {
                SwingUtilities.invokeLater(onConnected);
            } else {
                onConnected.run();
            }
        }

        // Sequence 0 makes the wait run while lastAck is still -100, so the transfer fails if no
        // acknowledgement arrives within 30 seconds.
        makeKeyBytes(0);
    }

    @Override
    public boolean isResumable() {
        return true;
    }
}
