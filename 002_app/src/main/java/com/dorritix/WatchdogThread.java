package com.dorritix;

import com.dorritix.utils.SystemUtils;

/**
 * This is a watchdog task to make sure that when the program is shut down, it actually
 * halts instead of hanging up. If it is still running about 13 seconds later,
 * the virtual machine is halted.
 */
class WatchdogThread extends Thread
{
	/**
	 * Clearing this lets the thread finish its wait without halting.
	 */
	boolean haltOnTimeout = true;
	final WebDev webDev;
	
	WatchdogThread(WebDev webDev)
	{
		super();
		this.webDev = webDev;
	}	
    /**
     * Halt the virtual machine if this thread isn't interrupted within
     * about 13 seconds.
     */    
    @Override
    public void run() 
    {
        // Only wait if the program doesn't halt itself
        for (int i = 0; i < 13; i++)
        {
            // Thirteen one-second sleeps give about 13 seconds. A false result ends the watch
            // without halting.
            if (!SystemUtils.sleepQuietly(1000L))
                return;
        }
        if (haltOnTimeout) 
        {
            System.out.println("Halting VM after no response!");
            // halt skips shutdown hooks, unlike System.exit, so a hook that hangs cannot block it.
            Runtime.getRuntime().halt(0);            
        }
    }                
}
