/*
 * Parses the carriage-return-separated file transfer headers carried in messenger messages into
 * public fields, and builds outgoing headers in the same CR-and-tab layout. An instance holds
 * state: decryptBody records whether the message was encrypted, one of the parse methods fills
 * remoteName, host, port, socketType and the related fields, and callers then read the results
 * straight from those fields. applyTunnelProxy reads direct, so it needs parseExtendedHeader to
 * have run first. The three static builders need no instance, and each starts its header with a
 * version tag, V1 or V3.
 */
package app.transfer;

import com.dorritix.core.ApplicationInterface.SocketType;
import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;

import app.attachments.FileAttachment;
import app.crypto.MessageEncoder;

import java.io.File;
import java.util.Calendar;

public class FileStoreRequestFactory {
    public String host;
    
    public String remoteName;
    public String checksum;
    public int retryCount;
    public int retryDelay;
    public long length;

    public int priority;
    public SocketType socketType;
    public boolean secure;
    public boolean relayed;
    
    /**
     * Bytes to send first on a FILESTORE connection, set only by parseFullHeader; null for other
     * socket types or when the host carries no file name.
     */
    public byte[] header;
    public int port;
    
    public boolean encrypted;
    
    /**
     * True when the peer sent no port, or port 0, so the default port 6891 was substituted;
     * applyTunnelProxy only reroutes a transfer while this is set.
     */
    public boolean direct;
    public int timeout;
    public int windowSize;
    
    public long offset;
    
    public boolean resumable;
    
    public String decryptBody(MessengerMessageInterface mmi, String body, int sessionId) {
        // Bit 0x200 of the message flags marks an encrypted body. The result is kept in encrypted
        // so later code knows how this message arrived, and a clear bit returns the body
        // untouched.
        encrypted = (mmi.getMessageFlags() & 0x200) > 0;
        if (encrypted) {
            // decode message
            body = MessageEncoder.decryptMessage(body, sessionId, 0, 4);
        }
        
        return body;
    }
    
    /**
     * Segment 0 is ignored; segments 1 to 3 hold name, checksum and length, with a malformed
     * length becoming 0. Fewer than four segments throw ArrayIndexOutOfBoundsException. Always
     * returns true.
     */
    public boolean parseBasicHeader(String body) {
        String segments[] = StringUtils.split(body, '\r');
        remoteName = segments[1];
        checksum = segments[2];
        length = NumberUtils.parseLongOrDefault(segments[3], 0);
        
        socketType = SocketType.REGULAR;
        if (segments.length >= 5 && segments[4].length() > 0) {
            // The digit minus '0', masked with 3, picks a SocketType by ordinal, so the index
            // stays in 0..3: '2' gives ordinal 2, and '7' gives 7 & 3 = 3.
            socketType = SocketType.values()[(int)segments[4].charAt(0) - (int)'0' & 3];
        }
        
        return true;
    }
    
    /**
     * Reads the host from segment 1, the name from segment 2 and an optional socket-type digit
     * from segment 3. A host of 'peer', a tab and '8080' gives host 'peer', port 8080 and direct
     * false; a plain 'peer' gives port 6891 and direct true.
     */
    public boolean parseExtendedHeader(String body) {
        String segments[] = StringUtils.split(body, '\r');
        host = segments[1];
        remoteName = segments[2];
        socketType = SocketType.REGULAR;
        if (segments.length >= 4 && segments[3].length() > 0) {
            socketType = SocketType.values()[(int)segments[3].charAt(0) - (int)'0' & 3];
        }
        
        int ti = host.indexOf('\t');
        port = 0;
        if (ti != -1) {
            port = NumberUtils.parseIntOrDefault(host.substring(ti + 1), 0);
            host = host.substring(0, ti);
        }
        direct = port == 0;
        if (port == 0) {
            port = 6891;
        }
        
        return true;
    }
    
    /**
     * Only acts once time exceeds trial_period on a direct transfer. If the second character of
     * segment 0 is '3' or higher and the fourth segment has '0' at index 6, the transfer switches
     * to a tunnel proxy on server_port, or on the port in segment 4 when present; an unparseable
     * segment 4 falls back to server_port. Always returns true.
     */
    public boolean applyTunnelProxy(String body, long time, long trial_period, int server_port) {
        String segments[] = StringUtils.split(body, '\r');
        if (direct && time > trial_period) {
            char firstChar = segments[0].charAt(1);
            if (firstChar >= '3' && (segments[3].charAt(6) - (int)'0') == 0) {
                socketType = SocketType.TUNNELPROXY;
                direct = false;
                port = server_port;
                if (segments.length >= 5 && segments[4].length() > 0) {
                    port = NumberUtils.parseIntOrDefault(segments[4], server_port);
                }
            }
        }
        
        return true;
    }
    
