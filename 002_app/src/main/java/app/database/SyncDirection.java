/*
 * Selects whether a sync uploads, downloads, or does both.
 */
package app.database;

public enum SyncDirection {
	LOCALTOSERVER, SERVERTOLOCAL, ALL
};
