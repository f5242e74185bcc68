/*
 * Declares the single callback through which screens are told to refresh, with a RefreshType
 * naming the kind of refresh and an untyped object carrying its detail.
 */
package com.dorritix.core;

public interface RefreshScreenInterface {
	void refreshScreen(RefreshType refreshParams, Object refreshObject);

	public enum RefreshType
	{
		NORMAL,
		REFRESHCACHE,
		RECONNECTNOTIFY,
		REFRESHUSERCACHE,
		UPDATEPREFFOLDERS,
		UPDATEPREF2,
		UPDATEPREFCUSTOMFIELDS,
		UPDATEPREFUSERCOLORS,
		UPDATEPREFCATEGORIES,
		ACCOUNTMAINTENANCE,
		ADD,
		UPDATE,
		DELETE,
		TAGGEDSELECTIONUPDATE,
		TEMPORARY,
		REFRESHFILES,
		REFRESHBUDDYLISTGROUPS
	}
}
