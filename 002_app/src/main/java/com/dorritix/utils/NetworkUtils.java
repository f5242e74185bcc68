package com.dorritix.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * <b>NetworkUtils</b> has utility methods that use internet protocols.
 */
public class NetworkUtils {

	/**
	 * Null or empty url gives null; any exception is logged and also gives null. A leading '/'
	 * always goes through callerClass.getResource (classpath-absolute); otherwise a relative name
	 * resolves against callerClass's package, e.g. "img/a.png" when isUrl is false.
	 */
	public static URL getResourceUrl(final boolean isUrl, final String url, final Class callerClass) {
		URL retval = null;
		try {
			if((url == null) || (url.length() == 0))
				return null;
			// Check for an internet or drive resource, else a class resource
			if (isUrl && url.length() > 0 && url.charAt(0) != '/')
				retval = new URL(url);
			else
				retval = callerClass.getResource(url);
		} catch (Throwable e) {
			UVCLogger.logException(e, null, true);
		}
		return retval;
	}

	/**
	 * The file need not exist; a failure is logged and null returned.
	 */
	public static URL fileToUrl(final String filename) {
		URL retval = null;
		try {
			File file = new File(filename);
			retval = file.toURI().toURL();
		} catch (Throwable e) {
			UVCLogger.logException(e, null, true);
		}
		return retval;
	}

	/**
	 * Reads a line and limits the line size
	 *  @throws IOException
	 */
	public static String readLine(final InputStream inputStream, final int maxBufferSize) throws IOException {
		// '\r' is dropped anywhere in the line and '\n' ends it without being returned. Null only
		// at end of stream with nothing read; an empty line gives "". With maxBufferSize 4,
		// "hello" throws on its fifth byte. Bytes decode with the platform charset.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(40);
		int r;
		while((r = inputStream.read()) != -1) {
			// Skip carriage returns
			if (r == '\r')
				continue;
			if (r == '\n')
				break;
			byteArrayOutputStream.write(r);
			if (byteArrayOutputStream.size() > maxBufferSize)
				throw (new IOException("readLine Exceeded maxBufferSize!"));
		}
		if ((byteArrayOutputStream.size() == 0) && (r == -1))
			return null;
		else
			return byteArrayOutputStream.toString();
	}

	/**
	 * Reads a line and limits the line size
	 * @throws IOException
	 */
	public static String readLine(final BufferedReader inputReader, final int maxBufferSize) throws IOException {
		StringBuilder byteArrayOutputStream = new StringBuilder(40);
		int r;
		// Same line rules as the InputStream version.
		while ((r = inputReader.read()) != -1) {
			// Skip carriage returns
			if (r == '\r')
				continue;
			if (r == '\n')
				break;
			byteArrayOutputStream.append((char) r);
			if (byteArrayOutputStream.length() > maxBufferSize)
				throw (new IOException("readLine Exceeded maxBufferSize!"));
		}
		if ((byteArrayOutputStream.length() == 0) && (r == -1))
			return null;
		else
			return byteArrayOutputStream.toString();
	}

	/**
	 * Find an open port in the startPort to startPort+portTries range and create a ServerSocket socket with port number and queue length (backlog)
	 */
	public static ServerSocket createServerSocket(final int startPort, final int portTries, final int backlog) {
		// Tries startPort through startPort+portTries-1, e.g. 8000 and 3 try 8000, 8001, 8002. Any
		// failure moves on; null if all fail or portTries is not positive.
		for(int port = startPort; port < startPort + portTries; port++) {
			try {
				return new ServerSocket(port, backlog);
			} catch(Throwable e) {
				// Continue until port found, or we ran out of tries
			}
		}
		return null;
	}

	// The members above under the names their callers use

	public static URL toUrl(final String filename) {
		return fileToUrl(filename);
	}

	public static URL toURL(final String filename) {
		return fileToUrl(filename);
	}

	public static URL getResourceURL(final boolean isUrl, final String url, final Class callerClass) {
		return getResourceUrl(isUrl, url, callerClass);
	}

	public static URL getResource(final boolean isUrl, final String url, final Class callerClass) {
		return getResourceUrl(isUrl, url, callerClass);
	}

	/** Returns the 128-bit AES key made from the key material. */
	public static byte[] deriveKey(final byte[] material) {
		return Utils.md5Digest(material);
	}

	/**
	 * Returns the parameters of the URL's query (for a mailto URL: to, cc, subject, body...),
	 * names in lower case, values decoded.
	 */
	public static Map getQueryParameters(final URL url) {
		Map parameters = new HashMap();
		String query = url.getQuery();
		if(query == null)
			return parameters;
		for(String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				parameters.put(URLDecoder.decode(name, "UTF-8").toLowerCase(), URLDecoder.decode(value, "UTF-8"));
			} catch(UnsupportedEncodingException e) {
				parameters.put(name.toLowerCase(), value);
			}
		}
		return parameters;
	}

	public static Map parseMailtoParameters(final URL url) {
		return getQueryParameters(url);
	}
}
