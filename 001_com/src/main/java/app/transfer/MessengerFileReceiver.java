/*
 * Receives a file that arrives as a series of numbered messages and writes it to a file or stream.
 * Each message handed to onMessage must carry the next sequence number, and its payload is
 * appended to a shared refillable buffer. Meanwhile the thread executing run reads that buffer in
 * receiveFragments, splits it into length-prefixed packets, optionally decrypts them and writes
 * the result. Status messages carrying the last accepted sequence go back to the peer at start,
 * after every even sequence, on cancel and on error. A lastSeq of -1 marks the transfer as stopped
 * for both the message callback and the read loop.
 */
package app.transfer;

import com.dorritix.services.AdvancedMessengerModuleInterface;
import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.RefillableInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.swing.SwingUtilities;

public class MessengerFileReceiver extends AbstractFileTransfer {
    private String transferId = null;

    /**
     * When true, an existing target file is extended and its current length counts toward
     * bytesTransferred.
     */
    private boolean append;
    /**
     * Highest sequence accepted so far; it starts at 0 so the first message must be numbered 1,
     * and -1 means cancelled or failed.
     */
    private int lastSeq = 0;
    private final int socketId;
    private final long targetSocket;
    private final MessengerModuleInterface messenger;
    /**
     * Filled by onMessage on the messaging side and drained by receiveFragments on the run thread.
     */
    private final RefillableInputStream buffer = new RefillableInputStream();

    public MessengerFileReceiver(
            TransferListener controller, TransferInfo info, File targetFile, String transferId,
            int socketId, long targetSocket, MessengerModuleInterface messenger) {
        super(controller, info, targetFile);

        this.transferId = transferId;
        this.messenger = messenger;
        this.socketId = socketId;
        this.targetSocket = targetSocket;
    }

    public MessengerFileReceiver(
            TransferListener controller, TransferInfo info, OutputStream targetStream, String transferId,
            int socketId, long targetSocket, MessengerModuleInterface messenger) {
        super(controller, info, targetStream);

        this.transferId = transferId;
        this.messenger = messenger;
        this.socketId = socketId;
        this.targetSocket = targetSocket;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    @Override
    public final void run() {
        try {
            notifyStarted();

            prepare();

            receiveFragments();
        } catch (Throwable exc) {
            notifyError(exc);
        } finally {
            cleanup();
            notifyDone();
        }
    }

    public void onMessage(MessengerMessageInterface message, String[] messageArgs, byte[] messageContent) {
        if (lastSeq == -1)
            return;

        // messageArgs[1] holds the sequence number and messageArgs[2] the total size; unparsable
        // values become 0.
        int currSeq = NumberUtils.parseInt(messageArgs[1], 0);

        // Only the first message that carries a non-zero size sets totalSize.
        if (totalSize == 0) {
            totalSize = NumberUtils.parseLong(messageArgs[2], 0);
        }

        synchronized (this) {
            // Any gap or repeat cancels the whole transfer, e.g. with lastSeq 3 only 4 is
            // accepted; the check and update share a lock so two concurrent messages cannot both
            // pass.
            if (currSeq - 1 != lastSeq) {
                // out of order
                cancel();
                return;
            }
            lastSeq = currSeq;
        }

        if (messageContent != null) {
            buffer.addChunk(messageContent);
        }

        // Status goes out after every second fragment (2, 4, 6...), reporting lastSeq as the
        // acknowledged position.
        if (lastSeq % 2 == 0) {
            sendStatus();
        }
    }

    @Override
    public void cancel() {
        // Repeated calls do nothing, so only one cancel status is sent.
        if (cancelled) {
            return;
        }
        // Setting -1 first makes onMessage drop later fragments and makes the status report -1.
        lastSeq = -1;
        cancelled = true;
        try {
            buffer.close();
        } catch (Throwable ignore) {
        }
        sendStatus();
    }

    private void receiveFragments() throws IOException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        try {
            byte[] decryptBuffer = new byte[100368];
            // Allocated only when decryption is needed; plain data is written straight from
            // decryptBuffer.
            byte[] writeBuffer = new byte[encrypted ? decryptBuffer.length : 0];
            int charsRead;

            if (output == null) {
                // Opened here only when no target stream was supplied.
                output = new FileOutputStream(getFile(), append);

                if (append) {
                    bytesTransferred = getFile().length();
                }
            }

            while (!cancelled) {
                if ((charsRead = buffer.read()) == -1) {
                    break;
                }

                // Each packet starts with a 3-byte little-endian length; bytes 0x10, 0x27, 0x00
                // give 16 + 39 * 256 = 10000 payload bytes.
                int readPacketLen = charsRead | (buffer.read() << 8) | (buffer.read() << 16);

                // A zero length or a cancel seen from the messaging side ends the loop.
                if (readPacketLen == 0 || lastSeq == -1) {
                    break;
                }

                if (readPacketLen > decryptBuffer.length) {
                    decryptBuffer = new byte[readPacketLen + 128];
                }

                int readBytes = 0;
                // Reads repeatedly because one read may return only part of the packet; reaching
                // the end of the buffer early leaves readBytes short and stops the loop below.
                while ((charsRead = buffer.read(decryptBuffer, readBytes, readPacketLen - readBytes)) != -1) {
                    readBytes += charsRead;
                    if (readBytes == readPacketLen) {
                        break;
                    }
                }

                if (readBytes != readPacketLen) {
                    break;
                }

                if (encrypted) {
                    if (readBytes > writeBuffer.length) {
                        writeBuffer = new byte[readBytes];
                    }

                    // Each packet is decrypted on its own with a complete doFinal call.
                    int decrypted = decryptCipher.doFinal(decryptBuffer, 0, readBytes, writeBuffer, 0);
                    output.write(writeBuffer, 0, decrypted);
                    bytesTransferred += decrypted;
                } else {
                    output.write(decryptBuffer, 0, readBytes);
                    bytesTransferred += readBytes;
                }

                output.flush();

                // Stops once the announced size is reached, even if more packets are buffered.
                if (bytesTransferred >= totalSize) {
                    break;
                }
            }

            // A short file, or a size that no message ever announced, is reported as an error.
            if (bytesTransferred < totalSize || totalSize == 0) {
                throw new IOException("stream closed");
            }
        } finally {
            if (output == null) {
                // output is still null here only if opening the file threw.
                errorCode = 1;
            } else {
                try {
                    output.close();
                } catch (IOException ignore) {
                }
                output = null;
            }
        }
    }

