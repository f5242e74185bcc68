/*
 * Holds one mail account's settings, counters, validity window and tokens as public fields. Values
 * come from constructor defaults, from another account through the copy constructor or clone, or
 * from one result-set row in loadFromResultSet. Bit tests on flags, permissions and accessFlags
 * answer capability questions. Helper methods format addresses and mail errors, and a lazily
 * filled cache maps folders to their uid lists. Identity follows accountId once it is non-zero.
 */
package com.dorritix.email;

import app.message.Message;

import com.dorritix.WaitableFlag;
import com.dorritix.core.AbstractApplication;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.MessageRecipientData;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.mail.procedures.EmailProcedures;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Email account settings.
 */
public class EmailAccount    {
    /** Account id, owner id and account type */
    public int accountId, ownerId, accountType;
    /** Account name */
    public String displayName;
    public String logonName;
    /** Account personal name */
    public String personalName;
    /** Email address */
    public String emailAddress, replyAddress;
    public String organization;
    /** Email provider code */
    public String providerCode;
    public String serverHost;
    /** Account password */
    public String password;
    public boolean enabled;
    /**
     * The copy constructor sets this from the source's enabled value, while loadFromResultSet
     * reads it from its own column.
     */
    public boolean wasEnabled;
    public int pollIntervalMinutes;
    public String outgoingHost;
    public String outgoingPassword;
    public boolean leaveOnServer;
    public boolean deleteAfterSend;
    /** Incoming server port */
    public int incomingPort;
    /** Outgoing server port */
    public int outgoingPort;
    public boolean useSsl;
    public boolean useTls;
    public boolean authRequired;
    public int retryCount;
    public int timeoutSeconds;
    public int logLevel;
    public int pollSeconds;
    public int sortOrder;
    /** Name of the account's subfolder, see resolveFolderPath */
    public String signature;
    public boolean useSignature;
    public int notifyOption;
    public int folderId, flags;
    /** Default folder name */
    public String folderName;
    public Date expiresAt;
    /**
     * 600000 ms is ten minutes; the copy constructor does not copy this field, so a copy keeps
     * this initializer value.
     */
    public int timeoutMillis = 600000;
    public int permissions;
    public boolean autoConnect;
    public int errorCount;
    public Date lastUpdated;
    public int state;
    /**
     * Counters and folder names are copied by the copy constructor and are read interleaved with
     * each other in loadFromResultSet.
     */
    public int sentCount, receivedCount, deletedCount, draftCount;
    public String inboxFolderName, sentFolderName, draftsFolderName, trashFolderName, spamFolderName;
    public boolean hasMailAccess;
    public Date validFrom, validUntil;
    public String accessToken, refreshToken;
    public int accessFlags, quotaUsed, quotaLimit;
    public int syncCount = 0;
    public boolean dirty = false;
    /**
     * Each instance, copies included, gets its own flag object from this initializer.
     */
    public final WaitableFlag changeListeners = new WaitableFlag();
    public Date lastCheckTime;
    /**
     * Maps a GroupFolderData key, or null for the default folder, to its MessageUidList; filled by
     * getFolder, emptied by clearFolderCache, and not carried over by the copy constructor.
     */
    private final HashMap folderCache = new HashMap(5);

    public EmailAccount() {
        this(0, 0, null, 0, 0);
    }

    /**
     * Sets working defaults: enabled, leave on server, incoming port 110, outgoing port 465 with
     * TLS and authentication, a 60-second poll and permissions 9; lastUpdated records the creation
     * time.
     */
    public EmailAccount(int id, int ownerId, String primaryEmail, int accountType, int accountFlags) {
        this.accountId = id;
        this.ownerId = ownerId;
        this.emailAddress = primaryEmail;
        this.accountType = accountType;
        this.flags = accountFlags;
        leaveOnServer = true;
        enabled = true;
        pollIntervalMinutes = 1;
        incomingPort = 110;
        outgoingPort = 465;
        useTls = true;
        authRequired = true;
        timeoutSeconds = 1;
        logLevel = 10;
        pollSeconds = 60;
        useSignature = true;
        sortOrder = 1;
        notifyOption = 1;
        timeoutMillis = 600000;
        permissions = 9;
        autoConnect = true;
        lastUpdated = Calendar.getInstance().getTime();
    }

