/*
 * Parses and builds the transfer headers carried in messenger messages. Each header begins with a
 * version tag field, followed by fields separated by '\r', and some of those fields are split
 * further by tabs. The parse methods read fields by position into the public fields of one
 * TransferHeader, and the static build methods produce V1, V2, V3 and info headers from an
 * attachment or a file. parseMessage and parseTransferMessage first run decodeIfEncrypted, which
 * sets encrypted from the message flags and decrypts the text when that flag is set. Socket types
 * travel as one digit, masked to 0 to 3 and used as an index into the socket type enum's values.
 */
package app.transfer;

import com.dorritix.core.ApplicationInterface;
import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import app.attachments2.Attachment;
import app.message.Message;

import java.io.File;
import java.util.Calendar;

public class TransferHeader {
   public ApplicationInterface.SocketType socketType;
   public String peerName;
   public String fileName;
   public long fileSize;
   public String host;
   public int port;
   public int attachmentCode;
   public boolean encrypted;
   public boolean proxied;
   /**
    * True when no port, or port 0, was given and 6891 was filled in; applyTunnelProxy acts only
    * while it is set.
    */
   public boolean usesDefaultPort;
   public boolean useHttp;
   /**
    * Bytes to send first on a file-store connection: the download id line, or an HTTP GET request
    * when useHttp is set; null for other socket types.
    */
   public byte[] requestPrefix;
   public boolean resumable;
   public long resumeOffset;
   public int chunkCount;
   public int chunkSize;
   public int windowSize;
   public int transferMode;
   public int bandwidthLimit;

   public String decodeIfEncrypted(MessengerMessageInterface incomingMessage, String req, int decryptKey) {
      // Bit 512 (0x200) of the message flags marks an encrypted body, and the result stays in
      // encrypted.
      this.encrypted = (incomingMessage.getMessageFlags() & 512) > 0;
      if (this.encrypted) {
         req = Message.decryptText(req, decryptKey, 0, 4);
      }

      return req;
   }

   /**
    * Reads peer name, file name and size from fields 1 to 3, and the socket type from optional
    * field 4, else REGULAR; an unparsable size becomes 0, fewer than four fields make the array
    * access throw, and the result is always true.
    */
   public boolean parseFileInfo(String req) {
      String[] fields = StringUtils.split(req, '\r');
      this.peerName = fields[1];
      this.fileName = fields[2];
      this.fileSize = NumberUtils.parseLong(fields[3], 0);
      this.socketType = ApplicationInterface.SocketType.REGULAR;
      if (fields.length >= 5 && fields[4].length() > 0) {
         // The digit's character code minus 48 ('0'), masked with 3: '2' gives index 2, and '6'
         // also gives 6 & 3 = 2.
         this.socketType = ApplicationInterface.SocketType.values()[fields[4].charAt(0) - 48 & 3];
      }

      return true;
   }

   /**
    * Reads field 1 as a host with an optional tab and port, field 2 as the peer name and optional
    * field 3 as the socket type.
    */
   public boolean parseServerAddress(String req) {
      String[] subfields = StringUtils.split(req, '\r');
      this.host = subfields[1];
      this.peerName = subfields[2];
      this.socketType = ApplicationInterface.SocketType.REGULAR;
      if (subfields.length >= 4 && subfields[3].length() > 0) {
         this.socketType = ApplicationInterface.SocketType.values()[subfields[3].charAt(0) - 48 & 3];
      }

      // host and port are separated by a tab
      int portIndex = this.host.indexOf(9);
      this.port = 0;
      if (portIndex != -1) {
         // Example: "host\t8080" gives host "host" and port 8080; a port that does not parse
         // becomes 0 and so falls back to the default below.
         this.port = NumberUtils.parseInt(this.host.substring(portIndex + 1), 0);
         this.host = this.host.substring(0, portIndex);
      }

      // Port 0, whether absent or unparsable, counts as unspecified and becomes 6891.
      this.usesDefaultPort = this.port == 0;
      if (this.port == 0) {
         this.port = 6891;
      }

      return true;
   }

