package app.sync.tables;

import app.localdb.SyncDatabaseObject;

class RepeatItemQuery extends SyncDatabaseObject {
	final RepeatItemSync owner;
	
	RepeatItemQuery(RepeatItemSync owner, String[] names) {
		super(names);
		this.owner = owner;
				
	}
	
	@Override
	public void markDirty() {
		super.markDirty();
		// Field 1 is CreatedDate, which is kept out of the dirty set.
		setFieldDirty(1, false);
	}

	@Override
	protected String buildLastModifiedQuery() {
		// RepeatItem has no LastModifiedDate column, so the created date is used instead
		return "SELECT CreatedDate FROM " + tableInfo.getTableName() + " WHERE " + tableInfo.getKeyColumn() + " = ?";
	}
	
}
