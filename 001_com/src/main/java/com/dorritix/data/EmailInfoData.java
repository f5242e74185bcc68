/*
 * Extends contact data with one email address: the contact's name, the address, its kind and
 * primary and inactive flags, all fixed at construction. Equality adds the address to the
 * inherited contact match.
 */
package com.dorritix.data;

import java.util.Objects;

public class EmailInfoData extends ContactInfoData {

    private final String contactName;
    private final String email;
    private final EmailInfoType emailType;
    private final boolean primary;
    private final boolean inactive;

    public EmailInfoData(int contactID,
            int userCode,
            int contactType,
            int bitFlags,
            String contactName,
            String name,
            String email,
            EmailInfoType emailType,
            boolean primary,
            boolean inactive) {
        // name goes to the superclass and drives toString and sorting, while contactName is kept
        // separately.
        super(contactID, userCode, contactType, bitFlags, name);
        this.contactName = contactName;
        this.email = email;
        this.emailType = emailType;
        this.primary = primary;
        this.inactive = inactive;
    }

    public String getContactName() {
        return contactName;
    }

    public String getEmail() {
        return email;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isInactive() {
        return inactive;
    }

    public EmailInfoType getEmailType() {
        return emailType;
    }

    // -------------------
    // Equals | HashCode

    // -------------------
    @Override
    public int hashCode() {
        // Mixes the ID and, when present, the address: 308 plus contactID plus the address hash,
        // while a null address adds nothing, so equal ID and address give equal hashes.
        int hash = 7;
        hash = 44 * hash + this.contactID;
        if (this.email != null) {
            hash += this.email.hashCode();
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Contact identity must match first; the email is compared whenever obj is an
        // EmailInfoData, otherwise the contact match alone decides.
        if (!super.equals(obj)) {
            return false;
        }
        if (obj instanceof EmailInfoData) {
            EmailInfoData other = (EmailInfoData) obj;
            return Objects.equals(email, other.email);
        }
        return true;
     }

    public enum EmailInfoType {
        EMAIL,
        HEMAIL,
        BEMAIL,
        OTHER
    }
}
