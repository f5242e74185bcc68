/*
 * Abstract application base that adds an email session, a lazily created CalendarPanel, setters
 * for socket factories and module handlers, and the hooks a concrete window must implement. It
 * records the context class loader of the thread that constructs it. When the email session is
 * requested, it puts that loader back on the calling thread, then returns the one session that is
 * created and cached under a lock.
 */
package com.dorritix;

import app.contacts.CalendarPanel;
import app.contacts.records.AlertRecord;
import app.contacts.records.RepeatRule;
import app.schedule.Appointment;
import app.followup.FollowUpItem;
import app.db.RecordSetPool;

import com.dorritix.core.AbstractApplication;
import com.dorritix.core.ApplicationInterface.ModuleType;
import com.dorritix.core.ApplicationInterface.SocketType;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.data.ContactInfoData;
import com.dorritix.email.MailSessionFactory;
import com.dorritix.email.MessageStore;
import com.dorritix.services.AddressBookMainModuleInterface;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.services.P2PSocketFactoryInterface;
import com.dorritix.services.SpellCheckInterface;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.utils.UVCLogger;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

@SuppressWarnings("rawtypes")
public abstract class WebDevAppBase extends AbstractApplication
{
	/**
	 * Produces the email session. The frame constructor builds it from the emailLoader class, the
	 * applet constructor builds it with null, and setWebDevLoader can replace it.
	 */
	private MailSessionFactory webDevLoader;
	private MessageStore webDevSession;
	/**
	 * Guards creation of webDevSession so that concurrent callers share a single session.
	 */
	private final Object sessionLock = new Object();
	/**
	 * Context class loader of the constructing thread, or null if reading it failed;
	 * getWebDevSession restores it on callers.
	 */
	private ClassLoader contextClassLoader;
	private CalendarPanel resourceManager;

	public static final int STATE_0 = 0;
	public static final int STATE_1 = 1;
	public static final int STATE_2 = 2;
	public static final int STATE_3 = 3;
	public static final int STATE_4 = 4;
	public static final int STATE_5 = 5;
	public static final int STATE_6 = 6;
	public static final int STATE_10 = 10;
	public static final int STATE_11 = 11;
	
	/**
	 * The frame constructor wraps the given email loader class. Both constructors then record the
	 * current context class loader through execute().
	 */
	public WebDevAppBase(RecordSetPool rsPool, UserPreferenceDataInterface preferences, JFrame parent, ModuleType[] requiredModules, Class emailLoader)
	{
		super(rsPool, preferences, parent, requiredModules);
		webDevLoader = new MailSessionFactory(emailLoader);
		execute();
	}
	
	public WebDevAppBase(RecordSetPool rsPool, UserPreferenceDataInterface preferences, JApplet parent, ModuleType[] requiredModules)
	{
		super(rsPool, preferences, parent, requiredModules);
		webDevLoader = new MailSessionFactory(null);
		execute();
	}

	/**
	 * Any failure here is swallowed, which leaves contextClassLoader null, so getWebDevSession
	 * skips the loader swap.
	 */
	private void execute()
	{
		try
		{
			contextClassLoader = Thread.currentThread().getContextClassLoader();
		}
		catch (Throwable e) {}
	}
	
	public void setAddressBookModuleHandler(AddressBookMainModuleInterface handler)
	{
		addressBookModuleHandler = handler;
	}

	public void setMessengerModuleHandler(MessengerModuleInterface handler)
	{
		messengerModuleHandler = handler;
	}

	@Override
	public void cleanup()
	{
		super.cleanup();

		// The panel gets updateOpaque() before the reference is dropped, and getResourceManager()
		// builds a fresh panel on its next call.
		if(resourceManager != null)
			resourceManager.updateOpaque();

		resourceManager = null;
	}
	
	/**
	 * Created on the first call and then reused until cleanup() clears it.
	 */
	public CalendarPanel getResourceManager()
	{
		if(resourceManager == null)
		{
			resourceManager = new CalendarPanel(this);
		}
		
		return resourceManager;
	}