   /**
    * Switches to TUNNELPROXY only when the default port was used, the current time is after the
    * message date, and two character checks on the '\r'-separated peer-name fields pass. The port
    * then comes from field 4 when present and parsable, else defaultPort. Because usesDefaultPort
    * is cleared, a second call changes nothing.
    */
   public boolean applyTunnelProxy(String incomingPeerName, long currentTimeMillis, long incomingMessageDate, int defaultPort) {
      String[] subfields = StringUtils.split(incomingPeerName, '\r');
      if (this.usesDefaultPort && currentTimeMillis > incomingMessageDate && subfields[0].charAt(1) >= 51 && subfields[3].charAt(6) - 48 == 0) {
         this.socketType = ApplicationInterface.SocketType.TUNNELPROXY;
         this.usesDefaultPort = false;
         this.port = defaultPort;
         if (subfields.length >= 5 && subfields[4].length() > 0) {
            this.port = NumberUtils.parseInt(subfields[4], defaultPort);
         }
      }

      return true;
   }

   /**
    * Decrypts when the flags call for it, then parses the text as a V1-style header.
    */
   public String parseMessage(MessengerMessageInterface incomingMessage, String inMessage, int decryptKey, int defaultPort) {
      inMessage = this.decodeIfEncrypted(incomingMessage, inMessage, decryptKey);
      return this.parseHeader(inMessage, defaultPort);
   }

   /**
    * Reads peer name, file name, size and "host\tport" from fields 1 to 4 and resets the
    * connection options, then applies optional socket options in field 5 and the attachment code
    * in field 6; unlike parseFileInfo, a bad size throws NumberFormatException.
    */
   public String parseHeader(String req, int defaultPort) {
      String[] fields = StringUtils.split(req, '\r');
      this.peerName = fields[1];
      this.fileName = fields[2];
      this.fileSize = Long.parseLong(fields[3]);
      this.host = fields[4];
      int portIndex = this.host.indexOf(9);
      // The text after the first tab is the port, 0 when it does not parse; no default port is
      // filled in here.
      this.port = NumberUtils.parseInt(this.host.substring(portIndex + 1), 0);
      this.host = this.host.substring(0, portIndex);
      this.socketType = ApplicationInterface.SocketType.REGULAR;
      this.transferMode = 0;
      this.useHttp = false;
      this.proxied = false;
      // A field of two characters or fewer, such as a lone digit, is ignored, and every option
      // keeps the default set above.
      if (fields.length >= 6 && fields[5].length() > 2) {
         String[] socketFields = StringUtils.split(fields[5], '\t');
         this.socketType = ApplicationInterface.SocketType.values()[socketFields[0].charAt(0) - 48 & 3];
         if (socketFields.length >= 2) {
            // Only the first character counts, so "12" gives transfer mode 1.
            this.transferMode = socketFields[1].charAt(0) - 48;
         }

         // connection mode: '1' = HTTP, '2' = tunnel proxy
         if (socketFields.length >= 3) {
            this.useHttp = socketFields[2].charAt(0) == '1';
            // A connection-mode character other than '1' or '2' leaves both flags false.
            this.proxied = socketFields[2].charAt(0) == '2';
         }
      }

      this.requestPrefix = null;
      // File-store hosts carry a download id after their last colon.
      if (this.socketType == ApplicationInterface.SocketType.FILESTORE) {
         int lastColonIndex = this.host.lastIndexOf(58);
         // The URL prefix contains a colon of its own, so a host with no colon after the prefix
         // finds that one, below the prefix length, and is left unchanged.
         if (lastColonIndex >= "uvcPeer://".length()) {
            String fileStoreDownloadId = this.host.substring(lastColonIndex + 1);
            // Example: the prefix followed by "store:abc" gives host "store" and download id
            // "abc"; the prefix is skipped by its length and is not checked.
            this.host = this.host.substring("uvcPeer://".length(), lastColonIndex);
            if (!this.useHttp) {
               this.requestPrefix = (fileStoreDownloadId + "\r\n").getBytes();
            } else {
               // Port 80 is left out of the Host header: port 8080 gives "Host: store:8080", but
               // port 80 gives "Host: store".
               String httpHost = this.port == 80 ? this.host : this.host + ":" + this.port;
               this.requestPrefix = ("GET " + fileStoreDownloadId + " HTTP/1.1\r\nHost: " + httpHost + "\r\n").getBytes();
            }
         }
      } else if (this.socketType == ApplicationInterface.SocketType.TUNNELPROXY && this.port < 309370) {
         this.port = defaultPort;
      }

      if (fields.length >= 7) {
         // A missing field 6 leaves attachmentCode as it was, while an unparsable one sets it to
         // 0.
         this.attachmentCode = NumberUtils.parseInt(fields[6], 0);
      }

      return req;
   }

