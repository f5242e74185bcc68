/*
 * Runs one side of a peer file transfer over a socket from the socket factory, either listening
 * for the peer or connecting out to it. run connects, optionally writes raw initial bytes, then
 * reads command frames until BYE, a handled cancel, end of stream or an error. handleCommand
 * answers login and version requests and, on TFR, starts a separate thread that streams the file
 * with sendFile. That thread and run share the socket streams, the running flag and
 * transferThread, and disconnect closes all of them. Commands and file chunks are CRLF text lines
 * in plain mode, or length-prefixed cipher blocks when the inherited encrypted flag is set.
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

public class FileTransferSession extends AbstractFileTransfer {
   /**
    * Cleared by BYE, by a handled cancel, by a failed send and by disconnect; the read loop in run
    * checks it only between frames.
    */
   private boolean running = true;
   private final String host;
   private int port;
   /**
    * Decides in connect whether to open a server socket and wait for the peer, or to connect out
    * to host and port.
    */
   private final boolean listening;
   private final P2PSocketFactoryInterface socketFactory;
   private String username = null;
   private P2PSocketInterface serverSocket = null;
   private OutputStream outputStream = null;
   private InputStream inputStream = null;
   private P2PSocketInterface socket = null;
   /**
    * Optional bytes written to the peer as they are, right after connecting, with no frame header
    * and before any command is read; null sends nothing.
    */
   private byte[] initialData;
   /**
    * The sender thread started by TFR; the sender clears it when it ends, and run interrupts it on
    * exit.
    */
   private Thread transferThread = null;

   public FileTransferSession(
      TransferListener listener,
      TransferInfo transfer,
      P2PSocketFactoryInterface socketFactory,
      File inputFile,
      String username,
      String host,
      int port,
      boolean listening
   ) {
      super(listener, transfer, inputFile);
      this.socketFactory = socketFactory;
      this.username = username;
      this.host = host;
      this.port = port;
      this.listening = listening;
   }

   public FileTransferSession(
      TransferListener listener,
      TransferInfo transfer,
      P2PSocketFactoryInterface socketFactory,
      InputStream inputStream,
      long streamLength,
      String username,
      String host,
      int port,
      boolean listening
   ) {
      super(listener, transfer, inputStream, streamLength);
      this.socketFactory = socketFactory;
      this.username = username;
      this.host = host;
      this.port = port;
      this.listening = listening;
   }

   public void setInitialData(byte[] data) {
      this.initialData = data;
   }

   public P2PSocketFactoryInterface getSocketFactory() {
      return this.socketFactory;
   }

   public int getPort() {
      return this.port;
   }

   public String getHost() {
      return this.host;
   }

   public String getUsername() {
      return this.username;
   }

   @Override
   public final void run() {
      // notifyStarted comes before connect, so a listener sees the start even when connecting
      // fails, and the catch below then reports that failure.
      try {
         this.notifyStarted();
         this.connect();
         if (this.initialData != null) {
            this.outputStream.write(this.initialData);
         }

         // Stops on a null frame, meaning end of stream or a zero-length encrypted frame, or once
         // a command clears running.
         while (this.running) {
            String line = this.readFrame();
            if (line == null) {
               return;
            }

            // a command is three letters, optionally followed by a space and its arguments
            String cmd = line.substring(0, 3);
            // Arguments start after the space at index 3, so "USR bob pw" gives cmd USR and args
            // "bob pw"; a four-character line leaves args empty, and a line shorter than three
            // characters makes substring throw, which the catch reports.
            String args = "";
            if (line.length() > 4) {
               args = line.substring(4);
            }

            this.handleCommand(cmd, args);
         }
      } catch (Throwable e) {
         this.notifyError(e);
         return;
      } finally {
         // Stops a sender that may still be writing before disconnect closes the streams it uses.
         if (this.transferThread != null) {
            this.transferThread.interrupt();
         }

         this.disconnect();
         this.notifyDone();
      }
   }

   /**
    * Returns the next command line, or null when the conversation has ended.
    */
   private String readFrame() throws IOException, BadPaddingException, IllegalBlockSizeException {
      if (this.encrypted) {
         // encrypted frame: one zero byte, then a 16-bit little-endian length, then the ciphertext
         this.inputStream.read();
         int len1 = this.inputStream.read();
         int len2 = this.inputStream.read();
         // Example: length bytes 0x10 then 0x02 give 16 | 2 << 8 = 528 ciphertext bytes.
         int len = len1 | len2 << 8;
         if (len == 0) {
            return null;
         } else {
            byte[] joinTextHex = new byte[len];
            int bytesReadSoFar = 0;

            int bytesInBufferReaded;
            // read may return fewer bytes than asked, so the loop keeps filling from the current
            // offset until len bytes are in or the stream ends.
            while ((bytesInBufferReaded = this.inputStream.read(joinTextHex, bytesReadSoFar, len - bytesReadSoFar)) != -1) {
               bytesReadSoFar += bytesInBufferReaded;
               if (bytesReadSoFar == len) {
                  break;
               }
            }

            // A stream that ends mid-frame is an error, unlike a zero length, which ends the
            // session without one.
            if (bytesReadSoFar != len) {
               throw new IOException("stream closed");
            } else {
               // Each frame is one complete cipher message decrypted on its own with doFinal,
               // matching how sendCommand encrypts each command.
               byte[] clearBytes = this.decryptCipher.doFinal(joinTextHex);
               return new String(clearBytes, "UTF-8");
            }
         }
      } else {
         // plain frame: a text line, CR characters are skipped
         ByteArrayOutputStream baos = new ByteArrayOutputStream(40);

         int b;
         while ((b = this.inputStream.read()) != -1) {
            if (b == 13) {
               continue;
            }

            // LF ends the line; with CR skipped above, both CRLF and bare LF endings work.
            if (b == 10) {
               return baos.toString("UTF-8");
            }

            baos.write(b);
         }

         // A last line without a newline is still returned; an empty remainder at end of stream
         // gives null, which ends run.
         if (baos.size() != 0) {
            return baos.toString("UTF-8");
         }

         return null;
      }
   }

   /**
    * Reacts to one command from the peer; unknown commands are ignored and the read loop
    * continues.
    */
   public void handleCommand(String cmd, String args) throws IOException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
      switch (cmd) {
         case "BYE":
            this.running = false;
            break;
         case "CCL":
            // CCL only stops the session while a sender thread exists; with none running it is
            // ignored.
            if (this.transferThread != null) {
               this.transferThread.interrupt();
               this.transferThread = null;
               this.running = false;
            }
            break;
         default:
            break;
         case "TFR":
            // The file is sent on its own thread so run can keep reading frames, for example CCL
            // or BYE, while chunks are going out.
            this.transferThread = new Thread(() -> {
               try {
                  this.sendFile();
               } catch (Throwable e) {
                  // A CCL interrupt noticed between chunks also lands here as an
                  // InterruptedException; the session is then stopped and its streams closed, even
                  // though the error happened off run's thread.
                  this.notifyError(e);
                  this.running = false;
                  this.transferThread = null;
                  if (this.inputStream != null) {
                     this.disconnect();
                  }
               }

               // After a normal send only transferThread is cleared; the session stays open until
               // the peer ends it.
               this.transferThread = null;
            });
            this.transferThread.start();
            break;
         case "USR":
            // Arguments are a name and then a password, split at the first space (character 32),
            // so any later spaces belong to the password.
            int sp1CharIndex = args.indexOf(32);
            // Without a space the login is malformed, and the connection is dropped with no reply.
            if (sp1CharIndex == -1) {
               this.disconnect();
               return;
            }

            String usrn = args.substring(0, sp1CharIndex);
            String pwd = args.substring(sp1CharIndex + 1);
            // A name that differs from the session's username is logged and the connection
            // dropped.
            if (!usrn.equals(this.username) || !pwd.equals(pwd)) {
               UVCLogger.log(UVCLogger.SEVERE_LEVEL, "Invalid login :" + usrn + ',' + this.username);
               this.disconnect();
               return;
            }

            // A successful login is answered with FIL and the total size in bytes, for example
            // "FIL 1048576".
            this.sendCommand("FIL", String.valueOf(this.totalSize));
            break;
         case "VER":
            // VER is echoed back with the same arguments.
            this.sendCommand(cmd, args);
            break;
      }
   }

   /**
    * Writes one command as "cmd args"; the space is always written, even when args is empty.
    */
   public void sendCommand(String cmd, String args) throws IOException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
      StringBuilder sb = new StringBuilder(40);
      sb.append(cmd);
      sb.append(' ');
      sb.append(args);
      if (this.encrypted) {
         byte[] bytes = sb.toString().getBytes("UTF-8");
         // getOutputSize gives the largest ciphertext doFinal may produce, and the three extra
         // bytes leave room for the header filled in after encryption at the start of the same
         // array.
         byte[] binaryResult = new byte[3 + this.encryptCipher.getOutputSize(bytes.length)];
         int len = this.encryptCipher.doFinal(bytes, 0, bytes.length, binaryResult, 3);
         binaryResult[0] = 0;
         // The header and the write use the actual ciphertext length returned by doFinal, which
         // can be less than the buffer size.
         binaryResult[1] = (byte)(len & 0xFF);
         binaryResult[2] = (byte)(len >> 8 & 0xFF);
         this.outputStream.write(binaryResult, 0, len + 3);
      } else {
         // Plain mode ends each command with CRLF, which readFrame treats as a line end.
         sb.append("\r\n");
         this.outputStream.write(sb.toString().getBytes("UTF-8"));
      }

      this.outputStream.flush();
   }

   /**
    * Streams the file from bytesTransferred up to totalSize in framed chunks, then writes an empty
    * chunk; runs on the TFR thread.
    */
   public void sendFile() throws IOException, InterruptedException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
      try {
         // each chunk starts with a zero byte and a 16-bit little-endian length; a zero length ends the stream
         byte[] bytes = new byte[10240];
         // Padding can make ciphertext longer than the plaintext, so the encrypted buffer gets 128
         // spare bytes; in plain mode this buffer is not used.
         byte[] binaryResult = new byte[this.encrypted ? bytes.length + 128 : 0];
         if (this.input == null) {
            // Opened from getFile only when no input stream was supplied.
            this.input = new FileInputStream(this.getFile());
         }

         // Skipping the bytes already sent lets a resumed transfer continue where it stopped, in
         // line with isResumable returning true.
         this.input.skip(this.bytesTransferred);
         Thread currentThread = Thread.currentThread();

         int read;
         // Data is read at offset 3 so the header can be filled in front of it without copying,
         // which caps each chunk at 10237 bytes.
         while (!this.cancelled && (read = this.input.read(bytes, 3, bytes.length - 3)) > 0) {
            // Lets the socket factory throttle each chunk, charging the full buffer size of 10240
            // rather than the bytes actually read.
            this.socketFactory.handleWriteThrottle(this, 10240);
            if (this.encrypted) {
               int len = this.encryptCipher.doFinal(bytes, 3, read, binaryResult, 3);
               binaryResult[0] = 0;
               binaryResult[1] = (byte)(len & 0xFF);
               binaryResult[2] = (byte)(len >> 8 & 0xFF);
               this.outputStream.write(binaryResult, 0, len + 3);
            } else {
               bytes[0] = 0;
               // Little-endian length: a full chunk of 10237 bytes is 0x27FD, so bytes 1 and 2 are
               // 0xFD and 0x27.
               bytes[1] = (byte)(read & 0xFF);
               bytes[2] = (byte)(read >> 8 & 0xFF);
               this.outputStream.write(bytes, 0, read + 3);
            }

            this.outputStream.flush();
            this.bytesTransferred += read;
            // Stops at totalSize even if the input holds more data.
            if (this.bytesTransferred >= this.totalSize) {
               break;
            }

            // An interrupt from CCL or from run's exit is checked only between chunks, and it
            // aborts the send with an exception before the end marker is written.
            if (currentThread.isInterrupted()) {
               throw new InterruptedException("thread interrupted");
            }
         }

         bytes[0] = 0;
         bytes[1] = 0;
         bytes[2] = 0;
         // Written after the input runs out, after a cancel, or once totalSize is reached.
         this.outputStream.write(bytes, 0, 3);
      } finally {
         // input is still null only when opening the file failed, which is recorded as error code
         // 1; otherwise the stream is closed and cleared, so a later send reopens the file.
         if (this.input == null) {
            this.errorCode = 1;
         } else {
            this.input.close();
            this.input = null;
         }
      }
   }

   @Override
   public boolean isResumable() {
      return true;
   }

   /**
    * Clears running, then closes the input, output, socket and server socket in turn, ignoring
    * errors so one failed close does not skip the rest; the sender thread also calls this on
    * failure.
    */
   public void disconnect() {
      this.running = false;
      if (this.inputStream != null) {
         try {
            this.inputStream.close();
         } catch (Throwable ignored) {
         }
      }

      if (this.outputStream != null) {
         try {
            this.outputStream.close();
         } catch (Throwable ignored) {
         }
      }

      if (this.socket != null) {
         try {
            this.socket.close();
         } catch (Throwable ignored) {
         }
      }

      if (this.serverSocket != null) {
         try {
            this.serverSocket.close();
         } catch (Throwable ignored) {
         }
      }
   }

   /**
    * Opens the connection and sets inputStream and outputStream, which every read and send needs.
    */
   protected void connect() throws IOException {
      if (this.listening) {
         this.serverSocket = this.socketFactory.getP2PServerSocket(this.host, this.port, false, true);
         if (this.serverSocket == null) {
            throw new IOException("getSocket failed.");
         }

         // Records the port the server socket actually got, so getPort reports it by the time
         // onConnected runs.
         this.port = this.serverSocket.getLocalPort();
      } else {
         this.socket = this.socketFactory.getP2PSocket(this.host, this.port, false);
         if (this.socket == null) {
            throw new IOException("getSocket failed.");
         }
      }

      // When listening, onConnected fires before startListening is called, with getPort already
      // holding the bound port; with runOnEventThread it is queued on the Swing event thread and
      // may run after the code below.
      if (this.onConnected != null) {
         if (this.runOnEventThread) {
            SwingUtilities.invokeLater(this.onConnected);
         } else {
            this.onConnected.run();
         }
      }

      if (this.listening) {
         // The accepted peer connection becomes the socket used for I/O; the server socket is kept
         // and closed later by disconnect.
         this.socket = this.serverSocket.startListening();
      }

      // Reads wait at most 120000 ms, two minutes, before timing out.
      this.socket.setSoTimeout(120000);
      this.outputStream = this.socket.getOutputStream();
      this.inputStream = this.socket.getInputStream();
   }
}
