package mail.exchange;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

import microsoft.exchange.webservices.data.ExchangeService;
import q.mail.exchange.convert.ExchangeServiceFactory;

/**
 * JavaMail store over an Exchange mailbox reached through EWS. The host given to connect is the
 * full EWS service URL.
 */
public class ExchangeStore extends Store
{
	private ExchangeService service;

	public ExchangeStore(Session session, URLName urlname)
	{
		super(session, urlname);
	}

	@Override
	protected boolean protocolConnect(String host, int port, String user, String password) throws MessagingException
	{
		service = ExchangeServiceFactory.createService(host, port, user, password, session);
		// A null service makes connect fail; JavaMail reports a false result here as an
		// authentication failure.
		return service != null;
	}

	public ExchangeService getExchangeService()
	{
		// Null until connected.
		return service;
	}

	@Override
	public Folder getDefaultFolder() throws MessagingException
	{
		return new ExchangeFolder(this, null);
	}

	@Override
	public Folder getFolder(String name) throws MessagingException
	{
		return new ExchangeFolder(this, name);
	}

	@Override
	public Folder getFolder(URLName url) throws MessagingException
	{
		// The URL's file part names the folder; a null one gives the default folder.
		return getFolder(url.getFile());
	}

	/**
	 * Lets the folders of this store repeat their events through it.
	 */
	@Override
	public void notifyFolderListeners(int type, Folder folder)
	{
		// Made public so callers outside the store can raise folder events on it.
		super.notifyFolderListeners(type, folder);
	}
}