   /**
    * Reads field 1 as "host[\tport]", field 2 as socket options, field 3 as three tab-separated
    * numbers, and optional fields 4 to 6 as resume offset, bandwidth limit and window size.
    */
   public String parseTransferMessage(MessengerMessageInterface incomingMessage, String req, int decryptKey) {
      req = this.decodeIfEncrypted(incomingMessage, req, decryptKey);
      String[] fields = StringUtils.split(req, '\r');
      this.host = fields[1];
      String[] socketFields = StringUtils.split(fields[2], '\t');
      this.socketType = ApplicationInterface.SocketType.values()[socketFields[0].charAt(0) - 48 & 3];
      this.proxied = false;
      // Resumable defaults to true and is cleared only by a fourth socket option other than '1'.
      this.resumable = true;
      this.useHttp = false;
      this.transferMode = 0;
      if (socketFields.length >= 2) {
         this.transferMode = socketFields[1].charAt(0) - 48;
      }

      if (socketFields.length >= 3) {
         this.useHttp = socketFields[2].charAt(0) == '1';
         this.proxied = socketFields[2].charAt(0) == '2';
         if (socketFields.length >= 4) {
            this.resumable = socketFields[3].charAt(0) == '1';
         }
      }

      String[] chunks = StringUtils.split(fields[3], '\t');
      this.resumeOffset = 0L;
      if (fields.length >= 5 && fields[4].length() > 0) {
         this.resumeOffset = Long.parseLong(fields[4]);
      }

      // bandwidthLimit and windowSize are not reset when their fields are missing, so they keep
      // values from an earlier parse on this object.
      if (fields.length >= 6 && fields[5].length() > 0) {
         this.bandwidthLimit = NumberUtils.parseInt(fields[5], 0);
      }

      if (fields.length >= 7 && fields[6].length() > 0) {
         this.windowSize = NumberUtils.parseInt(fields[6], 0);
      }

      int portIndex = this.host.indexOf(9);
      this.port = 0;
      if (portIndex != -1) {
         // Here a non-numeric port throws, where parseServerAddress falls back to 0.
         this.port = Integer.parseInt(this.host.substring(portIndex + 1));
         this.host = this.host.substring(0, portIndex);
      }

      this.usesDefaultPort = this.port == 0;
      if (this.port == 0) {
         this.port = 6891;
      }

      // The three chunk numbers use Integer.parseInt, so a missing or non-numeric entry throws
      // instead of defaulting.
      this.chunkCount = Integer.parseInt(chunks[0]);
      this.chunkSize = Integer.parseInt(chunks[1]);
      this.attachmentCode = Integer.parseInt(chunks[2]);
      return req;
   }

   /**
    * Builds a V1 info header from the attachment's references, file name, size and timestamp,
    * followed by an encryption digit and a connection flag.
    */
   public static String buildInfoHeader(boolean encrypted, boolean secureStream, boolean relayed, Attachment attachment) {
      StringBuilder headerStr = new StringBuilder(256);
      headerStr.append("V1\r");
      // file attachment data
      headerStr.append(attachment.getTableRef()).append('\t');
      headerStr.append(attachment.getTableRefCode()).append('\t');
      headerStr.append(attachment.getUserCode()).append('\t');
      headerStr.append(attachment.getCode()).append('\r');
      headerStr.append(attachment.getFileName()).append('\r');
      headerStr.append(attachment.getSize()).append('\r');
      Calendar cal = Calendar.getInstance();
      // Without a file stamp, the calendar keeps the current time from getInstance.
      if (attachment.getFileStamp() != null) {
         cal.setTime(attachment.getFileStamp());
      }

      headerStr.append(StringUtils.formatDateTime(cal, true)).append('\r');
      // connection flags
      int flag = 0;
      if (relayed) {
         flag = 1;
      }

      // secureStream overrides relayed: both true give flag 2, only relayed gives 1, neither gives
      // 0.
      if (secureStream) {
         flag = 2;
      }

      headerStr.append(encrypted ? '1' : '0').append('\t');
      headerStr.append(flag).append('\r');
      return headerStr.toString();
   }

