/*
 * Static helpers that wrap contact and user records in SelectableItem entries labelled with each
 * record's name. They also test whether a code falls in a fixed reserved range and build
 * UserColorsAndSettingsData for a group folder, taking the folder type from the folder code or
 * from the record type. A last helper copies the first matching default colour entry onto a user.
 * The toContactNodes and createUserNodes methods allocate an array sized to the input and delegate
 * to the matching fill method at offset zero. The fill methods can also write into a larger array
 * at any offset, so a caller can put several sources into one array.
 */
package app.contacts;

import com.dorritix.data.ContactInfoData;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.UserColorsAndSettingsData;
import com.dorritix.data.UserInfoData;
import com.dorritix.columns.model.SelectableItem;

    public class ContactUtils {             
        
     /**
     * build an array of SelectableItem objects from contact information.
     *
     * @param contacts array of ContactInfoData objects.
     * @return array of SelectableItem
     */
    public static SelectableItem[] toContactNodes(ContactInfoData[] contacts) {
        // An empty input gives an empty array; a null array throws NullPointerException when its
        // length is read.
        return fillContactNodes(new SelectableItem[contacts.length], contacts, 0);
    }
    
    /**
     * Precondition: items must have at least startIndex + contacts.length slots. For example, 3
     * contacts at startIndex 5 fill slots 5 to 7 of an array of at least 8, or
     * ArrayIndexOutOfBoundsException is thrown. Slots outside that span are left as they were, and
     * the same array is returned.
     */
    public static SelectableItem[] fillContactNodes(SelectableItem[] items, ContactInfoData[] contacts, int startIndex) {                
        for (int x = 0; x < contacts.length; ++x) {
            items[x + startIndex] = new SelectableItem(contacts[x].getName(), contacts[x]);
        }
        return items;
    }
    
    public static SelectableItem[] createUserNodes(UserInfoData[] users) {
        return fillUserNodes(new SelectableItem[users.length], users, 0);
    }
    
    /**
     * Same offset rule as fillContactNodes, but the labels come from UserInfoData names.
     */
    public static SelectableItem[] fillUserNodes(SelectableItem[] items, UserInfoData[] users, int startIndex) {                
        for (int x = 0; x < users.length; ++x) {
            items[x + startIndex] = new SelectableItem(users[x].getName(), users[x]);
        }
        return items;
    }

    public static boolean isReservedCode(int code) {
        // Both ends are inclusive: 309370 and 309500 return true, while 309369 and 309501 return
        // false.
        return code >= 309370 && code <= 309500;                        
    } 
    
    public static UserColorsAndSettingsData newFolderSettings(GroupFolderData gfd, int code, boolean forceType, String text) {             
        int folderType = gfd.getFolderCode();
        // A folder code of zero counts as unset, so the record type's database value is used
        // instead. forceType makes that replacement happen even when a folder code is present.
        if(folderType==0 || forceType) {
            folderType = gfd.getRecordType().dbValue();
        }
        return new UserColorsAndSettingsData(gfd.getUserCode(), folderType, code, text );                
    }
    
    public static UserColorsAndSettingsData buildTypedFolderSettings(GroupFolderData gfd, int code, boolean forceType, String text) {                         
        int folderType = gfd.getFolderCode();
        if(folderType==0 || forceType) {
            // The folder's own type is used only when code is 100; for any other code this behaves
            // exactly like newFolderSettings.
            if( code == 100 ) {
               folderType = gfd.getType();
            } else {
               folderType = gfd.getRecordType().dbValue();
            }
        }
        return new UserColorsAndSettingsData(gfd.getUserCode(), folderType, code, text );                
    }
    
    /**
     * Applies the first entry whose folder code is zero and whose contact user code equals the
     * owner's, then returns true; later matches are ignored. False means the owner's colours were
     * not touched. The boolean passed to getColor picks the colour (false) or the text colour
     * (true).
     */
    public static boolean applyFolderColors(UserInfoData owner, UserColorsAndSettingsData[] defaultColors) {
        for(int x=0; x<defaultColors.length; ++x) {            
            if(defaultColors[x].getFolderCode()==0 && defaultColors[x].getContactUserCode()==owner.getUserCode() ) {
               owner.setColor(defaultColors[x].getColor(false));
               owner.setTextColor(defaultColors[x].getColor(true));
               return true;
            }
        }
        return false;
    }
}
