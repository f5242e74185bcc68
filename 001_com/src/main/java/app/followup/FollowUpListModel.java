/*
 * A read-only list model over a raw ArrayList of SelectableItem objects, held by reference so
 * edits to items show through; indexes out of range give null instead of an exception.
 */
package app.followup;

import com.dorritix.columns.model.SelectableItem;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

class FollowUpListModel extends AbstractListModel
{
	ArrayList items;

	final FollowUpPanel panel;

 	FollowUpListModel(FollowUpPanel panel, ArrayList items)
	{
		this.panel = panel;
		this.items = items;
	}

	public int getSize()
	{
		return items.size();
	}

	public SelectableItem getItemAt(int index)
	{
		return index < 0 || index >= items.size() ? null : ((SelectableItem) items.get(index));
	}

	public Object getElementAt(int index)
	{
		return getItemAt(index);
	}
}