    /**
     * Copies strings, dates and tokens by reference. folderName, expiresAt, lastCheckTime,
     * syncCount, dirty and the folder cache are not taken over, timeoutMillis keeps its
     * initializer, and lastUpdated becomes the time of the copy.
     */
    public EmailAccount(EmailAccount dest) {
        this.accountId = dest.accountId;
        this.ownerId = dest.ownerId;
        this.accountType = dest.accountType;
        this.displayName = dest.displayName;
        this.logonName = dest.logonName;
        this.personalName = dest.personalName;
        this.emailAddress = dest.emailAddress;
        this.replyAddress = dest.replyAddress;
        this.organization = dest.organization;
        this.providerCode = dest.providerCode;
        this.serverHost = dest.serverHost;
        this.password = dest.password;
        this.enabled = dest.enabled;
        this.wasEnabled = dest.enabled;
        this.pollIntervalMinutes = dest.pollIntervalMinutes;
        this.outgoingHost = dest.outgoingHost;
        this.outgoingPassword = dest.outgoingPassword;
        this.leaveOnServer = dest.leaveOnServer;
        this.deleteAfterSend = dest.deleteAfterSend;
        this.incomingPort = dest.incomingPort;
        this.outgoingPort = dest.outgoingPort;
        this.useSsl = dest.useSsl;
        this.useTls = dest.useTls;
        this.authRequired = dest.authRequired;
        this.retryCount = dest.retryCount;
        this.timeoutSeconds = dest.timeoutSeconds;
        this.logLevel = dest.logLevel;
        this.pollSeconds = dest.pollSeconds;
        this.sortOrder = dest.sortOrder;
        this.signature = dest.signature;
        this.useSignature = dest.useSignature;
        this.notifyOption = dest.notifyOption;
        this.folderId = dest.folderId;
        this.flags = dest.flags;
        this.permissions = dest.permissions;
        this.autoConnect = dest.autoConnect;
        this.errorCount = dest.errorCount;
        this.state = dest.state;
        this.sentCount = dest.sentCount;
        this.receivedCount = dest.receivedCount;
        this.deletedCount = dest.deletedCount;
        this.draftCount = dest.draftCount;
        this.inboxFolderName = dest.inboxFolderName;
        this.sentFolderName = dest.sentFolderName;
        this.draftsFolderName = dest.draftsFolderName;
        this.trashFolderName = dest.trashFolderName;
        this.spamFolderName = dest.spamFolderName;
        this.hasMailAccess = dest.hasMailAccess;
        this.validFrom = dest.validFrom;
        this.validUntil = dest.validUntil;
        this.accessToken = dest.accessToken;
        this.refreshToken = dest.refreshToken;
        this.accessFlags = dest.accessFlags;
        this.quotaUsed = dest.quotaUsed;
        this.quotaLimit = dest.quotaLimit;
        this.lastUpdated = Calendar.getInstance().getTime();
    }

    public Object clone() {
        // Builds the copy through the copy constructor, not Object.clone, so that constructor's
        // rules apply.
        return new EmailAccount(this);
    }

    public String toString() {
        return displayName;
    }

    public boolean isUsable() {
        // Usable while bit 1 of flags is clear; isReadOnly instead tests bit 2.
        return ((flags & 1) == 0);
    }

    public boolean isReadOnly() {
        return ((flags & 2) > 0);
    }

    /**
     * Check for POP,IMAP types.
     *
     * @return true if POP or IMAP type
     */
    public boolean isServerType() {
        return accountType == 1 || accountType == 2;
    }