    /**
     * Decrypts when the flags say so, then runs parseFullHeader on the plain text and returns that
     * text.
     */
    public String parseDecodedBody(MessengerMessageInterface mmi, String body, int sessionId, int transferWindowSize) {
        String fullBody = decryptBody(mmi, body, sessionId);
        fullBody = this.parseFullHeader(fullBody, transferWindowSize);
        
        return fullBody;
    }
        
    /**
     * Segment 3 must be a valid long, since Long.parseLong throws otherwise. Segment 4 must
     * contain a tab because the host is cut there: without one, substring(0, -1) throws. A
     * non-numeric port after the tab becomes 0.
     */
    public String parseFullHeader(String body, int transferWindowSize) {
        String segments[] = StringUtils.split(body, '\r');
        remoteName = segments[1];
        checksum = segments[2];
        length = Long.parseLong(segments[3]);
        host = segments[4];
        int ti = host.indexOf('\t');
        this.port = NumberUtils.parseIntOrDefault(host.substring(ti + 1), 0); // default port from host
        host = host.substring(0, ti);
        
        socketType = SocketType.REGULAR;
        priority = 0;
        secure   = false;
        
        relayed  = false;
        // Segment 5 is used only when longer than two characters. It holds the socket-type digit,
        // a priority digit and a mode character where '1' sets secure and '2' sets relayed, so the
        // two are never both true.
        if (segments.length >= 6 && segments[5].length() > 2) {
            String prms[] = StringUtils.split(segments[5], '\t');
            
            socketType = SocketType.values()[(int)prms[0].charAt(0) - (int)'0' & 3];
            if (prms.length >= 2) {
                priority = ((int)prms[1].charAt(0) - (int)'0');
            }
            if (prms.length >= 3) {
                secure = prms[2].charAt(0) == '1';
                relayed = prms[2].charAt(0) == '2';
            }
        }
        // Cleared first so a header from an earlier parse never carries over into this one.
        header = null;
        if (socketType == SocketType.FILESTORE) {
            int pi = host.lastIndexOf(':');
            if (pi >= "uvcPeer://".length()) {
                String filename = host.substring(pi + 1);
                host = host.substring("uvcPeer://".length(), pi);
                if (!secure) {
                    // getBytes with no charset argument uses the platform default encoding, here
                    // and for the GET request below.
                    header = (filename + "\r\n").getBytes();
                } else {
                    String fullHost = this.port == 80 ? host : (host+":"+this.port);
                    
                    header = ("GET " + filename + " HTTP/1.1\r\nHost: "+fullHost+"\r\n").getBytes();
                }
            }
        } else
        if (socketType == SocketType.TUNNELPROXY) {
            if (this.port < 309370) {
                this.port = transferWindowSize;
            }
        }
        
        // windowSize is only assigned when a seventh segment exists; otherwise it keeps its
        // earlier value.
        if (segments.length >= 7) {
            windowSize = NumberUtils.parseIntOrDefault(segments[6], 0);
        }
        
        return body;
    }
    
    /**
     * After decryption, segment 1 is the host with an optional tab and port. Segment 2 holds
     * tab-separated socket type, priority, secure/relayed character and resumable flag. Segment 3
     * holds retryCount, retryDelay and windowSize, followed by optional offset and timeout
     * segments. Returns the decrypted body.
     */
    public String parseMessageHeader(MessengerMessageInterface mmi, String body, int sessionId) {
        // decode and parse
        body = decryptBody(mmi, body, sessionId);
        String segments[] = StringUtils.split(body, '\r');
        host = segments[1];
        
        // parse socket information
        String info[] = StringUtils.split(segments[2], '\t');
        socketType = SocketType.values()[(int)info[0].charAt(0) - (int)'0' & 3];
        secure = false;
        relayed = false;
        // Defaults to true and is cleared only when a fourth info entry exists and does not start
        // with '1'.
        resumable = true;
        priority = 0;
        if (info.length >= 2) {
            priority = ((int)info[1].charAt(0) - (int)'0');
        }
        if (info.length >= 3) {
            secure = info[2].charAt(0) == '1';
            relayed = info[2].charAt(0) == '2';
            if (info.length >= 4) {
                resumable = info[3].charAt(0) == '1';
            }
        }
        // parse transfer parameters
        String transferParam[] = StringUtils.split(segments[3], '\t');
        
        offset = 0;
        if (segments.length >= 5 && segments[4].length() > 0) {
            // <offset>
            offset = Long.parseLong(segments[4]);
        }
        // timeout is left unchanged when segment 5 is missing or empty, unlike offset, which is
        // reset to 0.
        if (segments.length >= 6 && segments[5].length() > 0) {
            timeout = NumberUtils.parseIntOrDefault(segments[5], 0);
        }
                
        // find port
        int ti = host.indexOf('\t');
        port = 0;
        if (ti != -1) {
            // Integer.parseInt throws on a non-numeric port here, unlike the lenient parse in
            // parseExtendedHeader.
            port = Integer.parseInt(host.substring(ti + 1));
            host = host.substring(0, ti);
        }
        direct = port == 0;
        if (port == 0) {
            port = 6891;
        }
        
        // Parsed last, so a short or malformed parameter list throws after host, port and the
        // socket fields have already been overwritten; all three entries are required.
        retryCount = Integer.parseInt(transferParam[0]);
        retryDelay = Integer.parseInt(transferParam[1]);
        windowSize = Integer.parseInt(transferParam[2]);
        
        return body;
    }
    
