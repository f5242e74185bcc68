/*
 * Serves one side of a peer-to-peer file transfer over a socket from the factory, either
 * connecting out or listening for the peer. run opens the connection, writes an optional preamble,
 * then reads commands in a loop: a login check answered with the file size, a request that starts
 * a TransferSessionRunner thread to stream the data, and cancel or goodbye commands that end the
 * loop. With encryption on, commands and file chunks share one frame format: a zero byte, a
 * little-endian 16-bit length and the ciphertext. The running flag, worker thread and streams are
 * shared with the runner, which also clears them on failure.
 */
package app.transfer;

import com.dorritix.services.P2PSocketFactoryInterface;
import com.dorritix.services.P2PSocketInterface;
import com.dorritix.utils.UVCLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.swing.SwingUtilities;

public class TransferSession extends TransferTask {    
    /**
     * Loop flag for run, cleared by close, BYE, CCL and the runner on failure; package-visible for
     * TransferSessionRunner.
     */
    boolean running = true;

    private String host;
    private int port;
    private boolean listening;
    private P2PSocketFactoryInterface socketFactory;

    private String user = null;

    private P2PSocketInterface serverSocket = null;
    private OutputStream output = null;

    InputStream input = null;
    private P2PSocketInterface socket = null;
    
    /**
     * Optional bytes written right after the connection opens, before any command is read.
     */
    private byte preamble[];
    
    /**
     * Thread running streamFile, started by TFR and interrupted on CCL or when run ends.
     */
    Thread worker = null;
    
    public TransferSession(TransferManager listener, TransferCallback callback, P2PSocketFactoryInterface p2pSocketFactory, File file, String user, String host, int port, boolean listening) {
        super(listener, callback, file);
        
        this.socketFactory = p2pSocketFactory;
        
        this.user = user;
        
        this.host = host;
        this.port = port;
        this.listening = listening;        
    }
    
    public TransferSession(TransferManager listener, TransferCallback callback, P2PSocketFactoryInterface p2pSocketFactory, InputStream stream, long size, String user, String host, int port, boolean listening) {
        super(listener, callback, stream, size);
        
        this.socketFactory = p2pSocketFactory;
        
        this.user = user;
        
        this.host = host;
        this.port = port;
        this.listening = listening;        
    }    
    
    public void setPreamble(byte preamble[]) {
        this.preamble = preamble;
    }
    
    public P2PSocketFactoryInterface getSocketFactory() {
        return this.socketFactory;
    }
    
    public int getPort() {
        return port;
    }
    
    public String getHost() {
        return host;
    }
    
    public String getUser() {
        return user;
    }

    @Override
    public final void run() {
        try {
            fireStarted();
            
            openConnection();
            if (preamble != null) {
                output.write(preamble);
            }
            while (running) {
                // read command
                String cmdline = this.readMessage();
                if (cmdline == null) {
                    return;
                }
                // A command is three letters, with the parameter starting after a separator at
                // index 3; a line shorter than three characters throws, and the catch reports it
                // through fireError.
                String cmd = cmdline.substring(0, 3);

                String param = "";
                if (cmdline.length() > 4) {
                    param = cmdline.substring(4);
                }
                handleCommand(cmd, param);
            }
        } catch(Throwable t) {
            fireError(t);
        } finally {
            // Runs on success, error and early return alike: the streaming thread is interrupted,
            // every stream and socket is closed, then completion is reported.
            if (worker != null) {
                worker.interrupt();                
            }
            close();
            fireCompleted();
        }
    }
    
