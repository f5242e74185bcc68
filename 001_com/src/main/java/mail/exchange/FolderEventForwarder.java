package mail.exchange;

import javax.mail.event.FolderEvent;
import javax.mail.event.FolderListener;

/**
 * Implementa un "listener" de un objeto <code>ExchangeFolder</code> que se encarga
 * de repetir el mismo evento pero a través de su <code>Store</code>.
 */
final class FolderEventForwarder implements FolderListener
{
	/**
	 * Every event from the watched folder is repeated through this folder's Store.
	 */
	final ExchangeFolder folder;
	
	FolderEventForwarder(ExchangeFolder folder)
	{
		this.folder = folder;
	}
	
	@Override
	public void folderCreated(FolderEvent folderevent)
	{
		// The Store event carries this forwarder's folder rather than the event's source, and
		// keeps the original event type.
		folder.getExchangeStore().notifyFolderListeners(folderevent.getType(), folder);
	}

	@Override
	public void folderDeleted(FolderEvent folderevent)
	{
		folder.getExchangeStore().notifyFolderListeners(folderevent.getType(), folder);
	}

	@Override
	public void folderRenamed(FolderEvent folderevent)
	{
		folder.getExchangeStore().notifyFolderListeners(folderevent.getType(), folder);
	}
}
