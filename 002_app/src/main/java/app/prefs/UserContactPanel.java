/*
 * Lets the user pick contacts from an address book into a right-hand list of chosen contacts.
 * refresh hands a ContactLoadTask to the thread pool. On its first run the task builds userList
 * and picks a valid user, then loads that user's contacts into allContacts. Its Swing step refills
 * the user combo, rebuilds the view types and shows every contact through filterItems. The task
 * shares this panel's package-private fields and uses the updating flag to silence combo events
 * while it works. After that, searches, the view type and the move buttons rebuild listItems or
 * selectedContacts, and getSelectedContacts unwraps the chosen ones.
 */
package app.prefs;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.ContactInfoData;
import com.dorritix.data.UserInfoData;
import com.dorritix.h.renderer.ComboBoxListRenderer;
import com.dorritix.h.renderer.SelectableItem;
import com.dorritix.richtext.ComboBoxModel;
import com.dorritix.richtext.EditableList;
import com.dorritix.richtext.FontSizeComboBox;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.QuickFindField;
import com.dorritix.richtext.SectionHeader;
import com.dorritix.richtext.SwingTask;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.ui.color.CheckList;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import resources.ResourceLoader;

/**
 *  Panel for picking contacts from a user's address book into a list of
 *  selected contacts. Users and contacts are loaded in the background.
 */
public final class UserContactPanel extends LayoutPanel implements ActionListener {
   /**
    * Supplies the current user's code. It is used for the My Address Book entry and as
    * ContactLoadTask's fallback user.
    */
   GlobalPoolInterface globalPool;
   private int defaultUserCode;
   AbstractApplication application;
   /**
    * Null until the first load. refresh treats null as a first run, so it loads defaultUserCode
    * and the users.
    */
   ArrayList userList;
   /**
    * Last searchContacts result. ContactLoadTask clears it, and matchesFilter compares its entries
    * by reference.
    */
   ContactInfoData[] searchResults = null;
   /**
    * Every contact of the chosen user, filled in by ContactLoadTask.run. rebuildViewTypes,
    * onSearch and filterItems read it without a null check, so a load must have finished first.
    */
   ContactInfoData[] allContacts;
   /**
    * Members of the group last picked in the view combo. onSearch fetches them and matchesFilter
    * reads them.
    */
   private List groupContacts;
   /**
    * Wrappers shown in the contact list. Tag all and untag all walk this list, so filterItems must
    * have built it first.
    */
   private ArrayList listItems;
   /**
    * SelectableItem wrappers shown in the right-hand list. getSelectedContacts unwraps their
    * values.
    */
   private ArrayList selectedContacts = new ArrayList();
   /**
    * Last valid view combo index. It is put back when the separator is picked.
    */
   private int lastViewType = 0;
   /**
    * Set by ContactLoadTask while it replaces the user combo model, so the events that causes do
    * not start another refresh.
    */
   boolean updating = false;
   /**
    * Set while this panel changes the view combo index itself, so the nested action event is
    * ignored.
    */
   private boolean settingViewType = false;
   private ResourceBundle localeBundle
       = ResourceLoader.BundleRegistry.load("Resources/LocaleInfo");
   private JList contactList;
   private JList selectedList;
   private JPanel topPanel;
   private JPanel searchPanel;
   private JPanel northPanel;
   private JPanel buttonPanel;
   private JPanel centerPanel;
   private JScrollPane contactScroll;
   private JScrollPane selectedScroll;
   private JTextField searchField;
   private JButton addButton;
   private JButton tagAllButton;
   private JComboBox viewTypeCombo;
   private JButton removeButton;
   private JButton untagAllButton;
   JComboBox userCombo;
   private SectionHeader selectContactsLabel;
   
   // construction
   
