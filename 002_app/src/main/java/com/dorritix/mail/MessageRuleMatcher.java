/*
 * Decides whether a mail message satisfies filter rules. matchesRuleGroup walks a group's rules in
 * order and combines them as any-of or all-of, depending on hasFlagOne, calling matchesRule for
 * each rule. matchesRule picks a test by the rule's position code and compares it against subject,
 * sender, body, category, date, priority, recipients, sizes, read, flagged or attachment state, or
 * against an address-book contact's emails. Some tests load or fetch message content, and a
 * failure while checking contact emails is logged and counted as no match.
 */
package com.dorritix.mail;

import app.prefs.Rule;
import app.prefs.RuleGroup;

import com.dorritix.data.EmailInfoData;
import com.dorritix.data.MessageRecipientData;
import com.dorritix.services.AddressBookModuleInterface;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.UVCLogger;

import java.util.ArrayList;
import java.util.Calendar;

public class MessageRuleMatcher {

    public static boolean matchesRuleGroup(RuleGroup ruleGroup, MailMessage mailMessage, AddressBookModuleInterface abi) {
        boolean matches = false;
        // With hasFlagOne the loop stops at the first match (any-of); otherwise it stops at the
        // first miss (all-of). The result is the last rule tested, so an empty group yields false,
        // and without the flag the rules true, false, true stop at the second and give false.
        for (Rule rule : (ArrayList<Rule>) ruleGroup.rules) {
            matches = matchesRule(rule, mailMessage, abi);
            if (matches && ruleGroup.hasFlagOne()) {
                break;
            } else if (!matches && !ruleGroup.hasFlagOne()) {
                break;
            }
        }
        return matches;
    }

    public static boolean matchesRule(Rule rule, MailMessage mailMessage, AddressBookModuleInterface abi) {
        boolean matchedRule = false;
        // Address rules with operator 6 or 7 compare against the emails of an address book contact
        if ((rule.position == 1 || rule.position == 6 || rule.position == 7) && rule.operator >= 6) {
            boolean matchedAddress = false;
            try {
                int contactId = rule.getIntValue();
                // A value of -1 means no contact, so matchedAddress stays false and operator 7
                // then matches.
                if (contactId != -1) {
                    boolean matchTo = false;
                    if (rule.position == 7) {
                        matchTo = true;
                    }
                    MessageRecipientData[] recipients;
                    if (rule.position == 1) {
                        // The sender is wrapped as a single recipient of type 5, which passes the
                        // type test below because 5 % 5 is 0.
                        recipients = new MessageRecipientData[]{new MessageRecipientData(5, 0, 0, mailMessage.getHandle())};
                    } else {
                        recipients = mailMessage.getRecipients();
                    }
                    EmailInfoData[] contactEmails = abi.getContactEmails(contactId, -1, true, 0);
                    outerloop:
                    for (int i = 0; i < contactEmails.length; i++) {
                        for (int j = 0; j < recipients.length; j++) {
                            // Recipient types are compared modulo 5: positions 1 and 6 need
                            // remainder 0, position 7 needs remainder 1. Addresses are compared
                            // without regard to case.
                            if (recipients[j].getRecipientType() % 5 == (matchTo ? 1 : 0) && contactEmails[i].getEmail().equalsIgnoreCase(recipients[j].getEmailAddress())) {
                                matchedAddress = true;
                                break outerloop;
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                UVCLogger.logException(e, null, true);
            }
            if ((rule.operator == 6 && matchedAddress) ||
                    (rule.operator == 7 && !matchedAddress)) {
                matchedRule = true;
            }
        } else {
            switch (rule.position) {
                case 0: {
                    matchedRule = rule.matchesString(mailMessage.getSubject());
                    break;
                }
                case 1: {
                    String emailStr = "";
                    if (mailMessage.isFromUserInfoSet()) {
                        emailStr = MessageRecipientData.getRecipientStr(mailMessage.getFrom(), true);
                    }
                    matchedRule = rule.matchesString(emailStr);
                    break;
                }
                case 2: {
                    // Body rules are skipped, leaving false, when flag bit 8 is set. Otherwise the
                    // message is loaded and part 0 fetched so its text is available.
                    if ((mailMessage.flags & 8) == 0) {
                        if (mailMessage.needsLoad()) {
                            mailMessage.load();
                        }
                        if (mailMessage.hasPart(0, false)) {
                            mailMessage.fetchPart(0, false, false);
                        }
                        matchedRule = rule.matchesString(mailMessage.getMessageString(0));
                    }
                    break;
                }
                case 3: {
                    if (rule.getValue().length() == 0) {
                        break;
                    }
                    boolean inCategory = false;
                    // A value that does not parse counts as category 0. Operator 0 means in the
                    // category, and 1 means not in it.
                    int categoryId = NumberUtils.parseIntOrDefault(rule.getValue(), 0);
                    if (mailMessage.categoryId == categoryId)
                        inCategory = true;
                    if ((rule.operator == 0 && inCategory) || (rule.operator == 1 && !inCategory))
                        matchedRule = true;
                    break;
                }
                case 4: {
                    Calendar messageDate = Calendar.getInstance();
                    messageDate.setTime(mailMessage.getSentDate());
                    matchedRule = rule.matchesDate(messageDate);
                    break;
                }
                case 5: {
                    matchedRule = rule.matchesInt(mailMessage.getPriority());
                    break;
                }
                case 6:
                case 7: {
                    boolean condition = false;
                    if (rule.position == 7)
                        condition = true;
                    MessageRecipientData[] recipients = mailMessage.getRecipients();
                    recipientLoop:
                    for (int i = 0; i < recipients.length; i++) {
                        // Each recipient of the wanted type is matched as a string, stopping at
                        // the first hit. With no such recipient the result stays false.
                        if (recipients[i].getRecipientType() % 5 == (condition ? 1 : 0)) {
                            matchedRule = rule.matchesString(recipients[i].toString(true));
                            if (matchedRule) {
                                break recipientLoop;
                            }
                        }
                    }
                    break;
                }
                case 8: {
                    matchedRule = rule.matchesInt(mailMessage.bodySize + mailMessage.headerSize);
                    break;
                }
                case 9: {
                    if ((rule.operator == 0 && mailMessage.isRead())
                            || (rule.operator == 1 && !mailMessage.isRead())) {
                        matchedRule = true;
                    }
                    break;
                }
                case 10: {
                    // Here operator 0 means not flagged and 1 means flagged, while for read state
                    // operator 0 means read.
                    if ((rule.operator == 0 && !mailMessage.isFlagged())
                            || (rule.operator == 1 && mailMessage.isFlagged())) {
                        matchedRule = true;
                    }
                    break;
                }
                case 11: {
                    // Operator 0 needs at least one attachment, and 1 needs none.
                    if ((rule.operator == 0 && mailMessage.attachmentCount > 0)
                            || (rule.operator == 1 && mailMessage.attachmentCount == 0)) {
                        matchedRule = true;
                    }
                    break;
                }
                case 12: {
                    matchedRule = rule.matchesInt(mailMessage.headerSize);
                    break;
                }
            }
        }
        // An unknown position falls through the switch and yields false.
        return matchedRule;
    }

}
