package app.chat;

import app.db.ServerEntry;

/**
 * One configured router (a {@link ServerEntry}) as the session code calls it: host
 * ("ServerAddr"), port ("ServerPort") and the "ServerFlags" value of its
 * WebDev.properties section.
 */
public class SessionInfo extends ServerEntry {
	/**
	 * A separate copy of the flags is kept for isHidden, which is true for any nonzero value.
	 */
	private final int flags;

	public SessionInfo(String name, int id, int flags) {
		super(name, id, flags);
		this.flags = flags;
	}

	/**
	 * Returns the port, and ServerConnector passes it as the router port.
	 */
	public int getId() {
		return getPort();
	}

	/** Set ServerFlags ask for a TLS connection to the router. */
	public boolean isHidden() {
		return flags != 0;
	}

	/** Counts a failed connection attempt to this router. */
	public void touch() {
		recordAttempt();
	}
}
