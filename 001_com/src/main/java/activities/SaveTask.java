/*
 * A save callback that asks the owning activities panel to refresh when it runs.
 */
package activities;

import com.dorritix.module.SaveRunnable;

class SaveTask extends SaveRunnable
{
    final ActivitiesPanel owner;

    SaveTask( ActivitiesPanel owner )
    {
        super();
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.requestRefresh();
    }
    
}//SaveTask
