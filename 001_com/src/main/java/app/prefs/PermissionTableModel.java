/*
 * Backs a three-column JTable of PermissionEntry rows for the owning SharePermissionsPanel. The
 * columns show name, access level and an allow-private flag. Reads decode each entry's permission
 * bits into the owner's level labels. Edits re-encode them through the owner's levelCombo, mark
 * the entry dirty and copy the result into its settings record. loadRows fills the list either
 * from the owner's contacts or from a UserPreferencesQuery.
 */
package app.prefs;

import app.attachments.UserPreferencesQuery;

import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

class PermissionTableModel extends AbstractTableModel
{
	final ColumnInfo[] columns;
	/**
	 * rows holds the displayed PermissionEntry objects. removedRows keeps every entry taken out by
	 * removeRow, in removal order.
	 */
	ArrayList rows;
	ArrayList removedRows;
	final SharePermissionsPanel owner;

	PermissionTableModel(SharePermissionsPanel owner)
	{
		super();

		this.owner = owner;

		columns = new ColumnInfo[]{
			new ColumnInfo(null,owner.bundle.getString("Name"),100,10,true),
			new ColumnInfo(null,owner.bundle.getString("Access"),20,0,true),
			new ColumnInfo(null,owner.bundle.getString("Allow_Private"),20,0,true)};

		rows = new ArrayList();
		removedRows = new ArrayList();
	}

	synchronized PermissionEntry getRow(int index)
	{
		return (PermissionEntry)rows.get(index);
	}

	/**
	 * The entry is kept in removedRows before it leaves rows, and a deletion event is fired for
	 * that single index.
	 */
	synchronized void removeRow(int index)
	{
		removedRows.add(rows.get(index));
		rows.remove(index);
		fireTableRowsDeleted(index,index);
	}

	@Override
	public int getRowCount()
	{
		return (rows == null) ? 0 : rows.size();
	}

	@Override
	public int getColumnCount()
	{
		return columns.length;
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		return columns[columnIndex].toString();
	}

	@Override
	public Class getColumnClass(int columnIndex)
	{
		// The class comes from row 0. With no rows, getValueAt returns an empty string, so every
		// column reports String.
		return getValueAt(0,columnIndex).getClass();
	}

	@Override
	public boolean isCellEditable(int rowIndex,int colIindex)
	{
		// Nothing is editable while the global pool is offline, and the name column is never
		// editable.
		if(owner.globalPool.isWorkingOffline() || (colIindex == 0))
			return false;

		// This has a side effect: it preselects the row's current level in levelCombo, because
		// setValueAt later reads the combo's index rather than the value passed in.
		if(colIindex == 1)
			owner.levelCombo.setSelectedItem(getValueAt(rowIndex,colIindex));

		return !((PermissionEntry)rows.get(rowIndex)).inherited;
	}

	@Override
	public synchronized Object getValueAt(int rowIndex,int colIndex)
	{
		int rowCount = getRowCount();

		// An index outside the list yields an empty string instead of an exception.
		if((rowIndex < 0) || (rowIndex >= rowCount))
			return "";

		PermissionEntry item = (PermissionEntry)rows.get(rowIndex);
		switch(colIndex)
		{
			default:
				return "";

			case 0:
				return item.inherited ? item.name + " (" +
					LocaleUtils.getLocalizedString("Resources/LocaleInfo","Inherited") + ")" : item.name;

			case 1:
				// the low four bits hold the access level
				if((item.permissions & 0xf) == 0)
					return "";

				// This reverses setAccessLevel. Level 1 maps to label 0, level 2 maps to label 3
				// when 0x20 is set and to label 2 otherwise, and any other nonzero level such as 4
				// maps to label 1.
				if(owner.recordType == RecordType.CALENDAR)
				{
					if((item.permissions & 0xf) == 1)
						return owner.calendarAccessLevels[0];
					else if((item.permissions & 0xf) == 2)
					{
						if((item.permissions & 0x20) > 0)
							return owner.calendarAccessLevels[3];

						return owner.calendarAccessLevels[2];
					}

					return owner.calendarAccessLevels[1];
				}

				return ((item.permissions & 0xf) != 2) ? owner.accessLevels[0] : owner.accessLevels[1];

			case 2:
				return ((item.permissions & 0x80) > 0) ? Boolean.TRUE : Boolean.FALSE;
		}
	}

	@Override
	public void setValueAt(Object value,int rowIndex,int colIindex)
	{
		PermissionEntry item = (PermissionEntry)rows.get(rowIndex);
		// The entry is marked dirty for any column, even before the value is checked.
		item.dirty = true;
		switch(colIindex)
		{
			case 1:
				int accessLevelIndex = owner.levelCombo.getSelectedIndex();
				item.setAccessLevel(owner.recordType,accessLevelIndex);
				break;

			case 2:
				// The 0x7f mask clears the 0x80 allow-private bit and everything above it, keeping
				// bits 0 to 6.
				item.permissions &= 0x7f;
				if(((Boolean)value).booleanValue())
					item.permissions |= 0x80;
		}

		item.saveForType(owner.recordType);
	}

	int loadRows(boolean addParentFolderEntry)
	{
		PermissionEntry item;
		ArrayList tempArray = new ArrayList();

		if(addParentFolderEntry)
		{
			// Only contacts with a nonzero permission word are copied.
			for(PermissionEntry contact : owner.contacts)
			{
				if(contact.permissions > 0)
					tempArray.add(contact);
			}
		}
		else
		{
			ResultSetInterface resultSet = new UserPreferencesQuery(5,
				0,owner.objectCode,owner.originalCode,owner.application).getResult();

			if(resultSet != null)
			{
				while(resultSet.moveNext())
				{
					try
					{
						int id = resultSet.getLong(0);
						int permissions = resultSet.getLong(1);
						// This local String shadows the owner field, so the panel is reached
						// through this.owner below.
						String owner = resultSet.getString(2);
						short colorIndex = resultSet.getShort(3);
						resultSet.getShort(4);
						int settings = resultSet.getLong(5);
						if(id == 0)
							continue;

						// A row counts as inherited when its column 5 value differs from the
						// panel's originalCode.
						item = new PermissionEntry(id,permissions,owner,colorIndex,(settings != this.owner.originalCode),null);

						tempArray.add(item);
					}
					catch(Throwable e)
					{
						// A row that fails to read is logged and skipped, and the loop goes on
						// with the next row.
						UVCLogger.logException(e,"GV_SelectGroupPermissions_730: " + e,false);
					}
				}
				resultSet.close();
			}
		}

		// Collections.sort uses the entries' natural ordering. The lock is held only for the
		// append below, and rows already in the list are kept.
		Collections.sort(tempArray);
		synchronized(this)
		{
			rows.addAll(tempArray);
		}

		return 1;
	}
}
