package app.transfer;

import com.dorritix.services.P2PSocketFactoryInterface;
import com.dorritix.services.P2PSocketInterface;
import com.dorritix.utils.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.swing.SwingUtilities;

/**
 * This is a socket based file transfer implementation that receives a file. The connection may be to a single peer
 * or may be a server connection with a peer connecting.<p>
 * The code uses the socketFactory to get the actual sockets. The encryption is set up in the
 * TransferTask (Super) Class.
 */

public class SocketFileTransfer extends TransferTask {
    private P2PSocketFactoryInterface socketFactory;
    private P2PSocketInterface serverSocket = null;
    private P2PSocketInterface socket = null;
    private InputStream input = null;
    private OutputStream output = null;
    private boolean appendMode;
    /**
     * Cleared by the FIL handler and by closeStreams, which ends the read loop in run.
     */
    private boolean running = true;
    private String localName = null;
    private String remoteName = null;
    private int port;
    private boolean serverMode;
    private byte[] header;

    /**
     * This creates a socket file transfer that receives into the given file.
     * @param aListener The callback to which to send events.
     * @param aTransfer The Transfer data object.
     * @param aFactory The socket factory to use
     * @param aFile The file to write
     * @param aLocalName the local username
     * @param aRemoteName the name of the peer
     * @param aPort the port to use
     * @param server listen as a server if true, connect to the peer if false
     */

    public SocketFileTransfer(TransferManager aListener, TransferCallback aTransfer, P2PSocketFactoryInterface aFactory, File aFile, String aLocalName, String aRemoteName, int aPort, boolean server) {
        super(aListener, aTransfer, aFile);
        socketFactory = aFactory;
        localName = aLocalName;
        remoteName = aRemoteName;
        port = aPort;
        serverMode = server;
    }


    public SocketFileTransfer(TransferManager aListener, TransferCallback aTransfer, P2PSocketFactoryInterface aFactory, OutputStream out, String aLocalName, String aRemoteName, int aPort, boolean server) {
        super(aListener, aTransfer, out);
        socketFactory = aFactory;
        localName = aLocalName;
        remoteName = aRemoteName;
        port = aPort;
        serverMode = server;
    }


    /**
     * If set, the receiver will append to an existing file instead of overwriting it.
     */

    public void setAppendMode(boolean append) {
        // When the file is opened in append mode, receiveData discards as many leading bytes as
        // the file already holds, so the peer resends from the start.
        appendMode = append;
    }


    public P2PSocketFactoryInterface getSocketFactory() {
        return socketFactory;
    }


    /**
     * Sets an initial data header for the transfer, this is written before
     * the UVCFTP tag is sent.
     */

    public void setHeader(byte[] data) {
        header = data;
    }


    /**
     * The remote name.
     */

    public String getRemoteName() {
        return remoteName;
    }


    /**
     * The port.
     */

    public int getPort() {
        return port;
    }


    /**
     * The actual work method that does the work in a separate thread.
     */

    public final void run() {
        try {
            // Started fires before the socket opens, and completed always fires in finally, even
            // after an error.
            fireStarted();
            openSocket();
            // The header goes out raw and unencrypted, ahead of the VER message.
            if(header != null){//Write the initial header before the UVC FTP code
                output.write(header);//Data bundle
            }
            sendMessage("VER", "UVCFTP");//UVC FTP Tag

            //The basic control flow is as follows:
            //VER USR FIL TFR (data PNG)* BYE

            while(running){
                String cmd = readMessage();
                if(cmd == null){//End of stream
                   break;
                }

                // A message shorter than three characters throws here, which ends the transfer
                // through fireError.
                String code = cmd.substring(0, 3);
                String data = "";
                // Data begins after the space at index 3; a bare "FIL" leaves it empty.
                if(cmd.length() > 4){
                   data = cmd.substring(4);
                }
                this.handleCommand(code, data);

            }

        }catch (Throwable t) {
            fireError(t);
        }finally {
            closeStreams();
            fireCompleted();
        }


    }

    /**
     * Read a message from the stream. Plain messages are line based; encrypted messages are
     * a zero byte and a little-endian length followed by the encrypted message.
     * @return String - the next message, null at end
     */

