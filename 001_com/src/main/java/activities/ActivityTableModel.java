/*
 * Supplies the activity table's cells and loads its rows. loadItems runs a remote procedure using
 * the owning panel's owner, date range, item type, user and filter settings, turns each row into
 * an ActivityItem and drops duplicates. It keeps the result in items, then filters that list in
 * memory by time, type, category, note type and search text. loadDetails later fetches body text,
 * in comma-separated id batches, for items that lack it. inProgress, guarded by its own lock,
 * keeps concurrent callers from fetching the same item twice.
 */
package activities;

import app.attachments.ContactJournalQuery;
import app.schedule.Task;
import com.dorritix.columns.model.CellStyle;
import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.columns.model.ListItem;
import com.dorritix.data.CategoryData;
import com.dorritix.data.NoteTypeData;
import com.dorritix.data.UserInfoData;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.editor.html.HtmlViewKit;
import com.dorritix.editor.ui.IconLoader;
import com.dorritix.table.BaseTableModel;
import com.dorritix.utils.DateUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.TimeZoneUtils;
import com.dorritix.utils.UVCLogger;
import resources.Messages;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JTable;
import javax.swing.JTextPane;

public class ActivityTableModel extends BaseTableModel
{
    final ActivitiesPanel owner;
    //ActivityItem data
    final ColumnInfo[] columns7 =
    {
        new ColumnInfo( "Resources/LocaleInfo",             "Type",           50, 10, true ),
        new ColumnInfo( "Resources/MainPackage/LocaleInfo", "Description",   250, 10, true ),
        new ColumnInfo( "Resources/MainPackage/LocaleInfo", "Date",          100, 10, true ),
        new ColumnInfo( "Resources/MainPackage/LocaleInfo", "Status",        100, 10, true ),
        new ColumnInfo( "Resources/LocaleInfo",             "Owner_Name",    100, 10, true ),
        new ColumnInfo( "Resources/MainPackage/LocaleInfo", "",              25,  false, 0, true, null, "File_Attachments", "File_Attachments", "Attachments", 1 ),
        new ColumnInfo( "Resources/MainPackage/LocaleInfo", "Categories",     50, 10, true ),
        new ColumnInfo( "Resources/MainPackage/LocaleInfo", "Linked_Contacts",50, 10, true ),
    };
    /**
     * The last full result of loadItems; it is replaced only when loadAll is true, and filtered
     * lists are otherwise built from it.
     */
    ArrayList items = new ArrayList();
    /**
     * emptyCell and attachmentCell are shared by every row in column 5, with sort values 0 and 1,
     * so rows with attachments sort apart from the rest.
     */
    private final ListItem emptyCell;
    private final ListItem attachmentCell;

    /**
     * Built once in the constructor and reused for every type cell.
     */
    private final CellStyle todoIcon, calendarIcon, inboxIcon, noteIcon, invoiceIcon;
    //items currently being loaded
    private final ArrayList inProgress = new ArrayList( 1000 );

    ActivityTableModel( ActivitiesPanel owner, JTable table )
    {
        super(table);
        this.owner = owner;

        // Column 2 is the date, which serves as the alternate sort key.
        setAltSortColumn( 2 );//sort by date

        todoIcon = new CellStyle( null, IconLoader.getIcon( "ToDo16", true ) );
        calendarIcon = new CellStyle( null, IconLoader.getIcon( "Calendar16", true ) );
        inboxIcon = new CellStyle( null, IconLoader.getIcon( "Inbox16", true ) );
        noteIcon = new CellStyle( null, IconLoader.getIcon( "Note16", true ) );
        invoiceIcon = new CellStyle( null, IconLoader.getIcon( "Invoice16", true ) );

        // Column 5's icon must be set before attachmentCell is built, because that cell reuses it.
        columns7[5].icon = IconLoader.getIcon( "Messenger/Attached", true );
        emptyCell = new ListItem( "", null, 0 );
        attachmentCell = new ListItem( "", new CellStyle( null, columns7[5].icon ), 1 );

        // Rows start empty; getItem reads from these rows, not from items.
        setRows( new ArrayList() );
        setColumns( columns7 );
    }

    ActivityItem getItem( int rowIndex )
    {
        return (ActivityItem)getRows().get( rowIndex );
    }

