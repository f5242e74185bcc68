/*
 * Holds one attachment transfer's state code, the session driving it and two timestamps.
 * attachSession sets QUEUED and records the start time. setStateNow records a state change and
 * drops the session, which makes isActive false. getStatusText maps states to localized messages
 * and returns an empty string for 0, IDLE or any other unmatched code.
 */
package app.attachments;

import app.transfer.TransferCallback;
import com.dorritix.utils.LocaleUtils;

import java.util.Calendar;

//CheckStyle:ClassDataAbstractionCoupling OFF
public class Transfer {

	public FileAttachment entry;
	public int kind;
	private TransferCallback session = null;
	private Calendar startedAt = null;
	private Calendar stateChangedAt = null;
    /**
     * Starts at 0, which matches none of the constants below.
     */
    private int state = 0;
    
    // CheckStyle:MagicNumber OFF
	
	public static int RUNNING = 5;
	public static int QUEUED = 1;
	public static int COMPLETED = 2;
	public static int FAILED = 3;
	public static int CANCELLED = 4;
	public static int IDLE = 10;

	public Transfer(final FileAttachment entry, final int kind) {
		this.entry = entry;
		this.kind = kind;
	}

	public boolean isActive() {

		// False until attachSession supplies a session. It turns false again once setStateNow
		// clears the session or reset sets IDLE.
		return this.session != null && this.state != IDLE;
	}

	public TransferCallback getSession() {
		return this.session;
	} 
	
	public int getState() {
		return this.state; 
	}

	public Calendar getStartedAt() {
		return this.startedAt;
	}
	
	public Calendar getStateChangedAt() {
		return this.stateChangedAt;
	}
	
	public void markRunning() {
		// A QUEUED transfer is left as it is, start time included, so this moves only other states
		// to RUNNING.
		if(this.state == QUEUED){
			return;
		}
		
		this.startedAt = Calendar.getInstance();
		this.state =  RUNNING;	
	}

	public void attachSession(final TransferCallback session) {
		this.session = session;
		this.startedAt = Calendar.getInstance();
		this.state =  QUEUED;
		
	}

	public void reset() {
		this.state = IDLE;
	}

	public void setState(final int state) {
		this.state = state;
	}
	
	public void setStateNow(final int state) {
		// Clearing the session here makes isActive false, whatever state is passed in.
		this.session = null;
		this.state = state;
		this.stateChangedAt = Calendar.getInstance();
	}
	
	public String getStatusText() {
		if (this.state == QUEUED || this.state == RUNNING) {
			return LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "TransferInProgress");
		} else if (this.state == FAILED) {
			return LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "TransferFailed");
		} else if (this.state == COMPLETED) {
			return LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "TransferCompleted");
		} else if (this.state == CANCELLED) {
			return LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "TransferCancelled");
		}
		
		return "";
		
	}
}