    private String readMessage() throws IOException, BadPaddingException, IllegalBlockSizeException {
        if(encrypted) {
            // The lead byte is read and not checked. The next two bytes give a little-endian
            // length, so 00 10 01 means 0x0110 = 272 bytes.
            input.read();//Leading zero byte
            int b1 = input.read();
            int b2 = input.read();
            int len = (b1 | (b2 << 8));
            // A zero length marks the end of messages.
            if(len == 0) {
                return null;
            }
            //Read the data
            byte[] data = new byte[len];
            int offset = 0;
            int read;
            // Reads repeat until the whole frame is in, because one read can return fewer bytes.
            while((read = input.read(data, offset, len - offset)) != -1) {
                offset += read;
                if(offset == len) {
                    break;
                }
            }
            if(offset != len) {
                throw new IOException("stream closed");
            }
            // Each frame is decrypted as one complete cipher message.
            data = decryptCipher.doFinal(data);
            return new String(data, "UTF-8");
        }else {
            //Read up to the newline.
            ByteArrayOutputStream sb = new ByteArrayOutputStream(40);
            int b;
            while((b = input.read()) != -1) {
                // Carriage returns are dropped anywhere in the line, not only before the newline.
                if(b == '\r') {
                    continue;//For CR-LF line ends
                }else if(b == '\n') {
                    return sb.toString("UTF-8");
                }
                sb.write(b);
            }
            // A last line without a newline is still returned at end of stream.
            if(sb.size() != 0) {
                return sb.toString("UTF-8");
            }

            return null;
        }

    }

    /**
     * Handle a command from the peer.
     * @param cmd String
     * @param data String
     */

