/*
 * Registers the User_MessageTrustedSource table with its columns, schema, version string,
 * localized display name and select procedure. The constructor then switches off both
 * setSyncAllowed and setLocalSync.
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class UserMessageTrustedSourceSync extends SyncTable
{
	private static final String[] columns = {"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "Type", "RecipientType", "SourceUserCode", "EmailAddress", "Status"};
	
	/**
	 * CREATE TABLE declares Code without a key. The second statement adds the primary key, so it
	 * must run after the table exists.
	 */
	private static final String[] schema = new String[] {"CREATE TABLE User_MessageTrustedSource ( Code int NOT NULL, UserCode int DEFAULT 0 NOT NULL, Type smallint NOT NULL, RecipientType smallint NOT NULL, SourceUserCode int DEFAULT 0 NOT NULL, EmailAddress varchar(255) NOT NULL, Status smallint DEFAULT 0 NOT NULL, LastModifiedDate TIMESTAMP, CreatedDate TIMESTAMP, localLastModifiedDate TIMESTAMP )", "ALTER TABLE User_MessageTrustedSource ADD PRIMARY KEY (Code)"};
	
	
	UserMessageTrustedSourceSync()
	{
		super(columns, schema, "7.31");
		setTableNames("User_MessageTrustedSource", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncUserMessageEmailRecipientsTable"));
		setProcedures("GV_UVCSyncSelectUserMessageTrustedSource_730", null);
		setSyncAllowed(false);
		setLocalSync(false);
	}
}