    @Override
    public Class getColumnClass( int columnIndex )
    {
        // Reports ListItem for the type, date and status columns and String for all other columns.
        if ( columnIndex == 0 || columnIndex == 2 || columnIndex == 3 )
            return ListItem.class;
        else
            return String.class;
    }

    @Override
    public boolean isCellEditable( int rowIndex, int columnIndex )
    {
        // The whole table is read-only.
        return false;
    }

    @Override
    public Object getCellValue( Object row, int columnIndex )
    {
        final ActivityItem item = (ActivityItem)row;

        switch ( columnIndex )
        {
            case 0://Type
                if ( item.type == 1 )
                {
                    String type = LocaleUtils.getString( "Resources/LocaleInfo", "Appointment/Event" );
                    // Categories 0 to 6 append the matching AppointmentCategoryText label; higher
                    // values leave only the base label.
                    if ( item.category <= 6 )
                        type += " " + Messages.getStrings( "AppointmentCategoryText" )[item.category];
                    return new ListItem( type, calendarIcon, null );
                }
                else if ( item.type == 2 )
                    return new ListItem( LocaleUtils.getString( "Resources/LocaleInfo", "Task" ), todoIcon, null );
                else if ( item.type == 100 )
                {
                    return new ListItem( LocaleUtils.getString( "Resources/LocaleInfo", "Email" ), inboxIcon, null );
                }
                else if ( item.type == 35 )
                    return new ListItem( LocaleUtils.getString( "Resources/LocaleInfo", "Invoice" ), invoiceIcon, null );
                else
                {
                    String noteLabel = LocaleUtils.getString( "Resources/LocaleInfo", "Note" );
                    if ( item.noteType != 0 )
                    {
                        // Finds the note type's display name in the panel's noteTypes list; an
                        // unknown code leaves a plain "Note" label.
                        for ( NoteTypeData noteType : owner.noteTypes )
                        {
                            if ( item.noteType == noteType.code )
                            {
                                noteLabel += " - " + noteType.toString();
                                break;
                            }
                        }
                    }
                    return new ListItem( noteLabel, noteIcon, null );
                }
            case 1://Description
                return item.toString();
            case 2://Date
                // Tasks, emails and notes show the due date when one is set; appointments and
                // invoices always show the start date. The Date itself becomes the ListItem's sort
                // value, so sorting is by time rather than by the formatted text.
                Date colDate = (item.type != 1 && item.type != 35 && item.dueDate != null? item.dueDate : item.startDate);
                return new ListItem( DateUtils.formatRelative( colDate, null, null, DateUtils.getFormat( 3 ), true, false ), null, colDate );
            case 3://Status
                {
                    final String text = item.statusText( false );

                    // The sort value depends on type: appointments use status>>8, emails the
                    // two-bit field, and other types the raw status.
                    if ( item.type == 1 )
                        return new ListItem( text, null, item.status >> 8 );
                    else if ( item.type == 2 )
                    {
                        CellStyle style = new CellStyle( null, null );
                        // A task whose status is not 1 and whose due date is before now gets the
                        // attention icon; status 1 gets the progress icon whatever its due date.
                        if ( item.status != 1 && item.dueDate != null && item.dueDate.compareTo( Calendar.getInstance().getTime() ) < 0 )
                            style.icon = owner.attentionIcon;
                        else if ( item.status == 1 )
                            style.icon = owner.progressIcon;
                        return new ListItem( text, style, item.status );
                    }
                    else if ( item.type == 100 )
                        return new ListItem( text, null, (item.status >> 13) & 3 );
                    else
                        return new ListItem( text, null, item.status );
                }
            case 4://Owner
                {
                    String owner = item.ownerName;
                    // Non-empty contactNames appends, in parentheses, whatever
                    // Task.extractSecondLine returns for it.
                    if ( item.contactNames != null && item.contactNames.length() > 0 )
                        owner += " (" + Task.extractSecondLine( item.contactNames ) + ")";
                    return owner;
                }
            case 5://attachments flag
                // Bit 0x1000 of flags selects the shared attachment cell.
                if ( (item.flags & 0x1000) > 0 )
                    return attachmentCell;
                else
                    return emptyCell;

            case 6://Categories
                ListItem category = new ListItem( item.categories, null, null );
                // The icon is built by matching the names in item.categories against the panel's
                // categories; an empty or null string leaves the cell without a style.
                if ( item.categories != null && item.categories.length() > 0 )
                {
                    category.style = new CellStyle( null, null );
                    category.style.icon = CategoryData.getIcon( CategoryData.getCategoriesFromString( owner.categories, item.categories, false ) , 60 );
                }
                return category;
            case 7://externalKey
                // Returns externalKey unchanged.
                return item.externalKey;
        }
        // Any column index past 7 yields an empty string.
        return "";
    }

