package app.db;

/**
 * Enum for specifying mode of a local cache table sync operation
 *
 */
public enum SyncMode {
	/**
	 * Specifies that dirty local data is pushed to the server
	 */
	LOCALTOSERVER,
	/**
	 * Specifies that the local cache is synced with the server's data
	 */
	SERVERTOLOCAL,
	/**
	 * Specifies both of the above modes should run - if local data is dirty then it should be pushed before a sync with the server
	 */
	ALL
}
