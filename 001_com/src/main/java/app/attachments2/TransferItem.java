/*
 * Tracks one transfer of an attachment through numbered states, its start and end times, and the
 * TransferInfo handle while it runs. start queues it, attach binds the handle and marks it active,
 * finish drops the handle and records the end state and time, and close marks it closed;
 * getStatusText turns the state into a localized message.
 */
package app.attachments2;

import app.transfer.TransferInfo;

import java.util.Calendar;

public class TransferItem {
	public static int STATE_QUEUED = 5;
	public static int STATE_ACTIVE = 1;
	public static int STATE_COMPLETED = 2;
	public static int STATE_FAILED = 3;
	public static int STATE_CANCELLED = 4;
	public static int STATE_CLOSED = 10;
	public Attachment attachment;
	public int direction;
	private TransferInfo handle = null;
	private Calendar startTime = null;
	private Calendar endTime = null;
	/**
	 * Starts at 0, which matches no state constant, so getStatusText returns an empty string until
	 * a state is set.
	 */
	private int state = 0;

	public TransferItem(Attachment session, int direction) {
		this.attachment = session;
		this.direction = direction;
	}

	public boolean isActive() {
		// Being active needs a handle, so finish, which clears it, ends activity even without
		// close.
		return handle != null && state != STATE_CLOSED;
	}

	public TransferInfo getHandle() {
		return handle;
	}

	public int getState() {
		return state;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public void start() {
		// Calling start on an item that attach already made active changes nothing; otherwise the
		// start time resets and the state becomes queued.
		if (state != STATE_ACTIVE) {
			startTime = Calendar.getInstance();
			state = STATE_QUEUED;
		}
	}

	public void attach(TransferInfo handle) {
		startTime = Calendar.getInstance();
		state = STATE_ACTIVE;
		this.handle = handle;
	}

	public void close() {
		state = STATE_CLOSED;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void finish(int state) {
		handle = null;
		this.state = state;
		endTime = Calendar.getInstance();
	}

	public String getStatusText() {
		if ( state == STATE_ACTIVE || state == STATE_QUEUED ) {
			return com.dorritix.utils.LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "TransferInProgress");
		}
		if ( state == STATE_FAILED ) {
			return com.dorritix.utils.LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "TransferFailed");
		}
		if ( state == STATE_COMPLETED ) {
			return com.dorritix.utils.LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "TransferCompleted");
		}
		if ( state == STATE_CANCELLED ) {
			return com.dorritix.utils.LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "TransferCancelled");
		}
		return "";
	}
}
