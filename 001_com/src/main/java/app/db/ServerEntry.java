package app.db;

import java.util.Calendar;
import java.util.Date;

public class ServerEntry {
	private final String name;
	private final int port;
	private final int timeout;
	private int attempts;
	private Date lastAttempt;

	/**
	 * Creates a new instance of ServerEntry
	 */
	public ServerEntry(String value, int port, int time) {
		name = value;
		this.port = port;
		timeout = time;
		attempts = 0;
	}

	public String getName() {
		return name;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Counts a connection attempt and records its time
	 */
	protected void recordAttempt() {
		// Each call increments the counter and overwrites the previous attempt time.
		attempts++;
		lastAttempt = Calendar.getInstance().getTime();
	}
}
