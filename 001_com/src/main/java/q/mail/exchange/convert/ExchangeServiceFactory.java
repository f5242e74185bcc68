/*
 * Creates an ExchangeService that signs in with web credentials and points at a URL taken from the
 * host string, and reports the package's manifest version.
 */
package q.mail.exchange.convert;

import java.net.URI;
import java.net.URISyntaxException;

import javax.mail.MessagingException;
import javax.mail.Session;

import microsoft.exchange.webservices.data.ExchangeService;
import microsoft.exchange.webservices.data.WebCredentials;

public final class ExchangeServiceFactory {

	private ExchangeServiceFactory() {
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	
	public static String getVersion() {
		// Reads Implementation-Version from the package manifest, which is null when the version
		// is not known.
		return ExchangeServiceFactory.class.getPackage().getImplementationVersion();
	}

	// Returns null when no credentials are given; the host string is used as the service URL.
	public static ExchangeService createService(String host, int port, String user, String password, Session session) throws MessagingException {
		if (user == null) {
			return null;
		}
		if (password == null) {
			return null;
		}

		ExchangeService service = new ExchangeService();
		service.setCredentials(new WebCredentials(user, password));
		try {
			service.setUrl(new URI(host));
		} catch (URISyntaxException e) {
			// A malformed host becomes a MessagingException that keeps the URI error as its cause.
			throw new MessagingException(e.getMessage(), e);
		}
		return service;
	}
}
