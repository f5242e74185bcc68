/*
 * Evaluates mail filters against a message. matchesFilter walks a filter's conditions through
 * matchesRule, which tests one rule against a MessageItem field chosen by the rule's fieldType.
 * Sender and recipient rules with operator 6 or 7 instead test whether the address is in the
 * address book, fetching the account's contact emails through AddressBookModuleInterface. Those
 * contact lists are shared by all callers in a static, soft-referenced cache guarded by cacheLock.
 * The cache holds one account at a time and is refreshed after five seconds.
 */
package com.dorritix.email;

import app.contacts.FilterData;
import app.contacts.FilterRule;

import com.dorritix.data.EmailInfoData;
import com.dorritix.data.MessageRecipientData;
import com.dorritix.services.AddressBookModuleInterface;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.UVCLogger;

import java.lang.ref.SoftReference;
import java.util.Calendar;

public class DatabaseContext {

    /**
     * Soft reference, so the garbage collector may drop the contact array under memory pressure; a
     * cleared reference counts as a cache miss.
     */
    private static SoftReference cachedContacts;
    /**
     * Only one account's contacts are held at a time, so a lookup for another account replaces
     * them.
     */
    private static int cachedAccountId;
    private static long cacheTime;
    
    /**
     * Guards all three cache fields together, so a reader always sees an array with its own
     * account id and fetch time.
     */
    private static final Object cacheLock = new Object();
    
    public DatabaseContext() {
    }
    
    /**
     * The filter's isHidden flag sets how its conditions combine. When isHidden is false, every
     * rule must match: the loop stops at the first failing rule and returns false. When isHidden
     * is true, any one rule is enough: the loop stops at the first match and returns true. An
     * empty condition list returns false. Example: a non-hidden filter whose rules give true,
     * false, true stops at the second rule and returns false.
     */
    public static boolean matchesFilter(FilterData filter, MessageItem category, AddressBookModuleInterface addressbook) {
        boolean matchesRule = false;
        for (FilterRule rule : filter.conditions) {
            matchesRule = matchesRule(rule, category, addressbook);
            if ((matchesRule && filter.isHidden()) || (!matchesRule && !filter.isHidden())) {
                break;
            }
        }
        return matchesRule;
    }
    
