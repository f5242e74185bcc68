package com.dorritix.data;

import com.dorritix.mail.EmailValidator;
import com.dorritix.utils.StringUtils;

 /**
  * One message recipient. Types below 5 are internal UVC recipients; 5 to 7 are email To, Cc and
  * Bcc.
  */
 public class MessageRecipientData implements Comparable {
    private int recipientType;

    /** The code guid of the contact recipient if any. */
   private int userCode;

    /** The code_guid of the contact entry if any. */
   private int contactCode;

    /** The email address associated with the contact. */
   private String emailAddress;

    /** The human name for this contact or the email address if no name is filled in the database. */
   private String name;

   /** The private key to send as part of the message */
   private int privateKey;

    public static final int RECIPIENTTYPEEMAILTO = 5;
    public static final int RECIPIENTTYPEEMAILCC = 6;
    public static final int RECIPIENTTYPEEMAILBCC = 7;


    /**
     * Default constructor for a MessageRecipientData instance
     * @param recipientType	  the type of the mail recipient.
	 * @param userInfoData  the recipient user info data
     */
   public MessageRecipientData(int recipientType, UserInfoData userInfoData) {
        super();

        this.recipientType = recipientType;
        this.userCode = userInfoData.getUserCode();
        this.contactCode = userInfoData.getContactCode();
        this.emailAddress = userInfoData.getUVAddress();
        if(emailAddress != null) {
        	emailAddress = emailAddress.trim();
        }

        // The result is "display - full" when there is a display name, otherwise the full name
        // alone.
        name = userInfoData.getDisplayName();
        if (name == null || name.length() == 0) {
        	name = userInfoData.getFullName();
        } else {
                	name += " - " + userInfoData.getFullName();
		}

        this.privateKey = userInfoData.getPrivateKey();
    }


    /**
     * Constructs a copy of the given recipient with the specified recipient type.
     * @param recipientType	  the type of the mail recipient.
     * @param externRecipientData  the recipient to copy
     */
   public MessageRecipientData(int recipientType,
						MessageRecipientData externRecipientData) {
    	super();

    	this.recipientType = recipientType;
    	this.userCode = externRecipientData.getUserCode();
	    this.contactCode = externRecipientData.getContactCode();
	    this.emailAddress = externRecipientData.getEmailAddress();
	    this.name = externRecipientData.getName();

	    this.privateKey = externRecipientData.getPrivateKey();
	}



    /**
     * Constructs a MessageRecipientData instance for the external (non uvc) recipient
     * @param recipientType	  the type of the mail recipient.
     * @param externRecipientData  the recipient email info data
     */
	public MessageRecipientData(int recipientType,
								EmailInfoData externRecipientData) {
	    super();

	    this.recipientType = recipientType;
	    this.userCode = externRecipientData.getUserCode();
	    this.contactCode = externRecipientData.getCode();
	    this.emailAddress = externRecipientData.getEmail();
	    if(emailAddress != null) {
	    	emailAddress = emailAddress.trim();
	    }
	    this.name = externRecipientData.getContactName();
	}


    /**
     * Default constructor for a MessageRecipientData instance
     * @param recipientType	  the type of the mail recipient.
     * @param userCode ID code of UVC user recipient
     * @param contactCode ID code of the address book contact the recipient is part of
     * @param nameAddrString can be in the form: "name <email address>" OR just an email address, which will realize in name = email address
     */
	public MessageRecipientData(int recipientType, int userCode, int contactCode, String nameAddrString) {
        super();
        String[] nameAddr = splitNameEmail(nameAddrString);
        setFields(recipientType, userCode, contactCode, nameAddr[0], nameAddr[1]);
    }


   public MessageRecipientData(int recipientType, int userCode, int contactCode, String name, String emailAddress) {
        super();
        setFields(recipientType, userCode, contactCode, name, emailAddress);
	}



    /**
     * When external is false, reports whether any recipient is internal; when true, whether any is
     * external. An empty array gives false.
     */
    public static boolean hasRecipientType(MessageRecipientData recipients[], boolean external) {
        for (int i = 0; i < recipients.length; i++) {
            if(!external && recipients[i].isUVCRecipient()) {
                return true;
            }
            else if(external && !recipients[i].isUVCRecipient()) {
            	return true;
            }
        }
        return false;
    }


    /**
     * Hashes only the fields that equals always compares, so equal recipients hash alike.
     */
    public int hashCode() {
        int hash = 7;
        hash = 29 * hash + this.recipientType;
        hash = 29 * hash + this.userCode;
        return hash;
    }


    public boolean equals(Object obj) {
        if (!(obj instanceof MessageRecipientData))
            return false;
        MessageRecipientData mrd = (MessageRecipientData) obj;
        if (mrd.recipientType != recipientType)
            return false;
        if (mrd.getUserCode() != getUserCode())
            return false;
        // recipients without user and contact are compared by their email address
        if ((getUserCode() == 0) && (getContactCode() == 0) && (mrd.getContactCode() == 0))
        	return (getEmailAddress() == null) ? (mrd.getEmailAddress() == null)
        			: getEmailAddress().equals(mrd.getEmailAddress());
        else
        	return (mrd.getContactCode() == getContactCode());
    }


	public int getUserCode(){
		return(userCode);
	}

	public int getContactCode(){
		return(contactCode);
	}

	public String getEmailAddress(){
		return(emailAddress);
	}

	public String getName(){
		return(name);
	}



	/**
	 * Compares references on purpose. setFields stores the untrimmed email object as the name when
	 * no name is given, so the name is only "set" when it is a separate object.
	 */
	public boolean isNameSet(){
		return(name != emailAddress);
	}


	public int getPrivateKey(){
		return(privateKey);
	}


	/**
	 * Returns the type of this recipient as it is given to the mail; types from 10 upward are lowered by 5.
	 * @return the mail recipient type
	 */
	public int getMailRecipientType(){
		// Types of 10 and above are reduced by 5, for example 10 becomes 5 (email To).
		if  ( recipientType >= 10 ) {
			return (recipientType - RECIPIENTTYPEEMAILTO) ;
		}
		else{
			return(recipientType);
		}
	}

	public int getRecipientType(){
		return(recipientType);
	}

	public boolean isUVCRecipient(){
		return (recipientType < RECIPIENTTYPEEMAILTO);
	}

	/**
	* Change internal recipient data with arguments
	*/
	private void setFields(int recipientType, int userCode, int contactCode, String name, String emailAddress) {
		this.recipientType = recipientType;
		this.userCode = userCode;
		this.contactCode = contactCode;
		// The name fallback below uses the untrimmed parameter, not the trimmed field.
		this.emailAddress = emailAddress;
        if(this.emailAddress != null) {
        	this.emailAddress = this.emailAddress.trim();
        }
		if(name == null || name.length() == 0) {
			this.name = emailAddress;
		}
		else{
			this.name = name;
		}

	}


    /**
     * Returns an array of two strings, where the first string is the human name of the recipient (everything preceding the email
     * address and the '<' character, without the qoutes, and the second one is an email address.
     * If the string is without name piece, then the name part will be equal to null.
     */
    public static String[] splitNameEmail(String emailRecipient) {
    	// "Ann" <a@b> gives {Ann, a@b}. A string without '<' gives {null, whole string}. A null
    	// argument throws NullPointerException.
    	String[] nameAddr = new String[2];
        int index = emailRecipient.indexOf('<');
        if (index == -1)
        	nameAddr[1] = emailRecipient;
    	else {
    		nameAddr[0] = emailRecipient.substring(0, index).trim();
    		nameAddr[1] = emailRecipient.substring(index + 1).trim();
    		nameAddr[0] =  StringUtils.replace(nameAddr[0], "\"", ""); //for example "es" <ewfwe>
    		nameAddr[1] =  StringUtils.replace(nameAddr[1], ">", ""); //remove '>' char
    	}
    	return nameAddr;
    }


	/**
	 * checks whether a recipient is valid
	 * a recipient is valid if it is not empty and the following conditions apply:
	 * - UVC recipient: there is a valid user code
	 * - other recipient: email address is valid email
	 * @return validity
	 */
	public boolean isValidRecipient(){
		// Types 0 to 2 need a user code. Email types need a non-empty address without spaces that
		// passes the validator. Types 3 and 4 are always valid.
		if ((recipientType < 3) && (getUserCode() == 0)){
			return false;
		}

		if(recipientType >= MessageRecipientData.RECIPIENTTYPEEMAILTO){
			if ((getEmailAddress() == null) || (getEmailAddress().length() == 0)
					|| (getEmailAddress().indexOf(' ') != -1)) {
			return false;
			}
			else if ( !EmailValidator.getInstance().isValid(getEmailAddress()) ) {
				return false;
			}
		}

		return true;
	}


    /**
     * Characters below 32 other than CR, LF and tab, and all characters from 127 up, count as
     * control characters. So any non-ASCII character fails isPlainText.
     */
    private static boolean isControlChar(int charcode) {
		return (charcode >= 127) || ((charcode < 32) && (charcode != 13) && (charcode != 10) && (charcode != 9));
	}


	private static boolean isPlainText(String val) {
		int len = val.length();
		for (int i = 0; i < len; i++)
			if (isControlChar(val.charAt(i)))
				return false;
		return true;
	}


	/**
	 *
	 * @param recipientType the recipient type to use when generating the string
	 * @param name the name of the recipient to uses for human representation with the email
	 * @param emailAddress his email address
	 * @param omitType whether the name of an external recipient is put in quotes
	 * @return the string of the form: Name <UVC: address> or "Name" <address>
	 */
    public static String toString(int recipientType, String name, String emailAddress, boolean omitType) {
    	// Semicolons and angle brackets in the name become spaces so they cannot break the list
    	// and address syntax. A null name throws unless StringUtils.replace accepts it.
    	String str = StringUtils.replace(name, ";", " ");
        str = StringUtils.replace(str, "<", " ");
        str = StringUtils.replace(str, ">", " ");
        if (recipientType < MessageRecipientData.RECIPIENTTYPEEMAILTO)
        	str += " <UVC: " + emailAddress + ">";
        else if (emailAddress != name) {
        	if (omitType && str.length() > 0 && str.indexOf('"') == -1)
        		str = "\"" + str + "\"";
        	str += " <" + emailAddress + ">";
        }
        return str;
    }


    /**
     *
     * @return the name, or with includeType the name together with the address.
     */
    public String toString(boolean includeType) {
    	if (!includeType) {
			String val = getName();
    		if (val == null)
    			val = "";
    		return val;
    	} else {
			return toString(recipientType, getName(), getEmailAddress(), false);
		}
    }


    /**
     *
     * @return the name of the recipient.
     */
    public String toString() {
    	return toString(false);
    }


    /**
     * Generates a string with at most 50 of the recipients.
     * @param mrd array of MessageRecipientData recipients to print out.
     * @return semicolon separated string with the recipients, or null if there are none.
     */
    public static String getRecipientStr(MessageRecipientData[] mrd, boolean includeType) {
    	if (mrd == null || mrd.length == 0)
    		return null;
        StringBuilder sb = new StringBuilder();
        // Output is capped at the first 50 recipients.
        for (int i = 0; i < mrd.length && i < 50; ++i) {
        	if (sb.length() > 0)
				sb.append("; ");
        	sb.append(mrd[i].toString(includeType));
        }
        return sb.toString();
    }


    public int compareTo(Object obj) {
        if (!(obj instanceof MessageRecipientData))
        	return -1;
        MessageRecipientData mrd = (MessageRecipientData) obj;
        // Ordered by type modulo 5, so To (5) sorts with type 0. Within group 2 (type 2 and type
        // 7, Bcc), recipients with names come first, then sorted by name. All other ties return 0.
        if ((int)getRecipientType() % RECIPIENTTYPEEMAILTO < (int)mrd.getRecipientType() % RECIPIENTTYPEEMAILTO)
        	return -1;
        else if ((int)getRecipientType() % RECIPIENTTYPEEMAILTO > (int)mrd.getRecipientType() % RECIPIENTTYPEEMAILTO)
        	return 1;
		else if ((int)getRecipientType() % RECIPIENTTYPEEMAILTO == 2) {
			if (isNameSet() && !mrd.isNameSet())
				return -1;
			else if (!isNameSet() && mrd.isNameSet())
				return 1;
			else
				return getName().compareTo(mrd.getName());
		}
        return 0;
    }
}
