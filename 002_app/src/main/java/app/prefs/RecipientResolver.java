/*
 * Turns recipient names and typed address strings into MessageRecipientData objects.
 * createRecipient builds a single recipient: types below 5 are tied to a user record taken from
 * the buddy list, with the current user or a placeholder as fallbacks, and other types are built
 * from the ids. parseRecipients handles each entry in turn. It tries an existing recipient of the
 * same type, then the known addresses, then previous unknown entries, and finally a plain email
 * form. Valid results are collected, and the rest are written into a text buffer.
 */
package app.prefs;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.EmailInfoData;
import com.dorritix.data.MessageRecipientData;
import com.dorritix.data.UserInfoData;
import com.dorritix.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecipientResolver {

    public static MessageRecipientData createRecipient(
          AbstractApplication app, UserInfoData[] buddies,
          int recipientType, int contactId, int userId, String name) {

        // Types below 5 resolve to a UserInfoData record. Higher types, such as those
        // parseRecipients makes by adding 5 or 10, use the id-based constructor below.
        if ( recipientType < 5 ) {
            UserInfoData user = null;

            // The current user's own record is the first candidate when userId matches the
            // logged-in user code, but a buddy with that code found below replaces it.
            if ( userId == app.getGlobalPool().getUserIDCode() ) {
                user = app.getUserPreferenceData().getMyUserInfoData();
            }

            for ( int i=0; i < buddies.length; i++ ) {
                if ((userId != 0) && (buddies[i].getUserCode()==userId) ) {
                    user = buddies[i];
                    break;
                }
            }

            // With no match, a placeholder user record is built from the id, with name used for
            // every name field.
            if ( user == null ) user = new UserInfoData(0, userId, name, name, name, name, 0, name, 0, 0);
            return new MessageRecipientData(recipientType, user);

        } else {
            return new MessageRecipientData(recipientType, contactId, userId, name);
        }
    }

    // parses a list of recipients and returns the recognized ones; unrecognized entries are appended to m_unknownRecipients

    public static MessageRecipientData[] parseRecipients( String[] addresses,
                                        int recipientType, StringBuilder m_unknownRecipients,
                                        List existingRecipients,
                                        List previousUnknowns,
                                        Object[] knownAddresses, int m_contactId ) {
        ArrayList recipients = new ArrayList();

        for ( int i=0; i < addresses.length; i++ ) {
            // Entries are trimmed in place, so the caller's array changes, and empty entries are
            // skipped.
            addresses[i] = addresses[i].trim();
            if (addresses[i].length() == 0) continue; // skip blanks

            boolean exists = false;
            if ( existingRecipients != null ) {
                for ( Iterator it=existingRecipients.iterator(); it.hasNext(); ) {
                    MessageRecipientData data = (MessageRecipientData) it.next();
                    // An entry equal, ignoring case, to the full string of an existing recipient
                    // of the same type reuses that object instead of being parsed again.
                    if ( (data.getRecipientType() == recipientType) &&
                          (data.toString( true ).equalsIgnoreCase( addresses[i] )) ) {
                        exists = true;
                        recipients.add( data );
                        break;
                    }
                }
            }
            if ( exists ) continue;

            // address does not have to exist in knownAddresses to be valid
            // it could be a new entry for an existing contact ( in which case it should be an EmailInfoData ),
            // or it could be an association in the recipients list

            boolean hasUvAddress = false;
            String uvAddress = null;

            // full name, email address, or uvaddress enclosed in <>

            int angleLoc = addresses[i].indexOf( '<' );
            int emailLoc = addresses[i].indexOf( '@' );

            // For an entry such as "Name <UVC: handle>", the text between the 6-character prefix
            // and the next '>' becomes the address. A prefix with no closing '>' still sets
            // hasUvAddress but leaves uvAddress null.
            int uvPrefixLoc = addresses[i].indexOf( "<UVC: ");

            if ( uvPrefixLoc != -1 ) {
                hasUvAddress = true;
                int uvSuffixLoc = addresses[i].indexOf( '>', uvPrefixLoc+1 );
                if ( uvSuffixLoc != -1 ) {
                    uvAddress = addresses[i].substring(uvPrefixLoc+6, uvSuffixLoc);
                }
            }

            Object userInfo = null;
            // Known addresses are tried in order, and the first match ends the loop. For each
            // element, only the first branch whose condition holds is tried, so a UserInfoData
            // whose UV address differs is not tried by the looser branches.
            for ( int jj=0; jj < knownAddresses.length; jj++ ) {

                // test first against uvAddress if it is a valid UserInfoData object
                if ( (uvAddress != null) && (knownAddresses[jj] instanceof UserInfoData) ) {

                    UserInfoData ui = (UserInfoData) knownAddresses[jj];
                    if ( ui.getUVAddress().equalsIgnoreCase(uvAddress) ) {
                        userInfo = new MessageRecipientData(recipientType, ui);
                        break;
                    }

                // else use exact match of string reps. (toString methods)
                } else if ( (knownAddresses[jj] != null) &&
                        (knownAddresses[jj].toString().equalsIgnoreCase( addresses[i] )) ) {
                    if (knownAddresses[jj] instanceof UserInfoData) {
                        userInfo = new MessageRecipientData(recipientType, (UserInfoData) knownAddresses[jj]);
                    } else if (knownAddresses[jj] instanceof EmailInfoData) {
                        EmailInfoData edata = (EmailInfoData) knownAddresses[jj];
                        // Email records shift the type by 5, or by 10 when the record has a
                        // non-zero user code and contact type 0; for recipientType 1 that gives 6
                        // or 11.
                        int type = recipientType + 5;
                        if ( (edata.getUserCode() != 0) && (edata.getContactType()==0) ) {
                            type += 5;
                        }
                        userInfo = new MessageRecipientData( type, edata );
                    }
                }
                // looser match on uv address, full name or handle when there is no '<' and no '@'
                else if ( (angleLoc == -1) && (emailLoc == -1) &&
                          (knownAddresses[jj] instanceof UserInfoData) ) {

                    UserInfoData ui = (UserInfoData) knownAddresses[jj];
                    // With neither '<' nor '@', an entry may name a user by UV address, full name
                    // or handle, all compared ignoring case.
                    if ( (ui.getUVAddress().equalsIgnoreCase(addresses[i]))  ||
                         (ui.getFullName().equalsIgnoreCase( addresses[i] )) ||
                         (ui.getHandle().equalsIgnoreCase( addresses[i] )) ) {
                        userInfo = new MessageRecipientData(recipientType, ui);
                    }
                }
                // looser match on the email address when there is an '@' but no '<'
                else if ( (angleLoc == -1) && (emailLoc != -1) &&
                          (knownAddresses[jj] instanceof EmailInfoData) ) {
                    EmailInfoData edata = (EmailInfoData) knownAddresses[jj];
                    if ( edata.getEmail().equalsIgnoreCase( addresses[i] ) ) {
                        int type = recipientType + 5;
                        if (  (edata.getUserCode() != 0) && (edata.getContactType()==0) ) {
                            type += 5;
                        }
                        userInfo = new MessageRecipientData( type, m_contactId, edata.getCode(), "", edata.getEmail() );
                    }
                }

                if ( userInfo != null ) break;
            }

            // Only entries with the UV prefix are looked up among the previous unknowns, matched
            // on their full string form.
            if ((userInfo == null) && hasUvAddress && (previousUnknowns != null)) {
                // reuse a matching entry from the previous unknown list
                for ( Iterator it=previousUnknowns.iterator(); it.hasNext(); ) {
                    MessageRecipientData data = (MessageRecipientData) it.next();
                    if ( data.toString( true ).equalsIgnoreCase( addresses[i] ) ) {
                        userInfo = data;
                        break;
                    }
                }
            }

            // fall back to a plain email address
            if ((userInfo == null) && (emailLoc != -1)) {
                if ( addresses[i].endsWith(",") ) {
                    addresses[i] = addresses[i].substring( 0, addresses[i].length()-1 );
                }
                userInfo = new MessageRecipientData(recipientType + 5, 0, 0, addresses[i]);
            }

            // A match that fails isValidRecipient still counts as unknown. UV entries get a
            // localized warning appended, while other entries are listed alone, one per line.
            if ( (userInfo != null) && ((MessageRecipientData)userInfo).isValidRecipient() ) recipients.add( userInfo );

            // note we are adding invalid UV addresses to text string
            else if ( hasUvAddress ) {
                m_unknownRecipients.append( addresses[i]).append(" - " )
                      .append(LocaleUtils.getString("Resources/Messenger/LocaleInfo", "AddUserToBuddyListToSendMessageWarning")
                      ).append('\n');
            } else {
                m_unknownRecipients.append( addresses[i]).append('\n' );
            }

        }

        // Recipients keep entry order and may be empty; repeated entries give repeated results.
        return (MessageRecipientData[]) recipients.toArray(new MessageRecipientData[recipients.size()]);
    }


}
