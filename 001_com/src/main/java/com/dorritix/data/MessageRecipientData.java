package com.dorritix.data;

import org.apache.commons.validator.routines.EmailValidator;
import com.dorritix.utils.StringUtils;

public class MessageRecipientData implements Comparable {

    private int recipientType;
    private int userCode;
    private int contactCode;
    private String emailAddress;
    private String name;
    private int privateKey;



    public static final int RECIPIENTTYPEEMAILTO = 5;
    public static final int RECIPIENTTYPEEMAILCC = 6;
    public static final int RECIPIENTTYPEEMAILBCC = 7;

    public MessageRecipientData(int ri, UserInfoData uid) {
        recipientType = ri;
        userCode = uid.getUserCode();
        contactCode = uid.getContactCode();
        emailAddress = uid.getUVAddress();
        // The address is trimmed so that equals and hashCode, which use it, are not upset by stray
        // spaces.
        if (emailAddress != null) {
            emailAddress = emailAddress.trim();
        }
        name = uid.getDisplayName();  // get the display name
        // With a display name this gives "Display - Full"; otherwise it is just the full name.
        if (name == null || name.length() == 0) {
            name = uid.getFullName(); // otherwise use the full name
        } else {
            name += " - " + uid.getFullName(); // otherwise set the display name to include the full name
        }
        privateKey = uid.getPrivateKey();
    }

    public MessageRecipientData(int ri, MessageRecipientData msgRecipient) {
        recipientType = ri;
        userCode = msgRecipient.getUserCode();
        contactCode = msgRecipient.getContactCode();
        emailAddress = msgRecipient.getEmailAddress();
        name = msgRecipient.getName();
        privateKey = msgRecipient.getPrivateKey();
    }

    public MessageRecipientData(int ri, EmailInfoData eid) {
        recipientType = ri;
        userCode = eid.getUserCode();
        contactCode = eid.getCode();
        emailAddress = eid.getEmail();
        if (emailAddress != null) {
            emailAddress = emailAddress.trim();
        }
        // This constructor leaves privateKey at 0.
        name = eid.getContactName();
    }

    public MessageRecipientData(int recipientType, int userCode, int contactCode, String sNameAndEmail) {
        String sPart[] = splitNameEmail(sNameAndEmail);
        initialize(recipientType, userCode, contactCode, sPart[0], sPart[1]);
    }

    public MessageRecipientData(int recipientType, int userCode, int contactCode, String sPersonalName, String email) {
        initialize(recipientType, userCode, contactCode, sPersonalName, email);
    }

