/*
 * Presents an Exchange EmailMessage as a JavaMail MimeMessage whose headers and body start empty.
 * The raw MIME bytes are fetched from Exchange only when JavaMail asks for the content stream. The
 * received date is kept locally and is null until setReceivedDate is called.
 */
package mail.exchange;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMessage;

import microsoft.exchange.webservices.data.BasePropertySet;
import microsoft.exchange.webservices.data.EmailMessage;
import microsoft.exchange.webservices.data.ItemSchema;
import microsoft.exchange.webservices.data.PropertySet;

public class ExchangeMimeMessage extends MimeMessage
{
	private Date receivedDate;
	private final EmailMessage exchangeMessage;
	
	public ExchangeMimeMessage(Folder folder, int number, EmailMessage exchangeMessage) throws MessagingException
	{
		// Headers and content start empty; the body is read through getContentStream instead.
		super(folder, new InternetHeaders(), new byte[0], number);
		this.exchangeMessage = exchangeMessage;		
	}
	
	public ExchangeMimeMessage(Session session)
	{
		super(session);
		exchangeMessage = null;
	}
	
	protected EmailMessage getExchangeMessage()
	{
		return exchangeMessage;
	}
	
	@Override
	public Date getReceivedDate()
	{
		return receivedDate;
	}
	
	public void setReceivedDate(Date receivedDate)
	{
		this.receivedDate = receivedDate;
	}
	

	// Loads the MIME content of the Exchange item on demand.
	@Override
	protected InputStream getContentStream() throws MessagingException
	{
		try
		{
			PropertySet ps = new PropertySet(BasePropertySet.FirstClassProperties);
			ps.add(ItemSchema.MimeContent);
			// Each call reloads the item with MimeContent added and caches nothing. With the
			// Session constructor exchangeMessage is null, so this throws and comes out as a
			// MessagingException carrying only the message text.
			exchangeMessage.load(ps);
			byte[] content = exchangeMessage.getMimeContent().getContent();
			return new ByteArrayInputStream(content);
		}	    
		catch (Exception e) 
		{
			throw new MessagingException(e.getMessage());
		}
	
	}
}
