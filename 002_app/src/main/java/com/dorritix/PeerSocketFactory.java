/*
 * Opens peer-to-peer sockets by first asking the peer for its address over the messenger and then
 * connecting directly. getP2PSocket registers a lookup under a random request id, sends a command
 * 250 control message and blocks on the lookup's flag. When a 250 message arrives, newMessage
 * finds the lookup by its id, stores the reply and signals the flag. The pendingLookups map is the
 * state shared between the sending thread and the message callback. Most other interface methods
 * are empty or return fixed answers, and getP2PServerSocket returns null.
 */
package com.dorritix;

import com.dorritix.services.MessengerInterface;
import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.services.MessengerModuleInterface$MessageStatus;
import com.dorritix.services.MessengerModuleInterface$MessageType;
import com.dorritix.services.P2PSocketFactoryInterface;
import com.dorritix.services.P2PSocketInterface;
import com.dorritix.utils.ArrayMap;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.security.SecureRandom;

class PeerSocketFactory
implements MessengerInterface,
P2PSocketFactoryInterface {
    private static final SecureRandom REQUEST_ID_RANDOM = new SecureRandom();
    /**
     * Maps a request id string to its PeerLookup; an entry is removed either by its reply or by
     * the timeout path, so each id is answered at most once.
     */
    private ArrayMap pendingLookups;
    final WebDev webDev;

    PeerSocketFactory(WebDev webDev) {
        this.webDev = webDev;
        this.pendingLookups = new ArrayMap();
    }

    @Override
    public void newMessage(MessengerMessageInterface msg, String payload, byte[] binaryData) {
        if (msg.getCmd() == 250) {
            // The payload is split on carriage return: index 1 carries the reply and index 2 the
            // request id. Because the entry is removed here, a repeated reply for the same id
            // finds nothing and is ignored.
            String[] fields = StringUtils.split(payload, '\r');
            PeerLookup lookup = (PeerLookup)this.pendingLookups.remove(fields[2]);
            if (lookup != null) {
                // The reply is stored before signalling so that the waiting thread sees it once it
                // wakes.
                lookup.reply = fields[1];
                lookup.waiter.signal();
            }
        }
    }

    public void newChatlineMessage(MessengerMessageInterface msg, String body) {
    }

    public void newIMPresenceMessage(MessengerMessageInterface msg, String body) {
    }

    public void onWorkingOfflineOnline(boolean offline) {
    }

    @Override
    public void reconnectNotify() {
    }

    public boolean isP2PEngineInitialized() {
        return true;
    }

    public void initializeP2PEngine() {
    }

    public String getMyPeerID(String localIP) {
        return this.webDev.core.getMyPeerID(localIP);
    }

    public void handleWriteThrottle(Object controller, int percent) {
    }

    public void handleReadThrottle(Object controller, int percent) {
    }

    @Override
    public P2PSocketInterface getP2PSocket(String peerLocalIP, int peerPort, boolean requireEncryption) {
        // The id is a decimal string from 0 to 999998. It is registered before the message goes
        // out so that a fast reply can still find its lookup.
        String reqId = Integer.toString(REQUEST_ID_RANDOM.nextInt(999999));
        PeerLookup lookup = new PeerLookup(this.webDev);
        this.pendingLookups.put(reqId, lookup);
        this.webDev.mainModule.sendMessageCmd(peerPort, 250, MessengerModuleInterface$MessageType.CONTROLMESSAGE, MessengerModuleInterface$MessageStatus.DEFAULT, "", reqId, null, 0, true);
        // On a timeout, or on a signal without a reply, the entry is dropped so that a late answer
        // is ignored.
        if (!lookup.waiter.await(45000) || lookup.reply == null) {
            this.pendingLookups.remove(reqId);
            return null;
        }
        P2PSocketInterface sock = null;
        byte[] linkData = null;
        int tcpPort = 0;
        String peerIP = lookup.reply;
        int sep1 = peerIP.indexOf('\t');
        if (sep1 != -1) {
            tcpPort = NumberUtils.parseIntOrDefault(peerIP.substring(sep1 + 1), 0);
        }
        int sep2 = peerIP.lastIndexOf(':');
        if (sep2 != -1) {
            linkData = new StringBuilder(String.valueOf(peerIP.substring(sep2 + 1))).append("\r\n").append(peerLocalIP).append('\t').append(this.webDev.session.getUserIDCode()).append("\r\n").toString().getBytes();
            peerIP = peerIP.substring("uvcPeer://".length(), sep2);
        }
        sock = this.webDev.core.getP2PSocket(peerIP, tcpPort, false);
        if (sock != null) {
            try {
                // The link data is the first thing written on the socket. If it cannot be sent,
                // the socket is closed and null is returned, so the caller never receives a
                // half-opened link.
                sock.getOutputStream().write(linkData);
                sock.getOutputStream().flush();
            } catch (Throwable th) {
                UVCLogger.logException(th, null, true);
                try {
                    sock.close();
                } catch (Throwable th2) {
                	// ignore
                }
                return null;
            }
            return sock;
        }
        return null;
    }

    @Override
    public P2PSocketInterface getP2PServerSocket(String bindIP, int port, boolean requireEncryption, boolean silentFirstClient) {
        return null;
    }
}
