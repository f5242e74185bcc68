package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the program's web server: the plain web requests the client sends to the server's
 * address (the update descriptors under AutoUpdatePath, the plug-in catalog under PluginPath, ...)
 * are answered from the folder "web" of the stand-in's data folder: the file the path names, or
 * 404 when there is none.
 */
class WebFolder {
	private final File root;

	WebFolder(File root) {
		this.root = root;
	}

	/** Whether the first four bytes of a connection start a web request rather than a client frame. */
	static boolean isRequest(byte[] head) {
		String method = new String(head, StandardCharsets.US_ASCII);
		return method.equals("GET ") || method.equals("HEAD");
	}

	/** Answers one request whose first four bytes were head; the connection closes after it. */
	void answer(byte[] head, InputStream in, OutputStream out) throws IOException {
		String request = new String(head, StandardCharsets.US_ASCII) + readLine(in);
		while (readLine(in).length() > 0) {
			// the request's headers are not needed
		}
		String[] parts = request.split(" ");
		String path = parts.length > 1 ? parts[1] : "/";
		int query = path.indexOf('?');
		if (query >= 0)
			path = path.substring(0, query);
		File file = new File(root, URLDecoder.decode(path, "UTF-8"));
		boolean found = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
		byte[] body = found ? Files.readAllBytes(file.toPath()) : "Not found".getBytes(StandardCharsets.US_ASCII);
		String type = found ? URLConnection.guessContentTypeFromName(file.getName()) : "text/plain";
		String header = (found ? "HTTP/1.0 200 OK" : "HTTP/1.0 404 Not Found") + "\r\nContent-Type: "
				+ (type != null ? type : "application/octet-stream") + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n";
		out.write(header.getBytes(StandardCharsets.US_ASCII));
		if (!request.startsWith("HEAD"))
			out.write(body);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			if (c != '\r')
				line.write(c);
		return line.toString("ISO-8859-1");
	}
}
