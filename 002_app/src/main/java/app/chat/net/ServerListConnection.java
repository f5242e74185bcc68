/*
 * Connects through groups of candidate servers. Each try picks a random record from a group and
 * performs a RouterClient handshake with it. The handshake's ack supplies the chat host, port, SSL
 * bit and two more connect parameters. When a try fails, the next group is tried, and the attempt
 * gives up after the last group. Setting serverIndex pins a record in group 0. Setting
 * forceNextServer starts once from group 1.
 */
package app.chat.net;

import app.crypto.LabeledRecord;
import app.database.DatabaseSession;
import com.dorritix.utils.UVCLogger;

import java.util.Calendar;

public class ServerListConnection extends OfflineCapableConnection{
    
    /**
     * Row 0 holds the primary servers. Every row must be non-empty, because pickServer calls
     * nextInt with the row length.
     */
    protected Record serverGroups[][];
    protected int serverIndex = -1;
    protected boolean forceNextServer = false;
    protected String hostOverride;    
    
    /**
     * Static, so it is shared by all instances. Only ForceNonSSLServers changes behavior here: it
     * requests a non-SSL server in the handshake.
     */
    public static SslMode sslMode = SslMode.RequestSSLServers;
    
    public ServerListConnection(DatabaseSession application, Record serverGroups[][]) {
        super(application);
        this.serverGroups = serverGroups;
    }
    
    protected RouterClient createHandshake(){
        return new RouterClient();
    }    
    
    @Override
    protected MessengerConnection establishConnection(boolean flag){
        // The application is prepared even when the throttle check below then returns null.
        application.prepareConnection();
        if(flag && !isReconnectAllowed())
            return null;
        connectTime = Calendar.getInstance();
        if (connection != null) {
            connection.close();
            detach();
        }
        setState(1);
        int i = 0;
        Record record;
        // A pinned index takes precedence and leaves forceNextServer set. For example, with two
        // groups and forceNextServer set, the search starts at group 1 with i at 1. If that group
        // fails, i reaches 2 and the attempt ends without ever trying group 0.
        if(serverIndex != -1){
            record = serverGroups[0][serverIndex];
        }else if (forceNextServer) {
            forceNextServer = false;
            if (serverGroups.length > 1) {
                record = pickServer(1);
                i++;
            } else {
                record = pickServer(0);
            }
        } else {
            record = pickServer(0);
        }
        while(true){
            // leaving this block moves on to the next server group
            tryServer: {
                try {
                    RouterClient routerClient = createHandshake();
                    String host = record.getLabel();
                    routerClient.connect(host, record.getCode(), record.isReadOnly());
                    boolean useSsl = sslMode != SslMode.ForceNonSSLServers;
                    // An empty host is sent when there is no override. A disconnect in progress,
                    // or a nonzero reply, moves on to the next group.
                    if (disconnecting || routerClient.sendRequest(hostOverride == null ? "" : hostOverride, "", useSsl) != 0) {
                        routerClient.disconnect();
                        break tryServer;
                    }
                    routerClient.disconnect();
                    setState(2);
                    try{
                        LabeledRecord lr = routerClient.getAckHandler();
                        if(connection == null)
                            connection = createConnection();
                        // The chat connection uses SSL when bit 0x40 of the ack's minorVersion is
                        // set. For example, 0x41 gives true.
                        boolean flag2 = (lr.minorVersion & 0x40) > 0;
                        connection.connect(lr.label, lr.offsetValue, userName,
                                           flag2, lr.countValue, lr.level, this);
                    }catch(Throwable t){
                        UVCLogger.logException(t, "EstablishConnectionProc: " + t, false);
                        setState(1);
                        break tryServer;
                    }
                } catch (Throwable t) {
                    UVCLogger.logException(t, "EstablishConnectionProc: " + t, false);
                    // Only a handshake failure touches the record. A chat-connect failure is
                    // caught above and only resets the state to 1.
                    record.touch();
                    break tryServer;
                }
                if(isConnected() && connection.getUserName() != null){
                    int retCode = connection.login();
                    if(retCode != 0){
                        // A login failure ends the whole attempt, with no failover.
                        packedLengthSize(1, false);
                        return null;
                    }
                    connection.sendClientInfo(connection.getDisplayName(), connection.getClientName(),
                                              connection.getClientDescription(), connection.getSendMode(),
                                              connection.getClientCaps(), 1);
                    notifyConnected();
                    application.invokeInBackground(new ReconnectNotifyTask(this));
                }
                // The connection is returned even when the connected flag or the user name kept
                // login from happening.
                return connection;
            }
            if (disconnecting) {
                return null;
            }
            i++;
            if (i >= serverGroups.length) {
                setState(0);
                return null;
            }
            record = pickServer(i);
        }
    }

    /**
     * Picks a uniformly random record in the given group.
     */
    private Record pickServer(int index){
        return serverGroups[index][random.nextInt(serverGroups[index].length)];
    }    
    
    public Record[] getServers(){
        return serverGroups[0];
    }

    public String getHostOverride(){
        return hostOverride;
    }

    /**
     * Pass -1 to unpin. A value at or past group 0's length is rejected, and the pin stays
     * unchanged.
     */
    public boolean setServerIndex(int value){
        if(value != -1 && value >= serverGroups[0].length)
            return false;
        serverIndex = value;
        return true;
    }

    public void setForceNextServer(boolean nextServer){
        forceNextServer = nextServer;
    }

    public void setHostOverride(String hostOverride){
        this.hostOverride = hostOverride;
    }    
}
