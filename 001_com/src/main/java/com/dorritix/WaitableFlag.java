/*
 * Flag that threads can block on: signal() sets it and wakes all waiters. waitFor() returns true
 * at once if the flag is already set. Otherwise it waits up to timeout milliseconds (0 means until
 * notified) and then returns the flag, or false if interrupted.
 */
package com.dorritix;

import com.dorritix.utils.UVCLogger;

public final class WaitableFlag
{
	private boolean signaled = false;
	
	public WaitableFlag()
	{
		
	}
	
	public void setSignaled(boolean signaled)
	{
		this.signaled = signaled;
	}
	
	public boolean getSignaled()
	{
		return signaled;
	}

	public synchronized void signal()
	{
		signaled = true;
		this.notifyAll();
	}

	public synchronized boolean waitFor(int timeout)
	{
		if(signaled)
			return true;
		
		try
		{
			wait(timeout);
		}
		catch (InterruptedException ex) 
		{
			UVCLogger.log(UVCLogger.WARNING_LEVEL, "doWait Interrupted...");
			return false;
		}
		
		return signaled;
	}
}
