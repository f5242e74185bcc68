/*
 * Adds interactive behaviour on top of the base server connection: an offline mode, a local
 * database handle, and a Swing prompt that asks before reconnecting from the event thread.
 * Background connects hand this Runnable to the record set pool. After a successful finish, every
 * messenger on the connection is told it reconnected. Disconnecting raises a flag that a running
 * server search checks. It cleans up the local database when no session stays connected, then
 * shuts the pool down.
 */
package app.chat;

import app.db.RecordSetPool;

import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.services.MessengerInterface;
import com.dorritix.utils.LocaleUtils;

import java.io.StringWriter;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class InteractiveConnection extends ServerConnection {
	protected RecordSetPool connectionHandler;
	protected AbstractLocalDatabaseManager localDatabase;
	private boolean offline, localDatabaseEnabled;

	protected boolean disconnecting = false;
	
	public InteractiveConnection(RecordSetPool handler) {
		this.connectionHandler = handler;
	}

	RecordSetPool getHandler() {
		return this.connectionHandler;
	}

	@Override
	public void appendLog(StringWriter writer, boolean showS2Sconn) {
		super.appendLog(writer, showS2Sconn);
		connectionHandler.generateLog(writer, showS2Sconn);
	}

	private JOptionPane offlineDialog = null;

	public void connectInBackground(boolean checkIfStale) {
		// Offline mode suppresses background connects entirely; with checkIfStale, an attempt made
		// less than a minute ago also suppresses one.
		if (isOffline()) {
			return;
		} else if (checkIfStale && !isConnectStale()) {
			return;
		}
		connectionHandler.invokeInBackground(this);
	}

	@Override
	public MessageConnection getConnectionWithWait(boolean checkIfStale) {
		if (isOffline()) {
			return null;
		} else if (checkIfStale && SwingUtilities.isEventDispatchThread()) {
			if (offlineDialog != null) {
				return null;
			}
			Object result;
			(offlineDialog = new JOptionPane()).setComponentOrientation(JOptionPane.getRootFrame().getComponentOrientation());
			offlineDialog.setMessage(LocaleUtils.getString("Resources/MainPackage/LocaleInfo","UVC_is_currently_disconnected._Would_you_like_to_proceed_and_automatically_connect?"));
			offlineDialog.setMessageType(JOptionPane.QUESTION_MESSAGE);
			offlineDialog.setOptionType(JOptionPane.YES_NO_OPTION);
			JDialog dlg = offlineDialog.createDialog(null, LocaleUtils.getString("Resources/MainPackage/LocaleInfo","Warning"));
			dlg.show();
			dlg.dispose();
			// The value is an Integer when the user clicks a button, or a MessageConnection when a
			// connect that completed elsewhere answered the prompt through setValue below.
			result = offlineDialog.getValue();
			offlineDialog = null;
			int intResult = -1;
			if (result instanceof MessageConnection) {
				return (MessageConnection) result;
			} else if (result instanceof Integer) {
				intResult = ((Integer) result).intValue();
			}
			if (intResult != JOptionPane.YES_OPTION) {
				return null;
			}
		}
		MessageConnection mc = super.getConnectionWithWait(checkIfStale);
		// If a prompt is still open, the new connection is handed to it on the event thread, which
		// closes the dialog and lets the waiting call return that connection.
		if ((mc != null) && (offlineDialog != null)) {
			final MessageConnection connection = mc;
			SwingUtilities.invokeLater(() -> {
				if (offlineDialog != null) {
					offlineDialog.setValue(connection);
				}
			});
		}
		return mc;
	}

	@Override
	protected MessageConnection finishConnection(MessageConnection connection) {
		if (super.finishConnection(connection) == null) {
			return null;
		}
		// Messenger reconnect callbacks run on the pool so the connecting thread, which still
		// holds the connection lock, does not wait on them.
		connectionHandler.invokeInBackground(() -> { 	
			for (MessengerInterface mi : connection.getMessengers()) {
				mi.reconnectNotify();
			}
		});
		return connection;
	}

	@Override
	protected MessageConnection createConnection() {
		return new MessageConnection();
	}

	@Override
	public void disconnect(int state, boolean fullDisconnect) {
		// The flag is true only while the superclass disconnect runs, which is when a concurrent
		// server search needs to see it and stop.
		disconnecting = true;
		super.disconnect(state, fullDisconnect);
		disconnecting = false;
		// Local database cleanup happens only when the session is no longer marked connected; the
		// offline and enabled flags are cleared with it.
		if (!isConnected() && (localDatabase != null)) {
			localDatabase.cleanup();
			localDatabase = null;
			localDatabaseEnabled = offline = false;
		}
		connectionHandler.shutdown();
	}

	public boolean isDisconnecting() {
		return disconnecting;
	}

	public boolean isOffline() {
		return offline;
	}

	public void setOffline(boolean offline) {
		// An unchanged value returns early, so messengers hear only real transitions.
		if (this.offline == offline) {
			return;
		}
		synchronized (this) {
			this.offline = offline;
		}
		if (getConnection() == null) {
			return;
		}
		for (MessengerInterface mi : getConnection().getMessengers()) {
			mi.onWorkingOfflineOnline(offline);
		}
	}

	public boolean isLocalDatabaseEnabled() {
		return localDatabaseEnabled;
	}

	public void setLocalDatabaseEnabled(boolean enabled) {
		this.localDatabaseEnabled = enabled;
		if (!enabled) {
			// Disabling drops the reference without calling cleanup on it.
			localDatabase = null;
		}
	}

	public AbstractLocalDatabaseManager getLocalDatabase() {
		return localDatabase;
	}
	
	public AbstractLocalDatabaseManager getLocalDatabaseAt(int dbType) {
		return null;
	}

	public void startSession(String user, String password, boolean autologin) {
		// Only marks the session connected and stores credentials on a fresh connection object; no
		// network connect happens here.
		connected = true;
		connection = createConnection();
		connection.loginName = user;
		connection.setPassword(password, autologin);
	}

}
