package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.utils.LocaleUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * SyncTable for the FileAttachments table.
 */
class FileAttachmentsTable extends SyncTable {

	// Column names -------------------------------------------------------
	private static final String[] columnNames = 
	 {
		"Code",
		"CreatedDate",
		"LastModifiedDate",
		"LastUpdateServerID",
		"TableRef",
		"TableRefCode",
		"UserCode",
		"Description",
		"FileName",
		"FileSize",
		"FileVersionStamp",
		"ServerProviderUserCode",
		"OfflineProviderUserCode",
		"Status",
		"Private",
		"PermissionType",
		"AccessType",
		"ParentUserCode",
		"ServerFileVersionStamp",
		"FileServerID"
	 };

	// Create Statements -------------------------------------------------------
	protected static final String createTableSql =
	  "Code int NOT NULL,"+
	  " TableRef smallint NOT NULL,"+
	  " TableRefCode int NOT NULL,"+
	  " UserCode int NOT NULL,"+
	  " Description varchar(255),"+
	  " FileName varchar(255),"+
	  " FileSize bigint NOT NULL,"+
	  " FileVersionStamp TIMESTAMP,"+
	  " ServerProviderUserCode int DEFAULT 0 NOT NULL,"+
	  " OfflineProviderUserCode int DEFAULT 0 NOT NULL,"+
	  " Status smallint DEFAULT 0 NOT NULL,"+
	  " Private smallint DEFAULT 0 NOT NULL,"+
	  " PermissionType smallint DEFAULT 0 NOT NULL,"+
	  " AccessType smallint DEFAULT 0 NOT NULL,"+
	  " CreatedDate TIMESTAMP,"+
	  " LastModifiedDate TIMESTAMP,"+
	  " ParentUserCode int NOT NULL,"+
	  " localLastModifiedDate TIMESTAMP,"+
	  " ServerFileVersionStamp TIMESTAMP,"+
	  " FileServerID smallint DEFAULT 0 ";  // SQL Strings
	/**
	 * The composite key lets the same Code appear once for each ParentUserCode.
	 */
	private static final String[] createStatements = {
		"CREATE TABLE FileAttachments ( "+
	  	createTableSql +
		 " )",

		"ALTER TABLE FileAttachments ADD PRIMARY KEY (Code,ParentUserCode)",

	  "CREATE INDEX FileAttachments_TABLEREFCODEINDEX ON FileAttachments (TableRefCode)"
	};

	/**
	 * Maximum batch size when deleting items.
	 */
	private static final int MAX_BATCH_LENGTH = 4000;

	/**
	 * Default constructor. Creates a FileAttachmentsTable object.
	 */
	FileAttachmentsTable() {
		super(columnNames, createStatements, "6.3");
		setTableNames("FileAttachments", LocaleUtils.getString("Resources/LocaleInfo", "SyncFileAttachmentsTable"));
		setQueries("GV_UVCSyncSelectFileAttachments_630", "GV_FileAttachments_550");

		// Specify specific Key Column
		setKeyColumn(buildSelectQuery());
	}

	/**
	 * Constructor used by subclasses only.
	 * @param createStmts SQL statements used to create this Table
	 */
	FileAttachmentsTable(String[] createStmts) {
		// Leaves the table names, queries and key column unset, so subclasses must set them, as
		// ContactFileAttachmentsTable does.
		super(columnNames, createStmts, "6.3");
	}

	/**
	 * Returns the key column query for the FileAttachments table.
	 */
	protected static String buildSelectQuery() {
		// Subclasses replace the text "FileAttachments" here, so it must appear only as the table
		// name. Rows whose localLastModifiedDate is NULL or not after the cutoff are excluded.
		return "SELECT LastModifiedDate, Code, TableRef, TableRefCode, UserCode, Description, FileName, FileSize, FileVersionStamp, ServerProviderUserCode, Status, Private, PermissionType, AccessType FROM FileAttachments WHERE localLastModifiedDate > '2000-1-1 00:00:00'";
	}

	/**
	 * Builds a comma delimited string of the codes of the records with a status >= 128.
	 * Codes are added until the string reaches 4000 characters.
	 * @param stmt The statement used for the query.
	 * @param tableName The name of the table from which to select
	 * @return the comma delimited codes, empty if there are none
	 */
	public static String collectDeletedCodes(Statement stmt, String tableName) throws SQLException {
		StringBuilder tmp = new StringBuilder(); // Start out with empty string

		ResultSet rsDel = stmt.executeQuery("SELECT Code FROM " + tableName + " WHERE Status >= 128"); 
		// The limit counts characters, not codes, and is checked before each append. Starting at
		// 3998 characters, appending ",12345" gives 4004.
		while (rsDel.next() && tmp.length() < MAX_BATCH_LENGTH) {
			int code = rsDel.getInt(1);
			if (tmp.length() > 0) tmp.append(',');
			tmp.append(code);
		}
		rsDel.close();
		return tmp.toString();
	}

	/**
	 * Create an appropriate TableSyncer object for this Table.
	 * @param processDeletes not used
	 * @return TableSyncer for this table
	 */
	@Override
	public TableSyncer createSyncer(boolean processDeletes) {
		// The same syncer type is returned whatever the value of processDeletes.
		return new FileAttachmentsLinkSync(this, columnNames);
	}

}
