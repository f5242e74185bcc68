/*
 * Receives a file sent as numbered messenger fragments and writes it to a file or to a given
 * stream. The messenger side calls onMessage, which checks that fragments arrive in order, appends
 * their bytes to a shared refillable buffer and sends a status reply every second fragment.
 * Meanwhile run, on the task thread, sends the initial status and then drains that buffer in
 * receiveFragments. There it parses each chunk by its 3-byte length prefix, decrypts it if needed
 * and writes it out until the announced total length is reached. A lastFragment value of -1 marks
 * the transfer as stopped, and status messages carry that value back to the peer so it can react.
 */
package app.transfer;

import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.RefillableInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.swing.SwingUtilities;

public class MessengerFileReceiver extends TransferTask {

	private MessengerModuleInterface messenger;
	private RefillableInputStream fragmentBuffer;
	private int contactId;
	private String transferId=null;
	private boolean append;
	private int lastFragment=0;

	public MessengerFileReceiver(TransferManager manager,TransferCallback listener,
			File file,String transferId,int contactId,MessengerModuleInterface messenger) {

		super(manager,listener,file);
		this.fragmentBuffer=new RefillableInputStream();
		this.transferId=transferId;
		this.messenger=messenger;
		this.contactId=contactId;
	}

	public MessengerFileReceiver(TransferManager manager,TransferCallback listener,OutputStream output,
			String transferId,int contactId,MessengerModuleInterface messenger) {

		super(manager,listener,output);
		this.fragmentBuffer=new RefillableInputStream();
		this.transferId=transferId;
		this.messenger=messenger;
		this.contactId=contactId;
	}

	/**
	 * Specifies if the transfer is appended to an existing destination file.
	 */
	public void setAppend(boolean append) {
		this.append=append;
	}

	@Override
	public final void run() {
		try {
			prepare();
			initialize();
			receiveFragments();
		}
		catch (Throwable ex) {
			fail(ex);
		}
		finally {
			release();
			finish();
		}
	}

	public void onMessage(MessengerMessageInterface message,String[] params,byte[] fragment) {
		// Once cancelled or failed, lastFragment is -1 and later fragments are dropped.
		if(lastFragment==-1) return;
		int thisFragment=NumberUtils.parseInt(params[1],0);
		// The total length is taken from the first fragment that carries a nonzero value in
		// params[2].
		if(totalLength==0) totalLength=NumberUtils.parseLong(params[2],0);
		synchronized(this) {
			// Only the next consecutive number is accepted: after fragment 4, only 5 passes, and a
			// gap or a duplicate cancels the transfer. The synchronized block keeps this check and
			// the update together.
			if(thisFragment-1!=lastFragment) {
				cancel();
				return;
			}
			lastFragment=thisFragment;
		}
		if(fragment!=null) fragmentBuffer.append(fragment);
		// A status goes out after fragments 2, 4, 6 and so on, reporting the last accepted number.
		if(lastFragment%2==0) sendStatus();
	}

	@Override
	public void cancel() {
		if(cancelled) return;
		// Setting -1 first makes onMessage ignore further fragments and lets the read loop stop,
		// and the status sent below reports -1.
		this.lastFragment=-1;
		this.cancelled=true;
		try {
			// Close errors are swallowed so the status message is still sent.
			fragmentBuffer.close();
		}
		catch (Throwable ex) {
		}
		sendStatus();
	}

	private void receiveFragments() throws
		IOException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {

		try {
                	byte[] readBuffer=new byte[100368];
                	byte[] decryptBuffer=new byte[encrypted ? readBuffer.length : 0];
                	int chunkLen=-1,read;
			// When no output stream was supplied, the target file is opened here. In append mode
			// bytesDone starts at the existing file length, so the completion check counts bytes
			// already on disk.
			if(fileOutput==null) {
				fileOutput=new FileOutputStream(getFile(),append);
				if(append) bytesDone=getFile().length();
			}
			while(!cancelled) {
				if((read=fragmentBuffer.read())==-1) break;
				// Chunk length is 3 bytes little-endian: bytes 0x10, 0x27, 0x00 give 10000.
				chunkLen=(read | (fragmentBuffer.read()<<8) | (fragmentBuffer.read()<<16));
				// A zero length or a stopped transfer ends the loop.
				if(chunkLen==0 || lastFragment==-1) break;
				// The buffer grows with 128 bytes of spare room when a chunk is larger than it.
				if(chunkLen>readBuffer.length) readBuffer=new byte[chunkLen+128];
				read=0;
				int pos=0; //receive entire message
				// A chunk may arrive split across reads, so reading repeats until it is complete
				// or the buffer ends.
				while((read=fragmentBuffer.read(readBuffer,pos,chunkLen-pos))!=-1) {
					pos+=read;
					if(pos==chunkLen) break;
				}
				// An incomplete chunk means the buffer ended; the length check below then reports
				// the error.
				if(pos!=chunkLen) break;
				if(encrypted) {
					if(pos>decryptBuffer.length) decryptBuffer=new byte[pos];
					// Each chunk is decrypted as one complete cipher operation, matching the
					// sender's doFinal on every fragment.
					read=cipher.doFinal(readBuffer,0,pos,decryptBuffer,0);
					fileOutput.write(decryptBuffer,0,read);
					bytesDone+=read;
				}
				else {
					fileOutput.write(readBuffer,0,pos);
					bytesDone+=pos;					
				}
				fileOutput.flush();
				// Stops as soon as the announced length is reached, so extra data after that point
				// is not read.
				if(bytesDone>=totalLength) break;
			}
			// Fewer bytes than announced makes run call fail.
			if(bytesDone<totalLength) throw new IOException("stream closed");
		}
		finally {
			if(fileOutput==null) {
				// Status 1 is set when no output stream existed to close.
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

	@Override
	protected void fail(Throwable t) {
		super.fail(t);
		// -1 tells the peer to stop sending.
		lastFragment=-1;
		sendStatus();
	}

	public void release() {
		
	}

	private void sendStatus() {
		// Fields are separated by carriage returns: login name, last fragment, total length,
		// transfer id.
		String controlData=session.getLoginName()+"\r"+lastFragment+"\r"+totalLength+"\r"+transferId;
		messenger.sendMessageCmd(contactId,254,MessengerModuleInterface.MessageType.CONTROLMESSAGE,
			MessengerModuleInterface.MessageStatus.DEFAULT,
			null,controlData,null,0,true);
	}

	protected void initialize() {
		if(startCallback!=null) {
			if(useSwingThread) SwingUtilities.invokeLater(startCallback);
			else startCallback.run();
		}
		// The first status reports fragment 0; the sender's start waits for it.
		sendStatus();
		// The timeout is 2 minutes.
		fragmentBuffer.setTimeout(120000); //2min timeout for fragments
	}

	public boolean isSending() {
		return false;
	}
}