    /**
     * An encrypted frame is one ignored flag byte, a little-endian 16-bit length and that many
     * ciphertext bytes, decrypted in one doFinal; bytes 00 2A 01 announce 0x012A = 298 bytes. A
     * zero length ends the session by returning null. Plain mode reads one UTF-8 line, dropping CR
     * and stopping at LF.
     */
    private String readMessage() throws IOException, BadPaddingException, IllegalBlockSizeException {
        if (encrypted) {
            // encrypted message
            input.read(); // flag
            int payload = input.read();
            payload |= (input.read() << 8);
            
            if (payload == 0) {
                return null;
            }
            
            byte buffer[] = new byte[payload];
            
            int transferred = 0;
            int bytesRead;
            // A read may return fewer bytes than requested, so this loops until the whole payload
            // has arrived; an early end of stream throws.
            while ((bytesRead = input.read(buffer, transferred, payload - transferred)) != -1) {
                transferred += bytesRead;
                if (transferred == payload) {
                    break;
                }
            }
            if (transferred != payload) {
                throw new IOException("stream closed");
            }
            buffer = decryptCipher.doFinal(buffer);
            return new String(buffer, "UTF-8");
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(40);
            int inByte;
            while ((inByte = input.read()) != -1) {
                if (inByte == '\r') {
                    continue;
                } else
                if (inByte == '\n') {
                    return baos.toString("UTF-8");
                }
                baos.write(inByte);
            }
            // At end of stream a partial last line is still returned; an empty one yields null,
            // which stops run.
            if (baos.size() != 0) {
                return baos.toString("UTF-8");
            }
        }        
        return null;
    }
    