    /**
     * Any fieldType or operator combination not handled below leaves the result false.
     */
    public static boolean matchesRule(FilterRule rule, MessageItem category, AddressBookModuleInterface addressbook) {
        boolean matchesRule = false;
        
        // Field types 1, 6 and 7 with operator 6 or above ask about address-book membership. Lower
        // operators on these field types fall through to the text comparisons in the switch.
        if (((rule.fieldType == 1) || (rule.fieldType == 6) || (rule.fieldType == 7)) && (rule.operator >= 6)) {
            int accountId = 0;
            boolean wantMatch = false;

            try {
                accountId = rule.getIntValue();
            
                // An account id of -1 skips the lookup and leaves wantMatch false, so operator 7
                // then matches and operator 6 does not.
                if (accountId != -1) {
                    int rtype = 0;
                    // Recipient types are compared modulo 5, so field type 7 selects type 1 and
                    // the other two field types select type 0.
                    if (rule.fieldType == 7) { 
                        rtype = 1;
                    }
                    
                    MessageRecipientData[] senders;
                    if (rule.fieldType == 1) {
                        // For field type 1, the message handle is checked as a single sender built
                        // with type 5. Since 5 modulo 5 is 0, it passes the rtype test below.
                        senders = new MessageRecipientData[] { new MessageRecipientData(5, 0, 0, category.getHandle()) };
                    } else {
                        senders = category.getRecipients();                            
                    }
                    EmailInfoData[] addresses = null;
                    
                    // contact addresses are cached for up to five seconds per account
                    synchronized (cacheLock) {
                        if (cachedContacts != null) {
                            addresses = (EmailInfoData[]) cachedContacts.get();
                        }
                        // Refetches when the reference was never set or was cleared, when the
                        // account differs, or when more than 5000 ms have passed. For example, a
                        // call 4000 ms after the fetch reuses the array, and one at 5001 ms
                        // refetches.
                        if (addresses == null || cachedAccountId != accountId || (System.currentTimeMillis() - cacheTime > 5000)) {
                            addresses = addressbook.getContactEmails(accountId, -1, false, 0);
                            cachedContacts = new SoftReference(addresses);
                            cachedAccountId = accountId;
                            cacheTime = System.currentTimeMillis();
                        }
                    }
                    // Stops at the first contact whose email equals, ignoring case, the address of
                    // a sender of the selected type.
                    for (EmailInfoData email : addresses) {
                        for (MessageRecipientData sender : senders) {
                            if ((sender.getRecipientType() % 5) == rtype
                                    && email.getEmail().equalsIgnoreCase(sender.getEmailAddress())) {
                                wantMatch = true;
                                break;
                            }
                        }
                        if (wantMatch) {
                            break;
                        }
                    }
                }
            } catch (Throwable t) {
                // Any failure is logged and swallowed, and wantMatch keeps its value. A failure
                // before any match therefore makes operator 7 succeed and operator 6 fail.
                UVCLogger.logException(t, null, true);
            }
            // Operator 6 matches when the address is a contact, and operator 7 when it is not.
            // Operators above 7 leave the result false.
            if (rule.operator == 6) {
                if (wantMatch) {
                    matchesRule = true;
                }
            } else if (rule.operator == 7 && !wantMatch) {
                matchesRule = true;
            }
        } else {
            switch (rule.fieldType) {
                case 0:
                    matchesRule = rule.matchesText(category.getSubject());
                    break;
                case 1:
                    // Without sender info, the rule is tested against an empty string.
                    String user = "";
                    if (category.isFromUserInfoSet()) {
                        user = MessageRecipientData.getRecipientStr(category.getFrom(), true);
                    }
                    matchesRule = rule.matchesText(user);
                    break;
                case 2:
                    // When bit 8 of extraFlags is set, the body is not tested and the rule stays
                    // false.
                    if ((category.extraFlags & 8) == 0) {
                        if (category.isRecipientsEmpty()) {
                            category.clearCache();
                        }
                        // Loads the body before reading it, so that getMessageString(0) has text
                        // to test.
                        if (category.isBodyUnloaded(0, false)) {
                            category.setLoadState(0, false, false);
                        }
                        matchesRule = rule.matchesText(category.getMessageString(0));
                    }
                    break;
                case 3:
                    // An empty value never matches. Otherwise the value is parsed as an attachment
                    // count; operator 0 wants an equal count and operator 1 a different one. For
                    // example, value "2" on a message with two attachments matches under operator
                    // 0 only.
                    if (rule.getValue().length() > 0) {
                        boolean match = false;
                        int attachCount = 0;

                        attachCount = NumberUtils.parseInt(rule.getValue(), 0);
                        if (category.attachmentCount == attachCount) {
                            match = true;
                        }
                        if (((rule.operator == 0) && match) 
                                || ((rule.operator == 1) && !match)) {
                            matchesRule = true;
                        }
                    }
                    break;
                case 4:
                    // The sent date is wrapped in a Calendar in the default time zone because
                    // matchesDate takes a Calendar.
                    Calendar sentDate = Calendar.getInstance();
                    sentDate.setTime(category.getSentDate());
                    matchesRule = rule.matchesDate(sentDate);
                    break;
                case 5:
                    matchesRule = rule.matchesInt(category.getPriority());
                    break;
                case 6:
                case 7:
                    int recipientType = 0;
                    if (rule.fieldType == 7) {
                        recipientType = 1;
                    }
                    MessageRecipientData[] list = category.getRecipients();
                    // Only recipients whose type modulo 5 equals the chosen type are tested, using
                    // their toString(true) text. The first match ends the loop.
                    for (MessageRecipientData data: list) {
                        if (data.getRecipientType() % 5 == recipientType) {
                            matchesRule = rule.matchesText(data.toString(true));
                            if (matchesRule) {
                                break;
                            }
                        }
                    }           
                    break;
                case 8:
                    // Tests the sum of bodyLength and bodyType, not either value alone.
                    matchesRule = rule.matchesInt(category.bodyLength + category.bodyType);
                    break;
                case 9:
                    // Operator 0 matches encrypted messages and operator 1 unencrypted ones.
                    if (((rule.operator == 0) && category.isEncrypted())
                            || ((rule.operator == 1) && !category.isEncrypted())) {
                        matchesRule = true;
                    }
                	break;
                case 10:
                    // Inverted relative to case 9: here operator 0 matches messages that are not
                    // visible to the user.
                    if (((rule.operator == 0) && !category.isVisibleToUser())
                            || ((rule.operator == 1) && category.isVisibleToUser())) {
                        matchesRule = true;
                    }
                	break;
                case 11:
                	// Operator 0 matches messages retried at least once, and operator 1 those
                	// never retried.
                	if (((rule.operator == 0) && category.retryCount > 0)
                			|| ((rule.operator == 1) && category.retryCount == 0)) {
                		matchesRule = true;
                	}
                	break;
                case 12:
                    matchesRule = rule.matchesInt(category.bodyType);
                    break;
            }
        }
        
        return matchesRule;
    }
}