   /**
    *  Creates new form UserContactPanel
    *  @param globalPool shared data
    *  @param defaultUserCode the default shown in user combo
    *  @param application the base framework
    */
   public UserContactPanel(GlobalPoolInterface globalPool,
                           int defaultUserCode,
                           AbstractApplication application) {
      // The components are built first because the rest of the constructor configures them.
      initComponents();
      this.globalPool = globalPool;
      this.defaultUserCode = defaultUserCode;
      this.application = application;
      tagAllButton.setText(
          LocaleUtils.getString("Resources/MainPackage/LocaleInfo","Tag_all"));
      untagAllButton.setText(
          LocaleUtils.getString("Resources/MainPackage/LocaleInfo","Untag_all"));
      // These commands let actionPerformed route every widget's events through this single
      // listener.
      userCombo.setActionCommand("UserComboAction");
      addButton.setActionCommand("SelectAction");
      removeButton.setActionCommand("UnselectAction");
      tagAllButton.setActionCommand("TagAllAction");
      untagAllButton.setActionCommand("UntagAllAction");
      viewTypeCombo.setActionCommand("ViewTypeAction");
      viewTypeCombo.addActionListener(this);
      viewTypeCombo.setRenderer(new ComboBoxListRenderer());
      ((FontSizeComboBox)viewTypeCombo).setFixedWidth(100);
      ((FontSizeComboBox)viewTypeCombo).setSizeConstraint(250);
      viewTypeCombo.setMaximumRowCount(30);
      userCombo.addActionListener(this);
      addButton.addActionListener(this);
      removeButton.addActionListener(this);
      tagAllButton.addActionListener(this);
      untagAllButton.addActionListener(this);
      SwingPluggableExtensions.installComponent(contactList);
   } // construction
    
   /**
    * Other users' address books are offered only when the preferences report a gold user. Each
    * access-list entry is matched to the messenger users by code, and each match takes that
    * entry's access kind and is added.
    */
   public ArrayList loadUserList() {
      userList = new ArrayList();
      UserSettings prefs = (UserSettings)application.getUserPreferenceData();
      if(prefs.isGoldUser("GOLD1",false,null,null)) {
         UserInfoData[] allUsers = application.getMessengerModule()
             .getUserInfoData(MessengerModuleInterface.UserInfoType.UVCLIST);
         CodedItem[] usersPermissions = prefs.getUserAccessList(0);
         for(int i = 0; i < usersPermissions.length; ++i) {
            for(int j = 0; j < allUsers.length; ++j) {
               if(allUsers[j].getUserCode() == usersPermissions[i].code) {
                  allUsers[j].setAccessType(usersPermissions[i].kind);
                  userList.add(allUsers[j]);
               }
            }
         }
      }
      // Sorting relies on UserInfoData being comparable. The own-address-book entry is inserted
      // after the sort, at index 0, so it always stays first. A user who is not gold gets only
      // that entry.
      Collections.sort(userList);
      userList.add(0,new UserInfoData(
          0,
          globalPool.getUserIDCode(),
          LocaleUtils.getString("Resources/LocaleInfo","My_Address_Book"),
          prefs.firstName + ' ' + prefs.lastName,
          prefs.loginName,
          null, 0, "", 2, 0));
      return userList;
   } 
    
   public void refresh(SwingTask onCompletion) {
      // On the first call there is no user list yet, so the default user is loaded together with
      // the users. Later calls reload the contacts of the user picked in the combo, which must
      // have a selection. The wait cursor is cleared at the end of ContactLoadTask.runSwingUpdate.
      int newUser = userList == null ? defaultUserCode
                                       : ((UserInfoData)userCombo.getSelectedItem()).
                                              getUserCode();
      boolean loading = userList == null;
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      application.getThreadPool().invokeInBackground(
          new ContactLoadTask(this, newUser, loading, onCompletion));
   }
   
   private void onUserComboChanged(ActionEvent event) {
      // Programmatic combo changes made during ContactLoadTask's update are skipped here.
      if(updating)
         return;
      refresh(null);
   }
   
   public void setSelectedContacts(ContactInfoData[] contacts) {
      // The right-hand list is replaced, not added to, using nodes built from the given contacts.
      selectedContacts.clear();
      selectedContacts.addAll(Arrays.asList(UserAccessChecker.createContactNodes(contacts)));
      ((EditableList)selectedList).setItems(selectedContacts);
   }
    
