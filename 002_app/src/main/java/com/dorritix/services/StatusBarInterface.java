/*
 * Contract for the application status bar and taskbar progress: adding and removing panes,
 * updating a pane's message and connection status by pane ID, and reporting progress in units of
 * work.
 */
package com.dorritix.services;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

public interface StatusBarInterface {

	public final static int PANEIDMAIN = 0;
	public final static int PANEIDSENDEMAIL = 2;
	public final static int PANEIDFILETRANSFER = 3;
	public final static int PANEIDARCHIVING = 4;
	public final static int PANEIDADMIN = 5;
	public final static int PANEIDPUBLISH = 6;

	public final static int PANEIDBACKGROUNDSYNC = 7;
	/**
	 * Fixed pane IDs stay below 10, email panes are numbered from 10 and record set panes from
	 * 100; if an offset is added to a start index, email offset 3 gives pane 13, and email offsets
	 * up to 89 stay clear of the record set range.
	 */
	public final static int PANEIDEMAILSTARTINDEX = 10;
	public final static int PANEIDRECORDSETSTARTINDEX = 100;
	
	public enum ActionType {ONLINESTATUS, BUSYSTATUS, NOTIFYMESSAGE, NOTIFYWARNINGMESSAGE}; // ONLINESTATUS: offline, connected; BUSYSTATUS: Busy ...; NOTIFYMESSAGE: messages from an object
	public enum Status { CONNECTED, BUSY, DISCONNECTED, SIGNEDOUT, NOCHANGE }
	public enum ProgressBarState { NONE, NORMAL, INDETERMINATE }

    public void addStatusPane(JPanel statusBarPanel);
    public void removeStatusPane(JPanel statusBarPanel);
	public void updateStatusBar(StatusBarInterface.ActionType actionType, int paneID, String strMessage, StatusBarInterface.Status status, ActionListener statusChangeNotify);
    public void updateTaskbarProgressBarStatus(long currentUnits, long totalUnits, ProgressBarState progressBarState);
    public void updateTaskbarProgressBarValue(long currentUnits);
}
