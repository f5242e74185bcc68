/*
 * Record-set pool built with the arguments 4 and 8, whose sessions are ConnectProcedure instances
 * bound to this pool.
 */
package app.db;

import app.chat.InteractiveConnection;

public class DefaultConnection extends RecordSetPool {
	
	public DefaultConnection() {
		super(4, 8);
	}
	
	@Override
	protected InteractiveConnection createSession() {
		return new ConnectProcedure(this);
	}
}
