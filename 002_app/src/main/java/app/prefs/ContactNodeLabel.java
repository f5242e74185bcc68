/*
 * Contact tree node that builds its display text from its entry type. Contact names are shown
 * plain. Email entries can be prefixed with a localised label chosen by email type, and in tooltip
 * form email and web entries are wrapped in HTML underlined colour markup.
 */
package app.prefs;

import com.dorritix.data.ContactInfoNodeData;
import com.dorritix.data.ContactInfoNodeData.ContactInfoNodeType;
import com.dorritix.utils.LocaleUtils;

public class ContactNodeLabel extends ContactInfoNodeData {

    public ContactNodeLabel(ContactInfoNodeType type, Object value) {
        super(type, value);
    }

    public ContactNodeLabel(ContactInfoNodeType type, Object value, String label, int position) {
        super(type, value);
    }

    /**
     * Returns an empty string for non-email types; otherwise it returns the localised label
     * followed by one space.
     */
    public String getEmailLabel() {
        String prefix = "";
        if (entryType == ContactInfoNodeType.HEMAIL) {
            prefix = LocaleUtils.getString("Resources/LocaleInfo", "HEmail:");
        } else if (entryType == ContactInfoNodeType.EMAIL) {
            prefix = LocaleUtils.getString("Resources/LocaleInfo", "PEmail:");
        } else if (entryType == ContactInfoNodeType.BEMAIL) {
            prefix = LocaleUtils.getString("Resources/LocaleInfo", "WEmail:");
        }
        if( prefix.length() > 0 ) prefix += ' ';
        return prefix;
    }

    /**
     * append takes precedence over tooltip and adds only the plain label. With tooltip set and
     * append clear, web entries get blue underlined markup and email entries get red underlined
     * markup after their label. An email type whose label resource is empty gets no markup,
     * because the wrap depends on a non-empty prefix, and closing tags are added only when the
     * text starts with the html opening tag.
     */
    public String getDisplayText(boolean tooltip, boolean append) {
        if (entryType == ContactInfoNodeType.CONTACTNAME) {
            return getName();
        } else {
            String prefix = "";
            if (append) {
                prefix = getEmailLabel();
            } else if (tooltip) {
                if( entryType == ContactInfoNodeType.URL || entryType == ContactInfoNodeType.BURL ) {
                   prefix = "<html><font color=blue><u>";                   
                } else {
                   prefix = getEmailLabel();                   
                   if( prefix.length() > 0 ) prefix = "<html>" + prefix + "<font color=red><u>";
                }
            }
            if ( entryType == ContactInfoNodeType.HEMAIL || entryType == ContactInfoNodeType.EMAIL || entryType == ContactInfoNodeType.BEMAIL ||
                    entryType == ContactInfoNodeType.URL || entryType == ContactInfoNodeType.BURL ) {
                String tmp = prefix + getName();
                if (tmp.startsWith("<html>")) {
                    tmp += "</u></font></html>";
                }
                return tmp;
            } else if (entryType == ContactInfoNodeType.LINKFILENODE) {
                return "<html><font color=gray><u>" + getName();
            } else {
                return getName();
            }
        }
    }
}