    public void handleCommand(String cmd, String param) throws IOException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        if (cmd.equals("VER")) {
            // VER is echoed back with its parameter unchanged.
            sendCommand(cmd, param);
        } else
        if (cmd.equals("USR")) {
            // USR expects a name, a space and a password. Without a space, or with a name other
            // than user, the session is closed, which also clears running so the loop ends.
            int login = param.indexOf(' ');
            if (login == -1) {
                close();
                return;
            }
            String uname = param.substring(0, login);
            String pwd = param.substring(login + 1);
            if (!uname.equals(user) || !pwd.equals(pwd)) {
                UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "Invalid login :"+uname+','+user);
                close();
                return;
            }
            // A successful login is answered with FIL and the total size in bytes.
            sendCommand("FIL", String.valueOf(totalSize));
        } else
        if (cmd.equals("TFR")) {
            // Streaming runs on its own thread so this loop can still receive CCL or BYE while
            // data flows.
            worker = new Thread(new TransferSessionRunner(this));
            worker.start();
        } else
        if (cmd.equals("CCL")) {
            // CCL only has an effect while a streaming thread exists.
            if (worker != null) {
                worker.interrupt();
                worker = null;
                running = false;
            }
        } else 
        if (cmd.equals("BYE")) {
            running = false;
        }
    }

    /**
     * Writes the command, a space and the parameter. In encrypted mode the text becomes a frame
     * that readMessage parses, with the length split into low and high bytes: a 300-byte payload
     * writes 0x2C then 0x01. In plain mode the line ends with CRLF.
     */
    public void sendCommand(String cmd, String param) throws IOException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        StringBuilder out = new StringBuilder(40);
        out.append(cmd);
        out.append(' ');
        out.append(param);
        if (encrypted) {
            byte plainText[] = out.toString().getBytes("UTF-8");
            byte cipherText[] = new byte[3 + encryptCipher.getOutputSize(plainText.length)];
            int payload = encryptCipher.doFinal(plainText, 0, plainText.length, cipherText, 3);
            cipherText[0] = 0; // stream message
            cipherText[1] = (byte) (payload & 0xff);
            cipherText[2] = (byte) ((payload >> 8) & 0xff);
            output.write(cipherText, 0, payload + 3);
        } else {
            out.append("\r\n");
            output.write(out.toString().getBytes("UTF-8"));
        }
        output.flush();
    }
    
    /**
     * Sends the data from offset bytesTransferred, so a resumed transfer skips what was already
     * sent; the file is opened only when no input stream was supplied.
     */
    public void streamFile() throws IOException, InterruptedException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        try {
            int bufSize = 10240;
            // Data is read at offset 3 to leave room for the 3-byte frame header, so each chunk
            // holds up to 10237 bytes; the encrypted buffer has 128 extra bytes for cipher growth.
            // When every read fills the buffer, a 25000-byte file goes out as chunks of 10237,
            // 10237 and 4526 bytes.
            byte buffer[] = new byte[bufSize];
            byte encBuffer[] = new byte[encrypted ? buffer.length + 128 : 0]; 
            int totalRead = 0;
            if (inputStream == null) {
                inputStream = new FileInputStream(getFile());
            }
            inputStream.skip(bytesTransferred);
            
            Thread self = Thread.currentThread();
            
            while (!cancelled && (totalRead = inputStream.read(buffer, 3, buffer.length - 3)) > 0) {
                // Lets the socket factory pace writes, once per chunk.
                socketFactory.handleWriteThrottle(this, bufSize);
                if (encrypted) {
                    int payload = encryptCipher.doFinal(buffer, 3, totalRead, encBuffer, 3);
                    encBuffer[0] = 0; // stream message
                    encBuffer[1] = (byte) (payload & 0xff);
                    encBuffer[2] = (byte) ((payload >> 8) & 0xff);
                    output.write(encBuffer, 0, payload + 3);
                } else {
                    buffer[0] = 0; // stream message
                    buffer[1] = (byte) (totalRead & 0xff);
                    buffer[2] = (byte) ((totalRead >> 8) & 0xff);
                    output.write(buffer, 0, totalRead + 3);
                }
                output.flush();
                bytesTransferred += totalRead;
                // Stops once totalSize is reached, even if the stream holds more.
                if (bytesTransferred >= totalSize) {
                    break;
                }
                // An interrupt from CCL or from the end of run surfaces here as an exception,
                // which skips the end marker below.
                if (self.isInterrupted()) {
                    throw new InterruptedException("thread interrupted");
                }                
            }
            // interrupted or finished            
            buffer[0] = 0; // stream message
            // A zero-length frame tells the receiver the data has ended, matching the zero length
            // that makes readMessage return null.
            buffer[1] = 0;
            buffer[2] = 0;
            output.write(buffer, 0, 3);
        } finally {
            // A null stream here means the file could not be opened, recorded as errorCode 1;
            // otherwise the stream is closed and cleared so a later call reopens the file.
            if (inputStream == null) {
                errorCode = 1;
            } else {
                inputStream.close();
                inputStream = null;
            }
        }
    }
    
    /**
     * Each close failure is swallowed so the remaining resources are still closed; run's finally
     * block and the runner may both call this.
     */
    public void close() {
        running = false;
        if (input != null) {
            try {
                input.close();
            } catch (Throwable t) {
            }
        }
        if (output != null) {
            try {
                output.close();
            } catch (Throwable t) {
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Throwable t) {
            }
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * In listening mode the server socket's local port replaces port, so getPort reports the port
     * actually bound. The completion callback runs once the socket exists and before
     * startListening is called for the peer socket, either on the Swing thread or inline,
     * depending on callbackOnEventThread.
     */
    protected void openConnection() throws IOException {
        // open socket
        if (listening) {
            serverSocket = socketFactory.getP2PServerSocket(host, port, false, true);
            if (serverSocket == null) {
                throw new IOException("getSocket failed.");
            }
            port = serverSocket.getLocalPort();
        } else {
            socket = socketFactory.getP2PSocket(host, port, false);
            if (socket == null) {
                throw new IOException("getSocket failed.");
            }
        }
        if (completionCallback != null) {
            if (callbackOnEventThread) {
                SwingUtilities.invokeLater(completionCallback);
            } else {
                completionCallback.run(); // execute on transfer thread
            }
        }
        if (listening) {
            socket = serverSocket.startListening();
        }
        socket.setSoTimeout(120000); // 2 minutes
        output = socket.getOutputStream();
        input = socket.getInputStream();
    }

    public boolean isCancelled() {
        return true;
    }    
}
