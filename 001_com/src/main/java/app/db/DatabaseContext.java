package app.db;

/**
 * The record-set key of a session: server code, session number and the 8 key bytes
 * ("JRS" + server code + session number) that encrypted record data uses.
 */
public class DatabaseContext {
	int serverCode;
	int sessionNumber;
	/**
	 * The reference is stored as given; it is not copied.
	 */
	byte[] key;

	public DatabaseContext(int serverCode, int sessionNumber, byte[] key) {
		this.serverCode = serverCode;
		this.sessionNumber = sessionNumber;
		this.key = key;
	}
}
