package activities;

import com.dorritix.ui.EnhancedTable;

class OwnedTask extends EnhancedTable
{
    final ActivitiesPanel owner;

    OwnedTask( ActivitiesPanel owner )
    {
        // Holds the panel for code that uses this table.
        super();
        this.owner = owner;
    }

}//OwnedTask
