/*
 * Holds one activity as plain public fields filled from a database row: an appointment, task,
 * email, invoice or note, told apart by type. It also holds a body text that is loaded later. save
 * passes the item to the owning panel's update queue. containsText serves text filtering, and
 * statusText turns the packed status field into a localized label. Equality and hashing rest on
 * type and recordId, which lets loadItems drop duplicate rows through a hash set.
 */
package activities;

import resources.Messages;

import java.util.Date;

public class ActivityItem
{
    //stored in DB
    public int itemKey;//db key
    /**
     * recordId is the key that the details query matches on, together with type; loadItems fills
     * linkedId from the row's parent type column.
     */
    public int recordId, userId, noteType, type, linkedId;
    public String title;
    public Date startDate;
    /**
     * How status is packed depends on type: appointments keep it in bits 8-10, emails in bits
     * 13-14, and other types use the whole value as an index.
     */
    public int status;
    public Date dueDate;
    public String ownerName;
    public int category;
    public String contactNames;
    public int flags;
    public int extra;
    public String categories;
    public int sortKey;
    public String externalKey;
    //load dynamically
    public String bodyText;
    /**
     * Set once a details fetch has handled the item, even when no text came back, so needsDetails
     * stops reporting it.
     */
    public boolean detailsLoaded;
    final ActivitiesPanel owner;

    public ActivityItem( ActivitiesPanel owner, int itemKey, int recordId, int userId, int noteType, int type, int linkedId, String title, Date startDate, int status, Date dueDate, String ownerName, int category, String contactNames, int flags, int extra, String categories, int sortKey, String externalKey )
    {
        this.owner = owner;
        this.itemKey = itemKey;
        this.recordId = recordId;
        this.userId = userId;
        this.noteType = noteType;
        this.type = type;
        this.linkedId = linkedId;
        this.title = title;
        this.startDate = startDate;
        this.status = status;
        this.dueDate = dueDate;
        this.ownerName = ownerName;
        this.category = category;
        this.contactNames = contactNames;
        this.flags = flags;
        this.extra = extra;
        this.categories = categories;
        this.sortKey = sortKey;
        this.externalKey = externalKey;
    }

    final boolean needsDetails()
    {
        return !detailsLoaded;
    }

    final void save()
    {
        // Only queues the item with the owning panel; nothing is written here.
        owner.queueUpdate( this );
    }

    /**
     * searchStr is compared as given against lowercased fields, so a caller must pass it
     * lowercased to match without regard to case. Null fields are skipped, and bodyText counts
     * only after details are loaded.
     */
    boolean containsText( String searchStr )
    {
        if ( contactNames != null && contactNames.toLowerCase().contains( searchStr ) )
            return true;
        if ( ownerName != null && ownerName.toLowerCase().contains( searchStr ) )
            return true;
        if ( title != null && title.toLowerCase().contains( searchStr ) )
            return true;
        if ( bodyText != null && bodyText.toLowerCase().contains( searchStr ) )
            return true;

        return false;
    }

    @Override
    public String toString()
    {
        return title;
    }

    @Override
    public boolean equals( Object obj2 )
    {
        if ( !(obj2 instanceof ActivityItem) )
            return false;

        // When this item's externalKey is null, it matches any externalKey on the other item;
        // otherwise the keys must be equal.
        return (type == ((ActivityItem)obj2).type && recordId == ((ActivityItem)obj2).recordId && (externalKey == null || externalKey.equals( ((ActivityItem)obj2).externalKey ) ) );
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        // Uses only recordId and type; for example, recordId 5 and type 2 give (43*7+5)*43+2 =
        // 13160.
        hash = 43 * hash + this.recordId;
        hash = 43 * hash + this.type;
        return hash;
    }

    /**
     * With emptyWhenNA, a zero status field yields "" rather than the label at index 0, for every
     * type except tasks.
     */
    String statusText( boolean emptyWhenNA )
    {
        if ( type == 1 )
        {
            // For example, status 0x0300 gives (0x300>>8)&7 = 3, which is index 3 of
            // AppointmentStatusText.
            if ( emptyWhenNA && ((status >> 8) & 7) == 0 )
                return "";
            else
                return Messages.getStrings( "AppointmentStatusText" )[(status >> 8) & 7];
        }
        else if ( type == 2 )
        {   //get task status
            // A task status past the end of the table falls back to entry 0.
            if ( status < Messages.getStrings( "TaskStatusText" ).length  )
                return Messages.getStrings( "TaskStatusText" )[status];
            else
                return Messages.getStrings( "TaskStatusText" )[0];
        }
        else if ( type == 100 )
        {
            // Emails use the two bits at 13-14; for example, status 0x4000 gives 2.
            if ( emptyWhenNA && ((status >> 13) & 3) == 0 )
                return "";

            if ( ((status >> 13) & 3) < Messages.getStrings( "MessageStatusText" ).length )
                return Messages.getStrings( "MessageStatusText" )[(status >> 13) & 3];
        }
        else if ( type == 35 )
        {
            if ( emptyWhenNA && status == 0 )
                return "";

            if( status < Messages.getStrings( "InvoiceStatusText" ).length )
                return Messages.getStrings( "InvoiceStatusText" )[status];
        }
        else
        {
            if ( emptyWhenNA && status == 0 )
                return "";
            if ( status < Messages.getStrings( "NoteStatusText" ).length  )
                return Messages.getStrings( "NoteStatusText" )[status];
        }
        // Reached when the index lies beyond the message, invoice or note status table.
        return "";
    }

}//ActivityItem