   /**
    * Order matters. onSearch uses the selected index as the contact type, so index 0 shows every
    * type. The separator marker divides the standard entries from the group contacts taken from
    * allContacts.
    */
   final void rebuildViewTypes() {
      // the standard view types, a separator, then the group contacts
      ArrayList temp = new ArrayList();
      temp.addAll(Arrays.asList(ResourceLoader.BundleRegistry.load("PersonalBusinessText")));
      temp.add("SEPARATOR");
      for(int i = 0; i < allContacts.length; ++i) {
         if(allContacts[i].isGroupContact())
            temp.add(allContacts[i]);
      }
      viewTypeCombo.setModel(new ComboBoxModel(temp));
   }
    
   // GENERATED CODE
   /** This method is called from within the constructor to
    * initialize the form.
    */
   private void initComponents()//GEN-BEGIN:initComponents
   {
      topPanel = new LayoutPanel();
      northPanel = new LayoutPanel();
      searchPanel = new LayoutPanel();
      searchField = QuickFindField.createQuickFind(this, null);
      viewTypeCombo = new FontSizeComboBox();
      selectContactsLabel = new SectionHeader();
      userCombo = new FontSizeComboBox();
      centerPanel = new LayoutPanel();
      contactScroll = new JScrollPane();
      contactList = new CheckList(false);
      buttonPanel = new LayoutPanel();
      tagAllButton = new JButton();
      untagAllButton = new JButton();
      selectedScroll = new JScrollPane();
      selectedList = new EditableList();
      addButton = new JButton();
      removeButton = new JButton();
      setLayout(new BorderLayout());
      topPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
      topPanel.setLayout(new BorderLayout());
      northPanel.setLayout(new BorderLayout());
      searchPanel.setLayout(new GridBagLayout());
      searchField.setColumns(15);
      // Row 0 holds the user combo in columns 0-1, the search field in columns 2-5 and the view
      // combo in column 7. The section header spans row 2.
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 2;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.gridwidth = 4;
      gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints1.insets = new Insets(5, 5, 0, 0);
      searchPanel.add(searchField, gridBagConstraints1);
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      gridBagConstraints8.gridx = 7;
      gridBagConstraints8.gridy = 0;
      gridBagConstraints8.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints8.insets = new Insets(5, 5, 0, 5);
      searchPanel.add(viewTypeCombo, gridBagConstraints8);
      selectContactsLabel.setTitle(localeBundle.getString("Select_Contacts"));
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.gridx = 0;
      gridBagConstraints3.gridy = 2;
      gridBagConstraints3.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints3.weightx = 1.0;
      gridBagConstraints3.insets = new Insets(10, 5, 10, 5);
      searchPanel.add(selectContactsLabel, gridBagConstraints3);
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 0;
      gridBagConstraints2.gridy = 0;
      gridBagConstraints2.gridwidth = 2;
      gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints2.insets = new Insets(5, 5, 0, 0);
      searchPanel.add(userCombo, gridBagConstraints2);
      northPanel.add(searchPanel, BorderLayout.CENTER);
      topPanel.add(northPanel, BorderLayout.NORTH);
      centerPanel.setLayout(new GridBagLayout());
      contactScroll.setPreferredSize(new Dimension(300, 200));
      contactScroll.setViewportView(contactList);
      // In the centre grid the tag buttons sit in row 0 and the two lists fill rows 1-2 of columns
      // 0 and 2 with equal 0.5 weights. The move buttons stack in column 1 between them.
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridx = 0;
      gridBagConstraints4.gridy = 1;
      gridBagConstraints4.gridheight = 2;
      gridBagConstraints4.fill = GridBagConstraints.BOTH;
      gridBagConstraints4.weightx = 0.5;
      gridBagConstraints4.weighty = 1.0;
      gridBagConstraints4.insets = new Insets(5, 5, 0, 0);
      centerPanel.add(contactScroll, gridBagConstraints4);
      buttonPanel.setLayout(new GridLayout(1, 0));
      tagAllButton.setMargin(new Insets(2, 7, 2, 7));
      buttonPanel.add(tagAllButton);
      untagAllButton.setMargin(new Insets(2, 7, 2, 7));
      buttonPanel.add(untagAllButton);
      GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
      gridBagConstraints10.gridx = 0;
      gridBagConstraints10.gridy = 0;
      gridBagConstraints10.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints10.insets = new Insets(0, 5, 0, 0);
      centerPanel.add(buttonPanel, gridBagConstraints10);
      selectedScroll.setPreferredSize(new Dimension(300, 200));
      selectedScroll.setViewportView(selectedList);
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.gridx = 2;
      gridBagConstraints5.gridy = 1;
      gridBagConstraints5.gridheight = 2;
      gridBagConstraints5.fill = GridBagConstraints.BOTH;
      gridBagConstraints5.weightx = 0.5;
      gridBagConstraints5.weighty = 1.0;
      gridBagConstraints5.insets = new Insets(5, 0, 0, 5);
      centerPanel.add(selectedScroll, gridBagConstraints5);
      addButton.setText(localeBundle.getString(">"));
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.gridx = 1;
      gridBagConstraints6.gridy = 1;
      gridBagConstraints6.anchor = GridBagConstraints.NORTH;
      gridBagConstraints6.insets = new Insets(5, 0, 0, 0);
      centerPanel.add(addButton, gridBagConstraints6);
      removeButton.setText(localeBundle.getString("<"));
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.gridx = 1;
      gridBagConstraints7.gridy = 2;
      gridBagConstraints7.anchor = GridBagConstraints.NORTH;
      gridBagConstraints7.insets = new Insets(5, 5, 0, 5);
      centerPanel.add(removeButton, gridBagConstraints7);
      topPanel.add(centerPanel, BorderLayout.CENTER);
      add(topPanel, BorderLayout.CENTER);
   }//GEN-END:initComponents
   
