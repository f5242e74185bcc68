package app.chat;

import java.util.Calendar;

/**
 * One configured router: host ("ServerAddr"), port ("ServerPort") and the
 * "ServerFlags" value of its WebDev.properties section.
 */
public class SessionInfo {
	private final String name;
	private final int id;
	private final int flags;
	private Calendar lastFailure;

	public SessionInfo(String name, int id, int flags) {
		this.name = name;
		this.id = id;
		this.flags = flags;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	/** Set ServerFlags ask for a TLS connection to the router. */
	public boolean isHidden() {
		return flags != 0;
	}

	/** Marks a failed connection attempt to this router. */
	public void touch() {
		lastFailure = Calendar.getInstance();
	}
}
