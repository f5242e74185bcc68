/*
 * A saved filter holding its id, name, description, search view, sort order, flag bits,
 * visibility, its Rule objects and its column list. The copy constructor clones each rule and each
 * FilterColumn, so editing the copy leaves the source's lists untouched. items, sortColumns,
 * modifiedDate and enabled are not carried over. createDateFormat supplies the yyyy-MM-dd format
 * Rule uses for date values, and fromDbData builds a group from a result set row.
 */
package app.prefs;

import com.dorritix.database.ResultSetInterface;
import com.dorritix.utils.UVCLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public final class RuleGroup
{
    public static final int FLAG_ONE = 1;

    /**
     * Has the bit value 2, separate from FLAG_ONE's 1.
     */
    public static final int FLAG_TWO = 1 << 1;

	public SearchViewType searchViewType;

	public String description;

	public int flags;

	public int sortOrder;

	public int id;

	public String name;

	public ArrayList rules = new ArrayList();

	public boolean visible;

	public Date modifiedDate;

	public ArrayList items;

	public ArrayList columns = new ArrayList();

	public ArrayList sortColumns;

	public boolean enabled;

	public RuleGroup(int id, String name, SearchViewType searchViewType, String description, int sortOrder, int flags, boolean visible)
	{
		this.id = id;
		this.name = name;
		this.searchViewType = searchViewType;
		this.description = description;
		this.sortOrder = sortOrder;
		this.flags = flags;
		this.visible = visible;
	}
	
	public RuleGroup(RuleGroup group)
	{
		this(group.id, group.name, group.searchViewType, group.description, group.sortOrder, group.flags, group.visible);
		rules = new ArrayList(group.rules.size());
		
		for (Iterator iterator = group.rules.iterator(); iterator.hasNext();)
		{
			Rule rule = (Rule) iterator.next();
			rules.add((Rule) rule.clone());
		}
		
		columns = new ArrayList(group.columns.size());
		for (Iterator iterator = group.columns.iterator(); iterator.hasNext();)
		{
			FilterColumn column = (FilterColumn) iterator.next();
			columns.add((FilterColumn) column.clone());
		}
	}
	
	public static SimpleDateFormat createDateFormat()
	{
        // A new instance is created on each call because SimpleDateFormat keeps mutable state and
        // is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }	

    public boolean hasFlagOne()
    {
    	return (flags & FLAG_ONE) > 0;
    }
    
    public boolean hasFlagTwo()
    {
    	return (flags & FLAG_TWO) > 0;
    }
	
	public static RuleGroup fromDbData(ResultSetInterface rsi)
	{
       try
       {
    	   int id = (int) rsi.getLong(0);
           String name = rsi.getString(1);
           int flags = rsi.getShort(2);
           // Bit 0 of the stored value marks the group hidden: stored 1 gives visible false, and
           // stored 0 or 2 gives true.
           int visible = rsi.getShort(3);
           int sortOrder = rsi.getShort(4);
           String description = rsi.getString(5);
           // Column 6 is read and discarded.
           rsi.getLong(6);
           // Codes with no matching view fall back to CONTACTSEARCHVIEW in fromValue.
           int searchView = rsi.getShort(7);
           Date dateModified = rsi.getDate(8);

           // Id 0 gives null, but only after all columns have been read.
           if (id == 0)
               return null;
           
           RuleGroup filter = new RuleGroup(id, name, SearchViewType.fromValue(searchView), description, sortOrder,
               flags, (visible & 1) == 0);
           
           filter.modifiedDate = dateModified;

           return filter;

       } catch (Throwable th)
       {
           // Any failure is logged and gives null.
           UVCLogger.logException(
        	   th, "FilterData.parseDbData: " + th, false);

           return null;
       }       
	}
	
	public String toString()
	{
	   return name;
	}
}
