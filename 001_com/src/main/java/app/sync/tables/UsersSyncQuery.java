package app.sync.tables;

import app.localdb.SyncDatabaseObject;

/**
 * Query class for {@link UsersSync} whose last modified query always
 * returns NULL for the LastModifiedDate.
 */
class UsersSyncQuery extends SyncDatabaseObject
{
    final UsersSync owner;
    
    /**
     * Constructor.
     * @param owner owner class
     * @param columnNames column names
     */
    UsersSyncQuery(UsersSync owner, String[] columnNames)
    {
        super(columnNames);
        this.owner = owner;
    }
    
    /**
     * Returns a statement that is used to retrieve the last modified
     * date of the local database row for a requested key.
     * @return an SQL query string that returns NULL for a matching local record
     */
    @Override
    protected String buildLastModifiedQuery()
    {
        // Returning NULL makes every existing local row look as if it has no date, so each
        // incoming row is treated as newer and overwritten.
        return "SELECT NULL FROM " + tableInfo.getTableName() + " WHERE " + tableInfo.getKeyColumn() + " = ?";
    }
}
