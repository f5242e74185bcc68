/*
 * A Runnable that expunges a JavaMail folder only while it is still open. Any failure is logged
 * with the account's email address instead of being thrown.
 */
package com.dorritix.mail.idle;

import com.dorritix.utils.UVCLogger;

import javax.mail.Folder;

class ExpungeTask implements Runnable
{
  final IdleManager owner;

  final Folder folder;
  final FolderSyncState folderState;

  ExpungeTask( IdleManager anOwner, Folder folder, FolderSyncState state)
  {
    owner = anOwner;
    this.folder = folder;
    this.folderState = state;
  }

	public void run()
  {
    try
    {
      if( folder.isOpen())
        folder.expunge();
    }
    catch( Throwable t)
    {
      UVCLogger.logException( t, "expungeInBackground failed for " + folderState.account.getEmailAddress() + ": " + t.toString(), false);
    }
  }
}