    public boolean hasSecurityOptions() {
        // With the default permissions 9 (bits 8 and 1): hasSecurityOptions is true because a low
        // bit is set, requiresAuth is false with bit 2 clear, isBuiltIn is true through bit 8, and
        // allowsDelete is false with bit 0x40 clear.
        return ((permissions & 7) > 0);
    }

    public boolean requiresAuth() {
        return ((permissions & 2) == 2);
    }

    public boolean isBuiltIn() {
        // Also counts as built in when providerCode is "UVC", whatever the permission bits.
        return (((permissions & 8) > 0) || "UVC".equals(providerCode));
    }

    public boolean allowsDelete() {
        return ((permissions & 0x40) > 0);
    }

    public boolean usesSsl() {
        return useSsl;
    }

    public boolean canReadMail() {
        // Both mail checks need hasMailAccess as well as their own accessFlags bit: 0x10 to read,
        // 0x20 to send.
        return (hasMailAccess && ((accessFlags & 0x10) > 0));
    }

    public boolean canSendMail() {
        return (hasMailAccess && ((accessFlags & 0x20) > 0));
    }

    public boolean isWithinValidity() {
        if (!hasMailAccess) return false;
        // The window runs from validFrom inclusive to validUntil exclusive; a null validFrom
        // always fails, and a null validUntil leaves the window open at the end.
        Date today = Calendar.getInstance().getTime();
        if (validFrom == null || today.before(validFrom)) return false;
        if (validUntil != null && !today.before(validUntil)) return false;
        return true;
    }

