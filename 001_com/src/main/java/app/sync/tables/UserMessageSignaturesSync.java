/*
 * Registers the User_MessageSignatures table: its columns, schema, version string, table name with
 * a localized display name and a select procedure. The constructor ends by switching off both
 * setSyncAllowed and setLocalSync.
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class UserMessageSignaturesSync extends SyncTable
{
	private static final String[] columns = {"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "TableRef", "TableRefCode", "Description", "SignatureText", "IndexOffset", "BitFlags", "Status", "SignatureTemplateCode"};
	
	/**
	 * SignatureText holds up to 8000 characters. The column list orders fields differently from
	 * this statement; for example, IndexOffset comes before BitFlags.
	 */
	private static final String[] schema = new String[] {"CREATE TABLE User_MessageSignatures ( Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, TableRef smallint NOT NULL, TableRefCode int NOT NULL, Description varchar(200), SignatureText varchar(8000), BitFlags smallint DEFAULT 0 NOT NULL, IndexOffset smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, Status smallint DEFAULT 0 NOT NULL, SignatureTemplateCode int DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )"};
	
	
	UserMessageSignaturesSync()
	{
		super(columns, schema, "7.9");
		setTableNames("User_MessageSignatures", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncEmailAccountsTable"));
		setProcedures("GV_UVCSyncSelectUserMessageSignatures_630", null);
		setSyncAllowed(false);
		setLocalSync(false);
	}
}
