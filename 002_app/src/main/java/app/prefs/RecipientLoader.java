/*
 * Loads the data for a RecipientDialog in two steps. run fetches the user list, the address-book
 * contacts offered as groups and the items to list, and writes them into the dialog's
 * package-private fields. runSwingUpdate then fills the dialog's user and view combos and shows
 * the unfiltered list, reading what run left in contacts and userList, so it must follow run.
 * Display names are rewritten as name followed by the address in angle brackets, with ';' and '<'
 * in the name turned into spaces.
 */
package app.prefs;

import com.dorritix.data.ContactInfoData;
import com.dorritix.data.EmailInfoData;
import com.dorritix.data.UserInfoData;
import com.dorritix.richtext.ComboBoxModel;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ImageIcon;
import resources.BundleRegistry;

class RecipientLoader implements SwingUpdateTask {

    /**
     * Contacts fetched in run and listed as groups after the separator in the view combo; null
     * until run has set them.
     */
    ContactInfoData[] contacts;
    final boolean refreshUserList;
    final int userCode;
    final RecipientDialog dialog;

    RecipientLoader(RecipientDialog dialog, boolean refreshUserList, int userCode) {
        this.dialog = dialog;
        this.refreshUserList = refreshUserList;
        this.userCode = userCode;
        contacts = null;
    }

    public void run() {
        if (refreshUserList)
            dialog.buildUserList();

        contacts = dialog.application.getAddressBookModule().getContacts(userCode, -2, true);

        // The own user reuses allItems once it exists, so the list from setItems or from an
        // earlier load is kept.
        if (userCode == dialog.pool.getUserIDCode() && dialog.allItems != null) {
            dialog.items = dialog.allItems;
        } else {

            EmailInfoData[] items1 = dialog.application.getAddressBookModule().getContactEmails(userCode, -2,
                    false, 0);
            // parse names
            for (int i = 0; i < items1.length; i++) {
                // ';' and '<' become spaces so names cannot be confused with the "; " separator or
                // the '<' that opens the address, e.g. "Lee<Ann" becomes "Lee Ann".
                String s1 = StringUtils
                        .replace(StringUtils.replace(items1[i].getContactName(), ";", " "), "<",
                                " ");
                String fullName = s1;
                String email = StringUtils.replace(
                        StringUtils.replace(items1[i].getEmail(), ";", " "), "<", " ");
                items1[i].setName(fullName + " <" + email + ">");
            }

            // Only a load with no allItems yet builds it: the own entry if includeMe is set, then
            // the UVCLIST users if includeUVCList is set, then the e-mail contacts.
            if (dialog.allItems == null) {

                ArrayList list = new ArrayList();
                if (dialog.includeMe) {
                    // add me
                    UserInfoData me = dialog.session.getMyUserInfoData();
                    String fullName = StringUtils
                            .replace(
                                    StringUtils.replace(me.getFullName(), ";", " "),
                                    "<", " ");
                    me.setName(fullName + " <UVC: " + me.getUVAddress() + ">");
                    me.setIcon(new ImageIcon(getClass().getResource(
                            "/Icons/Basic/UVBuddy16.png")));
                    list.add(me);
                }

                UserInfoData[] items = new UserInfoData[0];
                if (dialog.includeUVCList)
                    items = dialog.application.getMessengerModule().getUserInfoData(
                            MessengerModuleInterface.UserInfoType.UVCLIST);
                list.addAll(Arrays.asList(items));
                list.addAll(Arrays.asList(items1));

                dialog.allItems = list.toArray();
                dialog.items = dialog.allItems;

                // parse UVC names
                for (int i = 0; i < items.length; i++) {
                    // Renaming after toArray still changes the listed entries, because the array
                    // holds the same objects.
                    String fullName = StringUtils.replace(StringUtils
                            .replace(items[i].getFullName(), ";", " "), "<", " ");
                    String s1 = fullName + " <UVC: " + items[i].getUVAddress() + ">";
                    items[i].setName(s1);
                }

            } else {
                // For another user, only that user's e-mail contacts are listed.
                dialog.items = items1;
            }
        }
    }

    public void runSwingUpdate() {

        // Makes onUserChanged ignore events while the combo models are swapped.
        dialog.loading = true;
        dialog.searchResults = null;
        if (refreshUserList)
            dialog.userCombo.setModel(new ComboBoxModel(dialog.userList));
        ArrayList views = new ArrayList();
        views.addAll(Arrays.asList(BundleRegistry
                .getStringArray("PersonalBusinessText")));
        // View order: the localized strings, then UVC, then the SEPARATOR marker, then the
        // contacts, which applySearch treats as groups.
        views.add("UVC");
        views.add("SEPARATOR");
        if (contacts!=null)
            views.addAll(Arrays.asList(contacts));
        ComboBoxModel viewModel = new ComboBoxModel(views);
        dialog.viewCombo.setModel(viewModel);

        // Shows every loaded item, with no type, group or text filter.
        dialog.filterList(0, null, "");

        dialog.loading = false;
        // Clears the wait cursor set in reloadContacts.
        dialog.setCursor(null);
    }
}