	/**
	 * Any other socket type leaves all three factories unchanged.
	 */
	public void setSocketFactory(P2PSocketFactoryInterface socketFactory, SocketType socketType)
	{
		if (socketType == SocketType.P2P)
			socketFactoryP2P = socketFactory;
		else if (socketType == SocketType.FILESTORE)
			socketFactoryFileStore = socketFactory;
		else if (socketType == SocketType.TUNNELPROXY)
			socketFactoryTunnelProxy = socketFactory;
	}

	public MailSessionFactory getWebDevLoader()
	{
		return webDevLoader;
	}
	
	public void setWebDevLoader(MailSessionFactory webDevLoader)
	{
		this.webDevLoader = webDevLoader;
	}
	
	public MessageStore getWebDevSession()
	{
		try
		{
			if(contextClassLoader != null)
			{
				// A mismatch is logged as a warning only off the event dispatch thread; on that
				// thread the loader is replaced without logging. A failure here is logged and does
				// not stop the session lookup.
				if(Thread.currentThread().getContextClassLoader() != contextClassLoader)
				{
					if(!SwingUtilities.isEventDispatchThread())
						UVCLogger.logInfo("WARNING: email contextClassLoader invalid: " + Thread.currentThread().getName() + " - " + Thread.currentThread().getContextClassLoader());

					Thread.currentThread().setContextClassLoader(contextClassLoader);
				}
			}
		}
		catch (Throwable t)
		{
			UVCLogger.logException(t, "setContextClassLoader failed: "+ t.toString(), false);
		}
		
		// The check and the creation both happen inside the lock, so once the session is set,
		// later calls return the cached value.
		synchronized(sessionLock)
		{
			if(webDevSession != null)
				return webDevSession;

			try
			{
				// If createProvider throws, webDevSession stays null, null is returned, and the
				// next call tries again. If only notifyChange throws, the new session is kept and
				// returned.
				webDevSession = getWebDevLoader().createProvider();
				
				webDevSession.notifyChange(500000, 2, null, null);
			}
			catch(Throwable t)
			{
				UVCLogger.logException(t, "WebDev.loadClass EmailUtils: "+ t, false);
			}
		}

		return webDevSession;
	}
	
	public void setSpellCheckFactory(SpellCheckInterface checker)
	{
		spellCheckFactory = checker;
	}

	 /**
	  * Hooks for the concrete application to implement. In this group, only bindPropertyListener
	  * and notifyReady have an empty default body.
	  */
	 public abstract void runCommand(int commandType, int param, String[] args);
	 public abstract Object getDisplayRoot();
	 public abstract void setViewMode(int sessionRights);
	 public abstract void setLayoutMode(int mode, int rights);
	 public abstract int getStatusCode();
	 public abstract void flushPending();
	 public abstract void sendMessage(String action, String targetItem, String targetEmailAddress, boolean attachmentOnly);
	 public abstract void setBusy(boolean state);
	 public abstract void setVisibleState(boolean state);
	 public abstract void reloadContacts();
	 public abstract void closeAll();
	 public abstract void showPanel(String title, Component panel);
	 public abstract void sendRealtimeUpdate(String message);
	 public abstract boolean isReady();
	 public abstract void openContacts(int startTab, ContactInfoData[] contacts, Appointment appointment, AlertRecord replyAlert, RepeatRule repeatRule, boolean manualAdd);
	 public abstract boolean canTransfer(Component activeItem, Appointment newAppointment, Appointment oldAppointment);
     public abstract BufferedImage createThumbnail(Appointment item, int width, int height);
     public abstract void showFollowUp(FollowUpItem panel);
     public abstract void refreshFollowUp(FollowUpItem panel);
	 public abstract String formatContactName(ContactInfoData contact, String detailPrefix);
	 public abstract void openFiles(String[] paths);
	 public void bindPropertyListener(JComponent component, PropertyChangeListener propertyChangeListener) {}
	 public abstract void refreshModule(ModuleType moduleType, RefreshType refreshType);
	 public void notifyReady() {}
	 
	 /**
	  * The base version passes only refreshType and notifyParameter on to handler.refreshScreen;
	  * the handler must not be null.
	  */
	 public void performRefresh(int period, int remainder, int dataMode, RefreshScreenInterface handler, RefreshType refreshType, Object notifyParameter)
	 {
		 {
			 handler.refreshScreen(refreshType, notifyParameter);
		 }
	 }
}
