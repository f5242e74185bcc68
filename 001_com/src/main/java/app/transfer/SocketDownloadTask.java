/*
 * Downloads a file over a peer-to-peer socket obtained from the factory. run connects and
 * optionally writes a preamble. It then reads header lines until a Content-Length line gives the
 * expected size, skips one more line and calls receiveData. receiveData writes the body to a file
 * or stream until the expected size is reached, taking it either as raw bytes or as separately
 * encrypted packets with a two-byte length. closeStreams runs in the finally block, closing the
 * socket streams and the socket whatever the outcome.
 */
package app.transfer;

import com.dorritix.services.P2PSocketFactoryInterface;
import com.dorritix.services.P2PSocketInterface;
import com.dorritix.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.swing.SwingUtilities;

public class SocketDownloadTask extends AbstractFileTransfer {
    private String host = null;
    private final int port;

    private String localUser = null;
    /**
     * When true, data is appended to an existing target file and its length counts as already
     * transferred.
     */
    private boolean append;
    private final P2PSocketFactoryInterface socketFactory;
    private final P2PSocketInterface proxySocket = null;
    private P2PSocketInterface socket = null;
    /**
     * Written to the socket right after connecting, before any header is read.
     */
    private byte[] preamble;
    private InputStream socketInput = null;
    private OutputStream socketOutput = null;

    public SocketDownloadTask(
            TransferListener controller, TransferInfo info, P2PSocketFactoryInterface socketFactory,
            File targetFile, String localUser, String host, int port) {
        super(controller, info, targetFile);

        this.socketFactory = socketFactory;
        this.localUser = localUser;
        this.host = host;
        this.port = port;
    }

    public SocketDownloadTask(
            TransferListener controller, TransferInfo info, P2PSocketFactoryInterface socketFactory,
            OutputStream targetStream, String localUser, String host, int port) {
        super(controller, info, targetStream);

        this.socketFactory = socketFactory;
        this.localUser = localUser;
        this.host = host;
        this.port = port;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    public P2PSocketFactoryInterface getSocketFactory() {
        return this.socketFactory;
    }

    public void setPreamble(byte[] preamble) {
        this.preamble = preamble;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public final void run() {
        try {
            notifyStarted();

            connect();

            if (preamble != null) {
                socketOutput.write(preamble);
                socketOutput.flush();
            }

            String line;

            do {
                // Each header line is read with a timeout of 5000; an empty line before
                // Content-Length ends the transfer as failed, and the finally block still closes
                // the streams and reports done.
                line = NetworkUtils.readLine(socketInput, 5000);
                if (line.length() == 0) {
                    notifyError(new Exception("Transfer failed."));
                    return;
                }
            } while (!line.startsWith("Content-Length: "));

            // Takes the text after the header name, so "Content-Length: 4096" gives 4096; a
            // non-numeric value throws and is reported through notifyError.
            totalSize = Long.parseLong(line.substring("Content-Length: ".length()));

            // skip the line following the header
            NetworkUtils.readLine(socketInput, 5000);

            receiveData();
        } catch (Throwable exc) {
            notifyError(exc);
        } finally {
            closeStreams();
            notifyDone();
        }
    }

    private void receiveData() throws IOException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        try {
            byte[] decryptBuffer = new byte[2048];
            byte[] writeBuffer = new byte[1024];
            int charsRead;

            // The amount reported to the factory's read throttle on each pass, whatever that pass
            // actually reads.
            int blockSize = 1024;

            if (output == null) {
                output = new FileOutputStream(getFile(), append);

                if (append) {
                    bytesTransferred = getFile().length();
                }
            }

            while (!cancelled) {
                socketFactory.handleReadThrottle(this, blockSize);

                if (encrypted) {
                    // Encrypted packets begin with one byte that is discarded, then a 2-byte
                    // little-endian length; bytes x, 0x00, 0x04 give 1024.
                    socketInput.read();
                    int readPacketLen = socketInput.read() | (socketInput.read() << 8);

                    // A zero length ends the loop; the size check after the loop decides success.
                    if (readPacketLen == 0) {
                        break;
                    }

                    if (readPacketLen > decryptBuffer.length) {
                        decryptBuffer = new byte[readPacketLen + 128];
                    }

                    int readBytes = 0;
                    // Loops because a socket read may return only part of the packet; end of
                    // stream leaves readBytes short.
                    while ((charsRead = socketInput.read(decryptBuffer, readBytes, readPacketLen - readBytes)) != -1) {
                        readBytes += charsRead;
                        if (readBytes == readPacketLen) {
                            break;
                        }
                    }

                    if (readBytes != readPacketLen) {
                        break;
                    }

                    if (readBytes > writeBuffer.length) {
                        writeBuffer = new byte[readBytes];
                    }

                    // Every packet is a complete cipher message, decrypted with its own doFinal.
                    int decrypted = decryptCipher.doFinal(decryptBuffer, 0, readBytes, writeBuffer, 0);
                    output.write(writeBuffer, 0, decrypted);
                    bytesTransferred += decrypted;
                } else {
                    // Unencrypted data has no framing and is copied in reads of up to the buffer
                    // size.
                    if ((charsRead = socketInput.read(decryptBuffer, 0, decryptBuffer.length)) == -1) {
                        break;
                    }
                    output.write(decryptBuffer, 0, charsRead);
                    bytesTransferred += charsRead;
                }

                output.flush();

                // Stops at the announced size; in append mode the existing file length already
                // counts toward it.
                if (bytesTransferred >= totalSize) {
                    break;
                }
            }

            // Ending early, whether by end of stream, a zero length or a cancel, is reported as an
            // error.
            if (bytesTransferred < totalSize) {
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

    /**
     * Each close is attempted separately, so a failure on one does not stop the others.
     */
    public void closeStreams() {
        if (socketInput != null) {
            try {
                socketInput.close();
            } catch (Throwable ignore) {
            }
        }

        if (socketOutput != null) {
            try {
                socketOutput.close();
            } catch (Throwable ignore) {
            }
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (Throwable ignore) {
            }
        }

        if (proxySocket != null) {
            try {
                proxySocket.close();
            } catch (Throwable ignore) {
            }
        }
    }

    protected void connect() throws IOException {
        // A null socket from the factory becomes an IOException, which run reports through
        // notifyError.
        socket = socketFactory.getP2PSocket(host, port, false);
        if (socket == null) {
            throw new IOException("getSocket failed.");
        }

        // onConnected runs after the socket exists but before its timeout is set and its streams
        // are taken.
        if (onConnected != null) {
            if (runOnEventThread) {
                SwingUtilities.invokeLater(onConnected);
            } else {
                onConnected.run();
            }
        }

        socket.setSoTimeout(120000);
        socketInput = socket.getInputStream();
        socketOutput = socket.getOutputStream();
    }

    @Override
    public boolean isResumable() {
        return false;
    }
}
