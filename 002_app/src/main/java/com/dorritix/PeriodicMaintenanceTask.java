/*
 * Runs a tick-counted maintenance cycle that does nothing until start sets active; pause clears
 * active again. Each active tick advances the counters even while disconnected, but a disconnected
 * tick only marks needsRefresh. Connected ticks tick the local table manager and save and sync
 * preferences. Every 720 or 360 ticks, or on a forced full check, they also check for updates and
 * gold expiry or refresh the gold status. checkGoldExpiry hands display to GoldExpiryNotifyTask
 * through SwingUtilities.invokeLater.
 */
package com.dorritix;

import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.utils.TimeSpan;
import com.dorritix.utils.UVCLogger;
import app.sync.LocalTableManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.SwingUtilities;

/**
 * Periodic maintenance task run repeatedly while active.
 */
class PeriodicMaintenanceTask implements Runnable
{
	boolean active;
	boolean needsRefresh;
	boolean forceFullCheck;
	
	private int startupCountdown;
    private int hourlyCounter;
    private int halfHourCounter;
    private int minuteCounter;
    private int halfDayCounter;
	
	final WebDev webDev;
	
    PeriodicMaintenanceTask(WebDev webDev)
    {
    	this.webDev = webDev;
    	
        this.active = false;
        this.needsRefresh = true;
        this.forceFullCheck = true;

        startupCountdown = 10;
        hourlyCounter = 0;
        halfHourCounter = 0;
        minuteCounter = 0;
        halfDayCounter = 0;
    }
    
    /**
     * Pause the maintenance task.
     */
    void pause()
    {
        needsRefresh = true;
        active = false;
    }
    
    /**
     * Restarts the maintenance task.
     */
    void start()
    {
        startupCountdown = 10;
        hourlyCounter = 0;
        halfHourCounter = 0;
        minuteCounter = 0;
        halfDayCounter = 0;
        active = true;
    }

    private void checkGoldExpiry() {
		// A reminder is considered only for GOLD1 members whose expiration is in the future but
		// before one month from now.
		if (webDev.settings.belongsToWorkgroup(new String[] {"GOLD1"}) && webDev.settings.goldExpirationDate != null && webDev.settings.goldExpirationDate.after(Calendar.getInstance().getTime())) {
			Calendar rightNow = Calendar.getInstance();
			rightNow.add(Calendar.MONTH, 1);
			if (webDev.settings.goldExpirationDate.before(rightNow.getTime())) {
				boolean shouldDisplay = true;
				String lastMessageTime = webDev.settings.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).getString(null, "GoldExpiringLastMessage", null);
				if (lastMessageTime != null) {
					// If the stored date fails to parse, the catch leaves shouldDisplay true and
					// the reminder is shown.
					try {
						// rightNow moves back to now plus five days; an expiration before that
						// allows a daily reminder, otherwise a weekly one. For example, expiring
						// in 20 days with the last reminder 3 days ago gives 3 < 7, so nothing is
						// shown.
						rightNow.add(Calendar.MONTH, -1);
						rightNow.add(Calendar.DAY_OF_MONTH, 5);
						int bestTime = 7;
						if (webDev.settings.goldExpirationDate.before(rightNow.getTime())) bestTime = 1;
						if (TimeSpan.daysBetween(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(lastMessageTime), Calendar.getInstance().getTime()) < bestTime) shouldDisplay = false;
					} catch (Throwable t) { /* Ignore invalid date format */ }
				}
				if (shouldDisplay) 
				{
				    SwingUtilities.invokeLater(new GoldExpiryNotifyTask(this));
				}
			}
		}
    }

    /**
     * Run periodic maintenance tasks on the program: local table upkeep, update checks,
     * saving and synchronizing preferences, and refreshing the gold status.
     */
    public void run()
    {
        if (!active)
        	return;
        
        hourlyCounter++;
        halfHourCounter++;
        minuteCounter++;
        halfDayCounter++;

        // If disconnected from server, don't run any of these tasks except
        // flag the main panels to get refreshed
        if (webDev.session.isDisconnected())
        {
            needsRefresh = true;
            return;
        }

        if (startupCountdown > 0)
            startupCountdown--;
        
        try
        {
        	if (webDev.session.isLocalCachingEnabled())
        		((LocalTableManager) webDev.session.getConnection().getTableManager()).tick();
        	
            if (forceFullCheck)
                webDev.refreshPanels();

            // forceFullCheck starts true, so the first connected tick runs the update and expiry
            // checks without waiting for 720 ticks.
            if (hourlyCounter >= 720 || forceFullCheck)
            {
                hourlyCounter = 0;
                
                // If updates enabled, check for new updates.
                if (webDev.updateSettings.enabled)
	                webDev.updateChecker.checkForUpdates(webDev, true, false);
                checkGoldExpiry();
            }

            // Save user settings, then synchronize them
            webDev.settings.saveSettings();
            webDev.syncPreferences(UserPreferenceDataInterface.StoreType.REMOTESTORE, true);
            
            if (halfHourCounter >= 360 || forceFullCheck)
            {
                halfHourCounter = 0;
                // The argument is 0 while needsRefresh is set (initially, after pause, or after a
                // disconnected tick) and 1 otherwise.
                if (needsRefresh) {
                    webDev.refreshGoldStatus(0);
                } else {
                    webDev.refreshGoldStatus(1);
                }
            }
            if (minuteCounter >= 60)
            {
                minuteCounter = 0;
            }
            if (halfDayCounter >= 720 || startupCountdown == 0)
            {
                halfDayCounter = 0;
            }
            // Both flags are cleared only when every step succeeds; an exception skips this line,
            // so the next connected tick repeats the full check.
            needsRefresh = false;
            forceFullCheck = false;
        }
        catch (Throwable t)
        {
            UVCLogger.logException(t, null, true);
        }
    }
}
