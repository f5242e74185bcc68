/*
 * A table of activities that keeps a reference to its owning panel.
 */
package activities;

import com.dorritix.ui.EnhancedTable;

class ActivityTable extends EnhancedTable
{
    final ActivitiesPanel owner;

    ActivityTable( ActivitiesPanel owner )
    {
        super();
        this.owner = owner;
    }

}//ActivityTable
