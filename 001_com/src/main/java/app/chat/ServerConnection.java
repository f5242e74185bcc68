/*
 * Manages one logical connection to a message server on top of the byte codec: opening it, logging
 * in again, tracking a numeric connection state, and tearing it down. Connects go through
 * connectInternal, which lets a single thread connect at a time by combining a connecting flag
 * with a reentrant lock. Other callers poll until the codec leaves the stopped state. A failed
 * header write triggers a stale-checked reconnect and is retried, so sending can re-establish the
 * link. Disconnect takes the same lock unless direct disconnect is set, and a full disconnect also
 * resets the connection and clears the session flags.
 */
package app.chat;

import com.dorritix.services.StatusBarInterface.Status;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ServerConnection extends ByteCodec implements Runnable {
	private int serverIndex = 0;
	protected Calendar lastConnectTime;
	private boolean connecting;
	private final Object stateLock = new Object();
	protected MessageConnection connection = null;
	protected boolean connected = false;
	private boolean noReconnect, directDisconnect;
	private int lastError;

	protected String host = "192.168.1.6";
	protected int port = 443;
	protected boolean useSsl;
	
	protected String user = null;
	
	protected Lock connectionLock = new ReentrantLock();

	public ServerConnection() {
		directDisconnect = false;
		noReconnect = false;
		connecting = false;
	}
	
	public void setServer(String host, int port, boolean useSsl) {
		this.host = host;
		this.port = port;
		this.useSsl = useSsl;
	}
	
	public void setUser(String user) {
		this.user = user;
	}
	
	public boolean isUseSsl() {
		return this.useSsl;
	}

	@Override
	public boolean readResponse(InputStream stream, MessageOutputStream output, int timeout) {
		boolean result = super.readResponse(stream, output, timeout);
		// When the session is not marked connected after a read, the codec is marked invalid and
		// the reconnect flags go back to their defaults.
		if (!isConnected()) {
			connectionValid = false;
			setFlags(false, DEFAULT_MODE);
		}
		return result;
	}

	private int failCount = 0;
	private static final int MAX_FAILS = 8;

	public void appendLog(StringWriter writer,boolean showS2S) {
	}

	public MessageConnection getConnection() {
		return connection;
	}

	public Calendar getLastConnectTime() {
		return lastConnectTime;
	}
	
	protected boolean isConnectStale() {
		// Stale means no attempt yet or the last attempt at least 60000 ms ago; an attempt 59 s
		// ago is not stale, so a stale-checked connect is skipped.
		return (lastConnectTime == null) || (Calendar.getInstance().getTimeInMillis() - lastConnectTime.getTimeInMillis()) >= 60 * 1000;
	}

	@Override
	public void run() {
		// Reconnects only when the codec reports stopped; otherwise a run is a no-op.
		if (isStopped()) {
			getConnectionWithWait(false);
		}
	}

	public MessageConnection getConnectionWithWait(boolean checkIfStale) {
		return connectInternal(checkIfStale);
	}

	@Override
	public int getConnectionState() {
		int state = super.getConnectionState();
		// States above 2 read as 0 when no live MessageConnection backs them; for example, state 5
		// with a closed connection reports 0.
		if (state > 2) {
			if ((connection == null) || (!connection.isConnected())) {
				state = 0;
			}
		}
		return state;
	}

	public boolean isConnected() {
		return connected;
	}

	public void onStatusChanged(int fromUserId, String fromUserName, Status oldStatus) {
	}

	// used to keep multiple threads from doing the connect at the same time
	private boolean tryBeginConnect() {
		// Testing and setting under stateLock makes this one atomic step, so only one caller gets
		// true until endConnect runs.
		synchronized (stateLock) {
			if (connecting) {
				return false;
			} else {
				connecting = true;
				return true;
			}
		}
	}

	private void endConnect() {
		synchronized (stateLock) {
			connecting = false;
		}
	}

	protected boolean tryAcquireLock(int seconds) {
		try {
			// Waits up to 60 seconds; an interruption or any other throwable counts as not
			// acquired.
			return connectionLock.tryLock(60, TimeUnit.SECONDS);
		} catch (Throwable t) {
			return false;
		}
	}

	protected void releaseLock() {
		// Call this only after a successful tryAcquireLock, because ReentrantLock throws
		// IllegalMonitorStateException when the calling thread does not hold it.
		connectionLock.unlock();
	}

	protected MessageConnection connectInternal(boolean checkIfStale) {
		MessageConnection connection = null;
		// The winning thread connects; any throwable is logged and followed by a non-full
		// disconnect recorded as error 1.
		if (tryBeginConnect()) {
			boolean locked = false;
			locked = tryAcquireLock(60);
			if (locked) {
				try {
					connection = establishConnection(checkIfStale);
				} catch (Throwable e) {
					UVCLogger.logException(e, null, true);
					disconnect(1, false);
				} finally {
					if (locked) {
						releaseLock();
					}
				}
				endConnect();

				if (connection != null) {
					// A session that is not marked connected reports SIGNEDOUT either way;
					// otherwise success reports CONNECTED and a null result reports DISCONNECTED.
					onStatusChanged(-1, "", (isConnected()) ? Status.CONNECTED : Status.SIGNEDOUT);
				} else {
					onStatusChanged(-1, "", (isConnected()) ? Status.DISCONNECTED : Status.SIGNEDOUT);
				}
			} else {
				endConnect();
			}
		} else {
			// another thread is connecting: wait for it to finish
			for (int connectSleeps = 0; isStopped() && (connectSleeps < 200) && SystemUtils.sleep(100); connectSleeps++) {
			}
			// The wait ends after 200 sleeps of 100 ms, about 20 seconds, or earlier once the
			// codec leaves the stopped state or sleep returns false; the shared connection is
			// returned only if the codec is running.
			if (!isStopped()) {
				connection = this.connection;
			}
		}
		return connection;
	}

	protected MessageConnection createConnection() {
		return new MessageConnection();
	}

	protected MessageConnection establishConnection(boolean checkIfStale) {
		// A stale-checked attempt within a minute of the last one returns null and leaves the
		// connection alone.
		if (checkIfStale && !isConnectStale()) {
			return null;
		}
		// The time is recorded before connecting, so failed attempts also count toward staleness.
		lastConnectTime = Calendar.getInstance();
		// An existing connection object is closed and reused rather than replaced.
		if (this.connection != null) {
			this.connection.disconnect();
			resetSocket();
		}
		setState(2);
		try {
			MessageConnection connection = this.connection;
			if (connection == null) {
				this.connection = connection = createConnection();
			}
			connection.connect(host, port, user, useSsl, 0, 0, this);
		} catch (Throwable e) {
			UVCLogger.logException(e, "EstablishConnectionProc: " + e, false);
			setState(0);
			return null;
		}
		return finishConnection(this.connection);
	}

	protected MessageConnection finishConnection(MessageConnection connection) {
		// With no connected session or no login name there is nothing to log in again, so the
		// connection is returned as it is.
		if (!isConnected() || (connection.getLoginName() == null)) {
			return connection;
		}

		// A non-zero relogin result counts as failure; the disconnect here re-enters the lock
		// already held by this connecting thread, which ReentrantLock allows.
		if (connection.relogin() != 0) {
			disconnect(1, false);
			connection = null;
		} else {
			failCount = 0;
			connection.sendClientInfo(connection.getUserId(), connection.getUserName(), connection.getNickName(), connection.getUserStatus(), connection.getUserFlags(), 1);
			markConnectedFlag();
		}
		return connection;
	}

	public synchronized void setConnected() {
		connected = true;
		setState(4);
	}

	public synchronized void markConnectedFlag() {
		// State 5 is set only from state 3 or higher; lower states leave the state unchanged and
		// log a severe message.
		if (getConnectionState() >= 3) {
			setState(5);
		} else {
			UVCLogger.log(UVCLogger.SEVERE_LEVEL, "setConnectedFlag called on invalid connection!");
		}
	}

	public boolean isNoReconnect() {
		return noReconnect;
	}

	public boolean isDirectDisconnect() {
		return directDisconnect;
	}

	public int getLastError() {
		return lastError;
	}

	public void disconnect(int state, boolean fullDisconnect) {
		try {
			lastError = state;
			// Direct disconnect skips both the lock and the status callback.
			if (directDisconnect) {
				doDisconnect(state, fullDisconnect);
			} else {
				boolean locked = tryAcquireLock(60);
				try {
					doDisconnect(state, fullDisconnect);
				} finally {
					if (locked) {
						releaseLock();
					}
				}
				onStatusChanged(-1, "", (isConnected()) ? Status.DISCONNECTED : Status.SIGNEDOUT);
			}
		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
		}
	}

	private void doDisconnect(int state, boolean fullDisconnect) {
		if (connection == null) {
			return;
		}
		setState(0);
		handleDisconnect(state);
		SystemUtils.sleep(1 * 1000);
		connection.disconnect();
		resetSocket();
		// Only a full disconnect clears the last connect time, which makes the next stale check
		// pass at once, and drops the connected mark.
		if (fullDisconnect) {
			connection.reset();
			lastConnectTime = null;
			connected = false;
		}
	}

	public void setFlags(boolean noReconnect, boolean directDisconnect) {
		this.noReconnect = noReconnect;
		this.directDisconnect = directDisconnect;
	}

	@Override
	protected boolean writeBytes(byte[] buffer, int bufferOffset, int count, boolean isHeader) {
		// Header writes retry until one succeeds or the stale-checked reconnect returns null;
		// setting noReconnect sends them through once without retrying.
		if (isHeader && !noReconnect) {
			while (true) {
				if (super.writeBytes(buffer, bufferOffset, count, false)) {
					return true;
				} else {
					if (getConnectionWithWait(true) == null) {
						break;
					}
				}
			}
		} else {
			return super.writeBytes(buffer, bufferOffset, count, false);
		}
		return false;
	}

	@Override
	protected boolean writeBytePair(byte[] buffer, int bufferOffset, int count, byte[] targetBuffer, int targetOffset, int targetLength, boolean isHeader) {
		// Pair writes retry on any header write regardless of noReconnect, ending only on success
		// or a null reconnect.
		if (!isHeader) {
			return super.writeBytePair(buffer, bufferOffset, count, targetBuffer, targetOffset, targetLength, false);
		} else {
			while (true) {
				if (super.writeBytePair(buffer, bufferOffset, count, targetBuffer, targetOffset, targetLength, false)) {
					return true;
				} else {
					if (getConnectionWithWait(true) == null) {
						break;
					}
				}
			}
		}
		return false;
	}
	
	public void setServerIndex(int index) {
		this.serverIndex = index;
	}
	
	public int getServerIndex() {
		return this.serverIndex;
	}
}
