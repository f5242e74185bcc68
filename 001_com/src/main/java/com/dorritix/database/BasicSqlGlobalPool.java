/*
 * Hands out stored-procedure calls that run over a SqlConnectionPool, and answers the session
 * queries with fixed values: not signed in, disconnected, no exit or sign-out in progress, and
 * server time taken from the local clock. Several other services throw
 * UnsupportedOperationException. setSqlConnectionPool must be called before getRemoteProcedure,
 * because each procedure receives the pool, UTF-8 flag and user code held when it is created.
 */
package com.dorritix.database;

import com.dorritix.services.AbstractThreadPool;
import com.dorritix.services.GlobalPoolInterface;

import java.util.Calendar;
import java.util.Date;

public class BasicSqlGlobalPool extends AbstractThreadPool
								implements GlobalPoolInterface {

	public BasicSqlGlobalPool(int threadPoolSize) {
		super(threadPoolSize);
	}

	private SqlConnectionPool sqlConnectionPool;
	/**
	 * Read only when useUserIDCode is set, and at creation time, so setUserIDCode affects only
	 * procedures created afterwards.
	 */
	private int				userIDCode;
	private boolean			applyUTF8Conversion;
	private boolean			useUserIDCode;

	public void setSqlConnectionPool(SqlConnectionPool connectionPool, boolean applyUTF8Conversion, boolean useUserIDCode) {
		this.sqlConnectionPool = connectionPool;
		this.applyUTF8Conversion = applyUTF8Conversion;
		this.useUserIDCode = useUserIDCode;
	}

	public void setUserIDCode(int userIDCode) {
		this.userIDCode = userIDCode;
	}


	@Override
	public int getUserIDCode() {
		return userIDCode;
	}

	@Override
	public long getConnectionIDCode() {
		return 0L;
	}

	@Override
	public boolean isSignOutInProgress() {
		return false;
	}

	@Override
	public RemoteProcedureInterface getRemoteProcedure(String procedureName, int numParams, String callerDescription) {
		// Passing 0 makes SqlRemoteProcedure skip its extra trailing parameter; with useUserIDCode
		// true and code 7, a two-parameter call instead gets a third slot holding 7.
		return new SqlRemoteProcedure(procedureName, numParams, callerDescription,
										sqlConnectionPool, applyUTF8Conversion, useUserIDCode ? userIDCode : 0);
	}

	@Override
	public RecordSetInterface getRecordSet() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public LocalDatabaseManagerInterface getLocalDatabaseManager() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getPublicIPAddress() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean isShutdownHookActivated() {
		return false;
	}

	@Override
	public Calendar convertServerTimeToLocalTime(Date serverTime) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Calendar getServerTime() {
		return Calendar.getInstance();
	}

	@Override
	public boolean isSignedIn() {
		return false;
	}

	@Override
	public boolean isDisconnected() {
		return true;
	}

	@Override
	public boolean isFullExitInProgress() {
		return false;
	}

	@Override
	public boolean isLocalCachingEnabled() {
		return false;
	}

	@Override
	public boolean isWorkingOffline() {
		return false;
	}

}
