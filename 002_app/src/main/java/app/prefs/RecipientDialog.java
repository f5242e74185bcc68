/*
 * Shows a dialog where the user picks message recipients from a checkable list of address-book
 * e-mail contacts and messenger users, and appends the checked ones to To, Cc or Bcc text panes.
 * Loading goes through RecipientLoader on the application's thread pool: reloadContacts starts it,
 * and the loader fills allItems, items and userList, rebuilds the user and view combo boxes and
 * calls filterList. Choosing a view or searching goes through actionPerformed to applySearch.
 * applySearch gets group members and search hits from the address-book module and passes them to
 * filterList and matchesFilter through shared fields. A To, Cc or Bcc press, and confirm, turn the
 * checked items into MessageRecipientData entries in selectedRecipients and uncheck them.
 */
package app.prefs;

import app.contacts.UserModuleUser;
import app.contacts.RecipientTextPane;
import app.contacts.UserPreferences;
import com.dorritix.core.AbstractApplication;
import com.dorritix.data.ContactInfoData;
import com.dorritix.data.EmailInfoData;
import com.dorritix.data.MessageRecipientData;
import com.dorritix.data.UserInfoData;
import com.dorritix.border.BorderFactory2;
import com.dorritix.richtext.LocalizedMenuItem;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.QuickFindField;
import com.dorritix.richtext.ContextPopupMenu;
import com.dorritix.ui.widgets.CheckBoxList;
import com.dorritix.ui.CornerComponent;
import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.SectionHeader;
import com.dorritix.richtext.FontSizeComboBox;
import com.dorritix.ui.SwingHelper;
import com.dorritix.richtext.ToolbarActionButton;
import com.dorritix.table2.BaseDialog;
import com.dorritix.table2.DialogButtonType;
import com.dorritix.columns.model.ListItemRenderer;
import com.dorritix.columns.model.SelectableItem;
import com.dorritix.table2.DialogButtonPanel;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.services.MessengerModuleInterface.UserInfoType;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.Document;
import resources.BundleRegistry;

/**
 * The dialog is its own ActionListener, so the combos, buttons and menu items wired in init all
 * report to actionPerformed, which dispatches on the action command string.
 */
public class RecipientDialog extends BaseDialog implements ActionListener {

    /**
     * pool, session and application are package-private because RecipientLoader reads them
     * directly.
     */
    GlobalPoolInterface pool;
    UserPreferences session;
    AbstractApplication application;
    /**
     * Complete item list for the dialog's own user, either passed to setItems or built by
     * RecipientLoader on the first load; once set it stays, so later loads for that user reuse it.
     */
    Object[] allItems;
    /**
     * Items currently offered in the list: the same array as allItems for the own user, or another
     * user's e-mail contacts after a user switch; filterList and applySearch read only this array.
     */
    Object[] items;
    /**
     * Cache of the EmailInfoData entries of items, passed to the address-book module for group and
     * search lookups.
     */
    private ContactInfoData[] emailContacts;
    /**
     * The items array that emailContacts was collected from.
     */
    private Object[] emailContactsSource;
    /**
     * Members of the group chosen in the view combo; matchesFilter reads it only while a group is
     * chosen, so its contents may be stale at other times.
     */
    private List groupContacts;
    /**
     * Entries for the user combo built by buildUserList; it stays null until the first load, which
     * is how reloadContacts tells a first load from a user switch.
     */
    ArrayList userList;
    /**
     * SelectableItem wrappers currently given to the CheckBoxList; each filterList call replaces
     * them, so check marks do not survive a filter change.
     */
    private ArrayList listItems;
    /**
     * Recipients handed in by setItems plus every one added by addSelectedRecipients;
     * getRecipients returns this same list.
     */
    private List selectedRecipients = new ArrayList();
    /**
     * Address-book search hits for the current query, or null when the query is empty;
     * package-private so the loader can reset it.
     */
    ContactInfoData[] searchResults = null;
    /**
     * Field filled by confirm; one of TO, CC or BCC.
     */
    private int recipientType = TO;
    /**
     * Whether a self-built item list starts with the current user's own entry and includes the
     * UVCLIST users.
     */
    boolean includeMe = false;
    boolean includeUVCList = true;

