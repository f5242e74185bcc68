/*
 * Holds one filter's settings: identity, name, description, sort order, flag bits, visibility, the
 * search operator, and its lists of rules and actions. Instances are built from a database row by
 * fromDbRow or copied with the copy constructor, which clones every rule and action so the copy
 * can be edited on its own.
 */
package app.contacts;

import com.dorritix.database.ResultSetInterface;
import com.dorritix.utils.UVCLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * This class contains filter data.
 * 
 */
public final class FilterData
{
	/**
	 * Bits of flags; isHidden and isRequired test them independently.
	 */
	public static final int FLAG_HIDDEN				= 0x0001;
	public static final int FLAG_REQUIRED			= 0x0002;

	public ArrayList<FilterRule> conditions = new ArrayList();
	/**
	 * Null unless set by other code; the copy constructor leaves this and extraGroups null in the
	 * copy.
	 */
	public ArrayList extraItems;
	public ArrayList<FilterAction> actions = new ArrayList();
	public ArrayList extraGroups;
	public String name;
	public String description;
	public Date date;
	public int filterId;
	public int sortOrder;
	public SearchViewType operator;
	public int flags;
	public boolean visible;
	public boolean modified;

	public FilterData(int filterId, String name, SearchViewType operator, String description, int sortOrder, int flags, boolean visible)
	{
		this.filterId = filterId;
		this.name = name;
		this.operator = operator;
		this.description = description;
		this.sortOrder = sortOrder;
		this.flags = flags;
		this.visible = visible;
	}

	/**
	 * Copies scalar fields and deep-copies rules and actions; date stays null and modified false
	 * in the copy.
	 */
	public FilterData(FilterData data)
	{
		this(data.filterId, data.name, data.operator, data.description, data.sortOrder, data.flags, data.visible);
		conditions = new ArrayList(data.conditions.size());
		for(Iterator iter = data.conditions.iterator(); iter.hasNext();)
		{
			FilterRule r = (FilterRule) iter.next();
			conditions.add((FilterRule) r.clone());
		}
		actions = new ArrayList(data.actions.size());
		for(Iterator iter = data.actions.iterator(); iter.hasNext();)
		{
			FilterAction a = (FilterAction) iter.next();
			actions.add((FilterAction) a.clone());
		}
	}
	
	/**
	 * Builds a new formatter on each call with a fixed US locale, so the text form does not depend
	 * on the user's locale.
	 */
	public static SimpleDateFormat createDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	}

	public boolean isHidden()
	{
		return (flags & FLAG_HIDDEN) > 0;
	}

	public boolean isRequired()
	{
		return (flags & FLAG_REQUIRED) > 0;
	}

	/**
	 * Reads columns by zero-based index; the value at index 6 is read and discarded.
	 */
	public static FilterData fromDbRow(ResultSetInterface rs) {
		try {
			/* int id  1 */ int filterId = rs.getLong(0);
			/* string  2 */ String name = rs.getString(1);
			/* int     3 */ int flags = rs.getShort(2);
			/* int     4 */ int visibility = rs.getShort(3);
			/* int     5 */ int sortNumber = rs.getShort(4);
			/* string  6 */ String description = rs.getString(5);
			/* long    7 */ rs.getLong(6);
			/* int     8 */ short notationCode = rs.getShort(7);
			/* date    9 */ java.util.Date date = rs.getDate(8);

			// An id of zero marks a row without a filter.
			if (filterId == 0) {
				return null;
			}

			// Bit 0 of visibility set means not visible; for example 3 gives false and 2 gives
			// true.
			FilterData data = new FilterData(filterId, name, SearchViewType.fromCode(notationCode), description, sortNumber, flags, (visibility & 1) == 0);
			data.date = date;
			return data;
		} catch(Throwable t) {
			// Any failure while reading is logged and the method returns null, as for an id of
			// zero.
			UVCLogger.logException(t, "FilterData.parseDbData: " + t, false);
		}
		return null;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
