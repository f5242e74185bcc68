/*
 * Connects to a message server either directly at the configured host and port, or through a
 * router request to a server picked from tiers. Tier 0 is tried first unless a backup preference
 * applies. Each failed attempt moves to the next tier until every tier has been tried or a
 * disconnect begins. A router reply supplies the address, port, SSL flag and two further connect
 * values for the real connection, which then goes through the shared finish step.
 */
package app.chat;

import app.db.RecordSetPool;
import app.message.AckRecord;

import com.dorritix.utils.UVCLogger;

import java.util.Calendar;

public class ServerConnector extends InteractiveConnection {

	protected SessionInfo[][] servers;
	protected int selectedServer = -1;
	protected boolean preferBackup = false;
	protected String serverOverride;

	public static boolean useDirectConnect = false;
	public static SslMode sslMode = SslMode.RequestSSLServers;

	public ServerConnector(RecordSetPool handler, SessionInfo[][] servers) {
		super(handler);
		this.servers = servers;
	}

	protected RouterClient createRequest() {
		return new RouterClient();
	}

	@Override
	protected MessageConnection establishConnection(boolean checkIfStale) {
		// The cached key is cleared even when the stale check below then skips the attempt.
		connectionHandler.clearCachedKey();
		if (checkIfStale && !isConnectStale()) {
			return null;
		}
		lastConnectTime = Calendar.getInstance();
		if (this.connection != null) {
			this.connection.disconnect();
			resetSocket();
		}
		if (useDirectConnect) {
			setState(2);
			try {
				MessageConnection connection = this.connection;
				if (connection == null) {
					this.connection = connection = createConnection();
				}
				// The direct path passes 37 for both extra connect values, where the base class
				// passes 0.
				connection.connect(host, port, user, useSsl, 37, 37, this);
			} catch (Throwable e) {
				UVCLogger.logException(e, "EstablishConnectionProc: " + e, false);
				setState(0);
				return null;
			}
			return finishConnection(this.connection);
		} else {
			int serverRange = 0;
			setState(1);

			SessionInfo selected;
			// A fixed selection always indexes tier 0, and the backup preference is consumed here,
			// so it affects only the next connect.
			if (selectedServer != -1) {
				selected = servers[0][selectedServer];
			} else if (preferBackup) {
				preferBackup = false;
				if (servers.length > 1) {
					serverRange = 1;
					selected = pickServer(1);
				} else {
					selected = pickServer(0);
				}
			} else {
				selected = pickServer(0);
			}

			useserver: while (true) {
				// any failure below moves on to the next server range
				attempt: {
					try {
						RouterClient request = createRequest();
						request.connect(selected.getName(), selected.getId(), selected.isHidden());
						boolean sslRequested = sslMode != SslMode.ForceNonSSLServers;
						// An empty string is sent when no override is set; a non-zero reply, or a
						// disconnect already in progress, fails this server.
						if (disconnecting || (request.sendRequest(serverOverride == null ? "" : serverOverride, "", sslRequested) != 0)) {
							request.disconnect();
							break attempt;
						}
						request.disconnect();
						setState(2);
						try {
							AckRecord record = request.getResultHandler();
							if (connection == null) {
								connection = createConnection();
							}
							// Bit 0x40 of kindB in the reply decides SSL and overwrites the value
							// given to setServer.
							useSsl = ((record.kindB & 0x40) > 0);
							connection.connect(record.text, record.detailA, user, useSsl, record.detailB, record.code, this);
						} catch (Throwable e) {
							UVCLogger.logException(e, "EstablishConnectionProc: " + e, false);
							setState(1);
							break attempt;
						}
					} catch (Throwable e) {
						UVCLogger.logException(e, "EstablishConnectionProc: " + e, false);
						selected.touch();
						break attempt;
					}
					return finishConnection(connection);
				}
				if (disconnecting) {
					return null;
				} else {
					// Each failure moves one tier up; with three tiers starting at tier 0, tiers 1
					// and 2 are tried before the state drops to 0 and null is returned.
					serverRange++;
					if (serverRange >= servers.length) {
						break useserver;
					}
					selected = pickServer(serverRange);
				}
			}
			setState(0);
			return null;
		}
	}

	private SessionInfo pickServer(int serverRange) {
		// Uses the inherited random source to pick one server of the given tier uniformly.
		return this.servers[serverRange][random.nextInt(this.servers[serverRange].length)];
	}

	public SessionInfo[] getServers() {
		return servers[0];
	}

	public String getServerOverride() {
		return this.serverOverride;
	}

	public boolean setSelectedServer(int selected) {
		// -1 clears the selection; other values must be below the size of tier 0.
		if ((selected == -1) || (selected < servers[0].length)) {
			selectedServer = selected;
			return true;
		} else {
			return false;
		}

	}

	public void setPreferBackup(boolean preferBackup) {
		this.preferBackup = preferBackup;
	}

	public void setServerOverride(String override) {
		this.serverOverride = override;
	}

}