    /**
     * Returns true if one of the recipients is of the requested kind
     * @param externalEmailOnly if true check only Email recipients, otherwise check only UVC recipients
     */
    public static boolean hasRecipientType(MessageRecipientData[] aList, boolean externalEmailOnly) {
        // The list must not be null. Types below 5 count as UVC recipients, and 5 and above as
        // email.
        for (int i = 0; i < aList.length; i++) {
            if (!externalEmailOnly && aList[i].isUVCRecipient()) return true;
            if (externalEmailOnly && !aList[i].isUVCRecipient()) return true;
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  O V E R R I D D E N  and  S U P E R     M E T H O D S      
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int hashCode() {
        int iHash = 7;
        iHash = 29 * iHash + this.recipientType;
        iHash = 29 * iHash + this.userCode;
        if (!isUVCRecipient() && this.emailAddress != null) {
            for (int i = 0; i < this.emailAddress.length(); i++) {
                iHash = 29 * iHash + Character.toLowerCase(Character.toUpperCase(this.emailAddress.charAt(i)));
            }
        } else {
            iHash = 29 * iHash + this.contactCode;
        }
        return iHash;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageRecipientData)) {
            return false;
        }
        MessageRecipientData msgRecipient = (MessageRecipientData) o;

        if (msgRecipient.recipientType != recipientType) {
            return false;
        }
        if (msgRecipient.getUserCode() != getUserCode()) {
            return false;
        }
        // Email recipients are matched on the address without case, and hashCode follows the
        // same rule.
        if (!isUVCRecipient() && getEmailAddress() != null) {
            return getEmailAddress().equalsIgnoreCase(msgRecipient.getEmailAddress());
        }
        return (msgRecipient.getContactCode() == getContactCode());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  G E T T E R S    and    S E T T E R S
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public int getUserCode() {
        return userCode;
    }

    public int getContactCode() {
        return contactCode;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getName() {
        return name;
    }

    /**
     * Check if the name is actually set for this recipient.
     * When no name was given, the name holds the email address itself.
     */
    public boolean isNameSet() {
        // This is a reference check on purpose. initialize assigns the very same String when no
        // name is given, so an equal but separate string still counts as set.
        return name != emailAddress;
    }

    public int getPrivateKey() {
        return privateKey;
    }

    public int getMailRecipientType() {
        // Types of 10 and above are moved down by 5. For example, 11 becomes 6.
        if (recipientType >= 10) {
            return recipientType - RECIPIENTTYPEEMAILTO;
        } else {
            return recipientType;
        }
    }

    public int getRecipientType() {
        return recipientType;
    }

    public boolean isUVCRecipient() {
        return (recipientType < RECIPIENTTYPEEMAILTO);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  M E T H O D S  
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void initialize(int recipientType, int userCode, int contactCode, String name, String emailAddress) {
        this.recipientType = recipientType;
        this.userCode = userCode;
        this.contactCode = contactCode;
        this.emailAddress = emailAddress;
        if (this.emailAddress != null) {
            this.emailAddress = this.emailAddress.trim();
        }
        if (name == null || name.length() == 0) {
            // This is the untrimmed argument, so with padded input the name and emailAddress are
            // different objects and isNameSet returns true.
            this.name = emailAddress;
        } else {
            this.name = name;
        }
    }

    /**
     * Cut the NameAndEmail into name and email address as two strings the first the name the second the email address
     */
    public static String[] splitNameEmail(String sNameAndEmail) {
        String sPart[] = new String[2];
        // With no '<', the whole string is the address and the name stays null, so initialize then
        // uses the address as the name.
        int iLessThanIndex = sNameAndEmail.indexOf('<');
        if (iLessThanIndex == -1) {
            sPart[1] = sNameAndEmail;
        } else {
            sPart[0] = sNameAndEmail.substring(0, iLessThanIndex).trim();
            sPart[1] = sNameAndEmail.substring(iLessThanIndex + 1).trim();
            sPart[0] = StringUtils.replaceString(sPart[0], "\"", "");
            sPart[1] = StringUtils.replaceString(sPart[1], ">", "");
        }
        return sPart;

    }


        public boolean isValidRecipient() {
            // Types 0 to 2 need a user code. Email types need a non-empty address with no spaces
            // that passes the validator. Types 3 and 4 always pass.
            if (recipientType < 3 && getUserCode() == 0) return false;
            if (recipientType >= RECIPIENTTYPEEMAILTO) {
                if (getEmailAddress() == null || getEmailAddress().length() == 0 || getEmailAddress().indexOf(' ') != -1) {
                    return false;
                }

            if (!EmailValidator.getInstance().isValid(getEmailAddress())) {
                return false;
            }
            }
            return true;
        }

    /**
     * A character is considered unsafe if it is a control character (except tab,
     * carriage return or line feed) or lies outside 7-bit printable ASCII.
     *
     * @param c character to check for safety.
     * @return true iff the character is unsafe to display.
     */
    private static boolean isUnsafeChar(int c) {
        return (c >= 0x7F) || ((c < 0x20) && (c != 0xA) && (c != 0xD) && (c != 0x9));
    }

    /**
     * Checks a string for unsafe characters.
     *
     * See {@link #isUnsafeChar(int)}.
     * @param s the string to examine.
     * @return true if and only if the string is safe to display.
     */
    private static boolean isSafeText(String s) {
        for (int i = 0, len = s.length(); i < len; i++) {

            if (isUnsafeChar(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Formats a recipient as name and address.
     * @param recipientType the recipient type, e.g. 5
     */
    public static String toString(int recipientType, String sPersonalName, String emailAddress, boolean quoteTextIfSpecial) {

        // Separators and angle brackets are blanked so that the name cannot be mistaken for an
        // address. A null name is passed straight to replaceString.
        String sText = StringUtils.replaceString(sPersonalName, ";", " ");
        sText = StringUtils.replaceString(sText, "<", " ");
        sText = StringUtils.replaceString(sText, ">", " ");
        if (recipientType < MessageRecipientData.RECIPIENTTYPEEMAILTO) { // UVC User
            sText += " <UVC: " + emailAddress + ">";
        } else if (emailAddress != sPersonalName) {
            // The name is wrapped in quotes only if it contains none already.
            if (quoteTextIfSpecial && sText.length() > 0) {
                int iIndex = sText.indexOf('\"');
                if (iIndex == -1) {
                    sText = "\"" + sText + "\"";
                }
            }
            sText += " <" + emailAddress + ">";
        }
        return sText;
    }

    /**
     * getToString
     * @param includeAll Whether to include the email address as well
     * @return String representation of the recipient
     */
    public String toString(boolean includeAll) {
        String sRecipientType = "";
        if (includeAll) {
            sRecipientType = toString(recipientType, getName(), getEmailAddress(), false);
        } else {
            sRecipientType = getName();
            if (sRecipientType == null) {
                sRecipientType = "";
            }
        }
        return sRecipientType;
    }

    @Override
    public String toString() {
        return toString(false);
    }

    /**
     * Get a string representation of the first 50 recipients
     *
     * @param aRecipients recipients to list
     * @param includeEmail whether to include the email addresses
     * @return the recipients separated by "; ", or null if there are none
     */
    public static String getRecipientStr(MessageRecipientData[] aRecipients, boolean includeEmail) {
        if (aRecipients == null || aRecipients.length == 0) {
            return null;
        }
        StringBuilder recipientStr = new StringBuilder();
        for (int i = 0; i < aRecipients.length; i++) {
            // At most the first 50 recipients are listed; the rest are silently dropped.
            if (i >= 50) {
                break;
            }
            if (recipientStr.length() > 0) {
                recipientStr.append("; ");
            }
            recipientStr.append(aRecipients[i].toString(includeEmail));
        }
        return recipientStr.toString();
    }

    @Override
    public int compareTo(Object o) {
        if (!(o instanceof MessageRecipientData)) {
            return -1;
        }
        MessageRecipientData aData = (MessageRecipientData) o;
        // Taking the type modulo 5 lines up UVC and email kinds, so 5, 6 and 7 sort like 0, 1 and
        // 2. Within kind 2, named recipients come first, then by name with case counted.
        if (getRecipientType() % RECIPIENTTYPEEMAILTO < aData.getRecipientType() % RECIPIENTTYPEEMAILTO) {
            return -1;
        }
        if (getRecipientType() % RECIPIENTTYPEEMAILTO > aData.getRecipientType() % RECIPIENTTYPEEMAILTO) {
            return 1;
        }
        if (getRecipientType() % RECIPIENTTYPEEMAILTO == 2) {
            if (isNameSet() && !aData.isNameSet()) {
                return -1;
            }
            if (!isNameSet() && aData.isNameSet()) {
                return 1;
            }
            return getName().compareTo(aData.getName());
        }
        return 0;
    }
}
