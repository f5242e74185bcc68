/*
 * A Runnable that passes each FolderSyncState in a list, in list order, to the owning
 * IdleManager's removeState.
 */
package com.dorritix.mail.idle;

import java.util.ArrayList;
import java.util.Iterator;

class BatchFolderTask implements Runnable
{
  final ArrayList items;
  final IdleManager owner;

  BatchFolderTask( IdleManager anOwner, ArrayList someItems)
  {
    owner = anOwner;
    items = someItems;
  }

	public void run()
  {
    for( Iterator it = items.iterator(); it.hasNext(); )
    {
      // The cast requires every element to be a FolderSyncState; any other element throws
      // ClassCastException and the remaining items are not removed.
      owner.removeState( (FolderSyncState) it.next());
    }
  }
}
