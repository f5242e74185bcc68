package com.dorritix;

import app.database.StatusBarLogResultSet;
import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;
import com.apple.eawt.SystemSleepListener;
import com.apple.eio.FileManager;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/**
 * This class abstracts the Mac-specific functions
 */
class MacSpecial implements ApplicationListener, MacSpecialInterface
{
    WebDev webDev;
    private Application macApplication;

    /**
     * Holds the last answer from requestShutdown. If the four-second wait in handleQuit ends
     * before the Swing task has run, the previous value is used, which starts as true.
     */
    boolean quitAllowed = true;
    
    public void initialize(WebDev webDev)
    {
        this.webDev = webDev;

        // Registered as a listener so the about, preferences, quit and reopen events arrive in the
        // handle methods below.
        macApplication = new Application();
        macApplication.addApplicationListener(this);
        
        // The preferences menu item stays disabled until it is enabled explicitly
        macApplication.setEnabledPreferencesMenu(false);
        
        try
        {
            // Loaded by name; a failure is only logged.
            getClass().getClassLoader().loadClass("com.dorritix.MacSpecialFullScreenHandler").getConstructor(WebDev.class).newInstance(webDev);
        }
        catch (Throwable t)
        {
            // Catching Throwable also covers class loading and linkage errors, so startup goes on
            // without full screen support.
            UVCLogger.logException(t, "MacSpecial: " + t, false);
        }
        
        // Add in the event handlers to deal with sleeping/waking up
        macApplication.addAppEventListener(new SystemSleepListener() {
            @Override
            public void systemAboutToSleep(AppEvent.SystemSleepEvent e)
            {
                UVCLogger.log("System going to sleep.");
                // The database state is changed only while connected. This assumes the global pool
                // is a StatusBarLogResultSet.
                if (!MacSpecial.this.webDev.getApplication().getGlobalPool().isDisconnected())
                    ((StatusBarLogResultSet)MacSpecial.this.webDev.getApplication().getGlobalPool()).getDatabase().setState(1, false);
            }
            @Override
            public void systemAwoke(AppEvent.SystemSleepEvent e)
            {
                // The global pool must be a StatusBarLogResultSet here, or the cast throws.
                StatusBarLogResultSet rs = ((StatusBarLogResultSet)MacSpecial.this.webDev.getApplication().getGlobalPool());
                UVCLogger.log("System waking up.");
                // When working offline, no reconnect is scheduled.
                if (!rs.isWorkingOffline())
                {
                	// 15 seconds after waking up, reconnect if the connection was lost.
                    MacSpecial.this.webDev.getApplication().getThreadPool().schedule(new Runnable() {
                        @Override
                        public void run()
                        {
                            // Checked again when the task runs, because the connection may have
                            // come back during the delay.
                            if (MacSpecial.this.webDev.getApplication().getGlobalPool().isDisconnected())
                                MacSpecial.this.webDev.getApplication().reconnect();
                        }
                    }, 15000L);
                }
            }
        });
    }
    
    public void toggleFullScreen()
    {
        // Uses reflection to avoid failing if older java.
        try
        {
            // webDev is passed as the Window to toggle. A missing method or a failed call is only
            // logged.
            macApplication.getClass().getMethod("requestToggleFullScreen", Window.class).invoke(macApplication, webDev);
        }
        catch (Throwable t)
        {
            UVCLogger.logException(t, "requestToggleFullScreen: " + t, false);
        }
    }
    
    /**
     * Does nothing on this platform.
     * @param field
     * @param handler
     */
    public void addPropertyChangeListener(JComponent field, PropertyChangeListener handler) {}
    
    /**
     * Enables or disables the Mac preferences menu option.
     * @param enabled
     */
    public void setPreferencesMenuEnabled(boolean enabled)
    {
        macApplication.setEnabledPreferencesMenu(enabled);
    }
    
    /**
     * Set the JMenuBar to use for any windows without their own.
     */
    public void setMenuBar(JMenuBar menuBar)
    {
        // Any failure here, including errors, is logged and the menu bar is simply not set.
        try
        {
            // Default menu bars only for Mac OSX version 10.5 and above
            if (SystemUtils.isMacVersionAtLeast(10.5f, 0))
                macApplication.setDefaultMenuBar(menuBar);
        }
        catch (Throwable t)
        {
            UVCLogger.logException(t, null, true);
        }
    }
    
    /**
     * Returns true if the application can open the given file.
     * @param file file to test
     * @return always false
     */
    public boolean canOpenFile(File file)
    {
        return false;
    }
    
    /**
     * Returns true if the application can print the given file.
     * @param file file to test
     * @return always false
     */
    public boolean canPrintFile(File file)
    {
        return false;
    }
    
    /**
     * Open a file or URL using the FileManager.openURL() method.
     * @param url URL or filename to open.
     * @return true if the file or URL was opened, false if an error was logged.
     */
    public boolean openUrl(String url)
    {
        // Any failure, including errors, is logged and reported as false instead of being thrown.
        try
        {
            FileManager.openURL(url);
        }
        catch (Throwable t)
        {
            UVCLogger.logException(t, null, true);
            return false;
        }
        return true;
    }

    /**
     * Used to bring app to the foreground from a system event on Mac.
     */
    public void bringToFront()
    {
        try
        {
            macApplication.requestForeground(false);
        }
        catch (Throwable t)
        {
            UVCLogger.logException(t, null, true);
        }
    }
    
    /*
     * MAC-SPECIFIC EVENT HANDLER
     * Makes invocations as we receive system events from Mac JVM on the main swing thread.
     */

    public void handleAbout(ApplicationEvent ae)
    {
        // The event is marked handled at once. The dialog itself opens later on the event dispatch
        // thread.
        ae.setHandled(true);
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                webDev.showAbout();
            }
        });
    }

    /**
     * Open and print file events are left unhandled, which matches canOpenFile and canPrintFile
     * always returning false.
     */
    public void handleOpenApplication(ApplicationEvent ae)
    {
    }

    public void handleOpenFile(ApplicationEvent ae)
    {
    }

    public void handlePreferences(ApplicationEvent ae)
    {
        ae.setHandled(true);
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                webDev.showPreferences();
            }
        });
    }

    public void handlePrintFile(ApplicationEvent ae)
    {
    }

    /**
     * The handled flag carries the shutdown answer back to the system.
     */
    public void handleQuit(ApplicationEvent ae)
    {
        Runnable progTask = new Runnable() {
            @Override
            public void run()
            {
                quitAllowed = webDev.requestShutdown();
                // Wakes the caller waiting below. When the task ran directly on the Swing thread,
                // no one is waiting and the notify has no effect.
                synchronized (MacSpecial.this) {
                    MacSpecial.this.notify();
                }
            }
        };
        // Wait up to four seconds for the answer when called off the Swing thread.
        if (SwingUtilities.isEventDispatchThread()) {
            progTask.run();
        } else {
            SwingUtilities.invokeLater(progTask);
            synchronized (this) {
                try {
                    // Returns on notify or after 4000 ms. An interrupt is swallowed and the
                    // current quitAllowed is used.
                    this.wait(4000L);
                } catch (Throwable t) {}
            }
        }
        ae.setHandled(quitAllowed);
    }
    
    /**
     * When clicking on the application icon while the application is already running.
     */
    public void handleReOpenApplication(ApplicationEvent ae)
    {
        // Unlike about and preferences, this runs on the calling thread and not through
        // invokeLater.
        ae.setHandled(true);
        webDev.restoreWindow();
    }
}
