/*
 * Abstract application base that adds mail service access and socket and spell check factory
 * setters on top of AbstractApplication, while subclasses supply the user interface and module
 * behaviour through the abstract methods. Each constructor builds a MailServiceFactory and records
 * the thread's context class loader. getEmailUtils later puts that loader back on the calling
 * thread, then creates the mail service on first use under emailLock and reuses it afterwards.
 */
package com.dorritix;

import app.prefs.RecurrencePattern;

import com.dorritix.core.AbstractApplication;
import com.dorritix.core.ApplicationInterface;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.services.P2PSocketFactoryInterface;
import com.dorritix.services.SpellCheckInterface;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.utils.UVCLogger;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public abstract class AppContext extends AbstractApplication {
	
	/**
	 * Builds the mail service; the frame constructor gives it the supplied service class and the
	 * applet constructor gives it null.
	 */
	private com.dorritix.mail.MailServiceFactory loaderFactory;
	/**
	 * Lazily created mail service, written and first read only while holding emailLock.
	 */
	private com.dorritix.mail.MailService emailUtils;
	private final Object emailLock = new Object();

    /**
     * Context class loader of the constructing thread; stays null if reading it failed, which
     * turns off the restore step in getEmailUtils.
     */
    private ClassLoader contextClassLoader;
	
    public static final int OPTION_0 = 0;
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;
    public static final int OPTION_4 = 4;
    public static final int OPTION_5 = 5;
    public static final int OPTION_6 = 6;
    public static final int OPTION_10 = 10;
    public static final int OPTION_11 = 11;
    
	public AppContext(app.database.DatabaseSession database,
			UserPreferenceDataInterface localPrefs, JFrame window,
			ApplicationInterface.ModuleType[] modules, Class emailServiceClass) {
		super(database, localPrefs, window, modules);
		this.loaderFactory = new com.dorritix.mail.MailServiceFactory(emailServiceClass);
        initContextClassLoader();
	}

	public AppContext(app.database.DatabaseSession database,
			UserPreferenceDataInterface localPrefs, JApplet applet,
			ApplicationInterface.ModuleType[] modules) {
		super(database, localPrefs, applet, modules);
		this.loaderFactory = new com.dorritix.mail.MailServiceFactory(null);
        initContextClassLoader();
	}

    /**
     * Any Throwable is swallowed so that construction never fails here.
     */
    private void initContextClassLoader() {
        try {
            contextClassLoader = Thread.currentThread().getContextClassLoader();
        }
        catch (Throwable t) {
        }
    }

	/**
	 * Routes the factory to one of three inherited fields by socket type; any other type is
	 * ignored.
	 */
	public void setSocketFactory(P2PSocketFactoryInterface factory, ApplicationInterface.SocketType type) {
		if (type == ApplicationInterface.SocketType.P2P)
			this.socketFactoryP2P = factory;
		else if (type == ApplicationInterface.SocketType.FILESTORE)
			socketFactoryFileStore = factory;
		else if (type == ApplicationInterface.SocketType.TUNNELPROXY)
			socketFactoryTunnelProxy = factory;
	}
	
	public com.dorritix.mail.MailServiceFactory getLoaderFactory() {
		return loaderFactory;
	}

	public void setLoaderFactory(
			com.dorritix.mail.MailServiceFactory loaderFactory) {
		this.loaderFactory = loaderFactory;
	}

	public com.dorritix.mail.MailService getEmailUtils() {
		
        // Restore the class loader captured at construction before loading the mail service
        try {
            // Acts only when a loader was captured and the current thread holds a different one,
            // so threads that already match are left alone.
            if (contextClassLoader != null && Thread.currentThread().getContextClassLoader() != contextClassLoader) {
                // The mismatch is logged only off the event dispatch thread; on the EDT the loader
                // is replaced without a warning.
                if (!SwingUtilities.isEventDispatchThread())
                    UVCLogger.log("WARNING: email contextClassLoader invalid: " + Thread.currentThread().getName() + " - " + Thread.currentThread().getContextClassLoader());
                Thread.currentThread().setContextClassLoader(contextClassLoader);
            }
        }
        catch (Throwable t) {
            UVCLogger.logException(t, "setContextClassLoader failed: " + t.toString(), false);
        }
        
		// The null check and the creation happen under the same lock, so concurrent first callers
		// create the service once.
		synchronized (emailLock) {
			if (emailUtils != null)
				return emailUtils;
			try {
				// If createService throws, the field stays null and null is returned; if only
				// setStatus throws, the created instance is kept and returned.
				emailUtils = getLoaderFactory().createService();
				emailUtils.setStatus(500000, null, null);
			} catch (Throwable e) {
				UVCLogger.logException(e, "WebDev.loadClass EmailUtils: " + e, false);
			}
		}
		return emailUtils;
	}

	public void setSpellCheckFactory(SpellCheckInterface factory) {
		this.spellCheckFactory = factory;
	}

	/**
	 * Startup hook with an empty body; subclasses may override it.
	 */
	public void onStartup() {
		
	}
	
	/**
	 * Uses only module, refreshType and refreshInfo; the index, dashboard type and tab arguments
	 * are ignored, and module must be non-null.
	 */
	public void refreshScreen(int moduleIndex, int dashboardType, int dashboardTab, RefreshScreenInterface module, RefreshType refreshType, Object refreshInfo) {
		module.refreshScreen(refreshType, refreshInfo);
	}

	/**
	 * Empty body, so no listener is registered at this level.
	 */
	public void addPropertyListener(JComponent object,
			java.beans.PropertyChangeListener listener) {
		
	}

	public abstract Object getModuleState();

	public abstract void setMode(int mode);

	public abstract void setModes(int module, int mode);

	public abstract void refresh();

	public abstract void configure(String protocols, String subject, String user, boolean sync);

	public abstract void setOnline(boolean online);

	public abstract void setBusy(boolean busy);

	public abstract void reload();

	public abstract void close();

	public abstract void showMessage(String string, java.awt.Component base);

	public abstract void showError(String string);

	public abstract boolean isAnyModuleEnabled();

	public abstract void createAppointment(int moduleIndex, int type,
			int subType, String title, String attendee, int length,
			java.util.Calendar calendar, java.util.Calendar calendar2,
			app.prefs.AppointmentData appointmentData,
			RecurrencePattern recurrencePattern, boolean readOnly);

}
