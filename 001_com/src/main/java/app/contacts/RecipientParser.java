/*
 * Turns typed recipient text and stored codes into MessageRecipientData objects. resolveRecipient
 * builds one recipient from codes. resolveRecipients matches a list of entries against existing
 * recipients, candidate users and emails, and a known list, in that order, and collects the
 * entries it cannot resolve in an error buffer. Types below 5 are built from user info, while
 * email matches use the type plus 5, or plus 10 for emails tied to a user with contact type 0.
 */
package app.contacts;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.EmailInfoData;
import com.dorritix.data.MessageRecipientData;
import com.dorritix.data.UserInfoData;
import com.dorritix.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecipientParser {
    /**
     * For types below 5, the user info is the current user when userCode equals the global pool's
     * user code. A matching entry in users replaces it when userCode is non-zero; otherwise a new
     * UserInfoData is filled with name in each text field. Types 5 and up are built directly from
     * the codes and name.
     */
    public static MessageRecipientData resolveRecipient(AbstractApplication application, UserInfoData[] users, int recipientType, int ownerCode, int userCode, String name) {
        if (recipientType < 5) {
            UserInfoData userInfoData = null;
            if (userCode == application.getGlobalPool().getUserIDCode()) {
                userInfoData = application.getUserPreferenceData().getMyUserInfoData();
            }
            for (UserInfoData candidate : users) {
                if (userCode != 0 && candidate.getUserCode() == userCode) {
                    userInfoData = candidate;
                    break;
                }
            }
            if (userInfoData == null) {
                userInfoData = new UserInfoData(0, userCode, name, name, name, name, 0, name, 0, 0);
            }
            return new MessageRecipientData(recipientType, userInfoData);
        }
        return new MessageRecipientData(recipientType, ownerCode, userCode, name);
    }

    /**
     * Resolves each entry in turn, with the first match winning, and returns the recipients in
     * entry order; failed entries go to errors, one per line. Entries are trimmed in place in the
     * caller's array and blank ones are skipped. candidates must not be null because it is
     * iterated directly.
     */
    public static MessageRecipientData[] resolveRecipients(String[] entries, int recipientType, StringBuilder errors, List existing, List known, Object[] candidates, int ownerCode) {
        ArrayList result = new ArrayList();
        for (int index = 0; index < entries.length; index++) {
            entries[index] = entries[index].trim();
            if (entries[index].length() != 0) {
                boolean found = false;
                // Step one: reuse an existing recipient of the same type whose full string equals
                // the entry, ignoring case.
                if (existing != null) {
                    Iterator it = existing.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        MessageRecipientData messageRecipientData = (MessageRecipientData) it.next();
                        if (messageRecipientData.getRecipientType() == recipientType && messageRecipientData.toString(true).equalsIgnoreCase(entries[index])) {
                            found = true;
                            result.add(messageRecipientData);
                            break;
                        }
                    }
                }
                if (!found) {
                    String uvcAddress = null;
                    boolean hasUvcTag = false;
                    // A tag such as Name <UVC: abc> yields abc. The address starts 6 characters
                    // after the tag start, the length of the marker, and ends at the next '>'
                    // (char code 62). A tag without a closing '>' still marks the entry but leaves
                    // no address.
                    int tagStart = entries[index].indexOf("<UVC: ");
                    if (tagStart != -1) {
                        hasUvcTag = true;
                        int tagEnd = entries[index].indexOf(62, tagStart + 1);
                        if (tagEnd != -1) {
                            uvcAddress = entries[index].substring(tagStart + 6, tagEnd);
                        }
                    }
                    // 60 and 64 are the char codes of '<' and '@'.
                    int angleIndex = entries[index].indexOf(60);
                    boolean hasAt = entries[index].indexOf(64) != -1;
                    MessageRecipientData recipient = null;
                    for (Object candidate : candidates) {
                        // With a tag address, user candidates match only on their UV address.
                        // Otherwise, and for other candidates, the entry is compared with the
                        // candidate's string form.
                        if (uvcAddress == null || !(candidate instanceof UserInfoData)) {
                            if (candidate != null && candidate.toString().equalsIgnoreCase(entries[index])) {
                                if (candidate instanceof UserInfoData) {
                                    recipient = new MessageRecipientData(recipientType, (UserInfoData) candidate);
                                } else if (candidate instanceof EmailInfoData) {
                                    EmailInfoData emailInfoData = (EmailInfoData) candidate;
                                    // Example: recipient type 1 becomes 6 for an email, or 11 when
                                    // the email has a non-zero user code and contact type 0.
                                    int type = recipientType + 5;
                                    if (emailInfoData.getUserCode() != 0 && emailInfoData.getContactType() == 0) {
                                        type += 5;
                                    }
                                    recipient = new MessageRecipientData(type, emailInfoData);
                                }
                            } else if (angleIndex == -1 && !hasAt && (candidate instanceof UserInfoData)) {
                                UserInfoData userInfoData = (UserInfoData) candidate;
                                if (userInfoData.getUVAddress().equalsIgnoreCase(entries[index]) || userInfoData.getFullName().equalsIgnoreCase(entries[index]) || userInfoData.getHandle().equalsIgnoreCase(entries[index])) {
                                    recipient = new MessageRecipientData(recipientType, userInfoData);
                                }
                            } else if (angleIndex == -1 && hasAt && (candidate instanceof EmailInfoData)) {
                                EmailInfoData emailInfoData = (EmailInfoData) candidate;
                                if (emailInfoData.getEmail().equalsIgnoreCase(entries[index])) {
                                    int type = recipientType + 5;
                                    if (emailInfoData.getUserCode() != 0 && emailInfoData.getContactType() == 0) {
                                        type += 5;
                                    }
                                    recipient = new MessageRecipientData(type, ownerCode, emailInfoData.getCode(), "", emailInfoData.getEmail());
                                }
                            }
                        } else {
                            UserInfoData userInfoData = (UserInfoData) candidate;
                            if (userInfoData.getUVAddress().equalsIgnoreCase(uvcAddress)) {
                                recipient = new MessageRecipientData(recipientType, userInfoData);
                            }
                        }
                        if (recipient != null) {
                            break;
                        }
                    }
                    // Step three: an entry matching a known recipient's full string copies it,
                    // keeping the type for UVC recipients and adding 5 otherwise.
                    if (recipient == null && known != null) {
                        Iterator it2 = known.iterator();
                        while (true) {
                            if (!it2.hasNext()) {
                                break;
                            }
                            MessageRecipientData listed = (MessageRecipientData) it2.next();
                            if (listed.toString(true).equalsIgnoreCase(entries[index])) {
                                recipient = new MessageRecipientData(listed.isUVCRecipient() ? recipientType : recipientType + 5, listed);
                                break;
                            }
                        }
                    }
                    // Last resort: any entry containing '@' becomes a raw email recipient of the
                    // type plus 5. One trailing comma is removed first, and the shortened text is
                    // written back to the array.
                    if (recipient == null && entries[index].indexOf(64) != -1) {
                        if (entries[index].endsWith(",")) {
                            entries[index] = entries[index].substring(0, entries[index].length() - 1);
                        }
                        recipient = new MessageRecipientData(recipientType + 5, 0, 0, entries[index]);
                    }
                    // Unresolved or invalid recipients are reported. Entries carrying a UVC tag
                    // also get the localized text keyed AddUserToBuddyListToSendMessageWarning.
                    if (recipient == null || !recipient.isValidRecipient()) {
                        if (hasUvcTag) {
                            errors.append(entries[index] + " - " + LocaleUtils.getString("Resources/Messenger/LocaleInfo", "AddUserToBuddyListToSendMessageWarning") + '\n');
                        } else {
                            errors.append(entries[index] + '\n');
                        }
                    } else {
                        result.add(recipient);
                    }
                }
            }
        }
        MessageRecipientData[] messageRecipientDataArr = new MessageRecipientData[result.size()];
        result.toArray(messageRecipientDataArr);
        return messageRecipientDataArr;
    }
}