    @Override
    protected void notifyError(Throwable error) {
        super.notifyError(error);

        // Marks the transfer stopped so the status sent next reports -1 to the peer.
        lastSeq = -1;

        sendStatus();
    }

    public void cleanup() {
    }

    private void sendStatus() {
        // Fields are separated by carriage returns: file name, last sequence, total size, transfer
        // id.
        String content = info.getFileName() + "\r" + lastSeq + "\r" + totalSize + "\r" + transferId;
        // Addresses the reply by socket when a target socket is known and the messenger supports
        // it; otherwise it goes by socketId alone.
        if (targetSocket != 0 && messenger instanceof AdvancedMessengerModuleInterface) {
            ((AdvancedMessengerModuleInterface) messenger).sendMessageCmdBySocketID(
                    socketId, targetSocket, 254, new MessengerModuleInterface.MessageFlags(
                            MessengerModuleInterface.MessageFlags.MessageFlag.CONTROLMESSAGE,
                            MessengerModuleInterface.MessageFlags.MessageFlag.DESTBYSOCKET),
                    MessengerModuleInterface.MessageStatus.DEFAULT,
                    null, content, null, 0, true);
        } else {
            messenger.sendMessageCmd(
                    socketId, 254, MessengerModuleInterface.MessageFlags.CONTROLMESSAGE,
                    MessengerModuleInterface.MessageStatus.DEFAULT,
                    null, content, null, 0, true);
        }
    }

    protected void prepare() {
        if (onConnected != null) {
            if (runOnEventThread) {
                SwingUtilities.invokeLater(onConnected);
            } else {
                onConnected.run();
            }
        }

        // The first status reports sequence 0, before any fragment has arrived.
        sendStatus();

        buffer.setTimeout(120000);
    }

    @Override
    public boolean isResumable() {
        return false;
    }
}
