/*
 * Polls a 1024-byte memory-mapped file in the temporary directory for commands that another
 * process writes, then carries them out in this application. The constructor creates or checks the
 * file, maps it, records the current sequence word and schedules run as a timer task on the
 * client's thread pool. Each run decodes a command only when the sequence word has changed. Stack
 * dumps are written directly, and every other command is handed to the Swing event thread.
 * openTarget is also public and static; it routes mailto links, mapi mail files or plain paths to
 * the client.
 */
package com.dorritix;

import app.contacts.UserPreferences;
import app.attachments2.Attachment;

import com.dorritix.data.MessageRecipientData;
import com.dorritix.utils.NetworkUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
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
import java.util.concurrent.ScheduledFuture;

import javax.swing.SwingUtilities;

public final class IpcHandler implements Runnable {
   private final WebDevAppBase client;
   private final WebDev webDev;
   private RandomAccessFile memFile;
   private FileChannel memChannel;
   private byte[] readBuffer;
   private MappedByteBuffer mappedBuffer;
   /**
    * Starts at -1, but the constructor overwrites it with the file's current word, so a command
    * already present at startup is not replayed.
    */
   private int lastSequence;
   /**
    * The Swing task reads this field when it executes, not when it was queued, so it acts on the
    * most recently stored command.
    */
   private String lastCommand;
   /**
    * Counts failed polls over the handler's lifetime and is never reset after a successful poll.
    */
   private int exceptionCount;
   private ScheduledFuture pollTask;

