/*
 * Declares the local User_EmailAccounts table for sync. It supplies the column list the syncer
 * exchanges, a DDL built by joining string fragments, an index on UserCode, the remote fetch
 * procedure and a locale display name. Sync and push both start off. Without a createSyncer
 * override, the table uses SyncTable's default syncer. Its version argument is "6.31", where the
 * neighbouring tables pass "6.3".
 */
package app.sync2;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class EmailAccountsTable extends SyncTable {
    private static final String[] columns;
    private static final String[] sqlStatements;

    EmailAccountsTable() {
        super(columns, sqlStatements, "6.31");
        setTableNames("User_EmailAccounts", LocaleUtils.getString("Resources/LocaleInfo", "SyncEmailAccountsTable"));
        setQueries("GV_UVCSyncSelectUserEmailAccounts_630", null);
        this.setEnabled(false);
        this.setPushEnabled(false);
    }

    static {
        // Entries follow the exchanged row layout rather than the DDL order. LastUpdateServerID
        // appears here but has no column in the CREATE TABLE, and localLastModifiedDate appears in
        // the DDL but not here.
        columns = new String[]{
                "Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "AccountType", "Name", "Organization", "EmailName", "EmailAddress", "ReplyEmailAddress ", "IncomingServerAddress ", "OutgoingServerAddress", "UserName", "UserPassword", "RememberPassword", "SPASecureLogin", "OutgoingServerLoginType", "OutgoingServerUserName", "OutgoingServerUserPassword", "OutgoingServerRememberPassword", "OutgoingServerSPASecureLogin", "IncomingServerPort", "IncomingUseSSL", "OutgoingServerPort", "OutgoingUseSSL", "LeaveCopyOnServer", "RemoveCopyAfterNumDays", "RemoveCopyFlags", "SyncPeriod", "ConnectionTimeout", "BlockRemoteImages", "DefaultAttachmentFolder", "PromptAttachmentFolder", "ReturnReceiptFlags", "Status", "EnableSpamFilter", "SpamFilterBitFlags", "EnablePGPSupport", "PGPUserID", "DefaultSignEncrypt", "ApplySignature", "UVCProxyType", "IndexOffset", "DraftFolderCode", "DraftFolderPath", "TemplateFolderCode", "TemplateFolderPath", "DeletedItemsFolderPath", "ArchivesFolderCode", "ArchivesFolderPath", "SentItemsFolderCode", "SentItemsFolderPath", "VacationResponderActive", "VacationResponderStartDate", "VacationResponderStopDate", "VacationResponderSubject", "VacationResponderText", "VacationResponderFlags"};
        // The fragments are joined by plain concatenation, so each one after the first begins with
        // a comma; dropping one would fuse two column definitions into invalid SQL. Most numeric
        // flag columns are NOT NULL with no DEFAULT, so every insert must supply them. Only the
        // folder-path and vacation-responder columns are declared NULL explicitly, and the
        // vacation-responder dates use datetime while CreatedDate and LastModifiedDate use
        // TIMESTAMP. The second statement adds the UserCode index.
        sqlStatements = new String[]{
                "CREATE TABLE User_EmailAccounts ( Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, AccountType smallint NOT NULL, " + "Name varchar(200), Organization varchar(200), EmailName varchar(200), EmailAddress varchar(255), ReplyEmailAddress varchar(255)" + ", IncomingServerAddress varchar(255), OutgoingServerAddress varchar(255), UserName varchar(200), UserPassword varchar(200)" + ", RememberPassword smallint NOT NULL, SPASecureLogin smallint NOT NULL, OutgoingServerLoginType smallint NOT NULL, OutgoingServerUserName varchar(200)" + ", OutgoingServerUserPassword varchar(200), OutgoingServerRememberPassword smallint NOT NULL, OutgoingServerSPASecureLogin smallint NOT NULL" + ", IncomingServerPort int NOT NULL, IncomingUseSSL smallint NOT NULL, OutgoingServerPort int NOT NULL, OutgoingUseSSL smallint NOT NULL, LeaveCopyOnServer smallint NOT NULL, RemoveCopyAfterNumDays smallint NOT NULL" + ", RemoveCopyFlags smallint NOT NULL, SyncPeriod smallint NOT NULL, ConnectionTimeout smallint NOT NULL, BlockRemoteImages smallint NOT NULL, DefaultAttachmentFolder varchar(255), PromptAttachmentFolder smallint NOT NULL" + ", ReturnReceiptFlags smallint NOT NULL, Status smallint NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP" + ", EnableSpamFilter smallint NOT NULL, SpamFilterBitFlags smallint NOT NULL, EnablePGPSupport smallint NOT NULL, PGPUserID varchar(255), DefaultSignEncrypt smallint NOT NULL" + ", ApplySignature int NOT NULL, UVCProxyType smallint NOT NULL, IndexOffset smallint NOT NULL, DraftFolderCode int NOT NULL, DraftFolderPath varchar(255) NULL" + ", TemplateFolderCode int NOT NULL, TemplateFolderPath varchar(255) NULL, DeletedItemsFolderPath varchar(255) NULL" + ", ArchivesFolderCode int NOT NULL, ArchivesFolderPath varchar(255) NULL, SentItemsFolderCode int NOT NULL, SentItemsFolderPath varchar(255) NULL" + ", VacationResponderActive smallint NOT NULL, VacationResponderStartDate datetime NULL, VacationResponderStopDate datetime NULL, VacationResponderSubject varchar(1000) NULL, VacationResponderText varchar(8000) NULL, VacationResponderFlags smallint NOT NULL" + ", localLastModifiedDate TIMESTAMP )", "CREATE INDEX User_EmailAccounts_USERCODEINDEX ON User_EmailAccounts (UserCode)"};
    }
}