   /**
    * Builds a V2 header from the attachment's name, size, MIME type, checksum, content id,
    * description and date, then a line with the resumable flag, connection mode and version, and
    * finally the resume offset.
    */
   public static String buildV2Header(boolean resumable, boolean usesTunnelProxy, boolean usesHttp, long resumeOffset, Attachment attachment) {
      int protocolVersion = 2;
      StringBuilder builder = new StringBuilder("V2\r");
      builder.append(attachment.getName()).append('\t').append(attachment.getSize()).append('\t').append(attachment.getMimeType())
         .append('\t')
         .append(attachment.getChecksum())
         .append('\r');
      builder.append(attachment.getContentId()).append('\r');
      builder.append(attachment.getDescription()).append('\r');
      Calendar calendar = Calendar.getInstance();
      if (attachment.getDate() != null) {
         calendar.setTime(attachment.getDate());
      }

      builder.append(StringUtils.formatDateTime(calendar, true)).append('\r');
      // connection mode: 1 = HTTP, 2 = tunnel proxy
      int connectionMode = usesHttp ? 1 : 0;
      // The tunnel proxy wins over HTTP, so both true give 2.
      if (usesTunnelProxy) {
         connectionMode = 2;
      }

      // Example: a resumable transfer over HTTP without a tunnel gives "1\t1\t2".
      builder.append(resumable ? 1 : 0).append('\t').append(connectionMode).append('\t').append(protocolVersion).append('\r');
      builder.append(resumeOffset).append('\r');
      return builder.toString();
   }

   public static String buildV3Header(
      String serverName, int port, ApplicationInterface.SocketType socketType, int transferMode, boolean useTunnelProxy, boolean usesHttp, boolean resumable, Attachment attachment, int reserved, int chunkSize, int windowSize
   ) {
      StringBuilder builder = new StringBuilder("V3\r");
      builder.append(serverName);
      // Port 0 leaves out the tab and port, which parseTransferMessage and parseServerAddress read
      // as the default port 6891.
      if (port != 0) {
         builder.append('\t').append(port);
      }

      builder.append('\r');
      // connection mode: 1 = HTTP, 2 = tunnel proxy
      int connectionMode = usesHttp ? 1 : 0;
      if (useTunnelProxy) {
         connectionMode = 2;
      }

      builder.append(socketType.ordinal())
         .append('\t')
         .append(transferMode)
         .append('\t')
         .append(connectionMode)
         .append('\t')
         .append(resumable ? 1 : 0)
         .append('\r');
      // the attachment as parseTransferMessage reads it (and 002's header writes it): table ref, owner, code
      builder.append(attachment.getTableRef()).append('\t').append(attachment.getUserCode()).append('\t').append(attachment.getCode()).append('\r');
      // The field parseTransferMessage reads as the resume offset is always written as 0.
      builder.append(0).append('\r');
      builder.append(chunkSize).append('\r');
      builder.append(windowSize);
      return builder.toString();
   }

   /**
    * Builds a V1 request header in the layout parseHeader reads: transfer file name, file name,
    * size, "host\tport", the socket options line, then the bandwidth limit.
    */
   public static String buildV1Header(
      TransferInfo transfer,
      File file,
      ApplicationInterface.SocketType st,
      String peerName,
      String localHost,
      int defaultPort,
      int transferMode,
      boolean usesTunnelProxy,
      boolean usesHttp,
      int bandwidthLimit
   ) {
      StringBuilder builder = new StringBuilder("V1\r");
      builder.append(transfer.getFileName()).append('\r');
      builder.append(file.getName()).append('\r');
      builder.append(file.length()).append('\r');
      // Types other than REGULAR and TUNNELPROXY get a URL prefix before the peer name; all but
      // P2P use the second prefix with "peer:localHost", the form parseHeader splits at its last
      // colon for FILESTORE.
      if (st != ApplicationInterface.SocketType.REGULAR && st != ApplicationInterface.SocketType.TUNNELPROXY) {
         if (st == ApplicationInterface.SocketType.P2P) {
            builder.append("worldPeer://").append(peerName).append('\t');
         } else {
            builder.append("uvcPeer://").append(peerName).append(':').append(localHost).append('\t');
         }
      } else {
         builder.append(localHost).append('\t');
      }

      // The port always follows a tab, so parseHeader's tab search finds it.
      builder.append(defaultPort).append('\r');
      builder.append(st.ordinal());
      // connection mode: 1 = HTTP, 2 = tunnel proxy
      int connectionMode = usesHttp ? 1 : 0;
      if (usesTunnelProxy) {
         connectionMode = 2;
      }

      builder.append('\t').append(transferMode).append('\t').append(connectionMode).append('\r');
      builder.append(bandwidthLimit).append('\r');
      return builder.toString();
   }
}
