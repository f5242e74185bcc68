/*
 * Reloads item details in the background in batches. run drains the panel's shared pendingUpdates
 * queue under its lock, then asks the table model to load details one group at a time;
 * runSwingUpdate just repaints the table.
 */
package activities;

import com.dorritix.ui.SwingUpdateTask;

import java.util.ArrayList;
import java.util.Iterator;

class ActivityUpdateTask implements SwingUpdateTask {
    ArrayList pendingItems;
    final ActivitiesPanel panel;

    ActivityUpdateTask(ActivitiesPanel panel) {
        this.panel = panel;
        this.pendingItems = new ArrayList(Math.min(panel.pendingUpdates.size(), 10));
    }

    @Override // java.lang.Runnable
    public void run() {
        // Take at most the 10 newest queued items
        synchronized (this.panel.pendingUpdates) {
            if (this.panel.pendingUpdates.size() > 10) {
                this.pendingItems.addAll(this.panel.pendingUpdates.subList(this.panel.pendingUpdates.size() - 10, this.panel.pendingUpdates.size()));
            } else {
                this.pendingItems.addAll(this.panel.pendingUpdates);
            }
            this.panel.pendingUpdates.clear();
        }
        // Load details in groups of the same user and the same kind (type 100 or other)
        while (this.pendingItems.size() > 0) {
            int userId = ((ActivityItem) this.pendingItems.get(0)).userId;
            int type = ((ActivityItem) this.pendingItems.get(0)).type;
            ArrayList newlyRecentItemsSameType = new ArrayList(this.pendingItems.size());
            Iterator iterator = this.pendingItems.iterator();
            while (iterator.hasNext()) {
                ActivityItem item = (ActivityItem) iterator.next();
                // Example: with queued items (user 7, type 100), (user 7, type 3) and (user 7,
                // type 100), the first pass takes both type-100 items and the second takes the
                // type-3 item.
                if (item.userId == userId && ((type == 100 && item.type == 100) || (type != 100 && item.type != 100))) {
                    newlyRecentItemsSameType.add(item);
                }
            }
            // Each group contains at least its own first item, so this removal shrinks the list on
            // every pass and the loop ends.
            this.pendingItems.removeAll(newlyRecentItemsSameType);
            this.panel.tableModel.loadDetails(userId, newlyRecentItemsSameType, type == 100);
        }
    }

    @Override // com.dorritix.ui.SwingUpdateTask
    public void runSwingUpdate() {
        this.panel.table.repaint();
    }
}
