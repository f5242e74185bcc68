/*
 * Holds one mail account's settings and status in public fields, filled by constructor defaults,
 * by copying another account, or by reading one database row by column position in
 * loadFromResultSet, which also decrypts passwords with a "V01" prefix. Helpers derive answers
 * from the flags and permissions bit fields, the type code and the validity dates, build display
 * and recipient forms of the address, choose a local storage directory, and turn mail exception
 * texts into user-facing messages. Each account lazily caches one FolderAccess per folder key in
 * getFolder until clearFolderCache. Equality and hashing use accountId once it is non-zero.
 */
package com.dorritix.mail;

import app.crypto.MessageEncoder;

import com.dorritix.CompletionFlag;
import com.dorritix.core.AbstractApplication;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.MessageRecipientData;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.mail.db.SearchQuery;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class EmailAccount {
    public int accountId;
    public int ownerId;
    public int accountType;
    public String displayName;
    public String emailAddress;
    public String personalName;
    public String address;
    public String replyAddress;
    public String incomingHost;
    public String provider;
    public String loginName;
    public String encryptedPassword;
    public boolean enabled;
    public boolean defaultAccount;
    public int protocolType;
    public String incomingProtocol;
    public String outgoingPassword;
    public boolean useSsl;
    public boolean useTls;
    public int incomingPort;
    public boolean outgoingAuth;
    public int outgoingPort;
    public boolean leaveMessagesOnServer;
    public boolean deleteOnRetrieve;
    public int maxMessageSize;
    public int folderDepth;
    public int maxMessagesPerSync;
    public int syncTimeoutSeconds;
    public int retryCount;
    public String storageFolderName;
    public boolean autoSync;
    public int priority;
    public int lastSyncStatus;
    public int flags;
    public int permissions;
    public boolean notificationsEnabled;
    public int sortOrder;
    public Date lastUpdated;
    public int folderType;
    public int uidValidity;
    public int lastUid;
    public int highestUid;
    public int messageCount;
    public String sentFolder;
    public String draftsFolder;
    public String trashFolder;
    public String archiveFolder;
    public String inboxFolder;
    public boolean active;
    public Date validFrom;
    public Date validUntil;
    public String proxyHost;
    public String proxyUser;
    public int colorIndex;
    /**
     * Default of 300000 milliseconds, five minutes; loadFromResultSet overwrites it, but the copy
     * constructor does not copy it.
     */
    public int timeoutMillis = 300000;
    public Date lastConnected;
    public Date lastSent;
    public Date lastReceived;
    public String signatureText;
    public String lastError;
    public int lastErrorCode = -1;
    public String serverVersion;
    public String serverGreeting;
    public int retryAttempts = 0;
    public boolean loaded = false;
    /**
     * Final and set by a field initializer, so every instance, a copy included, gets its own flag
     * and never shares its source's.
     */
    public final CompletionFlag syncLock = new CompletionFlag();
    public Date lastModified;
    public boolean enabledForSend = true;
    /**
     * Maps each GroupFolderData key, null included, to the FolderAccess built for it; created in
     * each constructor, so copies never share a cache.
     */
    private HashMap folderCache;

    public EmailAccount() {
        // Zero id, owner, type and flags: isPublic is true, requiresAuth false, and equals matches
        // only this same object.
        this(0, 0, 0, 0);
    }

    public EmailAccount(int accountId, int ownerId, int accountType, int flags) {
        this.folderCache = new HashMap(5);
        this.accountId = accountId;
        this.ownerId = ownerId;
        this.accountType = accountType;
        this.flags = flags;
        // Connection defaults: SSL on, port 110 in and 465 out. permissions 9 sets bits 1 and 8,
        // so 9 & 7 = 1 gives canRead and 9 & 56 = 8 gives canSend. active stays false and
        // validFrom null, so isValidNow is false until both are set.
        this.useSsl = true;
        this.enabled = true;
        this.protocolType = 1;
        this.incomingPort = 110;
        this.outgoingPort = 465;
        this.leaveMessagesOnServer = true;
        this.deleteOnRetrieve = true;
        this.folderDepth = 1;
        this.maxMessagesPerSync = 10;
        this.syncTimeoutSeconds = 60;
        this.autoSync = true;
        this.retryCount = 1;
        this.priority = 1;
        this.timeoutMillis = 300000;
        this.permissions = 9;
        this.notificationsEnabled = true;
        this.lastUpdated = Calendar.getInstance().getTime();
    }

    /**
     * Copies configuration and folder fields but not runtime status: timeoutMillis, lastErrorCode,
     * retryAttempts, loaded and enabledForSend take their initializer values, and connection
     * dates, errors, server texts and signature stay null. The four-argument constructor's
     * defaults are not applied. Date fields such as validFrom are shared by reference, and
     * lastUpdated is set to the copy time.
     */
    public EmailAccount(EmailAccount account) {
        this.folderCache = new HashMap(5);
        this.accountId = account.accountId;
        this.ownerId = account.ownerId;
        this.accountType = account.accountType;
        this.displayName = account.displayName;
        this.emailAddress = account.emailAddress;
        this.personalName = account.personalName;
        this.address = account.address;
        this.replyAddress = account.replyAddress;
        this.incomingHost = account.incomingHost;
        this.provider = account.provider;
        this.loginName = account.loginName;
        this.encryptedPassword = account.encryptedPassword;
        this.enabled = account.enabled;
        this.defaultAccount = account.defaultAccount;
        this.protocolType = account.protocolType;
        this.incomingProtocol = account.incomingProtocol;
        this.outgoingPassword = account.outgoingPassword;
        this.useSsl = account.useSsl;
        this.useTls = account.useTls;
        this.incomingPort = account.incomingPort;
        this.outgoingAuth = account.outgoingAuth;
        this.outgoingPort = account.outgoingPort;
        this.leaveMessagesOnServer = account.leaveMessagesOnServer;
        this.deleteOnRetrieve = account.deleteOnRetrieve;
        this.maxMessageSize = account.maxMessageSize;
        this.folderDepth = account.folderDepth;
        this.maxMessagesPerSync = account.maxMessagesPerSync;
        this.syncTimeoutSeconds = account.syncTimeoutSeconds;
        this.retryCount = account.retryCount;
        this.storageFolderName = account.storageFolderName;
        this.autoSync = account.autoSync;
        this.priority = account.priority;
        this.lastSyncStatus = account.lastSyncStatus;
        this.flags = account.flags;
        this.permissions = account.permissions;
        this.notificationsEnabled = account.notificationsEnabled;
        this.sortOrder = account.sortOrder;
        this.folderType = account.folderType;
        this.uidValidity = account.uidValidity;
        this.lastUid = account.lastUid;
        this.highestUid = account.highestUid;
        this.messageCount = account.messageCount;
        this.sentFolder = account.sentFolder;
        this.draftsFolder = account.draftsFolder;
        this.trashFolder = account.trashFolder;
        this.archiveFolder = account.archiveFolder;
        this.inboxFolder = account.inboxFolder;
        this.active = account.active;
        this.validFrom = account.validFrom;
        this.validUntil = account.validUntil;
        this.proxyHost = account.proxyHost;
        this.proxyUser = account.proxyUser;
        this.colorIndex = account.colorIndex;
        this.lastUpdated = Calendar.getInstance().getTime();
    }

    @Override
    public Object clone() {
        // Builds through the copy constructor rather than Object.clone, so the copy follows its
        // rules and gets a fresh cache and lock.
        return new EmailAccount(this);
    }

    @Override
    public String toString() {
        // May return null, since displayName has no default.
        return this.displayName;
    }

    public boolean isPublic() {
        // Bit 0 of flags clear means public; flags 3 gives not public and, through bit 1,
        // requiresAuth true.
        return (this.flags & 1) == 0;
    }

    public boolean requiresAuth() {
        return (this.flags & 2) > 0;
    }

    public boolean isIncoming() {
        // Only type codes 1 and 2 count as incoming.
        return this.accountType == 1 || this.accountType == 2;
    }

    public boolean canRead() {
        return (this.permissions & 7) > 0;
    }

    public boolean canSend() {
        // Send rights sit in bits 3 to 5 (mask 56); permissions 7 can read but not send, unless
        // provider is exactly "UVC".
        return (this.permissions & 56) > 0 || "UVC".equals(this.provider);
    }

    public boolean isValidNow() {
        if(!this.active) {
            return false;
        } else {
            Date currDate = Calendar.getInstance().getTime();
            // Valid from validFrom inclusive to validUntil exclusive; a null validFrom makes the
            // account invalid, a null validUntil leaves it open-ended.
            return this.validFrom != null && !currDate.before(this.validFrom) && (this.validUntil == null || currDate.before(this.validUntil));
        }
    }

    public String getDisplayName() {
        // Falls back to address when personalName is null or empty, so it returns null when both
        // are unset.
        return this.personalName != null && this.personalName.length() != 0?this.personalName:this.address;
    }

    public String getAddress() {
        return this.address;
    }

    public String getFormattedAddress() {
        // With a personal name gives "Name <address>", otherwise the bare address.
        return this.personalName != null && this.personalName.length() != 0?this.personalName + " <" + this.address + ">":this.address;
    }

    public MessageRecipientData[] toRecipients() {
        // The formatted address is split on ';', so a bare address field holding two addresses
        // separated by ';' yields two recipients, each built with type code 5.
        String addressStr = this.getFormattedAddress();
        String[] parts = StringUtils.split(addressStr, ';');
        MessageRecipientData[] recipients = new MessageRecipientData[parts.length];
        for(int i = 0; i < parts.length; ++i) {
            recipients[i] = new MessageRecipientData(5, 0, 0, parts[i]);
        }

        return recipients;
    }

    public static SearchQuery getAccount(int accountCode, AbstractApplication application) {
        // Returns a SearchQuery, not an EmailAccount: built directly when no local database
        // manager exists, otherwise fetched from that manager as the "EmailAccountsDb" object for
        // accountCode.
        return application.getGlobalPool().getLocalDatabaseManager() == null?new SearchQuery(accountCode, application, false):(SearchQuery)((AbstractLocalDatabaseManager)application.getGlobalPool().getLocalDatabaseManager()).getDatabaseObjectInstance("EmailAccountsDb", accountCode, application, true);
    }

    @Override
    public int hashCode() {
        // Unsaved accounts (id 0) hash by identity, matching equals, where an id-0 account equals
        // only itself; accountId must not change while the account sits in a hash-based
        // collection.
        return this.accountId == 0?super.hashCode():this.accountId;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } else if(this.accountId != 0 && obj instanceof EmailAccount && ((EmailAccount)obj).accountId == this.accountId) {
            return true;
        } else {
            return false;
        }
    }

    public String getStorageDirectory(String dir, boolean createIfNeeded) {
        String name = this.storageFolderName;
        // A null storage folder name becomes an empty one, since the File constructor needs a
        // non-null child.
        if(name == null || name.length() == 0) {
            name = "";
        }

        File localDir = new File(dir, name);
        String localPath;
        // Without createIfNeeded the absolute path of dir plus the folder name is returned with no
        // checks on disk.
        if(!createIfNeeded) {
            localPath = localDir.getAbsolutePath();
        } else {
            if(!localDir.exists()) {
                // The mkdirs result is not checked; writability decides instead. A writable
                // subfolder gives its absolute path, an unwritable non-null dir gives null, and
                // otherwise dir itself is returned as passed, which may be relative or null.
                localDir.mkdirs();
            }

            if(FileUtils.isDirectoryWritable(localDir)) {
                localPath = localDir.getAbsolutePath();
            } else if(dir != null && !FileUtils.isDirectoryWritable(new File(dir))) {
                localPath = null;
            } else {
                localPath = dir;
            }
        }

        return localPath;
    }

    public boolean loadFromResultSet(ResultSetInterface rs) {
        // Reads 57 columns by position, 0 to 56, so this order must match the query's column list
        // exactly. Any read error is logged and gives false, with fields assigned before the
        // failing column already overwritten. Long columns are narrowed to int.
        try {
            int col = 0;
            this.accountId = (int)rs.getLong(col++);
            this.ownerId = (int)rs.getLong(col++);
            this.accountType = rs.getShort(col++);
            this.displayName = rs.getStringNoNull(col++);
            this.emailAddress = rs.getStringNoNull(col++);
            this.personalName = rs.getStringNoNull(col++);
            this.address = rs.getStringNoNull(col++);
            this.replyAddress = rs.getStringNoNull(col++);
            this.incomingHost = rs.getStringNoNull(col++);
            this.provider = rs.getStringNoNull(col++);
            this.loginName = rs.getStringNoNull(col++);
            this.encryptedPassword = rs.getStringNoNull(col++);
            this.enabled = rs.getBoolean(col++);
            this.defaultAccount = rs.getBoolean(col++);
            this.protocolType = rs.getShort(col++);
            this.incomingProtocol = rs.getStringNoNull(col++);
            this.outgoingPassword = rs.getStringNoNull(col++);
            this.useSsl = rs.getBoolean(col++);
            this.useTls = rs.getBoolean(col++);
            this.incomingPort = (int)rs.getLong(col++);
            this.outgoingAuth = rs.getBoolean(col++);
            this.outgoingPort = (int)rs.getLong(col++);
            this.leaveMessagesOnServer = rs.getBoolean(col++);
            this.deleteOnRetrieve = rs.getBoolean(col++);
            this.maxMessageSize = rs.getShort(col++);
            this.folderDepth = rs.getShort(col++);
            this.maxMessagesPerSync = rs.getShort(col++);
            this.syncTimeoutSeconds = rs.getShort(col++);
            this.retryCount = rs.getShort(col++);
            this.storageFolderName = rs.getStringNoNull(col++);
            this.autoSync = rs.getBoolean(col++);
            this.priority = rs.getShort(col++);
            this.lastSyncStatus = (int)rs.getLong(col++);
            this.flags = rs.getShort(col++);
            this.serverVersion = rs.getString(col++);
            this.lastConnected = rs.getDate(col++);
            this.timeoutMillis = (int)rs.getLong(col++);
            this.permissions = rs.getShort(col++);
            this.notificationsEnabled = rs.getBoolean(col++);
            this.sortOrder = rs.getShort(col++);
            this.lastUpdated = rs.getDate(col++);
            this.folderType = rs.getShort(col++);
            this.uidValidity = (int)rs.getLong(col++);
            this.sentFolder = rs.getString(col++);
            this.lastUid = (int)rs.getLong(col++);
            this.draftsFolder = rs.getString(col++);
            this.trashFolder = rs.getString(col++);
            this.highestUid = (int)rs.getLong(col++);
            this.archiveFolder = rs.getString(col++);
            this.messageCount = (int)rs.getLong(col++);
            this.inboxFolder = rs.getString(col++);
            this.active = rs.getBoolean(col++);
            this.validFrom = rs.getDate(col++);
            this.validUntil = rs.getDate(col++);
            this.proxyHost = rs.getString(col++);
            this.proxyUser = rs.getString(col++);
            this.colorIndex = rs.getShort(col++);

            try {
                // Passwords stored with the "V01" prefix are encrypted with the owner's code
                if(this.encryptedPassword.startsWith("V01")) {
                    this.encryptedPassword = MessageEncoder.decryptMessage(this.encryptedPassword, this.ownerId, 0, 2);
                }

                if(this.outgoingPassword.startsWith("V01")) {
                    this.outgoingPassword = MessageEncoder.decryptMessage(this.outgoingPassword, this.ownerId, 0, 2);
                }
            } catch(Throwable t) {
                UVCLogger.logException(t, "decryptMessage failed: " + t, false);
            }

            return true;
        } catch(Throwable t) {
            UVCLogger.logException(t, "SelectUserEmailAccounts_380: " + t, false);
            return false;
        }
    }

    public void clearFolderCache() {
        // The next getFolder for any key builds a new loader.
        this.folderCache.clear();
    }

    public String translateReceiveError(String error) {
        // error must be non-null. The +1 skips the ':' that follows the class name, so
        // "javax.mail.MessagingException: x" leaves " x" and a bare class name leaves "".
        if(error.startsWith("javax.mail.AuthenticationFailedException")) {
            error = LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Incorrect_logon_name_or_password") + this.loginName + "\n" + error.substring(Math.min("javax.mail.AuthenticationFailedException".length() + 1, error.length()));
        } else if(error.startsWith("javax.mail.MessagingException")) {
            error = LocaleUtils.getString("Resources/Messenger/LocaleInfo", "IncomingMailAddressWarningMessage") + "\n\n" + error.substring(Math.min("javax.mail.MessagingException".length() + 1, error.length()));
        }

        return error;
    }

    public String translateSendError(String error) {
        // Strips the exception class name and the character after it as translateReceiveError
        // does; authentication failures also get a localized message plus loginName, and
        // MessagingException gets a warning unless provider is "UVC". SendFailedException and
        // java.lang.Exception are only stripped, e.g. "java.lang.Exception: timeout" becomes "
        // timeout"; other text is returned unchanged.
        if(error.startsWith("javax.mail.AuthenticationFailedException")) {
            error = LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Incorrect_logon_name_or_password") + this.loginName + "\n" + error.substring(Math.min("javax.mail.AuthenticationFailedException".length() + 1, error.length()));
        } else if(error.startsWith("javax.mail.MessagingException")) {
            if(this.provider == null || !this.provider.equals("UVC")) {
                error = LocaleUtils.getString("Resources/Messenger/LocaleInfo", "OutgoingMailAddressWarningMessage") + "\n\n" + error.substring(Math.min("javax.mail.MessagingException".length() + 1, error.length()));
            } else {
                error = error.substring(Math.min("javax.mail.MessagingException".length() + 1, error.length()));
            }
        } else if(error.startsWith("javax.mail.SendFailedException")) {
            error = error.substring(Math.min("javax.mail.SendFailedException".length() + 1, error.length()));
        } else if(error.startsWith("java.lang.Exception")) {
            error = error.substring(Math.min("java.lang.Exception".length() + 1, error.length()));
        }

        return error;
    }

    public FolderAccess getFolder(GroupFolderData argFolder) {
        // Lookup relies on GroupFolderData equals and hashCode. A null folder gets a
        // FailedEmailLoader and any other a FolderUidLoader, and either is cached, so later calls
        // with an equal key return the same object until clearFolderCache.
        FolderAccess folder = (FolderAccess)this.folderCache.get(argFolder);
        if(folder == null) {
            if(argFolder != null) {
                folder = new FolderUidLoader(this, argFolder);
            } else {
                folder = new FailedEmailLoader(this);
            }

            this.folderCache.put(argFolder, folder);
        }

        return folder;
    }
}