    public String getSenderName() {
        // Falls back to the bare address when the personal name is null or empty.
        if (personalName == null || personalName.length() == 0)
            return emailAddress;
        return personalName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFormattedAddress() {
        if (personalName == null || personalName.length() == 0)
            return emailAddress;
        // With personal name P and address A this yields "P <A>".
        return personalName + " <" + emailAddress + '>';
    }

    public MessageRecipientData[] toRecipients() {
        // The formatted address is split on ';', and each piece becomes one recipient built with
        // the same leading arguments.
        String[] recipients = StringUtils.split(getFormattedAddress(), ';');
        MessageRecipientData[] result = new MessageRecipientData[recipients.length];
        for (int i = 0; i < recipients.length; i++) {
            result[i] = new MessageRecipientData(5, 0, 0, recipients[i]);
        }
        return result;
    }

    /**
     * Returns the account with the given id, from the local database when one is available.
     * @param accountId EmailAccount's id
     */
    public static EmailProcedures findAccount(int accountId, AbstractApplication app) {
        // Without a local database manager a new EmailProcedures is built for the id; otherwise
        // the manager returns its instance registered under "EmailAccountsDb", cast to
        // EmailProcedures.
        if (app.getGlobalPool().getLocalDatabaseManager() == null) {
            return new EmailProcedures(accountId, app, false);
        }
        return (EmailProcedures)((AbstractLocalDatabaseManager)app.getGlobalPool().getLocalDatabaseManager()).getDatabaseObjectInstance("EmailAccountsDb", accountId, app, true);
    }

    public int hashCode() {
        // Id 0 marks an account without an id; it falls back to identity hashing, matching equals,
        // which treats such an account as equal only to itself.
        if (accountId == 0)
            return super.hashCode();
        else
            return accountId;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Accounts with an id compare by id alone, so two objects with the same id are equal even
        // when their other fields differ.
        if (accountId == 0) return false;
        if (o instanceof EmailAccount) {
            EmailAccount account = (EmailAccount) o;
            return (account.accountId == accountId);
        }
        return false;
    }

    public String resolveFolderPath(String defaultPath, boolean create) {
        String folderName = signature;
        // A null name is treated as empty.
        if (folderName == null || folderName.length() == 0)
            folderName = "";
        File emailFolder = new File(defaultPath, folderName);
        // Without create the path is returned as built, without checking that it exists.
        if (!create) {
            return emailFolder.getAbsolutePath();
        }

        // With create, a missing folder is made first; its path is returned only when writable,
        // otherwise defaultPath when it is non-null and writable, else null.
        if (!emailFolder.exists()) {
            emailFolder.mkdirs();
        }
        String location = null;
        if (FileUtils.isWritable(emailFolder)) {
            location = emailFolder.getAbsolutePath();
        } else {
            if ((location = defaultPath) != null) {
                if (!FileUtils.isWritable(new File(location)))
                    location = null;
            }
        }
        return location;
    }

    public boolean loadFromResultSet(ResultSetInterface rsi) {
        try {
            // Columns are read strictly by position, so this order must match the query's select
            // list; incomingPort, useSsl and outgoingPort, and the counters mixed with folder
            // names, do not follow field order.
            int col = 0;
            accountId = rsi.getLong(col++);
            ownerId = rsi.getLong(col++);
            accountType = (int) rsi.getShort(col++);
            displayName = rsi.getStringNoNull(col++);
            logonName = rsi.getStringNoNull(col++);
            personalName = rsi.getStringNoNull(col++);
            emailAddress = rsi.getStringNoNull(col++);
            replyAddress = rsi.getStringNoNull(col++);
            organization = rsi.getStringNoNull(col++);
            providerCode = rsi.getStringNoNull(col++);
            serverHost = rsi.getStringNoNull(col++);
            password = rsi.getStringNoNull(col++);
            enabled = rsi.getBoolean(col++);
            wasEnabled = rsi.getBoolean(col++);
            pollIntervalMinutes = (int) rsi.getShort(col++);
            outgoingHost = rsi.getStringNoNull(col++);
            outgoingPassword = rsi.getStringNoNull(col++);
            leaveOnServer = rsi.getBoolean(col++);
            deleteAfterSend = rsi.getBoolean(col++);
            incomingPort = rsi.getLong(col++);
            useSsl = rsi.getBoolean(col++);
            outgoingPort = rsi.getLong(col++);
            useTls = rsi.getBoolean(col++);
            authRequired = rsi.getBoolean(col++);
            retryCount = (int) rsi.getShort(col++);
            timeoutSeconds = (int) rsi.getShort(col++);
            logLevel = (int) rsi.getShort(col++);
            pollSeconds = (int) rsi.getShort(col++);
            sortOrder = (int) rsi.getShort(col++);
            signature = rsi.getStringNoNull(col++);
            useSignature = rsi.getBoolean(col++);
            notifyOption = (int) rsi.getShort(col++);
            folderId = rsi.getLong(col++);
            flags = (int) rsi.getShort(col++);
            // Folder names and tokens use getString rather than getStringNoNull.
            folderName = rsi.getString(col++);
            expiresAt = rsi.getDate(col++);
            timeoutMillis = rsi.getLong(col++);
            permissions = (int) rsi.getShort(col++);
            autoConnect = rsi.getBoolean(col++);
            errorCount = (int) rsi.getShort(col++);
            lastUpdated = rsi.getDate(col++);
            state = (int) rsi.getShort(col++);
            sentCount = rsi.getLong(col++);
            inboxFolderName = rsi.getString(col++);
            receivedCount = rsi.getLong(col++);
            sentFolderName = rsi.getString(col++);
            draftsFolderName = rsi.getString(col++);
            deletedCount = rsi.getLong(col++);
            trashFolderName = rsi.getString(col++);
            draftCount = rsi.getLong(col++);
            spamFolderName = rsi.getString(col++);
            hasMailAccess = rsi.getBoolean(col++);
            validFrom = rsi.getDate(col++);
            validUntil = rsi.getDate(col++);
            accessToken = rsi.getString(col++);
            refreshToken = rsi.getString(col++);
            accessFlags = (int) rsi.getShort(col++);
            quotaUsed = rsi.getLong(col++);
            quotaLimit = rsi.getLong(col++);
            try {
                // Passwords starting with "V01" are decrypted using ownerId; a decryption failure
                // is logged, the stored text stays in place, and the method still returns true.
                if (password.startsWith("V01")) {
                    password = Message.decryptText(password, ownerId, 0, 2);
                }
                if (outgoingPassword.startsWith("V01")) {
                    outgoingPassword = Message.decryptText(outgoingPassword, ownerId, 0, 2);
                }
            } catch (Throwable e) {
                UVCLogger.logException(e, "decryptMessage failed: " + e, false);
            }
            return true;
        } catch (Throwable e) {
            // Any read failure ends here and returns false, while fields read before it keep their
            // new values.
            UVCLogger.logException(e, "SelectUserEmailAccounts_380: " + e, false);
        }
        return false;
    }

    public void clearFolderCache() {
        folderCache.clear();
    }

    /**
     * Unrecognized errors come back unchanged; the host placed after the logon message is
     * serverHost.
     */
    public String formatReceiveError(String error) {
        if (error.startsWith("javax.mail.AuthenticationFailedException")) {
            // The exception class name plus one separator character is removed; a bare class name
            // leaves no text.
            return LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Incorrect_logon_name_or_password") + serverHost + '\n' + error.substring(Math.min("javax.mail.AuthenticationFailedException".length() + 1, error.length()));
        } else if (error.startsWith("javax.mail.MessagingException")) {
            // Example: "javax.mail.MessagingException: timeout" has a 29-character prefix, so
            // substring(30) leaves " timeout" after the localized warning and a blank line.
            return LocaleUtils.getString("Resources/Messenger/LocaleInfo", "IncomingMailAddressWarningMessage") + "\n\n" + error.substring(Math.min("javax.mail.MessagingException".length() + 1, error.length()));
        }
        return error;
    }

    /**
     * Strips the same prefixes as formatReceiveError and also SendFailedException and
     * java.lang.Exception, which get no localized text.
     */
    public String formatSendError(String error) {
        if (error.startsWith("javax.mail.AuthenticationFailedException")) {
            return LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Incorrect_logon_name_or_password") + serverHost + '\n' + error.substring(Math.min("javax.mail.AuthenticationFailedException".length() + 1, error.length()));
        } else if (error.startsWith("javax.mail.MessagingException")) {
            // For provider "UVC" the server's text is shown without the outgoing-address warning.
            if (providerCode != null && providerCode.equals("UVC"))
                return error.substring(Math.min("javax.mail.MessagingException".length() + 1, error.length()));
            return LocaleUtils.getString("Resources/Messenger/LocaleInfo", "OutgoingMailAddressWarningMessage") + "\n\n" + error.substring(Math.min("javax.mail.MessagingException".length() + 1, error.length()));
        } else if (error.startsWith("javax.mail.SendFailedException")) {
            return error.substring(Math.min("javax.mail.SendFailedException".length() + 1, error.length()));
        } else if (error.startsWith("java.lang.Exception")) {
            return error.substring(Math.min("java.lang.Exception".length() + 1, error.length()));
        }
        return error;
    }

    public MessageUidList getFolder(GroupFolderData folderId) {
        // Lookups depend on GroupFolderData's equals and hashCode; HashMap accepts the null key,
        // which stands for the default folder.
        MessageUidList folder = (MessageUidList) folderCache.get(folderId);
        if (folder == null) {
            if (folderId != null) {
                // A list is created once per key and cached, so later calls return the same object
                // until clearFolderCache runs.
                folder = new GroupFolderUidList(this, folderId);
            } else {
                folder = new DefaultUidList(this);
                // Only the default list is named, taking folderName as it stands when the list is
                // first created.
                folder.name = folderName;
            }
            folderCache.put(folderId, folder);
        }
        return folder;
    }
}
