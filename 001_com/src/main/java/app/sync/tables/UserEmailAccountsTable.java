/*
 * Defines the User_EmailAccounts table for sync: the column list fetched from the server, the
 * CREATE statements for the local copy with an index on UserCode, and a constructor that names the
 * select procedure and turns off both sync flags. The class holds only these definitions; all
 * behaviour is inherited from SyncTable.
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class UserEmailAccountsTable extends SyncTable {
    /**
     * 61 columns in their own order; Status, for example, follows ReturnReceiptFlags here but
     * comes just before CreatedDate in the CREATE statement. localLastModifiedDate is only in the
     * table.
     */
    private static final String[] columnNames = {
        "Code", 
        "CreatedDate", 
        "LastModifiedDate", 
        "LastUpdateServerID", 
        "UserCode", 
        "AccountType", 
        "Name", 
        "Organization", 
        "EmailName", 
        "EmailAddress", 
        "ReplyEmailAddress ", 
        "IncomingServerAddress ",
        "OutgoingServerAddress", 
        "UserName", 
        "UserPassword", 
        "RememberPassword", 
        "SPASecureLogin", 
        "OutgoingServerLoginType", 
        "OutgoingServerUserName", 
        "OutgoingServerUserPassword", 
        "OutgoingServerRememberPassword", 
        "OutgoingServerSPASecureLogin", 
        "IncomingServerPort", 
        "IncomingUseSSL", 
        "OutgoingServerPort", 
        "OutgoingUseSSL", 
        "LeaveCopyOnServer", 
        "RemoveCopyAfterNumDays", 
        "RemoveCopyFlags", 
        "SyncPeriod", 
        "ConnectionTimeout", 
        "BlockRemoteImages", 
        "DefaultAttachmentFolder", 
        "PromptAttachmentFolder", 
        "ReturnReceiptFlags", 
        "Status", 
        "EnableSpamFilter", 
        "SpamFilterBitFlags", 
        "EnablePGPSupport", 
        "PGPUserID", 
        "DefaultSignEncrypt", 
        "ApplySignature", 
        "UVCProxyType", 
        "IndexOffset", 
        "DraftFolderCode", 
        "DraftFolderPath", 
        "TemplateFolderCode", 
        "TemplateFolderPath", 
        "DeletedItemsFolderPath", 
        "ArchivesFolderCode", 
        "ArchivesFolderPath", 
        "SentItemsFolderCode", 
        "SentItemsFolderPath", 
        "VacationResponderActive", 
        "VacationResponderStartDate", 
        "VacationResponderStopDate", 
        "VacationResponderSubject", 
        "VacationResponderText", 
        "VacationResponderFlags", 
        "ApplySignatureReply", 
        "ApplySignatureForward", 
    };
    /**
     * Every numeric column is NOT NULL with no DEFAULT, so an insert must give each one a value;
     * every varchar, TIMESTAMP and datetime column may be null. The draft, template, archives and
     * sent folders each have an int code and a path, while deleted items has only a path. Text
     * limits run from 200 for names and credentials up to 8000 for VacationResponderText.
     */
    private static final String[] createStatements = {
        "CREATE TABLE User_EmailAccounts ( " +
            "Code int NOT NULL PRIMARY KEY, " +
            "UserCode int NOT NULL, " +
            "AccountType smallint NOT NULL, " +
            "Name varchar(200), " +
            "Organization varchar(200), " +
            "EmailName varchar(200), " +
            "EmailAddress varchar(255), " +
            "ReplyEmailAddress varchar(255), " +
            "IncomingServerAddress varchar(255), " +
            "OutgoingServerAddress varchar(255), " +
            "UserName varchar(200), " +
            "UserPassword varchar(200), " +
            "RememberPassword smallint NOT NULL, " +
            "SPASecureLogin smallint NOT NULL, " +
            "OutgoingServerLoginType smallint NOT NULL, " +
            "OutgoingServerUserName varchar(200), " +
            "OutgoingServerUserPassword varchar(200), " +
            "OutgoingServerRememberPassword smallint NOT NULL, " +
            "OutgoingServerSPASecureLogin smallint NOT NULL, " +
            "IncomingServerPort int NOT NULL, " +
            "IncomingUseSSL smallint NOT NULL, " +
            "OutgoingServerPort int NOT NULL, " +
            "OutgoingUseSSL smallint NOT NULL, " +
            "LeaveCopyOnServer smallint NOT NULL, " +
            "RemoveCopyAfterNumDays smallint NOT NULL, " +
            "RemoveCopyFlags smallint NOT NULL, " +
            "SyncPeriod smallint NOT NULL, " +
            "ConnectionTimeout smallint NOT NULL, " +
            "BlockRemoteImages smallint NOT NULL, " +
            "DefaultAttachmentFolder varchar(255), " +
            "PromptAttachmentFolder smallint NOT NULL, " +
            "ReturnReceiptFlags smallint NOT NULL, " +
            "Status smallint NOT NULL, " +
            "CreatedDate TIMESTAMP, " +
            "LastModifiedDate TIMESTAMP, " +
            "EnableSpamFilter smallint NOT NULL, " +
            "SpamFilterBitFlags smallint NOT NULL, " +
            "EnablePGPSupport smallint NOT NULL, " +
            "PGPUserID varchar(255), " +
            "DefaultSignEncrypt smallint NOT NULL, " +
            "ApplySignature int NOT NULL, " +
            "UVCProxyType smallint NOT NULL, " +
            "IndexOffset smallint NOT NULL, " +
            "DraftFolderCode int NOT NULL, " +
            "DraftFolderPath varchar(255) NULL, " +
            "TemplateFolderCode int NOT NULL, " +
            "TemplateFolderPath varchar(255) NULL, " +
            "DeletedItemsFolderPath varchar(255) NULL, " +
            "ArchivesFolderCode int NOT NULL, " +
            "ArchivesFolderPath varchar(255) NULL, " +
            "SentItemsFolderCode int NOT NULL, " +
            "SentItemsFolderPath varchar(255) NULL, " +
            "VacationResponderActive smallint NOT NULL, " +
            "VacationResponderStartDate datetime NULL, " +
            "VacationResponderStopDate datetime NULL, " +
            "VacationResponderSubject varchar(1000) NULL, " +
            "VacationResponderText varchar(8000) NULL, " +
            "VacationResponderFlags smallint NOT NULL, " +
            "ApplySignatureReply int NOT NULL, " +
            "ApplySignatureForward int NOT NULL, " +
            "localLastModifiedDate TIMESTAMP " +
        ")", "CREATE INDEX User_EmailAccounts_USERCODEINDEX ON User_EmailAccounts (UserCode)",
    };
    
    UserEmailAccountsTable() {
        super(columnNames, createStatements, "7.9");
        setTableNames("User_EmailAccounts", LocaleUtils.getString("Resources/LocaleInfo", "SyncEmailAccountsTable"));
        setProcedures("GV_UVCSyncSelectUserEmailAccounts_630", null);
        setSyncAllowed(false);
        // Same pair of flag calls as UserCategoryTable and UserEmailAccountSyncDetailsTable; the
        // chat contact tables call only setSyncAllowed(false).
        setLocalSync(false);
    }
}
