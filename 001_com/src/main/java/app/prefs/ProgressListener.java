package app.prefs;

import com.dorritix.ui.SelectionListener;

/**
 * Removes a device row from the panel's table once a progress callback reports an end state.
 */
class ProgressListener implements SelectionListener
{
    private final int index;
    private boolean done;
    /**
     * The progress value that means complete; 0 also counts as an end state.
     */
    final static int FULL_PROGRESS = 100;
    final SyncPreferencePanel panel;

    /**
     * Initializes a new instance.
     */
    ProgressListener(SyncPreferencePanel my, final int modelIndex)
    {
        panel = my;
        done = false;
        index = modelIndex;
    }

    // Removes the row once the progress is at its start or end.
    @Override
    public void onChoice(int actionChoice, int progress)
    {
        // Both 0 and 100 remove the row, and the done field is never consulted, so a second end
        // callback tries to remove the same index again.
        if (progress == 0 || progress == FULL_PROGRESS)
        {
            panel.deviceModel.removeRow(index);
        }
    }
}
