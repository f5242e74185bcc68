/*
 * Manages one chat connection: the target server, the user name, and the connect, disconnect and
 * resend cycle. Connecting goes from run or connect through connectInternal to
 * establishConnection. Two things guard it: a busy flag that lets one thread attempt at a time,
 * and a reentrant lock that disconnects also take. The code here sets these state numbers: 2 while
 * connecting, 4 in setConnected, 5 in notifyConnected, and 0 on failure or disconnect. The write
 * overrides can reconnect and resend a failed write.
 */
package app.chat.net;

import com.dorritix.services.StatusBarInterface$Status;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RefreshConfig extends RefreshSettings implements Runnable{
    
    private int connectionType = 0;

    /**
     * Guards only the busy flag.
     */
    private final Object busyLock = new Object();
    
    protected MessengerConnection connection = null;    
    /**
     * Set by setConnected and login. It is cleared only by a disconnect whose second argument is
     * true.
     */
    protected boolean connected = false;
    private int errorCode;

    /**
     * Time of the last connect attempt, recorded even when the attempt fails. It drives the
     * 60-second throttle on reconnects and is cleared by a full disconnect.
     */
    protected Calendar connectTime;

    protected String serverHost = "192.168.1.6";
    protected int serverPort = 443;
    protected boolean useSsl;

    protected String userName = null;
    /**
     * Held around establishConnection and around disconnects that are not part of a reconnect, so
     * the two never interleave.
     */
    protected Lock connectionLock = new ReentrantLock();
    private boolean reconnecting = false;
    private boolean retryEnabled = false;
    private boolean busy = false;
    
    /**
     * Counts consecutive login failures and is reset to 0 after a successful login.
     */
    private int failCount = 0;
    
    private static final int FLAG_MASK = 8;

    public void setServer(String value, int chatPort, boolean requestSSL){
        serverHost = value;
        serverPort = chatPort;
        useSsl = requestSSL;
    }    
    
    public void setUserName(String value){
        userName = value;
    }    

    @Override
    public boolean attach(InputStream input, PacketOutputStream output, int value){
        boolean result = super.attach(input, output, value);
        // If the attach leaves the session unconnected, keepAlive is turned off, retryEnabled is
        // cleared, and reconnecting is set to ERROR_LOG_LEVEL.
        if(!isConnected()){
            keepAlive = false;
            setRetryFlags(false, ERROR_LOG_LEVEL);
        }
        return result;
    }    
    
    public void writeLog(StringWriter stringWriter, boolean flag){
        
    }                
    
    public MessengerConnection getConnection(){
        return connection;
    }    
    
    public java.util.Calendar getConnectTime(){
        return connectTime;
    }    
    
    /**
     * For an attempt at time t, a check at t+45 s returns false and one at t+61 s returns true.
     * With no recorded attempt, the check always returns true.
     */
    protected boolean isReconnectAllowed(){
        if(connectTime != null){
            long timeDif = java.util.Calendar.getInstance().getTimeInMillis() - connectTime.getTimeInMillis();
            if(timeDif < 60000)
                return false;
        }
        return true;
    }
    
    public void run(){
        if(isActive()){
            connect(false);
        }
    }

    public MessengerConnection connect(boolean fromAwake){
        return connectInternal(fromAwake);
    }

    @Override
    public int getState(){
        int state = super.getState();
        // A state above 2 counts as 0 when there is no live connection. For example, a state of 5
        // with a closed connection is reported as 0.
        if(state > 2 && 
           (connection == null || !connection.isConnected())){
            state = 0;
        }
        return state;
    }    
    
    public boolean isConnected(){
        return connected;
    }        
    
    public void onStatusChanged(int index, String status, StatusBarInterface$Status value){
        
    }    
    
    /**
     * Atomic test-and-set, so only one thread runs the connect path at a time.
     */
    private boolean tryAcquireBusy(){
        synchronized(busyLock){
            if(busy)
                return false;
            busy = true;
            return true;
        }
    }
    
    private void releaseBusy(){
        synchronized(busyLock){
            busy = false;
        }
    }    
    
    /**
     * Waits up to 60 seconds. An interrupt or any other throwable counts as failing to get the
     * lock.
     */
    protected boolean tryLockConnection(int timeout){    
        try{
            if(!connectionLock.tryLock(60, TimeUnit.SECONDS)){
                return false;
            }
            return true;
        }catch(Throwable t){
            return false;
        }
    }    
    
    /**
     * Must follow a successful tryLockConnection. Otherwise ReentrantLock.unlock throws
     * IllegalMonitorStateException.
     */
    protected void unlockConnection(){
        connectionLock.unlock();
    }    
    
    protected MessengerConnection connectInternal(boolean fromAwake){
        if(!tryAcquireBusy()){
            // another thread is connecting; wait up to about 20 seconds for it
            for(int i =0; isActive(); i++){
                // Up to 200 polls of 100 ms while isActive holds. The loop ends early when
                // sleepQuietly returns false.
                if(i >= 200){
                    break;
                }
                if(SystemUtils.sleepQuietly(100)){
                    continue;
                }
                break;
            }
            if(isActive()){
                return null;
            }
            return connection;
        }
        // This local variable hides the field. establishConnection updates the field itself.
        MessengerConnection connection = null;
        if(!tryLockConnection(60)){
            releaseBusy();
            return null;
        }
        try{
            connection = establishConnection(fromAwake);
        }catch(Throwable t){
            UVCLogger.logException(t, null, true);
            // Any failure is logged and ends in a disconnect with error code 1. The lock is
            // released in finally before the busy flag is released.
            packedLengthSize(1, false);
        }finally{
            unlockConnection();
        }
        releaseBusy();
        // The status depends on the connected flag: a result gives CONNECTED or SIGNEDOUT, and no
        // result gives DISCONNECTED or SIGNEDOUT.
        if(connection != null){
            onStatusChanged(-1, "", isConnected() ? StatusBarInterface$Status.CONNECTED : StatusBarInterface$Status.SIGNEDOUT);
        }else{
            onStatusChanged(-1, "", isConnected() ? StatusBarInterface$Status.DISCONNECTED : StatusBarInterface$Status.SIGNEDOUT);
        }
        return connection;
    }

    protected MessengerConnection createConnection(){
        return new MessengerConnection();
    }
    
    /**
     * The connection object is reused: an old one is closed and detached, not replaced. Login and
     * client info are sent only when the connected flag is set and a user name exists.
     */
    protected MessengerConnection establishConnection(boolean fromAwake){
        if(fromAwake && !isReconnectAllowed()){
            return null;
        }
        connectTime = Calendar.getInstance();
        if(connection != null){
            connection.close();
            detach();
        }
        setState(2);
        try{
            if(connection == null)
                connection = createConnection();
            connection.connect(serverHost, serverPort, userName, useSsl, 0,0, this);
        }catch(Throwable t){
            UVCLogger.logException(t, "EstablishConnectionProc: " + t, false);
            setState(0);
            return null;
        }
        if(isConnected() && connection.getUserName() != null){
            int retCode = connection.login();
            if(retCode != 0){
                // The full-reset flag is passed only from the second consecutive failure on, and
                // only if the send mode lacks bit 8. The first failure has failCount 0, so it
                // passes false.
                packedLengthSize(1, failCount > 0 && (connection.getSendMode() & FLAG_MASK) == 0);
                failCount++;
                return null;
            }else{
                failCount = 0;
            }
            connection.sendClientInfo(connection.getDisplayName(), connection.getClientName(),
                                      connection.getClientDescription(), connection.getSendMode(),
                                      connection.getClientCaps(), 1);
            notifyConnected();
        }
        return connection;
    }
    
    public synchronized void setConnected(){
        connected = true;
        setState(4);
    }
    
    /**
     * Moves to state 5 only from state 3 or higher, for example from the 4 set by setConnected. A
     * lower state is logged and left unchanged.
     */
    public synchronized void notifyConnected(){
        if(getState() >= 3){
            setState(5);
        }else{
            UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "setConnectedFlag called on invalid connection!");
        }
    }    
    
    public boolean isRetryEnabled(){
        return retryEnabled;
    }
    
    public boolean isReconnecting(){
        return reconnecting;
    }    
    
    public int getErrorCode(){
        return errorCode;
    }    
    
    /**
     * Stores the error code, then disconnects. During a reconnect it disconnects without locking
     * and reports no status. Otherwise it unlocks only if the lock was actually obtained.
     * Throwables are logged, not rethrown.
     */
    public void packedLengthSize(int value, boolean flag) {
        try{
            errorCode = value;
            if (reconnecting) {
                disconnectInternal(value, flag);
            } else {
                boolean signedOn = !tryLockConnection(60);
                try{
                    disconnectInternal(value, flag);
                }finally{
                    if(!signedOn){
                        unlockConnection();
                    }
                }
                onStatusChanged(-1, "", isConnected() ? StatusBarInterface$Status.DISCONNECTED : StatusBarInterface$Status.SIGNEDOUT);
            }
        }catch(Throwable t){
            UVCLogger.logException(t, null, true);
        }
    }    
    
    /**
     * Does nothing without a connection. It pauses one second between sending the ack and closing.
     */
    private void disconnectInternal(int flag, boolean flag1) {
        if (connection == null) {
            return;
        }
        setState(0);
        sendAck(flag);
        SystemUtils.sleepQuietly(1000);
        connection.close();
        detach();
        // A full reset also clears connectTime, which lifts the reconnect throttle, and clears the
        // connected flag.
        if (flag1) {
            connection.resetState();
            connectTime = null;
            connected = false;
        }
    }    
    
    public void setRetryFlags(boolean flag, boolean flag1){
        retryEnabled = flag;
        reconnecting = flag1;
    }    
    
    @Override
    protected boolean writeBytes(byte buffer[], int offset, int length, boolean retry){
        // Retrying happens only when the caller asks for it and retryEnabled is false. The loop
        // ends when connect(true) returns null, which it does within 60 seconds of the last
        // attempt.
        if(retry && !retryEnabled){
            // keep reconnecting and resending until a reconnect fails
            boolean result;
            do{
                result = super.writeBytes(buffer, offset, length, false);
                if(result)
                    return true;
            }while(connect(true) != null);
            return false;
        }else{
            return super.writeBytes(buffer, offset, length, false);
        }
    }    
    
    @Override
    protected boolean writeBytePair(byte buffer1[], int count1, int start1, byte buffer2[], int start2, int count2, boolean retry){
        // Unlike writeBytes, this retry loop does not check retryEnabled.
        if(!retry){
            return super.writeBytePair(buffer1, count1, start1, buffer2, start2, count2, false);
        }
        do{
            boolean result = super.writeBytePair(buffer1, count1, start1, buffer2, start2, count2, false);
            if(result)
                return true;
        }while(connect(true) != null);
        return false;
    }    
    
    public void setConnectionType(int value){
        connectionType = value;
    }
    
    public int getConnectionType(){
        return connectionType;
    }
    
}