   /**
    * @param event the action to handle
    */
   public void actionPerformed(ActionEvent event) {
      // The command is matched against the strings set in the constructor.
      String command = event.getActionCommand();
      if(command == "QuickFindAction`")
         onSearch(event);
      else if(command == "ViewTypeAction") {
         // Setting the index below fires this handler again, and the flag makes that nested call
         // return at once.
         if(settingViewType)      // recursion precaution
            return;
         Object selected = viewTypeCombo.getSelectedItem();
         // The separator is not a real choice. Example: with lastViewType 2, picking the separator
         // puts index 2 back and no search runs.
         if(selected == null || selected.equals("SEPARATOR")) {
            settingViewType = true;
            viewTypeCombo.setSelectedIndex(lastViewType);
            settingViewType = false;
            return;
         }
         lastViewType = viewTypeCombo.getSelectedIndex();
         onSearch(event);
      }
      else if(command == "UserComboAction")
         onUserComboChanged(event);
      else if(command == "SelectAction")
         onSelect(event);
      else if(command == "UnselectAction")
         onUnselect(event);
      else if(command == "TagAllAction")
         onTagAll(event);
      else if(command == "UntagAllAction")
         onUntagAll(event);
   }
   
   private void onUnselect(ActionEvent event) {
      moveSelection(false);
   } // onUnselect()
   
   private void onSelect(ActionEvent event) {
      moveSelection(true);
   } // onSelect()
   
   /**
    * Moves the highlighted rows of one list: forward adds them to selectedContacts, backward
    * removes them.
    */
   public void moveSelection(boolean leftToRight) {
      // get the selected items, if none then return
      Object[] selected = leftToRight ? contactList.getSelectedValues()
                                      : selectedList.getSelectedValues();
      if(selected == null || selected.length == 0)
         return;
      for(int i = 0; i < selected.length; ++i) {
         SelectableItem item = (SelectableItem)selected[i];
         // Adding skips items already present, so an item is listed at most once, and it clears
         // the item's tag mark.
         if(leftToRight && !selectedContacts.contains(item)) {
            // left to right
            selectedContacts.add(item);
            item.setSelected(false);
         }
         else if(!leftToRight)
            // right to left
            selectedContacts.remove(item);
      }
      // repaint
      ((EditableList)selectedList).setItems(selectedContacts);
      // The left list is repainted so the cleared tag marks show.
      contactList.repaint();
   } // moveSelection()
   
