/*
 * Polls a 1024-byte memory-mapped file in the temporary folder for short ASCII commands written by
 * another process, and hands accepted ones to the Swing thread. The constructor creates or checks
 * that file, maps it, remembers its current sequence number and schedules itself on the app thread
 * pool's timer. Each run compares the sequence number with the remembered one and, on a change,
 * reads the length-prefixed command at the stored offset. signout, sendim and open commands are
 * stored in pendingCommand before an IpcCommandRunner is queued. The static handleCommand opens
 * mailto URLs, sends mail described by a mapi file, or opens anything else as a native file.
 */
package com.dorritix;

import app.prefs.UserSettings;
import app.attachments.FileAttachment;

import com.dorritix.data.MessageRecipientData;
import com.dorritix.utils.NetworkUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.UVCLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

public class IpcHandler implements Runnable {
   AppContext app;
   WebDev webDev;
   private RandomAccessFile memFile;
   private FileChannel memChannel;
   private byte[] buffer;
   private MappedByteBuffer mappedBuffer;
   private int lastSequence = -1;
   /**
    * Written by run just before IpcCommandRunner(this) is queued with invokeLater.
    */
   String pendingCommand = "";

   IpcHandler(WebDev webDev, AppContext app) {
      this.webDev = webDev;
      this.app = app;

      try {
         String tempDir = System.getProperty("java.io.tmpdir");
         // Ensures a trailing separator, so "/tmp" becomes "/tmp/" before the file name is
         // appended.
         if(tempDir != null && tempDir.charAt(tempDir.length() - 1) != File.separatorChar) {
            tempDir = tempDir + File.separatorChar;
         }

         // the temporary folder may be shared (/tmp): only the user's own processes may write commands to him
         Path memPath = Paths.get(tempDir + "uvcmemfile.tmp");
         if(FileSystems.getDefault().supportedFileAttributeViews().contains("posix")) {
            if(Files.notExists(memPath)) {
               Files.createFile(memPath, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
            } else if(!Files.getOwner(memPath, LinkOption.NOFOLLOW_LINKS).getName().equals(System.getProperty("user.name"))) {
               throw new IOException(memPath + " belongs to another user");
            }
            // Applied to existing files too, so a file created earlier with wider permissions is
            // narrowed.
            Files.setPosixFilePermissions(memPath, PosixFilePermissions.fromString("rw-------"));
         }

         this.memFile = new RandomAccessFile(tempDir + "uvcmemfile.tmp", "rw");
         this.memChannel = this.memFile.getChannel();
         this.buffer = new byte[1024];
         // A READ_WRITE mapping larger than the file grows the file to 1024 bytes.
         this.mappedBuffer = this.memChannel.map(FileChannel.MapMode.READ_WRITE, 0L, this.buffer.length);
         // Starting from the current sequence means a command left in the file before startup is
         // not replayed.
         this.lastSequence = this.mappedBuffer.getInt(0);
      } catch (Throwable e) {
         UVCLogger.logException(e, "IPCHandler Exception: ", false);
      }

      app.getThreadPool().scheduleTimer(this, 5000L, 500L, true, false);
   }

   public void close() {
      try {
         this.memChannel.close();
         this.memFile.close();
      } catch (Throwable e) {
         UVCLogger.logException(e, "IPCHandler Exception: ", false);
      }

   }

   public void run() {
      try {
         // layout: sequence number, offset of the message, then length and bytes at that offset
         this.mappedBuffer.position(0);
         int sequence = this.mappedBuffer.getInt();
         if(sequence != this.lastSequence) {
            // Updated before validation, so a malformed message is skipped once rather than
            // re-read on every tick.
            this.lastSequence = sequence;
            int offset = this.mappedBuffer.getInt();
            // The offset must leave room for the 4-byte length; with a 1024-byte mapping it can be
            // at most 1020.
            if(offset < 0 || offset > this.mappedBuffer.limit() - 4) {
               return;
            }

            this.mappedBuffer.position(offset);
            int length = this.mappedBuffer.getInt();
            // After reading the length, for example at offset 1000, the position is 1004 and only
            // 20 bytes remain, so the length may be at most 20.
            if(length < 0 || length > this.buffer.length || length > this.mappedBuffer.remaining()) {
               return;
            }

            this.mappedBuffer.get(this.buffer, 0, length);
            String command = new String(this.buffer, 0, length, "US-ASCII");
            // signout and sendim match in any letter case, but the open prefix must be lower case.
            if("signout".equalsIgnoreCase(command) || "sendim".equalsIgnoreCase(command) || command.startsWith("open")) {
               UVCLogger.logAtLevel(UVCLogger.LEVEL_WARNING, "Got " + command + " cmd from IPCHandler");
               this.pendingCommand = command;
               SwingUtilities.invokeLater(new IpcCommandRunner(this));
            }
         }
      } catch (Throwable e) {
         UVCLogger.logException(e, "IPCHandler Exception: ", false);
      }

   }

   public static void handleCommand(AppContext app, String command) {
      // Removes the first and last characters, so "\"C:\\a b.txt\"" becomes C:\a b.txt.
      if(command.startsWith("\"")) {
         command = command.substring(1, command.length() - 1);
      }

      try {
         if(command.startsWith("mailto:")) {
            app.getBrowserInterface().showDocument(new URL(command), null);
         } else if(command.startsWith("mapi:")) {
            File mailFile = new File(command.substring("mapi:".length()));
            FileInputStream stream = null;

            try {
               stream = new FileInputStream(mailFile);
               // The first line of the mail file is read and discarded.
               NetworkUtils.readLine(stream, 10000);
               String subject = NetworkUtils.readLine(stream, 10000);
               // A missing or non-numeric count gives 0 recipients.
               int recipientCount = NumberUtils.parseIntOrDefault(NetworkUtils.readLine(stream, 10000), 0);
               ArrayList recipients = new ArrayList(recipientCount);

               for(int i = 0; i < recipientCount; ++i) {
                  String address = NetworkUtils.readLine(stream, 10000);
                  recipients.add(new MessageRecipientData(5, 0, 0, address));
               }

               int attachmentCount = NumberUtils.parseIntOrDefault(NetworkUtils.readLine(stream, 10000), 0);
               ArrayList attachments = new ArrayList(attachmentCount);

               for(int i = 0; i < attachmentCount; ++i) {
                  String path = NetworkUtils.readLine(stream, 10000);
                  String name = NetworkUtils.readLine(stream, 10000);
                  File attachmentFile = new File(path);
                  // Missing attachments are logged and left out instead of stopping the mail.
                  if(attachmentFile.exists()) {
                     attachments.add(new FileAttachment(name, attachmentFile.getCanonicalPath(), ((UserSettings)app.getUserPreferenceData()).fileStoreMessageId));
                  } else {
                     UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "MapiSendMail attachment not found: " + path);
                  }
               }

               StringBuilder body = new StringBuilder();
               String line;
               // Every remaining line becomes body text, each ended with a newline, with a larger
               // line limit than the header fields.
               while((line = NetworkUtils.readLine(stream, 100000)) != null) {
                  body.append(line).append('\n');
               }

               app.getBrowserInterface().sendMail(recipients, subject, body.toString(), attachments, true, false);
            } catch (Throwable e) {
               UVCLogger.logException(e, null, true);
            }

            // Closed after the inner catch, so the stream is released whether or not parsing or
            // sending failed.
            if(stream != null) {
               stream.close();
            }

            // The mail file is deleted even when sending failed, but not when closing the stream
            // throws.
            mailFile.delete();
         } else {
            // Any other command is treated as a file path to open.
            app.getDesktopExtensions().openNativeFile(new File(command), false);
         }
      } catch (Throwable e) {
         UVCLogger.logException(e, null, true);
      }

   }
}
