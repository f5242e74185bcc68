/*
 * Holds the data of one activity row, with identity given only by item type and source id.
 * getStatusText turns status bits into localized text chosen by item type. notifyChanged hands the
 * item to its owning panel, which schedules a refresh of it.
 */
package app.contacts;

import java.util.Date;
import resources.AppResources;

public class ActivityItem {

    public int itemId;
    public int sourceId;
    public int sortOrder;
    public int groupId;
    public int itemType;
    public int accountId;
    public String summary;
    public Date createdDate;
    public int statusFlags;
    public Date sentDate;
    public String subject;
    public int extraFlags;
    public String senderName;
    public String bodyText;
    public int attributeFlags;
    /**
     * Read through isClean; the cell renderer requests a refresh for items where this is false.
     */
    public boolean dirty;
    public int revision;
    public String externalId;
    /**
     * Panel that notifyChanged asks to schedule a refresh of this item.
     */
    final JournalActivitiesPanel owner;

    public ActivityItem(JournalActivitiesPanel owner, int itemId, int sourceId, int sortOrder, int groupId, int itemType, int accountId, String summary, Date createdDate, int statusFlags, Date sentDate, String subject, int extraFlags, String senderName, int attributeFlags, int revision, String externalId) {
        this.owner = owner;
        this.itemId = itemId;
        this.sourceId = sourceId;
        this.sortOrder = sortOrder;
        this.groupId = groupId;
        this.itemType = itemType;
        this.accountId = accountId;
        this.summary = summary;
        this.createdDate = createdDate;
        this.statusFlags = statusFlags;
        this.sentDate = sentDate;
        this.subject = subject;
        this.extraFlags = extraFlags;
        this.senderName = senderName;
        this.attributeFlags = attributeFlags;
        this.revision = revision;
        this.externalId = externalId;
    }

    final boolean isClean() {
        return !dirty;
    }

    final void notifyChanged() {
        owner.scheduleRefresh(this);
    }

    private boolean containsText(String s) {
        if (senderName != null && senderName.toLowerCase().contains(s)){
            return true;
        }
        if (subject != null && subject.toLowerCase().contains(s)){
            return true;
        }
        if (summary != null && summary.toLowerCase().contains(s)){
            return true;
        }
        if (bodyText != null && bodyText.toLowerCase().contains(s)){
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Returns null when summary is null.
        return summary;
    }

    @Override
    public boolean equals(Object obj) {
        // Only itemType and sourceId count, so two items with the same pair but different text are
        // equal; hashCode mixes the same two fields.
        if (!(obj instanceof ActivityItem)) {
            return false;
        }
        return itemType == ((ActivityItem) obj).itemType && sourceId == ((ActivityItem) obj).sourceId;
    }

    @Override
    public int hashCode() {
        // Example: sourceId 5 and itemType 2 give 43 * (301 + 5) + 2 = 13160.
        return (43 * ((43 * 7) + sourceId)) + itemType;
    }

    /**
     * Picks the status array by item type and indexes it with bits of statusFlags. With
     * skipDefault, a zero status yields an empty string for every type except 2. For types 100, 35
     * and all others, an index past the array's end also yields an empty string.
     */
    String getStatusText(boolean skipDefault) {
        if (itemType == 1) {
            // Bits 8 to 10 hold the index: statusFlags 0x300 gives 3.
            if (skipDefault && ((statusFlags >> 8) & 7) == 0) {
                return "";
            }
            return AppResources.Messages.getStringArray("AppointmentStatusText")[(statusFlags >> 8) & 7];
        } else if (itemType == 2) {
            // Type 2 always returns text and falls back to the first entry when statusFlags is out
            // of range.
            if (statusFlags < AppResources.Messages.getStringArray("TaskStatusText").length) {
                return AppResources.Messages.getStringArray("TaskStatusText")[statusFlags];
            }
            return AppResources.Messages.getStringArray("TaskStatusText")[0];
        } else if (itemType == 100) {
            // Bits 13 and 14 hold the index: statusFlags 0x4000 gives 2.
            if (skipDefault && ((statusFlags >> 13) & 3) == 0) {
                return "";
            }
            if (((statusFlags >> 13) & 3) < AppResources.Messages.getStringArray("MessageStatusText").length) {
                return AppResources.Messages.getStringArray("MessageStatusText")[(statusFlags >> 13) & 3];
            }
        } else if (itemType == 35) {
            if (skipDefault && statusFlags == 0) {
                return "";
            }
            if (statusFlags < AppResources.Messages.getStringArray("InvoiceStatusText").length) {
                return AppResources.Messages.getStringArray("InvoiceStatusText")[statusFlags];
            }
        } else {
            if (skipDefault && statusFlags == 0) {
                return "";
            }
            if (statusFlags < AppResources.Messages.getStringArray("NoteStatusText").length) {
                return AppResources.Messages.getStringArray("NoteStatusText")[statusFlags];
            }
        }
        return "";
    }
}