   private void onUntagAll(ActionEvent event) {
      // Only the items now shown in the left list are changed, not contacts hidden by the filter.
      Iterator items = listItems.iterator();
      while(items.hasNext()) {
         SelectableItem item = (SelectableItem)items.next();
         item.setSelected(false);
      }
      contactList.repaint();
   }
   
   private void onTagAll(ActionEvent event) {
      // Like onUntagAll, this marks only the contacts now shown.
      Iterator items = listItems.iterator();
      while(items.hasNext()) {
         SelectableItem item = (SelectableItem)items.next();
         item.setSelected(true);
      }
      contactList.repaint();
   }

   private void onSearch(ActionEvent event) {
      // When no user is selected the method returns before searching.
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      
      String search = searchField.getText();
      UserInfoData user = (UserInfoData)userCombo.getSelectedItem();
      if(user == null)
         return;
      
      int type = viewTypeCombo.getSelectedIndex();
      ContactInfoData group = null;
      // A group entry turns the type to 0, meaning all types, and the list is narrowed by group
      // membership instead.
      if(viewTypeCombo.getSelectedItem() instanceof ContactInfoData) {
         type = 0;
         group = (ContactInfoData)viewTypeCombo.getSelectedItem();
      }
      // get the currently selected group if any - local cache it
      if(group != null) {
         // The group's members are cached because matchesFilter checks every contact against them.
         ContactInfoData[] groups = application.getAddressBookModule()
             .getContactsInGroup(user.getUserCode(), group.getCode(), allContacts);
         groupContacts = Arrays.asList(groups);
      }
      // The search runs over allContacts, and its result is stored before filtering because
      // matchesFilter reads the field.
      ContactInfoData[] results = application.getAddressBookModule().searchContacts(
          user.getUserCode(), search, allContacts);
      searchResults = results;
      filterItems(type, group, search);
      setCursor(null);
   }
   
   private boolean matchesFilter(
       ContactInfoData current, String search, ContactInfoData group) {
      // The group test passes when no group is chosen, when the contact has the group's own code,
      // or when groupContacts holds it.
      boolean match = false;
      if(group != null && current.getCode()
          == group.getCode())
         match = true;
      else if(group != null) {
         //	look up code from cached group list
         if(groupContacts.contains(current))
            match = true;
      }
      else
         match = true;
      if(!match)
         return false;
      // check to see if the contact is in the results from search
      if(search.length() == 0 || searchResults == null)
         return true;
      for(int i = 0; i < searchResults.length; ++i) {
         if(searchResults[i] == current)
            return true;
      }
      return false;
   }
   
   void filterItems(int contactType, ContactInfoData group, String filter) {
      listItems = new ArrayList();
      // Example: contactType 2 with no group and an empty filter lists every contact whose type is
      // 2, while contactType 0 skips the type test. The lowercased filter is only tested for
      // emptiness, because the text match comes from searchResults.
      filter = filter.toLowerCase();
      for(int i = 0; i < allContacts.length; ++i) {
         if((contactType == 0 || contactType == allContacts[i].getContactType())
             && matchesFilter(allContacts[i], filter, group)) {
            listItems.add(new SelectableItem(allContacts[i].toString(), 
                allContacts[i], allContacts[i].getIcon()));
         }
      } // listItems should now have the filtered values - make the list contain them
      ((EditableList)contactList).setItems(listItems);
   }
   
   /**
    *  @return the selected contacts if any
    */
   public ContactInfoData[] getSelectedContacts() {
      // An empty array comes back when nothing is chosen. The order follows the right-hand list.
      ContactInfoData[] result = new ContactInfoData[selectedContacts.size()];
      for(int i = 0; i < selectedContacts.size(); ++i) {
         SelectableItem item = (SelectableItem)selectedContacts.get(i);
         result[i] = (ContactInfoData)item.getValue();
      }
      return result;
   }

   
}
