/*
 * Converts an Exchange Web Services EmailMessage into an ExchangeMimeMessage tied to a folder and
 * a message index. build creates the result object, then populate copies the sender, the To, Cc
 * and Bcc recipients, the dates, the subject and the draft flag onto it, in that order. Every copy
 * step writes into the shared result field, so the protected copy methods work only after build
 * has created it. Subclasses can override single steps.
 */
package q.mail.exchange.convert;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;

import microsoft.exchange.webservices.data.EmailAddress;
import microsoft.exchange.webservices.data.EmailAddressCollection;
import microsoft.exchange.webservices.data.EmailMessage;

import mail.exchange.ExchangeFolder;
import mail.exchange.ExchangeMimeMessage;

public class ExchangeMessageMapper {

	private final EmailMessage message;
	private final ExchangeFolder context;
	private final int index;
	
	private ExchangeMimeMessage result;

	public ExchangeMessageMapper(ExchangeFolder context, EmailMessage message, int index) {
		this.context = context;
		this.message = message;
		this.index = index;
	}

	/**
	 * Cloning is refused, so a mapper cannot be duplicated together with its message and result.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Each call creates a fresh result, so calling build twice yields two separate messages.
	 */
	public ExchangeMimeMessage build() throws Exception {
		result = new ExchangeMimeMessage(context, index, message);
		populate();
		return result;
	}

	protected void populate() throws Exception {
		copyFrom();
		copyToRecipients();
		copyCcRecipients();
		copyBccRecipients();
		copyDates();
		copySubject();
		copyFlags();
	}

	protected void copyFlags() throws Exception {
		result.setFlag(Flags.Flag.DRAFT, message.getIsDraft());
	}

	protected void copySubject() throws Exception {
		String subject = message.getSubject();
		// A missing subject is stored as an empty string rather than null.
		if (subject == null) {
			subject = "";
		}
		result.setSubject(subject);
	}

	protected void copyDates() throws Exception {
		result.setSentDate(message.getDateTimeSent());
		result.setReceivedDate(message.getDateTimeReceived());
	}

	private InternetAddress toInternetAddress(EmailAddress address) throws Exception {
		return new InternetAddress(address.getAddress(), address.getName());
	}

	/**
	 * The array is sized from the collection's count and filled in iteration order; an empty
	 * collection gives an empty array.
	 */
	private InternetAddress[] toInternetAddresses(EmailAddressCollection collection) throws Exception {
		InternetAddress[] addresses = new InternetAddress[collection.getCount()];
		int i = 0;
		for (EmailAddress address : collection) {
			addresses[i++] = toInternetAddress(address);
		}
		return addresses;
	}

	protected void copyToRecipients() throws Exception {
		EmailAddressCollection toRecipients = message.getToRecipients();
		result.setRecipients(Message.RecipientType.TO, toInternetAddresses(toRecipients));
	}

	protected void copyCcRecipients() throws Exception {
		EmailAddressCollection ccRecipients = message.getCcRecipients();
		result.setRecipients(Message.RecipientType.CC, toInternetAddresses(ccRecipients));
	}

	protected void copyBccRecipients() throws Exception {
		EmailAddressCollection bccRecipients = message.getBccRecipients();
		result.setRecipients(Message.RecipientType.BCC, toInternetAddresses(bccRecipients));
	}

	protected void copyFrom() throws Exception {
		EmailAddress from = message.getFrom();
		result.setFrom(toInternetAddress(from));
	}
}