   IpcHandler(WebDev webDev, WebDevAppBase client) {
      this.lastSequence = -1;
      this.lastCommand = "";
      this.exceptionCount = 0;
      this.webDev = webDev;
      this.client = client;

      try {
         String tmpDir = System.getProperty("java.io.tmpdir");
         if (tmpDir != null && tmpDir.charAt(tmpDir.length() - 1) != File.separatorChar) {
            tmpDir = tmpDir + File.separatorChar;
         }

         // With no property set, the file name is resolved against the working directory.
         if (tmpDir == null) {
            tmpDir = "";
         }

         // the temporary folder may be shared (/tmp): only the user's own processes may write commands to him
         Path memPath = Paths.get(tmpDir + "uvcmemfile.tmp");
         // Ownership and permission checks happen only on file systems with POSIX attributes;
         // elsewhere the file is opened as is.
         if (FileSystems.getDefault().supportedFileAttributeViews().contains("posix")) {
            if (Files.notExists(memPath)) {
               Files.createFile(memPath, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
            } else if (!Files.getOwner(memPath, LinkOption.NOFOLLOW_LINKS).getName().equals(System.getProperty("user.name"))) {
               throw new IOException(memPath + " belongs to another user");
            }
            // Permissions are reapplied on every start, including for an existing file owned by
            // this user.
            Files.setPosixFilePermissions(memPath, PosixFilePermissions.fromString("rw-------"));
         }

         this.memFile = new RandomAccessFile(tmpDir + "uvcmemfile.tmp", "rw");
         this.memChannel = this.memFile.getChannel();
         this.readBuffer = new byte[1024];
         // The mapped region matches readBuffer's 1024 bytes, and mapping extends a shorter file
         // to that length.
         this.mappedBuffer = this.memChannel.map(FileChannel.MapMode.READ_WRITE, 0L, (long)this.readBuffer.length);
         this.lastSequence = this.mappedBuffer.getInt(0);
         this.pollTask = client.getThreadPool().scheduleTimer(this, 5000L, 500L, true, false);
      } catch (Throwable e) {
         UVCLogger.logException(e, "IPCHandler Initialization Exception: " + e.toString(), false);
      }

   }

   public void close() {
      try {
         this.memChannel.close();
         this.memFile.close();
      } catch (Throwable e) {
         UVCLogger.logException(e, "IPCHandler Exception: ", false);
      }

   }

   // Shared memory layout: sequence number, command offset, then at that offset the command length and ASCII bytes
   public void run() {
      try {
         // The previous poll left the position after the command bytes, so it is reset to read the
         // header.
         this.mappedBuffer.position(0);
         int currentSequence = this.mappedBuffer.getInt();
         // The writer must change this word after placing the command, or the command is never
         // read.
         if (currentSequence == this.lastSequence) {
            return;
         }

         this.lastSequence = currentSequence;
         // For example: sequence 7, offset 8, then at byte 8 a length of 7 followed by "signout".
         int commandOffset = this.mappedBuffer.getInt();
         this.mappedBuffer.position(commandOffset);
         int commandLength = this.mappedBuffer.getInt();
         this.mappedBuffer.get(this.readBuffer, 0, commandLength);
         String cmd = new String(this.readBuffer, 0, commandLength, "US-ASCII");
         // Only these commands are accepted, and any other text is dropped while its sequence is
         // still consumed; signout and sendim match regardless of case, open and callfrom only as
         // lowercase prefixes.
         if ("signout".equalsIgnoreCase(cmd) ||
             "sendim".equalsIgnoreCase(cmd) ||
             cmd.startsWith("open") ||
             cmd.startsWith("callfrom") ||
             cmd.equalsIgnoreCase("dumpstack")) {

            UVCLogger.log(UVCLogger.WARNING_LEVEL, "Got " + cmd + " cmd from IPCHandler");
            this.lastCommand = cmd;
            if (!"dumpstack".equalsIgnoreCase(this.lastCommand)) {
               SwingUtilities.invokeLater(() -> {
                  if ("signout".equalsIgnoreCase(this.lastCommand)) {
                     webDev.signOut(false, false);
                  } else if ("sendim".equalsIgnoreCase(this.lastCommand)) {
                     webDev.mainController.sendMessage(null, null, null, true);
                  } else if (this.lastCommand.startsWith("callfrom:")) {
                     client.getBrowserHandler().callFrom(this.lastCommand.substring("callfrom:".length()));
                  } else if (this.lastCommand.startsWith("open")) {
                     // substring(5) drops "open" and one separator, so "open C:\Doc" becomes
                     // "c:\doc" after lower-casing.
                     String target = this.lastCommand.substring(5).toLowerCase();
                     openTarget(this.client, target);
                  }

               });
            } else {
               // Each dump overwrites the previous file in the ini directory.
               File dumpFile = new File(Utils.getIniDir(), "UVCStackDump.txt");
                try (PrintStream ps = new PrintStream(dumpFile)) {
                    ps.print(SystemUtils.dumpAllStackTraces());
                    ps.flush();
                }
            }
         }
      } catch (Throwable e) {
         UVCLogger.logException(e, "IPCHandler Exception: " + e.toString(), false);
         ++this.exceptionCount;
         // After 51 failed polls the timer is cancelled, and no further commands are read by this
         // handler.
         if (this.exceptionCount > 50) {
            this.pollTask.cancel(false);
            UVCLogger.log(UVCLogger.SEVERE_LEVEL, "Stopping IPCHandler due to too many exceptions.");
         }
      }
   }

   public static void openTarget(WebDevAppBase client, String target) {
      // Removes one character at each end, on the assumption that a leading quote has a matching
      // trailing one.
      if (target.startsWith("\"")) {
         target = target.substring(1, target.length() - 1);
      }

      try {
         if (target.startsWith("mailto:")) {
            client.getBrowserHandler().showDocument(new URL(target), null);
         } else if (target.startsWith("mapi:")) {
            // The file is read line by line: one line skipped, subject, recipient count,
            // recipients, attachment count, a path and a name per attachment, then the body up to
            // end of file.
            File tmpFile = new File(target.substring("mapi:".length()));
            FileInputStream fis = null;

            try {
               fis = new FileInputStream(tmpFile);
               NetworkUtils.readLine(fis, 10000);
               String subject = NetworkUtils.readLine(fis, 10000);
               int recipientCount = NumberUtils.parseInt(NetworkUtils.readLine(fis, 10000), 0);
               ArrayList recipients = new ArrayList(recipientCount);

               int i;
               for(i = 0; i < recipientCount; ++i) {
                  String recipient = NetworkUtils.readLine(fis, 10000);
                  recipients.add(new MessageRecipientData(5, 0, 0, recipient));
               }

               i = NumberUtils.parseInt(NetworkUtils.readLine(fis, 10000), 0);
               ArrayList attachments = new ArrayList(i);

               for(int l = 0; l < i; ++l) {
                  String attachmentPath = NetworkUtils.readLine(fis, 10000);
                  String attachmentName = NetworkUtils.readLine(fis, 10000);
                  File attachmentFile = new File(attachmentPath);
                  // A missing attachment is logged and skipped, and the mail is still sent without
                  // it.
                  if (attachmentFile.exists()) {
                     attachments.add(new Attachment(attachmentName, attachmentFile.getCanonicalPath(), ((UserPreferences)client.getUserPreferenceData()).serverUserIDCode));
                  } else {
                     UVCLogger.log(UVCLogger.SEVERE_LEVEL, "MapiSendMail attachment not found: " + attachmentPath);
                  }
               }

               String line;
               StringBuilder body;
               // Appends a newline after each line until readLine returns null, so a non-empty
               // body always ends with one.
               for(body = new StringBuilder(); (line = NetworkUtils.readLine(fis, 100000)) != null; body.append(line).append('\n')) {
               }

               client.getBrowserHandler().sendMail(null, recipients, subject, body.toString(), attachments, true, false);
            } catch (Throwable e) {
               UVCLogger.logException(e, null, true);
            }

            // Runs whether or not the send succeeded, so the stream is closed and the temporary
            // file removed in both cases.
            if (fis != null) {
               fis.close();
            }

            tmpFile.delete();
         } else {
            // Any other target is treated as a local path and opened with the native handler.
            client.getDesktopExtensions().openNativeFile(new File(target), false);
         }
      } catch (Throwable e) {
         UVCLogger.logException(e, null, true);
      }

   }
}
