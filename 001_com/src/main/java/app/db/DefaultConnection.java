package app.db;

import app.chat.MessengerConnection;

public class DefaultConnection extends RecordSetPool {
	
	public DefaultConnection() {
		super(4, 8);
	}
	
	@Override
	protected MessengerConnection createSession() {
		return new ConnectProcedure(this);
	}
}
