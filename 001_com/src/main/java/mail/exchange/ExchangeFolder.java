package mail.exchange;

import java.util.ArrayList;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.MethodNotSupportedException;
import javax.mail.event.ConnectionEvent;

import microsoft.exchange.webservices.data.EmailMessage;
import microsoft.exchange.webservices.data.FindFoldersResults;
import microsoft.exchange.webservices.data.FindItemsResults;
import microsoft.exchange.webservices.data.FolderView;
import microsoft.exchange.webservices.data.Item;
import microsoft.exchange.webservices.data.ItemView;
import microsoft.exchange.webservices.data.WellKnownFolderName;
import q.mail.exchange.convert.ExchangeMessageMapper;

/**
 * JavaMail folder over an Exchange mail folder. The default folder (no name) is the root of the
 * mailbox; "INBOX" is the Exchange inbox, other names are the root's sub folders by display name.
 * Messages are read through EWS and turned into MIME messages by ExchangeMessageMapper.
 */
public class ExchangeFolder extends Folder
{
	private final String name;
	/**
	 * Filled by bind() and then kept for this object's life; while null, every bind() looks the
	 * folder up again.
	 */
	private microsoft.exchange.webservices.data.Folder exchangeFolder;
	private boolean open = false;

	public ExchangeFolder(ExchangeStore store, String name)
	{
		super(store);
		this.name = name;
	}

	public ExchangeStore getExchangeStore()
	{
		return (ExchangeStore) store;
	}

	@Override
	public String getName()
	{
		return name == null ? "" : name;
	}

	@Override
	public String getFullName()
	{
		return getName();
	}

	@Override
	public Folder getParent() throws MessagingException
	{
		return name == null ? null : store.getDefaultFolder();
	}

	@Override
	public boolean exists() throws MessagingException
	{
		// The default folder exists without asking the server.
		return name == null || bind() != null;
	}

	@Override
	public Folder[] list(String pattern) throws MessagingException
	{
		// Only the default folder lists; the pattern is not applied, and every folder findFolders
		// returns under the root comes back.
		if (name != null)
			return new Folder[0];
		try
		{
			FindFoldersResults found = getExchangeStore().getExchangeService().findFolders(WellKnownFolderName.MsgFolderRoot, new FolderView(Integer.MAX_VALUE));
			ArrayList<Folder> folders = new ArrayList<Folder>();
			for (microsoft.exchange.webservices.data.Folder f : found.getFolders())
				folders.add(new ExchangeFolder(getExchangeStore(), f.getDisplayName()));
			return folders.toArray(new Folder[folders.size()]);
		}
		catch (Exception e)
		{
			throw new MessagingException(e.getMessage());
		}
	}

	@Override
	public char getSeparator() throws MessagingException
	{
		return '/';
	}

	@Override
	public int getType() throws MessagingException
	{
		return name == null ? HOLDS_FOLDERS : HOLDS_MESSAGES;
	}

	@Override
	public boolean create(int type) throws MessagingException
	{
		return false;
	}

	@Override
	public boolean hasNewMessages() throws MessagingException
	{
		try
		{
			// bind() sets exchangeFolder whenever it returns non-null, so the field is read only
			// after that test.
			return bind() != null && exchangeFolder.getUnreadCount() > 0;
		}
		catch (Exception e)
		{
			throw new MessagingException(e.getMessage());
		}
	}

	@Override
	public Folder getFolder(String folderName) throws MessagingException
	{
		return new ExchangeFolder(getExchangeStore(), folderName);
	}

	@Override
	public boolean delete(boolean recurse) throws MessagingException
	{
		throw new MethodNotSupportedException("delete");
	}

	@Override
	public boolean renameTo(Folder f) throws MessagingException
	{
		throw new MethodNotSupportedException("renameTo");
	}

	/**
	 * Binds the Exchange folder once; null when no folder has this name.
	 */
	private microsoft.exchange.webservices.data.Folder bind() throws MessagingException
	{
		if (exchangeFolder != null)
			return exchangeFolder;
		try
		{
			// The default folder is the mailbox root; "INBOX" in any case is the well-known inbox.
			if (name == null || name.equalsIgnoreCase("INBOX"))
			{
				exchangeFolder = microsoft.exchange.webservices.data.Folder.bind(getExchangeStore().getExchangeService(), name == null ? WellKnownFolderName.MsgFolderRoot : WellKnownFolderName.Inbox);
			}
			else
			{
				FindFoldersResults found = getExchangeStore().getExchangeService().findFolders(WellKnownFolderName.MsgFolderRoot, new FolderView(Integer.MAX_VALUE));
				// Names are matched exactly and case-sensitively; when several folders share the
				// name, the last one found is kept.
				for (microsoft.exchange.webservices.data.Folder f : found.getFolders())
					if (name.equals(f.getDisplayName()))
						exchangeFolder = f;
			}
		}
		catch (Exception e)
		{
			throw new MessagingException(e.getMessage());
		}
		return exchangeFolder;
	}

	@Override
	public void open(int mode) throws MessagingException
	{
		if (bind() == null)
			throw new javax.mail.FolderNotFoundException(this);
		this.mode = mode;
		open = true;
		// Each open adds another forwarder; close removes none.
		addFolderListener(new FolderEventForwarder(this));
		notifyConnectionListeners(ConnectionEvent.OPENED);
	}

	@Override
	public void close(boolean expunge) throws MessagingException
	{
		// The expunge flag has no effect.
		open = false;
		notifyConnectionListeners(ConnectionEvent.CLOSED);
	}

	@Override
	public boolean isOpen()
	{
		return open;
	}

	@Override
	public Flags getPermanentFlags()
	{
		return new Flags();
	}

	@Override
	public int getMessageCount() throws MessagingException
	{
		try
		{
			// A name that binds to no folder counts as empty.
			return bind() == null ? 0 : exchangeFolder.getTotalCount();
		}
		catch (Exception e)
		{
			throw new MessagingException(e.getMessage());
		}
	}

	/**
	 * Message numbers start at 1, in the order Exchange lists the items.
	 */
	@Override
	public Message getMessage(int msgnum) throws MessagingException
	{
		try
		{
			// A view of one item at offset msgnum - 1, so message 1 is offset 0. If the folder
			// does not bind, the failure comes back as a MessagingException.
			FindItemsResults<Item> found = getExchangeStore().getExchangeService().findItems(bind().getId(), new ItemView(1, msgnum - 1));
			for (Item item : found.getItems())
				if (item instanceof EmailMessage)
					return new ExchangeMessageMapper(this, (EmailMessage) item, msgnum).build();
		}
		catch (MessagingException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new MessagingException(e.getMessage());
		}
		// Reached when there is no item at that offset, or the item is not an e-mail message.
		throw new IndexOutOfBoundsException("message number " + msgnum);
	}

	@Override
	public void appendMessages(Message[] msgs) throws MessagingException
	{
		throw new MethodNotSupportedException("appendMessages");
	}

	@Override
	public Message[] expunge() throws MessagingException
	{
		throw new MethodNotSupportedException("expunge");
	}
}
