/*
 * Syncer for UVAddress whose last-modified lookup selects only NULL for the rows of one user,
 * bound through the table's user-code column.
 */
package app.sync2;

import app.sync.TableSyncer;

class UVAddressSync extends TableSyncer
{
	final UVAddressTable owner;

	UVAddressSync(UVAddressTable table, String[] localColumns)
	{
		super(localColumns);
		owner = table;
	}

	@Override
	protected String buildSelectLastModifiedQuery()
	{
		return "SELECT NULL FROM " + tableSync.getTableName() + " WHERE " + tableSync.getUserCodeColumn() + " = ?";
	}
}
