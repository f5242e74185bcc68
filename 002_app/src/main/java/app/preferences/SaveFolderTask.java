package app.preferences;

import app.prefs.UserSettings;

import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.richtext.SwingTask;

// ------------------------------------------------------
// Helper class to shift group folder saves to
// background thread
// ------------------------------------------------------
class SaveFolderTask implements SwingTask
{
	/**
	 * saved becomes true when the folder save returns true, or when the permission save succeeds
	 * even if the folder save did not.
	 */
	boolean saved;				//Set when the folder was saved
	boolean sharedOk;
	boolean newFolder;
	boolean failed;
	final FolderDetailDialog dialog;

	SaveFolderTask (FolderDetailDialog dialog)
	{
		this.dialog = dialog;
		this.saved = false;
		this.sharedOk = false;
		this.newFolder = false;
		this.failed = false;

	}	//SaveFolderTask(.)

	public void run ()
	{
		//Save this folder in this background thread
		newFolder = (dialog.folder.getFolderCode() == 0) && !dialog.inInbox;
		
		// New means code 0 and not the inbox placeholder. Only a new folder is published through
		// lastSavedFolder.
		try
		{
			// Any Throwable is caught, so a failure never escapes the pool thread. It leaves saved
			// false and keeps the dialog open.
			saved = dialog.save (newFolder);
		}
		catch (Throwable fail)
		{
			//Indicate a failure occurred;
			failed = true;
			fail.printStackTrace ();
		}

		//If we were asked to save specific targets, do that as well
		if (!failed && ((dialog.shareTargets != null) || (dialog.excludedTargets != null)))
		{
			// Permissions are saved even when the folder save returned false, but not after it threw. The second constructor
			// always passes empty lists, so this step always runs for dialogs built with it.
			sharedOk = FolderPermissionsDialog.savePermissions
				(dialog.globalPool, dialog.folder.getFolderCode (), 
						dialog.inInbox, dialog.shareTargets, dialog.excludedTargets);

			if (sharedOk)
			{
				saved = true;
			}
		}

	}	//run()

	public void runSwingUpdate ()
	{
		// ------------------------------------------------------
		// Restore the cursor and hide the busy indicator
		// ------------------------------------------------------
		dialog.setCursor (null);
		dialog.busyOverlay.setVisible (false);

		// ------------------------------------------------------
		// If we saved the data, tell the refresh element
		// ------------------------------------------------------
		if (saved)
		{
			//We want to return a reference to this, with the correct code for the caller
			if (newFolder)
			{
				FolderDetailDialog.lastSavedFolder = dialog.folder;
			}

			UserSettings settings = (UserSettings)dialog.application.getUserPreferenceData();
			// The folder refresh is bracketed by begin and end on the same settings object.
			settings.beginFolderRefresh();
			dialog.refreshListener.refreshScreen (RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS, null);
			((UserSettings)dialog.application.getUserPreferenceData()).endFolderRefresh();
			
		}

		//If we didn't fail, close the dialog
		if (!failed)
		{
			// The dialog closes whenever no exception occurred, even if nothing was saved. After
			// an exception it stays open with the entered values.
			dialog.closeDialog (); //Get rid of the dialog
		}

	}	//runSwingUpdate()

}	//SaveFolderTask