    /**
     * Writes 'V1', then the attachment's flags, user code, transfer mode and owner code on one
     * tab-separated line, followed by owner, size, a timestamp and the encryption and connection
     * flags, each line ended by CR.
     */
    public static String buildInfoHeader(boolean encrypted, boolean secureStream, boolean relayed, FileAttachment fileAttachment) {
        StringBuilder headerStr = new StringBuilder(256);
        headerStr.append("V1\r");

        // file attachment data
        headerStr.append(fileAttachment.getFlags()).append('\t');
        headerStr.append(fileAttachment.getUserCode()).append('\t');
        headerStr.append(fileAttachment.getTransferMode()).append('\t');
        headerStr.append(fileAttachment.getOwnerCode()).append('\r');
        headerStr.append(fileAttachment.getOwner()).append('\r');
        headerStr.append(fileAttachment.getSize()).append('\r');     
        
        // Calendar.getInstance holds the current time, so an attachment without a stop time is
        // stamped with now.
        Calendar cal = Calendar.getInstance();
        if (fileAttachment.getStopTime() != null) {
            cal.setTime(fileAttachment.getStopTime());
        }
        headerStr.append(StringUtils.formatDateTime(cal, true)).append('\r');
        
        // connection flags
        int flag  = 0;
        // Connection flag: 2 when secure, otherwise 1 when relayed, otherwise 0. Secure wins when
        // both are set, so relayed and secure together write 2.
        if (relayed) {
            flag = 1;
        }
        if (secureStream) {
            flag = 2;
        }
        headerStr.append(encrypted ? '1' : '0').append('\t');
        headerStr.append(flag).append('\r');
        
        return headerStr.toString();
    }
    
    /**
     * The second segment carries fromId, with toId appended after a tab only when non-zero. The
     * third holds socket-type ordinal, encryption bit, connection flag and signed bit. The last
     * field, transferWindowSize, has no trailing CR.
     */
    public static String buildV3Header(String fromId, int toId, SocketType socketType, boolean encrypted, boolean secure, boolean relayed, boolean signed, FileAttachment attachment, int contentLength, int transferWindowSize) {
        StringBuilder headerStr = new StringBuilder(256);
        headerStr.append("V3\r");        
        headerStr.append(fromId);
        if (toId != 0) {
            headerStr.append('\t').append(toId);
        }
        headerStr.append('\r');
        
        // connection flags
        int flag  = 0;
        if (relayed) {
            flag = 1;
        }
        if (secure) {
            flag = 2;
        }
        headerStr.append(socketType.ordinal()).append('\t');
        headerStr.append(encrypted ? '1' : '0').append('\t');
        headerStr.append(flag).append('\t');
        headerStr.append(signed ? '1' : '0').append('\r');
        
        // file attachment data
        headerStr.append(attachment.getFlags()).append('\t');
        headerStr.append(attachment.getTransferMode()).append('\t');
        headerStr.append(attachment.getOwnerCode()).append('\r');
        headerStr.append(0).append('\r');
        headerStr.append(transferWindowSize);
        
        return headerStr.toString();
    }
    
    public static String buildFileHeader(TransferCallback callback, File file, SocketType socketType, String ip, String port, int retryCount, boolean encrypted, boolean secure, boolean relayed, int windowSize) {
        StringBuilder headerStr = new StringBuilder(256);
        headerStr.append("V1\r");
        
        headerStr.append(callback.getPeerName()).append('\r');
        headerStr.append(file.getName()).append('\r');
        headerStr.append(file.length()).append('\r');
        if (socketType == SocketType.REGULAR || socketType == SocketType.TUNNELPROXY) {
            headerStr.append(port).append('\t');
        } else
        if (socketType == SocketType.P2P) {
            headerStr.append("worldPeer://").append(ip).append('\t');
        } else {
            headerStr.append("uvcPeer://").append(ip).append(':').append(port).append('\t');
        }
        headerStr.append(retryCount).append('\r');
        headerStr.append(socketType.ordinal());
        
        // Same precedence as the other builders: secure writes 2 even when relayed is also set.
        int flag = 0;
        if (relayed) {
            flag = 1;
        }
        if (secure) {
            flag = 2;
        }
        headerStr.append('\t').append(encrypted ? '1' : '0').append('\t');
        headerStr.append(flag).append('\r');
        
        headerStr.append(windowSize).append('\r');        
        
        return headerStr.toString();
    }
}
