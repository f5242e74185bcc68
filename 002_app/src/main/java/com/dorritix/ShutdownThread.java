package com.dorritix;

import app.database.StatusBarLogResultSet;
import com.dorritix.richtext.LafHelper;

/**
 * Thread that shuts the application down and cleans up.
 */
class ShutdownThread extends Thread
{
	final WebDev webDev;
	
	ShutdownThread(WebDev webDev)
	{
		super();
		this.webDev = webDev;
	}
	
    @Override
    public void run()
    {
        // These flags are set only when no sign out is in progress.
        if (!webDev.session.isSignOutInProgress())
        {
            LafHelper.forceClassicLook = true;
            StatusBarLogResultSet.shuttingDown = true;
        }
        
        // Start the watchdog, to kill the program if it doesn't halt within a reasonable amount of time.
        if (webDev.watchdog != null && webDev.watchdog.getState() == Thread.State.NEW)
        {  
            // Started before exitApp so that a hang inside exitApp still ends after the timeout.
            // The state check avoids starting a watchdog that was started before.
            webDev.watchdog.haltOnTimeout = true;
            webDev.watchdog.start();
        }
        
        webDev.exitApp(true, false);
        // Runs only after exitApp returns.
        webDev.systray.cleanup();
    }
}
