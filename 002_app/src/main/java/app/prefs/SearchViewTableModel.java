/*
 * Holds the dialog's search views for the table and keeps deleted ones for saving. loadViews runs
 * on a background thread: it starts LoadRulesTask to read rules in parallel, reads the views
 * itself, waits on loadGate for the rules, and attaches each rule to the view whose id matches its
 * filterId. Last, it replaces rows under the model's lock, which getView, setView, removeView,
 * addView, swapViews and getValueAt also hold. A view's enabled flag marks it for writing by
 * saveViewWithRules; setValueAt, swapViews and loadViews set it on the views they change.
 */
package app.prefs;

import com.dorritix.CompletionFlag;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.h.renderer.TableColumnInfo;
import com.dorritix.utils.LocaleUtils;

import app.fileattachments.FilterQuery;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

class SearchViewTableModel extends AbstractTableModel
{

	final TableColumnInfo columns[];
	ArrayList rows;
	ArrayList deletedRows;
	private boolean loaded;
	/**
	 * LoadRulesTask signals this when its rule list is complete, and loadViews waits on it before
	 * attaching rules.
	 */
	CompletionFlag loadGate;
	final SearchViewDialog2 owner;

	SearchViewTableModel(SearchViewDialog2 dialog)
	{
		owner = dialog;

		columns = (new TableColumnInfo[]
		{new TableColumnInfo(null, dialog.strings.getString("Search_View_Name"), 100, 10, true), new TableColumnInfo(null, dialog.strings.getString("Type"), 20, 10, true)});
		loadGate = new CompletionFlag();
		loaded = false;
		rows = new ArrayList();
		deletedRows = new ArrayList();
	}

	synchronized RuleGroup getView(int i)
	{
		return (RuleGroup)rows.get(i);
	}

	synchronized void setView(int i, RuleGroup rule)
	{
		rows.set(i, rule);
		fireTableRowsUpdated(i, i);
	}

	synchronized void removeView(int i)
	{
		// The view is kept so SaveFiltersTask can send a delete for it.
		deletedRows.add(rows.get(i));
		rows.remove(i);
		fireTableRowsDeleted(i, i);
	}

	synchronized void addView(RuleGroup rulegroup)
	{
		if (rows.size() > 0)
		{
			// New views go after the current last one: if its sortOrder is 4, the added view gets
			// 5. On an empty list the view keeps its own sortOrder.
			rulegroup.sortOrder = 1 + ((RuleGroup)rows.get(rows.size() - 1)).sortOrder;
		}
		rows.add(rulegroup);
		int i = rows.size();
		fireTableRowsInserted(i - 1, i - 1);
	}

	synchronized void swapViews(int i, int j)
	{
		RuleGroup targetView = (RuleGroup)rows.get(j);
		int targetOrder = targetView.sortOrder;
		RuleGroup sourceView = (RuleGroup)rows.get(i);
		targetView.sortOrder = sourceView.sortOrder;
		sourceView.sortOrder = targetOrder;
		sourceView.enabled = true;
		targetView.enabled = true;
		rows.set(j, sourceView);
		rows.set(i, targetView);
	}

	public int getRowCount()
	{
		if (rows == null)
		{
			return 0;
		} else
		{
			return rows.size();
		}
	}

	public int getColumnCount()
	{
		return columns.length;
	}

	public String getColumnName(int i)
	{
		return columns[i].toString();
	}

	public Class getColumnClass(int i)
	{
		// Uses the value in row 0; with no rows, getValueAt returns "", so the class is String.
		return getValueAt(0, i).getClass();
	}

	public boolean isCellEditable(int i, int j)
	{
		return j == 0;
	}

	public synchronized Object getValueAt(int i, int j)
	{
		int k = getRowCount();
		if (i < 0 || i >= k)
		{
			// Rows out of range, such as while loading is still under way, show an empty string.
			return "";
		} else
		{
			RuleGroup rulegroup = (RuleGroup)rows.get(i);
			switch (j)
			{
			case 0:
				return rulegroup.name;

			case 1:
				if (!rulegroup.hasFlagTwo())
				{
					return LocaleUtils.getString("Resources/LocaleInfo", "SearchView");
				} else
				{
					return LocaleUtils.getString("Resources/LocaleInfo", "SearchFolder");
				}
			}
			return "";
		}
	}

	public void setValueAt(Object value, int i, int j)
	{
		RuleGroup rulegroup = (RuleGroup)rows.get(i);
		switch (j)
		{
		case 0:
			// An unchanged name returns without marking the view for saving.
			if (value.toString().equals(rulegroup.name))
			{
				return;
			}
			rulegroup.enabled = true;
			rulegroup.name = value.toString();
			// Names are cut to their first 50 characters.
			if (rulegroup.name.length() > 50)
			{
				rulegroup.name = rulegroup.name.substring(0, 50);
			}
			break;

		default:
			return;
		}
		return;
	}

	int loadViews()
	{
		ArrayList views = new ArrayList();
		ArrayList rules = new ArrayList();
		new ArrayList();
		owner.appContext.getThreadPool().invokeInBackground(new LoadRulesTask(this, rules));
		FilterQuery filterquery = new FilterQuery(0, owner.globalPool.getUserIDCode(), owner.sessionInfo.getValue(), owner.appContext);
		ResultSetInterface resultsetinterface = filterquery.getResultSet();
		if (resultsetinterface != null)
		{
			int i = -1;
			do
			{
				if (!resultsetinterface.moveNext())
				{
					break;
				}
				RuleGroup rulegroup = RuleGroup.fromDbData(resultsetinterface);
				if (rulegroup != null)
				{
					rulegroup.items = new ArrayList();
					rulegroup.sortColumns = new ArrayList();
					views.add(rulegroup);
					// Adjacent duplicate sort orders are pushed apart and the view is marked for
					// saving. Orders 0, 1, 1, 2 become 0, 1, 2, 3, because the bumped 2 then
					// clashes with the next view.
					if (rulegroup.sortOrder == i)
					{
						rulegroup.sortOrder++;
						rulegroup.enabled = true;
					}
					i = rulegroup.sortOrder;
				}
			} while (true);
			resultsetinterface.close();
		}
		// rules are loaded in parallel by LoadRulesTask; wait for them before attaching
		loadGate.awaitSignal(30000);
		// Each view scans the whole rule list, and a rule whose filterId matches no view is
		// dropped.
		for (Iterator viewIterator = views.iterator(); viewIterator.hasNext();)
		{
			RuleGroup view = (RuleGroup)viewIterator.next();
			for (Iterator ruleIterator = rules.iterator(); ruleIterator.hasNext();)
			{
				Rule rule = (Rule)ruleIterator.next();
				if (rule.filterId == view.id)
				{
					view.rules.add(rule);
				}
			}
		}

		// The full list replaces rows in one step, so readers see either the old list or the
		// loaded one and never a partial list.
		synchronized (this)
		{
			rows = views;
		}
		return 1;
	}
}