    public void handleCommand(String cmd, String data) throws IOException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        if(cmd.equals("VER")){
            sendMessage("USR", localName + " " + transferItem.getPeerName());//Ack back UVC FTP and request recipient
        }else if(cmd.equals("FIL")) {
            // FIL carries the total byte count; a non-numeric value throws and ends the transfer.
            totalSize = Long.parseLong(data);
            sendCommand("TFR");
            receiveData();
            sendMessage("BYE", "16777989");
            // A 2000 ms pause comes before the socket is closed in finally.
            SystemUtils.sleepQuietly(2000L);//Wait before closing the connection
            running = false;
        }
    }


    /**
     * Send a command to the peer
     * @param cmd String the command (3 chars)
     */

    public void sendCommand(String cmd) throws IOException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        sendMessage(cmd, null);
    }


    /**
     * Send a message to the peer
     * @param cmd String the command (3 char)
     * @param data String the data or null for a control command
     */

    public void sendMessage(String cmd, String data) throws IOException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        StringBuilder builder = new StringBuilder(40);
        builder.append(cmd);
        builder.append(' ');
        // A null data appends the text "null", so a control command goes out as, for example, "TFR
        // null".
        builder.append(data);
        if(encrypted) {
            byte[] d = builder.toString().getBytes("UTF-8");
            // Ciphertext is written from offset 3 so the three header bytes can be filled in once
            // its length is known.
            byte[] pads = new byte[3 + d.length * 2];
            int len = encryptCipher.doFinal(d, 0, d.length, pads, 3);//Leave 3 bytes for the length
            //Zero byte then the little-endian length.
            pads[0] = 0;
            // The length is stored low byte first, so 272 gives 0x10 then 0x01. Only 16 bits are
            // kept.
            pads[1] = (byte)(len & 0xFF);
            pads[2] = (byte)((len >> 8) & 0xFF);
            this.output.write(pads, 0, len + 3);
        }else {
            // CR-LF ends plain messages; readMessage drops the CR.
            builder.append("\r\n");
            output.write(builder.toString().getBytes("UTF-8"));
        }
        this.output.flush();
    }

    /**
     * Receive file data from the peer. Each chunk is acknowledged.
     */

    private void receiveData() throws IOException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        try {
            // A 20 KB buffer, replaced by len + 128 bytes when a chunk is larger.
            byte[] readBuffer = new byte[20 * 1024];
            byte[] decryptBuffer = new byte[encrypted ? readBuffer.length : 0];
            long skip = 0;

            // A stream given to the constructor is used as is; append mode and skipping apply only
            // when the file is opened here.
            if(outputStream == null) {
                outputStream = new FileOutputStream(getFile(), appendMode);
                if(appendMode) {
                    bytesTransferred = skip = getFile().length();
                }
            }

            // Each chunk is a lead byte (checked only for end of stream), a two-byte little-endian
            // length, then the data. A zero length ends the data.
            while(!cancelled && (input.read() != -1)) {
                int b1 = input.read();
                int b2 = input.read();
                int len = (b1 | (b2 << 8));
                if(len == 0) {
                    //No more data
                    break;
                }

                if(len > readBuffer.length) {
                    readBuffer = new byte[len + 128];
                }
                //Let the socket factory throttle reading
                socketFactory.handleReadThrottle(this, len);
                int offset = 0;
                int read;
                while((read = input.read(readBuffer, offset, len - offset)) != -1) {
                    offset += read;
                    if(offset == len) {
                        break;
                    }
                }
                // A short chunk stops the loop; the size check below then reports the early close.
                if(offset != len) {
                    break;
                }
                if(encrypted) {
                    if(offset > decryptBuffer.length) {
                        decryptBuffer = new byte[offset];
                    }
                    int outLen = decryptCipher.doFinal(readBuffer, 0, offset, decryptBuffer, 0);
                    // With skip 1000 and a 20480-byte chunk, the first 1000 bytes are dropped and
                    // skip becomes 0.
                    int off = (int) Math.min(skip, outLen);
                    skip -= off;
                    outputStream.write(decryptBuffer, off, outLen - off);
                    bytesTransferred += outLen - off;
                }else {
                    int off = (int) Math.min(skip, offset);
                    skip -= off;
                    outputStream.write(readBuffer, off, offset - off);
                    bytesTransferred += offset - off;
                }
                outputStream.flush();
                // No PNG is sent for the chunk that reaches totalSize.
                if(bytesTransferred >= totalSize) {
                    break;
                }
                sendCommand("PNG");//Acknowledge the chunk
            }
            if(bytesTransferred < totalSize) {
                //Must have closed early
                throw new IOException("stream closed");
            }
        }finally {
             // outputStream is null here only when opening the file failed.
             if(outputStream == null) {
                 errorCode = 1;
             }else {
                 try {
                     outputStream.close();
                 }catch (IOException ex) {
                 }
                 // Cleared so a later receive opens the file again; a stream given to the
                 // constructor is closed as well.
                 outputStream = null;
             }
        }
    }


    /**
     * This is called when the session needs to close down.
     */

    public void closeStreams() {
        // Called from run's finally; close errors are ignored so every resource gets its close
        // attempt.
        running = false;
        if(input != null) {
            try {
                input.close();
            }catch (Throwable ex) {
            }
        }

        if(output != null) {
            try {
                output.close();
            }catch (Throwable ex) {
            }
        }

        if(socket != null) {
            try {
                socket.close();
            }catch (Throwable ex) {
            }
        }

        if(serverSocket != null) {
            try {;
                serverSocket.close();
            }catch (Throwable ex) {
            }
        }
    }


    /**
     * Opens the client or server socket for the given connection.
     */

    protected void openSocket() throws IOException {
        if(serverMode) {
            serverSocket = socketFactory.getP2PServerSocket(remoteName, port, false, true);
            if(serverSocket == null) {
                throw new IOException("getSocket failed.");
            }
            // The bound port replaces the requested one, so getPort reports the real listening
            // port.
            port = serverSocket.getLocalPort();
        }else {
            socket = socketFactory.getP2PSocket(remoteName, port, false);
            if(socket == null) {
                throw new IOException("getSocket failed.");
            }
        }

        // Runs after a server socket is bound but before startListening waits for the peer, so
        // getPort already holds the bound port.
        if(completionCallback != null){
            if(callbackOnEventThread){
                SwingUtilities.invokeLater(completionCallback);
            }else{
                completionCallback.run();
            }
        }
        if(serverMode) {
            socket = serverSocket.startListening();
        }
        // 2 * 60 * 1000 = 120000 ms read timeout.
        socket.setSoTimeout(2 * 60 * 1000);//Two minute read timeout
        input = socket.getInputStream();
        output = socket.getOutputStream();
    }


    /**
     *Always returns false.
     */

    public boolean isCancelled() {
        return false;
    }//Implementation of Transfer.

}
