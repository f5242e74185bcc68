/*
 * Sends a file or an input stream to the messenger peer as numbered control messages with code
 * 253. Each message carries one chunk prefixed by its 3-byte little-endian length, and the chunk
 * is encrypted separately when encryption is on. Flow control joins two threads through lastAck.
 * onAck is called with the peer's \r-separated status text, stores the newest acknowledged
 * fragment number and wakes the sender. Before each fragment, waitForAck blocks while the sender
 * is more than two fragments ahead. start requires the initial acknowledgement of fragment 0
 * before any data is sent.
 */
package app.transfer;

import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.swing.SwingUtilities;

import lombok.SneakyThrows;

public class MessengerFileSender extends TransferTask {

	private MessengerModuleInterface messenger;
	/**
	 * The negative start value makes start's waitForAck(0) wait, then throw unless an
	 * acknowledgement of 0 or more arrived within 30 s.
	 */
	private int lastAck=-100;

	public MessengerFileSender(TransferManager manager,TransferCallback listener,
		File file,MessengerModuleInterface messenger) {

		super(manager,listener,file);
		this.messenger=messenger;
	}

	public MessengerFileSender(TransferManager manager,TransferCallback listener,
		InputStream inputStream,long length,MessengerModuleInterface messenger) {

		super(manager,listener,inputStream,length);
		this.messenger=messenger;
	}

	@Override
	public final void run() {
		try {
			prepare();
			start();
			sendFragments();
		}
		catch (Throwable ex) {
			fail(ex);
		}
		finally {
			release();
			finish();
		}
	}

	public void onAck(MessengerMessageInterface message, String ack) {
		// The fragment number is field 1 of the status text; an unparsable value counts as 0.
		int receivedFragment=NumberUtils.parseInt(StringUtils.split(ack,'\r')[1],0);
		// Only forward progress or -1 is recorded, so late, older acknowledgements cannot move
		// lastAck back, while -1 always stops the transfer.
		if(receivedFragment==-1 || receivedFragment>lastAck) {
			synchronized(this) {
				this.lastAck=receivedFragment;
				notify();
			}
		}
	}

	// Blocks while the receiver lags behind and stops the transfer if it was cancelled or stays silent
	@SneakyThrows
	private void waitForAck(int lastFragment) {
		synchronized(this) {
			// When sending fragment 7 with lastAck below 5, this waits once, up to 30 s; a notify
			// from onAck ends the wait early.
			try {if(lastAck<lastFragment-2) wait(30000);} catch (InterruptedException ex) {}
			if(lastAck<0) throw new Exception("File transfer cancelled by client!");
			// Even after waiting, a lag of more than ten aborts the transfer: fragment 20 with
			// lastAck 9 throws.
			if(lastAck<lastFragment-10) throw new Exception("No response for last 10 file fragments. stopping!");
		}
	}

	private void sendFragment(int fragment,byte[] buffer,int fragmentLen) {
		String controlData=session.getLoginName()+"\r"+fragment+"\r"+totalLength+"\r"+session.getServerFlag();
		waitForAck(fragment);
            	messenger.sendMessageCmd(session.getUserId(),253,MessengerModuleInterface.MessageType.CONTROLMESSAGE,
			MessengerModuleInterface.MessageStatus.DEFAULT,
			null,controlData,buffer,fragmentLen,true);
	}

	public void sendFragments() throws 
		IOException, InterruptedException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {

		try {
            	    // Reads start at offset 3, leaving room for the length header.
            	    byte[] readBuffer=new byte[100240];
            	    // The extra 128 bytes leave room for encrypted output that is longer than the
            	    // plain input.
            	    byte[] encryptionBuffer=new byte[encrypted ? readBuffer.length+128 : 0];
	            int read,msgFragment=1;
                    if(fileInput==null) fileInput=new FileInputStream(getFile());
	            // Skipping bytesDone resumes after data already counted as sent.
	            fileInput.skip(bytesDone);
		    Thread thread=Thread.currentThread();
                    for(;;) {
	                // The loop stops on cancel or at end of input.
	                if(cancelled || (read=fileInput.read(readBuffer,3,readBuffer.length-3))<=0) break;
	                if(encrypted) {
	                	int encryptedLen=encryptCipher.doFinal(readBuffer,3,read,encryptionBuffer,3);
	                	// The header holds the encrypted length, which is what the receiver reads
	                	// before decrypting.
	                	encryptionBuffer[0]=(byte)(encryptedLen&0xff);
	                	encryptionBuffer[1]=(byte)((encryptedLen>>8)&0xff);
	                	encryptionBuffer[2]=(byte)((encryptedLen>>16)&0xff);
	                	sendFragment(msgFragment,encryptionBuffer,encryptedLen+3);
	                }
	                else {
	                	readBuffer[0]=(byte)(read&0xff);
	                	readBuffer[1]=(byte)((read>>8)&0xff);
	                	readBuffer[2]=(byte)((read>>16)&0xff);
	                	sendFragment(msgFragment,readBuffer,read+3);
	                }
                        // Progress counts plain bytes read, so it matches totalLength.
                        bytesDone+=(long)read;
	                msgFragment++;
	                // The loop stops at totalLength even if the source holds more data.
	                if(bytesDone>=totalLength) break;
			if(thread.isInterrupted()) throw new InterruptedException("thread interrupted");
                    }
                }
                finally {
                    if(fileInput==null) {
                        // Status 1 is set when no input was open to close.
                        status=1;
                    }
                    else {
                        fileInput.close();
                        fileInput=null;
                    }
                }
	}

	public void release() {
		
	}

	protected void start() {
		if(startCallback!=null) {
			if(useSwingThread) SwingUtilities.invokeLater(startCallback);
			else startCallback.run();
		}
		waitForAck(0);
	}

	public boolean isSending() {
		return true;
	}
}
