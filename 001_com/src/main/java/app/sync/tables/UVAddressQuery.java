/*
 * Handler for UVAddress rows that replaces the inherited last-modified query with a key lookup
 * returning only NULL per matching row.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;

class UVAddressQuery extends SyncDatabaseObject
{
	final UVAddressSync table;
	
	//Constructor
	UVAddressQuery(UVAddressSync table, String[] columns) {
		super(columns);
		this.table = table;
	}
	
	
	@Override
	protected String buildLastModifiedQuery()
	{
		// For table T with key column K the result is "SELECT NULL FROM T WHERE K = ?", with the
		// key bound as its one parameter.
		final StringBuilder sql = new StringBuilder();
		
		sql.append("SELECT NULL FROM ");
		sql.append(tableInfo.getTableName());
		sql.append(" WHERE ");
		sql.append(tableInfo.getKeyColumn());
		sql.append(" = ?");
		
		return sql.toString();
	}
	
}
