/*
 * Loads the activity rows for one search text in the background and then shows them in two steps.
 * run waits on the panel's shared loading flag while another load is busy, fetches rows unless
 * offline, and marks the result loaded. runSwingUpdate installs the rows and hides the busy
 * indicator, but only when run got that far.
 */
package activities;

import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.SystemUtils;

import java.util.List;

class ActivitiesLoadTask implements SwingUpdateTask {
    List results;
    boolean loaded;
    final String query;
    final ActivitiesPanel panel;

    ActivitiesLoadTask(ActivitiesPanel panel, String query) {
        this.panel = panel;
        this.query = query;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Wait up to 45 s for a running load to finish
        for (int c = 0; this.panel.loading && c < 90; c++) {
            SystemUtils.sleep(500L);
        }
        // The other load is still running after the wait, so give up and leave loaded false;
        // runSwingUpdate then does nothing.
        if (this.panel.loading) {
            return;
        }
        this.panel.loading = true;
        try {
            if (!this.panel.globalPool.isWorkingOffline()) {
                this.results = this.panel.tableModel.loadItems(0, 0, null, 0, this.query, this.panel.needsRefresh);
            }
        } finally {
            this.panel.loading = false;
        }
        this.panel.needsRefresh = false;
        this.loaded = true;
    }

    @Override // com.dorritix.ui.SwingUpdateTask
    public void runSwingUpdate() {
        if (!this.loaded) {
            return;
        }
        this.panel.tableModel.setRows(this.results);
        this.panel.tableModel.fireTableDataChanged();
        this.panel.setCursor(null);
        this.panel.loadingOverlay.setVisible(false);
        this.panel.onDataLoaded();
    }
}