    /**
     * View combo index to put back when the separator entry is chosen.
     */
    private int lastViewIndex = 0;
    /**
     * True while RecipientLoader swaps the combo models, so onUserChanged ignores user combo
     * events fired in the meantime.
     */
    boolean loading = false;
    /**
     * Set while actionPerformed resets the view combo itself, so the nested ViewTypeAction event
     * is ignored.
     */
    private boolean updatingView = false;
    private ResourceBundle resources = BundleRegistry
            .getBundle("Resources/LocaleInfo");

    /**
     * The two constructors differ only in the parent window type and the superclass call; init
     * does the rest.
     */
    public RecipientDialog(java.awt.Dialog parent, boolean modal,
            int recipientType, GlobalPoolInterface pool, UserPreferences session,
            AbstractApplication application) {
        super(parent, modal);
        init(recipientType, pool, session, application);
    }

    public RecipientDialog(java.awt.Frame parent, boolean modal,
            int recipientType, GlobalPoolInterface pool, UserPreferences session,
            AbstractApplication application) {
        super(parent, modal, null, null, null, DialogButtonType.NONE);
        init(recipientType, pool, session, application);
    }

    /**
     * Wires up the widgets built by createComponents, which must run first because every widget
     * field is null until then.
     */
    private void init(int recipientType, GlobalPoolInterface pool,
            UserPreferences session, AbstractApplication application) {
        createComponents();
        this.recipientType = recipientType;

        BorderFactory2.applyBorder(listScroll, true, false, true, false, null, 130);

        setTitle(LocaleUtils.getString("Resources/LocaleInfo", "Recipients"));
        headerPanel.setTitle(LocaleUtils.getString("Resources/LocaleInfo", "Recipients"));
        CornerComponent pane = new CornerComponent(false, null,
                LocaleUtils.getString("Resources/LocaleInfo",
                        "Select_users_to_send_message_to"));
        pane.attachTo(listScroll);
        this.application = application;
        this.session = session;
        this.pool = pool;

        // The command strings set here and on the buttons must match the strings compared in
        // actionPerformed, or the events are dropped.
        userCombo.setActionCommand("UserComboAction");
        userCombo.addActionListener(this);

        viewCombo.setActionCommand("ViewTypeAction");
        viewCombo.addActionListener(this);
        // viewCombo is created as a FontSizeComboBox, so the following casts for popup widths
        // succeed.
        viewCombo.setRenderer(new ListItemRenderer());
        ((FontSizeComboBox) viewCombo).setMinimumPopupWidth(100);
        ((FontSizeComboBox) viewCombo).setMaximumPopupWidth(250);
        viewCombo.setMaximumRowCount(30);

        toButton.setAction(ActionFactory.create("Resources/LocaleInfo",
                "To_>", "ToSelectAction", this));
        ccButton.setAction(ActionFactory.create("Resources/LocaleInfo",
                "Cc_>", "CcSelectAction", this));
        bccButton.setAction(ActionFactory.create("Resources/LocaleInfo",
                "Bcc_>", "BccSelectAction", this));

        tagAllItem
                .setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
                        "Tag_all"));
        untagAllItem.setText(LocaleUtils.getString(
                "Resources/MainPackage/LocaleInfo", "Untag_all"));
        // Tag all and Untag all in the list's popup menu check or uncheck every shown item through
        // setAllTagged.
        tagAllItem.setActionCommand("TagAllAction");
        untagAllItem.setActionCommand("UntagAllAction");
        tagAllItem.addActionListener(this);
        untagAllItem.addActionListener(this);
        ((CheckBoxList) recipientList).setPopupMenu(popupMenu);
        SwingPluggableExtensions.configureComponent(recipientList);

        // This local DialogButtonPanel shadows the buttonPanel field, which holds the To, Cc and
        // Bcc rows inside mainPanel.
        DialogButtonPanel buttonPanel = new DialogButtonPanel(this, false);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        SwingHelper.centerWindow(this, true, true);

        // Mnemonics are set after setAction, because setAction configures the buttons from their
        // actions and could overwrite an earlier mnemonic.
        toButton.setMnemonic(LocaleUtils.getMnemonic("ToSelectAction", ".MNEMONIC"));
        ccButton.setMnemonic(LocaleUtils.getMnemonic("CcSelectAction", ".MNEMONIC"));
        bccButton.setMnemonic(LocaleUtils.getMnemonic("BccSelectAction", ".MNEMONIC"));
    }

    /**
     * Takes effect only for a load that builds allItems itself, which happens only while allItems
     * is null, so it must be called before setItems or the first load.
     */
    public void setIncludeOptions(boolean includeMe, boolean includeUVCList) {
        this.includeMe = includeMe;
        this.includeUVCList = includeUVCList;
    }

    /**
     * The popup menu is attached to the list instead of being added as a child, so the recursive
     * orientation pass of the superclass does not reach it.
     */
    @Override
    public void applyComponentOrientation(ComponentOrientation orientation) {
        super.applyComponentOrientation(orientation);

        popupMenu.applyComponentOrientation(orientation);
    }

    /**
     * Builds the user combo entries, stores them in userList and returns them. Other users are
     * added only when the session passes the isSubscribedUser check: each UVCLIST user whose user
     * code equals a workgroup member's id is added once per matching member, with that member's
     * index as access type. Sorting happens before the own entry is inserted at index 0, so that
     * entry always heads the combo.
     */
    final ArrayList buildUserList() {
        UserInfoData user1;
        UserModuleUser[] workgroup;
        userList = new ArrayList();
        if (session.isSubscribedUser("GOLD1", false, null, null)) {
            UserInfoData allUsers1[] = application.getMessengerModule()
                    .getUserInfoData(UserInfoType.UVCLIST);
            workgroup = session.getModuleUsers(0);
            for (int i = 0; i < workgroup.length; i++) {
                for (int j = 0; j < allUsers1.length; j++)
                    if (allUsers1[j].getUserCode() == workgroup[i].id) {
                        allUsers1[j].setAccessType(workgroup[i].index);
                        userList.add(allUsers1[j]);
                    }
            }
        }
        Collections.sort(userList);
        // Own address-book entry, keyed by pool.getUserIDCode(), so reloadContacts loads the own
        // contacts when it is selected.
        user1 = new UserInfoData(0, pool.getUserIDCode(),
                LocaleUtils
                        .getString("Resources/LocaleInfo", "My_Address_Book"),
                session.firstName + ' ' + session.lastName, session.userEmail,
                null, 0, "", 2, 0);
        userList.add(0, user1);
        return userList;
    }

    /**
     * Takes the full item list and the recipients and field texts already entered by the caller,
     * then starts a load. Recipients are appended to selectedRecipients and do not replace earlier
     * ones. Because allItems is now set, the loader reuses it for the own user instead of building
     * its own.
     */
    public void setItems(Object items[], List recipients, String toText,
            String ccText, String bccText) {
        this.allItems = items;
        this.items = allItems;

        selectedRecipients.addAll(recipients);
        ((RecipientTextPane) toScroll).setText(toText);
        ((RecipientTextPane) ccScroll).setText(ccText);
        ((RecipientTextPane) bccScroll).setText(bccText);

        reloadContacts();
    }

    /**
     * Shows or hides only the Cc and Bcc rows; the To row always stays visible.
     */
    public void setButtonsVisible(boolean visible) {
        ccButton.setVisible(visible);
        ccScroll.setVisible(visible);
        bccButton.setVisible(visible);
        bccScroll.setVisible(visible);
    }

    /**
     * On the first call userList is null, so the own user's contacts are loaded and the user list
     * is built; after that it loads the user chosen in the user combo.
     * RecipientLoader.runSwingUpdate clears the wait cursor set here.
     */
    public void reloadContacts() {
        int userCode = userList == null ? pool.getUserIDCode()
                : ((UserInfoData) userCombo.getSelectedItem()).getUserCode();
        boolean loadUsers = userList == null;

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        application.getThreadPool().invokeInBackground(
                new RecipientLoader(this, loadUsers, userCode));
    }

    /**
     * Skips events fired while RecipientLoader is swapping the combo models, which would otherwise
     * start a reload from inside a reload.
     */
    private void onUserChanged(ActionEvent ev) {
        if (loading)
            return;
        reloadContacts();
    }

    public List getRecipients() {
        return selectedRecipients;
    }

    /**
     * Any value other than TO or CC returns the Bcc text.
     */
    public String getRecipientText(int recipientType) {
        if (recipientType == TO)
            return ((RecipientTextPane) toScroll).getEditor().getText();
        else if (recipientType == CC)
            return ((RecipientTextPane) ccScroll).getEditor().getText();
        return ((RecipientTextPane) bccScroll).getEditor().getText();
    }

    /**
     * Creates every widget field and lays them out. The user combo, search field and view combo
     * form a row at the top, with the checkbox list in the centre. Below the list come a header
     * and three rows, each holding a To, Cc or Bcc button in column 0 and its text pane from
     * column 2 to the end of the row.
     */
    private void createComponents() {

        popupMenu = new ContextPopupMenu();
        tagAllItem = new LocalizedMenuItem();
        untagAllItem = new LocalizedMenuItem();
        mainPanel = new LayoutPanel();
        listScroll = new JScrollPane();
        recipientList = new CheckBoxList(true);
        buttonPanel = new LayoutPanel();
        headerPanel = new SectionHeader();
        toButton = new ToolbarActionButton();
        toScroll = new RecipientTextPane(false, true);
        ccButton = new ToolbarActionButton();
        ccScroll = new RecipientTextPane(false, true);
        bccButton = new ToolbarActionButton();
        bccScroll = new RecipientTextPane(false, true);
        searchPanel = new JPanel();
        searchField = QuickFindField.createQuickFind(this, null);
        viewCombo = new FontSizeComboBox();
        userCombo = new FontSizeComboBox();

        popupMenu.add(tagAllItem);
        popupMenu.add(untagAllItem);

        mainPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 0, 10, 0));
        mainPanel.setPreferredSize(new java.awt.Dimension(600, 480));
        mainPanel.setLayout(new java.awt.BorderLayout());

        listScroll.setPreferredSize(new java.awt.Dimension(400, 300));
        listScroll.setViewportView(recipientList);

        mainPanel.add(listScroll, java.awt.BorderLayout.CENTER);

        buttonPanel.setLayout(new java.awt.GridBagLayout());

        headerPanel.setTitle("");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(15, 10, 0, 10);
        buttonPanel.add(headerPanel, gridBagConstraints);

        toButton.setFocusable(false);
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 0, 0);
        buttonPanel.add(toButton, gridBagConstraints1);

        toScroll.setMaximumSize(new java.awt.Dimension(10000, 50));
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 2;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.insets = new java.awt.Insets(10, 5, 0, 10);
        buttonPanel.add(toScroll, gridBagConstraints2);

        ccButton.setFocusable(false);
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.insets = new java.awt.Insets(2, 10, 0, 0);
        buttonPanel.add(ccButton, gridBagConstraints3);

        ccScroll.setMaximumSize(new java.awt.Dimension(10000, 50));
        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 2;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.insets = new java.awt.Insets(2, 5, 0, 10);
        buttonPanel.add(ccScroll, gridBagConstraints4);

        bccButton.setFocusable(false);
        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 3;
        gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.insets = new java.awt.Insets(2, 10, 0, 0);
        buttonPanel.add(bccButton, gridBagConstraints5);

        bccScroll.setMaximumSize(new java.awt.Dimension(10000, 50));
        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridx = 2;
        gridBagConstraints6.gridy = 3;
        gridBagConstraints6.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.insets = new java.awt.Insets(2, 5, 0, 10);
        buttonPanel.add(bccScroll, gridBagConstraints6);

        mainPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);

        searchPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        searchPanel.setLayout(new java.awt.GridBagLayout());

        searchField.setColumns(15);
        java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.gridx = 2;
        gridBagConstraints8.gridy = 0;
        gridBagConstraints8.gridwidth = 3;
        gridBagConstraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints8.insets = new java.awt.Insets(0, 5, 0, 0);
        searchPanel.add(searchField, gridBagConstraints8);

        java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
        gridBagConstraints9.gridx = 6;
        gridBagConstraints9.gridy = 0;
        gridBagConstraints9.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints9.weightx = 1.0;
        gridBagConstraints9.insets = new java.awt.Insets(0, 5, 0, 5);
        searchPanel.add(viewCombo, gridBagConstraints9);

        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 0;
        gridBagConstraints7.gridwidth = 2;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
        searchPanel.add(userCombo, gridBagConstraints7);

        mainPanel.add(searchPanel, java.awt.BorderLayout.NORTH);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

    }

    /**
     * Puts the caret in the search field so the user can type a query right away.
     */
    @Override
    protected void dialogShown() {
        super.dialogShown();
        searchField.requestFocus();
    }

    /**
     * Items tagged in the list are added to the field this dialog was opened for. The dialog
     * is confirmed even when nothing is added.
     */
    @Override
    public boolean confirm() {
        // addSelectedRecipients also returns early on an empty selection, so this check only
        // guards against null.
        if (((CheckBoxList) recipientList).getCheckedItems() != null)
            addSelectedRecipients(recipientType);
        setConfirmed(true);
        closeDialog();
        return true;
    }

    /**
     * Checks or unchecks only the items shown by the last filter; the items are changed in place,
     * so repaint is needed to show the new marks.
     */
    private void setAllTagged(boolean select) {
        for (SelectableItem item : (ArrayList<SelectableItem>) listItems)
            item.setSelected(select);
        recipientList.repaint();
    }

    /**
     * Re-filters the list from the current search text, chosen user and chosen view. A view entry
     * that is a ContactInfoData is a group from the loader's contact list: viewType becomes 0 so
     * all contact types pass, and the group narrows the result instead. For any other entry the
     * combo index itself is the contact type to match. Group members and search hits come from the
     * address-book module, computed over the e-mail contacts only, and are left in groupContacts
     * and searchResults for matchesFilter.
     */
    private void applySearch(ActionEvent ev) {

        String searchQuery;
        UserInfoData userObject;
        int viewType;
        ContactInfoData group = null;

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        searchQuery = searchField.getText();
        userObject = (UserInfoData) userCombo.getSelectedItem();
        // No selected user means nothing has been loaded yet; the wait cursor must be cleared
        // before returning.
        if (userObject == null) {
            setCursor(null);
            return;
        }

        viewType = viewCombo.getSelectedIndex();
        if (viewCombo.getSelectedItem() instanceof ContactInfoData) {
            viewType = 0;
            group = (ContactInfoData) viewCombo.getSelectedItem();
        }

        // The e-mail contacts are collected once per loaded list and then reused for group lookups
        // and searches.
        if (emailContacts == null || emailContactsSource != items) {
            // get list of all e-mail contacts
            ArrayList allContacts = new ArrayList();
            // Only EmailInfoData entries are collected, so user entries are never passed to the
            // address-book module.
            for (int i = 0; i < items.length; i++)
                if (items[i] instanceof EmailInfoData) {
                    allContacts.add(items[i]);
                }
            emailContacts = (ContactInfoData[]) allContacts.toArray(new ContactInfoData[allContacts.size()]);
            // The source is compared by identity, so each new items array from the loader rebuilds
            // the cache even when its contents are equal.
            emailContactsSource = items;
        }

        if (group != null) {
            // get contacts in group
            groupContacts = Arrays.asList(
                    application.getAddressBookModule().getContactsInGroup(userObject.getUserCode(), group.getCode(),
                            emailContacts));
        }

        // An empty query leaves searchResults null, which makes matchesFilter skip text matching.
        if (searchQuery.length() > 0) {
            // get list of matching contacts
            searchResults = application.getAddressBookModule()
                    .searchContacts(0, userObject.getUserCode(), searchQuery, emailContacts);
        } else {
            searchResults = null;
        }

        // viewType is 0 here whenever a group is chosen.
        filterList(viewType, group, searchQuery);
        setCursor(null);
    }

    /**
     * Rebuilds listItems from items in array order and gives them to the CheckBoxList, which drops
     * all check marks. An EmailInfoData passes when viewType is 0 or equals its contact type, a
     * UserInfoData only for view 0 or 4, and both must also pass matchesFilter; other item types
     * are left out. Example: with viewType 2, a type-2 e-mail contact is kept, while a type-1
     * contact and every UserInfoData are dropped.
     */
    void filterList(int viewType, ContactInfoData group, String search) {
        listItems = new ArrayList();
        // Lower-cased once here, because matchesFilter relies on getting lower-cased text.
        search = search.toLowerCase();
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof EmailInfoData) {
                EmailInfoData email = (EmailInfoData) items[i];
                if ((viewType == 0 || viewType == email.getContactType())
                        && matchesFilter(email, search, group)) {
                    listItems.add(new SelectableItem(email.toString(),
                            email, email.getIcon()));
                }
            } else if (items[i] instanceof UserInfoData) {
                UserInfoData email = (UserInfoData) items[i];
                if ((viewType == 0
                        || viewType == 4)
                        && matchesFilter(email, search, group)) {
                    listItems.add(new SelectableItem(email.toString(),
                            email, email.getIcon()));
                }
            }
        }
        ((CheckBoxList) recipientList)
                .setItems(listItems);
    }

    /**
     * Decides whether one item passes the chosen group and the search text; searchString must
     * already be lower-cased.
     */
    private boolean matchesFilter(Object item, String searchString,
            ContactInfoData group) {
        if (item instanceof EmailInfoData) {
            EmailInfoData contact = (EmailInfoData) item;
            boolean matchesCategory = false;
            // With a group chosen, the group's own entry matches by code, and any other contact
            // must be in groupContacts, which compares with equals.
            if (group != null && contact.getCode() == group.getCode())
                matchesCategory = true;
            else if (group != null) {
                matchesCategory = groupContacts.contains(contact);
            } else {
                matchesCategory = true;
            }

            if (!matchesCategory)
                return false;

            // With no query, or with no search hits, the category check alone decides.
            if (searchString.length() == 0 || searchResults == null)
                return true;

            // Type-0 contacts match on a case-insensitive substring of name or e-mail, e.g. the
            // query "ann" matches the name "Joanne" because "joanne" contains "ann".
            if (contact.getContactType() == 0) {
                if (contact.getContactName().toLowerCase()
                        .indexOf(searchString) != -1)
                    return true;
                if (contact.getEmail().toLowerCase().indexOf(searchString) != -1)
                    return true;
            } else { // matches if in the search result
                // Other contact types pass only if this same object is among the address-book
                // search hits, compared by reference.
                for (int i = 0; i < searchResults.length; i++) {
                    if (searchResults[i] == contact)
                        return true;
                }
            }
        } else if (item instanceof UserInfoData) {
            UserInfoData contact = (UserInfoData) item;
            boolean matchesCategory = false;
            // User entries never pass while a group is chosen.
            if (group == null) {
                matchesCategory = true;
            }

            if (!matchesCategory)
                return false;

            if (searchString.length() == 0)
                return true;

            // User entries match on a substring of their display text or handle.
            if (contact.toString().toLowerCase().indexOf(searchString) != -1)
                return true;

            if (contact.getHandle().toLowerCase().indexOf(searchString) != -1)
                return true;
        }
        // Reached for non-matching entries and for items of any other type.
        return false;
    }

    /**
     * Adds each checked item to the pane for recipientType and records it in selectedRecipients,
     * skipping items whose text already appears in that pane. The pane text is read once before
     * the loop, so items added in the same call are not checked against each other. Every checked
     * item is unchecked afterwards, whether it was added or skipped.
     */
    private void addSelectedRecipients(int recipientType) {
        SelectableItem[] selectedObjects = ((CheckBoxList) recipientList)
                .getCheckedItems();
        if (selectedObjects == null || selectedObjects.length == 0)
            return;

        RecipientTextPane scroll = (RecipientTextPane) toScroll;
        if (recipientType == CC)
            scroll = (RecipientTextPane) ccScroll;
        else if (recipientType == BCC)
            scroll = (RecipientTextPane) bccScroll;

        String text = scroll.getEditor().getText();
        Document doc = scroll.getEditor().getDocument();

        for (int i = 0; i < selectedObjects.length; i++) {
            if (text.indexOf(selectedObjects[i].toString()) == -1) {
                if (selectedObjects[i].getValue() instanceof UserInfoData) {
                    selectedRecipients
                            .add(new MessageRecipientData(recipientType,
                                    (UserInfoData) selectedObjects[i].getValue()));
                } else {
                    // E-mail contacts get recipientType plus 5, and 5 more for a type-0 contact
                    // with a non-zero user code; e.g. CC (1) gives 6, or 11 for such a contact.
                    int type = recipientType + 5;
                    if (((EmailInfoData) selectedObjects[i].getValue()).getUserCode() != 0
                            && ((EmailInfoData) selectedObjects[i].getValue())
                                    .getContactType() == 0)
                        type += 5;
                    selectedRecipients
                            .add(new MessageRecipientData(type,
                                    (EmailInfoData) selectedObjects[i].getValue()));
                }
                try {
                    // Entries are separated by "; ", so the first entry in an empty pane gets no
                    // separator.
                    if (doc.getLength() > 0)
                        doc.insertString(doc.getLength(), "; ", null);
                    doc.insertString(doc.getLength(),
                            selectedObjects[i].toString(), null);
                } catch (Exception ex) {
                }
            }
            selectedObjects[i].setSelected(false);
        }
        recipientList.repaint();
    }

    /**
     * Dispatches on the command string; the To, Cc and Bcc buttons add to their own field whatever
     * recipientType the dialog was built with.
     */
    public void actionPerformed(ActionEvent action) {
        String command = action.getActionCommand();
        if (command == "QuickFindAction`")
            applySearch(action);
        else if (command == "UserComboAction")
            onUserChanged(action);
        else if (command == "ViewTypeAction") {
            // separator
            if (updatingView)
                return;
            // The SEPARATOR string in the view list is not a real view. Choosing it, or nothing,
            // puts the previous index back, with updatingView set so the event this fires returns
            // at once.
            Object select = viewCombo.getSelectedItem();
            if (select == null || select.equals("SEPARATOR")) {
                updatingView = true;
                viewCombo.setSelectedIndex(lastViewIndex);
                updatingView = false;
                return;
            }
            // Remembered so a later separator choice can return to this view.
            lastViewIndex = viewCombo.getSelectedIndex();
            applySearch(action);
        } else if (command == "ToSelectAction") {
            addSelectedRecipients(TO);
        } else if (command == "CcSelectAction") {
            addSelectedRecipients(CC);
        } else if (command == "BccSelectAction") {
            addSelectedRecipients(BCC);
        } else if (command == "TagAllAction")
            setAllTagged(true);
        else if (command == "UntagAllAction")
            setAllTagged(false);
    }

    /**
     * Recipient field codes, also the base values from which addSelectedRecipients derives e-mail
     * recipient types.
     */
    public final static int TO = 0;
    public final static int CC = 1;
    public final static int BCC = 2;

    private javax.swing.JButton bccButton;
    private javax.swing.JScrollPane bccScroll;
    private javax.swing.JButton ccButton;
    private javax.swing.JScrollPane ccScroll;
    /**
     * Created as a CheckBoxList, which the casts in this class rely on.
     */
    private javax.swing.JList recipientList;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel searchPanel;
    private javax.swing.JPopupMenu popupMenu;
    private javax.swing.JScrollPane listScroll;
    private javax.swing.JTextField searchField;
    private javax.swing.JMenuItem tagAllItem;
    private javax.swing.JButton toButton;
    /**
     * The three pane fields are typed as JScrollPane but hold RecipientTextPane instances, so they
     * are cast wherever their text is read or set.
     */
    private javax.swing.JScrollPane toScroll;
    /**
     * viewCombo and userCombo are package-private so RecipientLoader can replace their models.
     */
    JComboBox viewCombo;
    private javax.swing.JMenuItem untagAllItem;
    JComboBox userCombo;
    private SectionHeader headerPanel;
}