    //----------------------------------------------------------------------------------------------

    List loadItems( int time, int type, String category, int noteType, String search, boolean loadAll )
    {
        // With loadAll, items is rebuilt from the database; without it, only the cached items are
        // refiltered.
        if ( loadAll )
        {
            ArrayList newItems = new ArrayList(), docs = new ArrayList();
            HashSet uniqueItemsHash = new HashSet();

            // Seven parameters, at indices 0 to 6, are filled below from the panel's current
            // settings.
            RemoteProcedureInterface procedure = owner.globalPool.getRemoteProcedure( "GV_SelectDashboardActivityDetails_810", 7, null );
            procedure.setRecordReqCount( 500 );

            procedure.setParamValue( 0, (short)0 );
            procedure.setParamValue( 1, (short)owner.ownerId );
            procedure.setParamValue( 2, owner.fromDate, false );
            procedure.setParamValue( 3, owner.toDate, false );
            procedure.setParamValue( 4, owner.itemType );
            procedure.setParamValue( 5, owner.userCode );
            procedure.setParamValue( 6, owner.filterText );

            // Rows are read only when executeQuery returns 0; otherwise items becomes an empty
            // list.
            if ( procedure.executeQuery( false ) == 0 )
            {
                while ( procedure.moveNext() )
                {
                    try
                    {
                        // Columns are read in a fixed order through an incrementing index, so this
                        // order must match the procedure's result layout.
                        int paramNmbr = 0;

                        int itemKey = procedure.getLong(paramNmbr++);
                        short itemType = procedure.getShort(paramNmbr++);
                        short parentType = procedure.getShort(paramNmbr++);
                        int parentKey = procedure.getLong(paramNmbr++);
                        String title = procedure.getString(paramNmbr++);
                        Date startDate = procedure.getDate(paramNmbr++);
                        short status = procedure.getShort(paramNmbr++);
                        int ownerCode = procedure.getLong(paramNmbr++);
                        int noteType2 = procedure.getLong(paramNmbr++);
                        Date dueDate = procedure.getDate(paramNmbr++);
                        short category2 = procedure.getShort(paramNmbr++);
                        String contactNames = procedure.getString(paramNmbr++);
                        int itemFlags = procedure.getLong(paramNmbr++);
                        int itemExtra = procedure.getLong(paramNmbr++);
                        String categories = procedure.getString(paramNmbr++);
                        int sortKey = procedure.getLong(paramNmbr++);
                        String extKey = procedure.getStringNoNull(paramNmbr++);

                        // The owner name is resolved through the messenger module; an unknown code
                        // gives an empty name.
                        UserInfoData owner = this.owner.application.getMessengerModule().getUserInfoDataFromCode( ownerCode, null );

                        if ( itemType == 100 )
                        {
                            GregorianCalendar cal = new GregorianCalendar();
                            if ( (itemFlags & 0x2000) > 0 )//convert from GMT
                            {
                                cal.setTime( startDate );
                                // Shifts the time by the offset between the default time zone and
                                // GMT at that date.
                                cal.add( Calendar.MINUTE, TimeZoneUtils.getOffsetMinutes( TimeZone.getDefault().getID(), "GMT", cal ) );
                                startDate = cal.getTime();
                            }
                        }

                        // Note the mapping: parentKey becomes recordId, parentType becomes
                        // linkedId, and ownerCode becomes userId.
                        ActivityItem item = new ActivityItem( this.owner, itemKey, parentKey, ownerCode, noteType2, itemType, parentType, title, startDate, status, dueDate, owner == null ? "" : owner.getFullName(), category2, contactNames, itemFlags, itemExtra, categories, sortKey, extKey );
                        // A row equal to an earlier one (same type, recordId and externalKey) is
                        // skipped, and the first one is kept.
                        if ( uniqueItemsHash.contains( item ) )
                            continue;
                        newItems.add( item );
                        uniqueItemsHash.add( item );
                    }
                    catch ( Throwable e )
                    {
                        // A failing row is logged and skipped, and the following rows still load.
                        UVCLogger.logException( e, "SelectContactJournalActivities: " + e, false );
                    }
                }
            }
            procedure.close();
            newItems.addAll( docs );
            items = newItems;
        }

        // With no filter set, the cached list itself is returned, not a copy. search must not be
        // null, since its length is read.
        if ( time == 0 && type == 0 && noteType == 0 && category == null && search.length() == 0 )
            return items;

        // now is taken once, so every item is compared against the same instant.
        Calendar now = Calendar.getInstance();
        ArrayList actualItems = new ArrayList();
        for ( int i = 0; i < items.size(); i++ )
        {
            ActivityItem item = (ActivityItem)items.get( i );
            boolean add = false;

            // Type filter 0 accepts all types. Time 0 keeps every item; for appointments, time 1
            // or 2 keeps future starts and time 3 keeps past starts.
            if ( item.type == 1 && (type == 0 || type == 1) )
            {
                if ( time == 0 || (time <= 2 && item.startDate.after( now.getTime() ) ) || (time == 3 && item.startDate.before( now.getTime() ) ) )
                    add = true;
            }
            else if ( item.type == 2 && (type == 0 || type == 2) )
            {
                // Tasks: time 3 keeps status 1, and time 1 or 2 keeps any status other than 1 and
                // 3.
                if ( time == 0 || (item.status == 1 && time == 3) || (item.status != 1 && item.status != 3 && time <= 2) )
                    add = true;
            }
            else if ( item.type == 3 && (type == 0 || type == 3) )
            {
                // Type 3 items, chosen by type filter 3: time 3 keeps status 3, and time 1 or 2
                // excludes statuses 3 and 5.
                if ( time == 0 || (item.status == 3 && time == 3) || (item.status != 3 && item.status != 5 && time <= 2) )
                    add = true;
            }
            else if ( item.type == 35 && (type == 0 || type == 4) )
            {
                // Invoices are chosen by type filter 4: time 3 keeps status 2, and time 1 or 2
                // excludes statuses 2 and 3.
                if ( time == 0 || (item.status == 2 && time == 3) || (item.status != 2 && item.status != 3 && time <= 2) )
                    add = true;
            }
            else if ( item.type == 100 && (type == 0 || type == 5) )
            {
                // Emails are chosen by type filter 5 and use the two-bit field: time 3 keeps 2,
                // time 1 keeps 1, and time 2 keeps 0 or 1. For example, status 0x2000 gives 1 and
                // passes times 1 and 2. An item of any other type never passes once a filter
                // applies.
                if ( time == 0 || ((item.status >> 13) & 3) == 2 && time == 3 || ((item.status >> 13) & 3) == 1 && time == 1 || ((item.status >> 13) & 3) <= 1 && time == 2 )
                    add = true;
            }

            // category must equal one of the comma-separated entries exactly.
            if ( add && category != null )
            {
                add = false;
                final String[] categoryArray = StringUtils.split( item.categories, ',' );
                for ( String categoryArray1 : categoryArray )
                {
                    if ( category.equals( categoryArray1 ) )
                    {
                        add = true;
                        break;
                    }
                }
            }

            if ( add && noteType != 0 )
                add = (noteType == item.noteType);

            // search is passed to containsText unchanged.
            if ( add && search.length() > 0 )
                add = item.containsText( search );

            if ( add )
                actualItems.add( item );
        }
        return actualItems;
    }

