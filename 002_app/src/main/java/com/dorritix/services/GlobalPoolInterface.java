/*
 * Contract for application-wide state and shared services: the signed-in user's code and public IP
 * address, record sets, remote procedure handles built from a server URL, server type and database
 * name, the local database manager, and conversion of server dates to local time, plus queries on
 * sign-in, offline and shutdown state.
 */
package com.dorritix.services;

import com.dorritix.database.LocalDatabaseManagerInterface;
import com.dorritix.database.RecordSetInterface;
import com.dorritix.database.RemoteProcedureInterface;

import java.util.Calendar;
import java.util.Date;

public interface GlobalPoolInterface {

	public int                   getUserIDCode(); 
	public String                getPublicIPAddress();
	
	public RecordSetInterface    getRecordSet();
	public RemoteProcedureInterface getRemoteProcedure(String strServerURL, int serverType, String strDatabase);
	public Calendar              convertServerTimeToLocalTime(Date serverDate);
	public LocalDatabaseManagerInterface getLocalDatabaseManager();
	
	public boolean               isSignedIn();
	public boolean               isLocalCachingEnabled();
	public boolean               isWorkingOffline();
	public boolean               isDisconnected();
	public boolean               isFullExitInProgress();
	public boolean               isSignOutInProgress();
	public boolean               isShutdownHookActivated();
}
