package app.db;

import app.chat.InteractiveConnection;
import app.chat.MessageConnection;
import com.dorritix.utils.UVCLogger;

import java.util.Calendar;

/**
 * Class to create and configure new connection
 */
class ConnectProcedure extends InteractiveConnection {

	public ConnectProcedure(RecordSetPool parent) {
		super(parent);
	}

	/**
	 * Connects (or reconnects) the session and logs in again when a login name is known; returns null on failure
	 */
	@Override
	protected MessageConnection establishConnection(boolean forUserThread) {
		// A user thread only reconnects when the connection is stale; otherwise it gets null and
		// nothing is touched.
		if (forUserThread && !isConnectStale())
			return null;
		lastConnectTime = Calendar.getInstance();
		
		// The existing connection object is disconnected and its socket reset, then reused below
		// instead of being recreated.
		if (connection != null) {
			connection.disconnect();
			resetSocket();	
		}
		setState(2);
		try {
			if (connection == null)
				connection = createConnection();
			connection.connect(host, port, null, useSsl, 37,
					37, this);
		} catch (Throwable t) {
			UVCLogger.logException(t, "EstablishConnectionProc: " + t, false);
			setState(0);
			return null;
		}
		
		if (isConnected()) {
			if (connection.getLoginName() != null) {
				// A failed relogin drops the session and reports failure as null, so client info
				// is only sent after a successful relogin.
				if (connection.relogin() != 0) {
					disconnect(1, true);
					return null;
				}
				connection.sendClientInfo(connection.getUserId(), connection.getUserName(), connection.getNickName(),
						connection.getUserStatus(), connection.getUserFlags(), 1);
				markConnectedFlag();
			}
		}
		return connection;
	}
}