    /**
     * Moves items that need details from the shared iterator into fetchList, skipping any already
     * listed in inProgress, and builds matching comma-separated id and type lists. It stops once
     * the id text passes 7900 characters and leaves the iterator where the next batch starts. The
     * picked items are marked before the lock is released, so a second thread skips them.
     */
    private String collectIds( Iterator it, ArrayList fetchList, StringBuilder tempIds, StringBuilder itemTypes )
    {
        synchronized ( inProgress )
        {
            while ( it.hasNext() )
            {
                ActivityItem item = (ActivityItem)it.next();
                if ( !item.needsDetails() )
                    continue;

                if ( inProgress.contains( item ) )//another thread is getting item's info
                    continue;

                fetchList.add( item );

                if ( tempIds.length() > 0 )
                {
                    tempIds.append( ',' );
                    itemTypes.append( ',' );
                }
                tempIds.append( item.recordId );
                itemTypes.append( item.type );

                // The length is checked after appending, so one batch can run a few characters
                // past 7900.
                if ( tempIds.length() > 7900 )
                    break;
            }

            inProgress.addAll( fetchList );//mark items as being fetched
        }
        return tempIds.toString();
    }

    /**
     * Collects item details. Can be called from several threads.
     */
    void loadDetails( int userCode, List itemsList, boolean embeded )
    {
        // The size is read without the lock and only for logging.
        if ( inProgress.size() > 0 )
            UVCLogger.logInfo( "fetchItemDetails fetchInProgressList size = "+inProgress.size() );

        //text pane shared by all parsed item bodies
        final JTextPane htmlComp = new JTextPane();
        // cloneKit and htmlComp are reused for every body in this call.
        final HtmlViewKit cloneKit = new HtmlViewKit();
        // Each pass takes one batch from the shared iterator through collectIds; the loop ends
        // once the iterator is drained.
        for ( Iterator it = itemsList.iterator(); it.hasNext(); )
        {
            ArrayList fetchList = new ArrayList( 1000 );
            StringBuilder tempIds = new StringBuilder();
            StringBuilder itemTypes = new StringBuilder();

            String ids = collectIds( it, fetchList, tempIds, itemTypes );
            try
            {
                if ( ids.length() > 0 )
                {
                    ContactJournalQuery queryInterface;
                    // Embedded mode queries by ids alone and treats every result as type 100; the
                    // other mode passes the types and reads each row's type from column 2.
                    if ( embeded )
                        queryInterface = new ContactJournalQuery( 3, 1, null, ids, userCode, owner.application );
                    else
                        queryInterface = new ContactJournalQuery( 2, 1, itemTypes.toString(), ids, userCode, owner.application );

                    ResultSetInterface result = queryInterface.getResult();
                    while ( result.moveNext() )
                    {
                        try
                        {
                            int type = 100;
                            int recordId = result.getLong(0);
                            String text = result.getString(1);
                            String header = "";
                            if ( !embeded )
                                type = result.getLong(2);

                            // A result row is matched to the batch item with the same recordId and
                            // type; the break means only the first match is filled.
                            for ( Iterator j = fetchList.iterator(); j.hasNext(); )
                            {
                                ActivityItem item = (ActivityItem)j.next();
                                if ( item.recordId == recordId && item.type == type )//add item text
                                {
                                    // The item is marked loaded even when its text is null.
                                    item.detailsLoaded = true;

                                    if ( text == null )
                                        break;

                                    // Text longer than 10 characters that starts with "<body", in
                                    // any case, gets an "<html>" prefix.
                                    if ( text.length() > 10 && text.substring( 0, "<body".length() ).equalsIgnoreCase( "<body" ) )
                                        text = "<html>" + text;//prefix body fragment with an html tag
                                    else if ( embeded && (item.flags & 0x400) > 0 )
                                    {//split off the first line as header
                                        // The header runs up to the first carriage return, and the
                                        // remaining text starts after it.
                                        int idx = text.indexOf( '\r' );
                                        if ( idx != -1 )
                                        {
                                            header = text.substring( 0, idx );
                                            text = text.substring( idx + 1 );
                                        }
                                    }
                                    item.bodyText = cloneKit.loadContent( text, header, htmlComp );

                                    // The loaded text is cut to 500 characters, and carriage
                                    // returns and line feeds become spaces.
                                    if ( item.bodyText.length() > 500 )
                                        item.bodyText = item.bodyText.substring( 0, 500 );

                                    item.bodyText = item.bodyText.replace( '\r', ' ' );
                                    item.bodyText = item.bodyText.replace( '\n', ' ' );
                                    break;
                                }
                            }
                        }
                        catch ( Throwable e )
                        {
                            // A failing row is logged, and the rest of the result is still read.
                            UVCLogger.logException( e, "SelectContactJournalActivities: " + e, false );
                        }
                    }
                    result.close();
                }
            }
            finally
            {
                // Runs even if the query throws, so the batch is always released and a later call
                // can try those items again.
                synchronized ( inProgress )
                {
                    inProgress.removeAll( fetchList ); // remove fetched items, including the one has generated exception
                }
            }
        }

        // Afterwards every item still lacking details is marked loaded. This includes items
        // missing from the result and items skipped because another thread held them, so they are
        // not fetched again.
        for ( Iterator it = itemsList.iterator(); it.hasNext(); )
        {
            ActivityItem item = (ActivityItem)it.next();
            if ( !item.needsDetails() )
                continue;

            item.detailsLoaded = true;
        }
    }

}//ActivityTableModel
