package com.dorritix.services;

import com.dorritix.database.LocalDatabaseManagerInterface;
import com.dorritix.database.RecordSetInterface;
import com.dorritix.database.RemoteProcedureInterface;

import java.util.Calendar;
import java.util.Date;

/**
 * Abstracts the java mechanism to access global data objects and handlers
 */

public interface GlobalPoolInterface {
	
	/**
	 * Retrieve the associated database manager
	 * @return the local database manager impl or null
	 */
	public LocalDatabaseManagerInterface
		getLocalDatabaseManager();

	/**
	 * Retrieve a record set data accessor 
	 * @return the proxy of the record set interface
	 */	
	public RecordSetInterface 
		getRecordSet();

	/**
	 * Retrieve a remote procedure data accessor 
	 * @return the proxy of the remote procedure interface
	 */	
	public RemoteProcedureInterface 
		getRemoteProcedure(String database, int procedureCode, String parametersDescription);

	/**
	 * Retrieve the associated public IP address in dotted decimal format
	 * @return the internet address or null if not available
	 */	
	public String 
		getPublicIPAddress();


	/**
	 * Session state flags; callers check them before network work, since sign out, shutdown,
	 * offline and disconnected states can each be true independently.
	 */
	public boolean
		isSignedIn();
	
	public boolean
		isSignOutInProgress();

	public boolean
		isShutdownHookActivated();
		
	public boolean
		isWorkingOffline();

	public boolean
		isDisconnected();

	/**
	 * True while the whole application is exiting, which is a broader state than a sign out alone.
	 */
	public boolean
		isFullExitInProgress();

	/**
	 * Retrieve the associated server user code for the authenticated user
	 * @return the server reference code id
	 */	
	public int 
		getUserIDCode();

	/**
	 * Retrieve the connection id session in use 
	 * @return the server connection id code
	 */		
	public long
		getConnectionIDCode();

	/**
	 * Return the converted server date using the local time zone definition
	 * @param serverTime the server date as defined in gmt format
	 * @return the local date calendar of the specified time
	 */	
	public Calendar 
		convertServerTimeToLocalTime(Date serverTime);
	
	/**
	 * Return the current server date using the local time zone definition
	 * @return the local date calendar of the current time
	 */	
	public Calendar 
		getServerTime();
	
	/**
	 * True when data may be cached locally rather than always read from the server.
	 */
	public boolean isLocalCachingEnabled();
}
