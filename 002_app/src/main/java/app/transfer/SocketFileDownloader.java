/*
 * Downloads data over a peer-to-peer socket obtained from the factory. run connects, optionally
 * writes the request body and reads lines until a Content-Length header appears. It then discards
 * one more line and streams the body to a file or a given stream. Encrypted bodies come framed as
 * one ignored byte, a 2-byte little-endian length and a chunk that is decrypted on its own. Plain
 * bodies are copied as they arrive. Whatever the outcome, the finally block in run closes the
 * streams and sockets, then calls finish.
 */
package app.transfer;

import com.dorritix.services.P2PSocketFactoryInterface;
import com.dorritix.services.P2PSocketInterface;
import com.dorritix.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.swing.SwingUtilities;

public class SocketFileDownloader extends TransferTask {

	private String host=null;
	private int port;
	private String peerId=null;
	private boolean append;
	private P2PSocketFactoryInterface socketFactory;
	private P2PSocketInterface pendingSocket=null;
	private P2PSocketInterface socket=null;
	private byte[] requestBody;

	/* Transient variables */
	private InputStream input=null;
	private OutputStream output=null;

	public SocketFileDownloader(TransferManager manager,TransferCallback listener,
			P2PSocketFactoryInterface socketFactory,File file,String peerId,String host,int port) {

		super(manager,listener,file);
		this.socketFactory=socketFactory;
		this.peerId=peerId;
		this.host=host;
		this.port=port;

	}

	public SocketFileDownloader(TransferManager manager,TransferCallback listener,
			P2PSocketFactoryInterface socketFactory, OutputStream output,String peerId,String host,int port) {

		super(manager,listener,output);
		this.socketFactory=socketFactory;
		this.peerId=peerId;
		this.host=host;
		this.port=port;

	}

	/**
	 * Specifies if the transfer is appended to an existing destination file.
	 */
	public void setAppend(boolean append) {
		this.append=append;
	}

	public P2PSocketFactoryInterface getSocketFactory() {
		return socketFactory;
	}

	/**
	 * Specifies the binary data to be sent upon connection. No data is sent if null.
	 */
	public void setRequestBody(byte[] bytes) {
		this.requestBody=bytes;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public final void run() {
		try {
			prepare();
			connect();
			if(requestBody!=null) {
				output.write(requestBody);
				output.flush();
			}
			String reply;
			for(;;) {
				reply=NetworkUtils.readLine(input,5000);
				// An empty line before the header counts as failure.
				if(reply.length()==0) {
					fail(new Exception("Transfer failed."));
					return;
				}
				if(reply.startsWith("Content-Length: ")) break;
			}
			// Example: "Content-Length: 5000" gives 5000. A non-numeric value throws, and the
			// catch below turns it into fail.
			totalLength=Long.parseLong(reply.substring("Content-Length: ".length()));
			// The single line after the header is discarded before the body.
			NetworkUtils.readLine(input,5000);

			//Receiving data stream
			readStreamToFile();
		}
		catch (Throwable t) {
			fail(t);
		}
		finally {
			closeStreams();
			finish();
		}
	}

	private void readStreamToFile() throws
		IOException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {

		try {
			int read,pos,chunkLen;
			byte[] buffer=new byte[2048];
			byte[] decryptBuffer=new byte[1024];
			if(fileOutput==null) {
				fileOutput=new FileOutputStream(getFile(),append);
				if(append) bytesDone=getFile().length();
			}
			while(!cancelled) {
				// Each loop pass is first throttled by the factory, in 1024-byte units.
				socketFactory.handleReadThrottle(this,1024); //simple bandwith management!
				if(encrypted) {
					// After the ignored byte, the length takes two little-endian bytes, so a chunk
					// is at most 65535 bytes.
					input.read(); //skip one header byte
					// Bytes 0x00, 0x04 give 1024.
					chunkLen=(input.read() | input.read()<<8);
					if(chunkLen==0) break;
					// The buffer grows with 128 bytes of spare room when a chunk exceeds it.
					if(chunkLen>buffer.length) buffer=new byte[chunkLen+128];
					pos=0; //receive entire message
					// Reading repeats until the whole chunk is in, since a socket read may return
					// fewer bytes.
					while((read=input.read(buffer,pos,chunkLen-pos))!=-1) {
						pos+=read;
						if(pos==chunkLen) break;
					}
					// A stream that ends mid-chunk stops the loop; the length check below then
					// throws.
					if(pos!=chunkLen) break;
					if(pos>decryptBuffer.length) decryptBuffer=new byte[pos];
					read=cipher.doFinal(buffer,0,pos,decryptBuffer,0);
					fileOutput.write(decryptBuffer,0,read);
					bytesDone+=read;					
				}
				else {
					read=0;
					// Plain data is copied in blocks of up to 2048 bytes, and end of stream ends
					// the loop.
					if((read=input.read(buffer,0,buffer.length))==-1) break;
					fileOutput.write(buffer,0,read);
					bytesDone+=read;
				}
				fileOutput.flush();
				// Stops once the announced length is reached, even if the socket still has data.
				if(bytesDone>=totalLength) break;
			}
			// A short body becomes an IOException, which run passes to fail.
			if(bytesDone<totalLength) throw new IOException("stream closed");
		}
		finally {
			if(fileOutput==null) {
				status=1;
			}
			else {
				try {
					fileOutput.close();
				}
				catch (IOException ex) {}
				fileOutput=null;
			}
		}
	}

	protected void connect() throws IOException {
		socket=socketFactory.getP2PSocket(host,port,false);
		// A null socket raises an exception, which run turns into fail.
		if(socket==null) throw new IOException("getSocket failed.");
		if(startCallback!=null) {
			if(useSwingThread) SwingUtilities.invokeLater(startCallback);
			else startCallback.run();
		}
		// Reads on the socket time out after 2 minutes.
		socket.setSoTimeout(2*60000);
		input=socket.getInputStream();
		output=socket.getOutputStream();
	}

	public boolean isSending() {
		return false;
	}

	/**
	 * Each close has its own try, so one failure does not skip the rest.
	 */
	public void closeStreams() {
		if(input!=null)
		try {
			input.close();
		}
		catch (Throwable ex) {
		}
		if(output!=null)
		try {
			output.close();
		}
		catch (Throwable ex) {
		}
		if(socket!=null)
		try {
			socket.close();
		}
		catch (Throwable ex) {
		}
		if(pendingSocket!=null)
		try {
			pendingSocket.close();
		}
		catch (Throwable ex) {
		}
	}
}
