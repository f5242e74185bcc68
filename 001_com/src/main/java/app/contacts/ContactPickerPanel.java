/*
 * A Swing panel for choosing contacts from the address book of one of the visible users. The
 * constructor builds the layout and routes every control's action command to actionPerformed.
 * loadContacts hands a ContactLoadTask to the application thread pool, and that task fills
 * userList and allContacts and then calls refreshViewTypes and populateList. Search text, view
 * type and group choices rebuild the left list from allContacts. In multi-select mode, checked
 * items move to a right-hand list, whose contents getSelectedContacts returns.
 */
package app.contacts;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.ContactInfoData;
import com.dorritix.data.UserInfoData;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.ui.ColumnJList;
import com.dorritix.ui.ComboBase;
import com.dorritix.ui.ObjectListModel;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.SearchField;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.ui.TitledSeparatorPanel;
import com.dorritix.columns.model.ListItemRenderer;
import com.dorritix.columns.model.SelectableItem;
import com.dorritix.ui.widgets.CheckBoxList;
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
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import resources.AppResources;

public final class ContactPickerPanel extends OpaquePanel implements ActionListener
{
	private JPanel contentPanel;
	private JPanel centerPanel;
	private JPanel northPanel;
	private final ColumnJList leftList;
	private JScrollPane leftScroll;
	private JPanel buttonPanel;
	private JScrollPane rightScroll;
	private JList selectedList;
	private JTextField searchField;
	private JComboBox viewTypeCombo;
	private JPanel searchPanel;
	private TitledSeparatorPanel selectLabel;
	private JButton tagAllButton;
	private JButton untagAllButton;
	private JButton addButton;
	private JButton removeButton;
	/**
	 * Package-private because ContactLoadTask replaces its model and selection.
	 */
	JComboBox userCombo;

	/**
	 * Contacts matching the current search text; null means matchesFilter applies no text filter.
	 */
	ContactInfoData[] searchResults = null;
	/**
	 * Every contact of the displayed user, written by ContactLoadTask.run; refreshViewTypes and
	 * populateList need it set before they run.
	 */
	ContactInfoData[] allContacts;
    final GlobalPoolInterface userContext;
    private final int defaultUserCode;
	final int contactType;	
	/**
	 * Members of the group chosen in the view combo, set by applySearch and read by matchesFilter
	 * whenever a group is selected.
	 */
	private List groupContacts;
	/**
	 * Items currently shown in the left list, rebuilt by populateList; tagAll and untagAll act
	 * only on these, so hidden contacts keep their checks.
	 */
	private ArrayList listItems;
	/**
	 * SelectableItems shown in the right-hand list, in the order they were added.
	 */
	private final ArrayList selectedContacts = new ArrayList();
	final AbstractApplication application;
	/**
	 * Index of the last real view entry, used to undo a click on the separator.
	 */
	private int lastViewIndex = 0;
	boolean suppressEvents = false;
	/**
	 * Set while actionPerformed resets the view combo itself, so the event fired by that reset is
	 * ignored.
	 */
	private boolean restoringViewIndex = false;
	private final ResourceBundle resources = AppResources.Messages.getBundle("Resources/LocaleInfo");
	
	/**
	 * Stays null until the first load, which is how loadContacts knows the user list still has to
	 * be fetched.
	 */
	List userList;
	
	/**
	 * initComponents must run first because both branches below touch its components. leftList is
	 * final, so each branch assigns it once: a plain ColumnJList with the tag buttons, arrows and
	 * right list hidden for single selection, otherwise a CheckBoxList.
	 */
	public ContactPickerPanel(GlobalPoolInterface u, int defaultUserCode, int contactType, boolean singleSelect, AbstractApplication app)
	{
		initComponents();
		
		if (singleSelect)
		{
			leftList = new ColumnJList();
			buttonPanel.setVisible(false);
			addButton.setVisible(false);
			removeButton.setVisible(false);
			rightScroll.setVisible(false);
		}
		else
			leftList = new CheckBoxList(false);

		// leftList is created here rather than in initComponents, so it is only now placed in its
		// scroll pane.
		leftScroll.setViewportView(leftList);

		// These sizes replace the 300x200 preferred sizes set in initComponents.
		if (SwingHelper.isLargeFontScale())
		{
			leftScroll.setPreferredSize(new Dimension(400, 350));
			rightScroll.setPreferredSize(new Dimension(400, 350));
		}
		else
		{
			leftScroll.setPreferredSize(new Dimension(350, 300));
			rightScroll.setPreferredSize(new Dimension(350, 300));
		}
		
		userContext = u;
		this.defaultUserCode = defaultUserCode;
		this.contactType = contactType;
		application = app;
		
		tagAllButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Tag_all"));
		untagAllButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Untag_all"));

		userCombo.setActionCommand("UserComboAction");
		addButton.setActionCommand("SelectAction");
		removeButton.setActionCommand("UnselectAction");
		tagAllButton.setActionCommand("TagAllAction");
		untagAllButton.setActionCommand("UntagAllAction");
		viewTypeCombo.setActionCommand("ViewTypeAction");

		// Setup listeners
		viewTypeCombo.addActionListener(this);
		viewTypeCombo.setRenderer(new ListItemRenderer());
		((ComboBase)viewTypeCombo).setMinimumPopupWidth(150);
		((ComboBase)viewTypeCombo).setMaxWidth(250);
		viewTypeCombo.setMaximumRowCount(30);
		userCombo.addActionListener(this);
		addButton.addActionListener(this);
		removeButton.addActionListener(this);
		tagAllButton.addActionListener(this);
		untagAllButton.addActionListener(this);
		
		SwingPluggableExtensions.configureComponent(leftList);
	}
	
	/**
	 * Replaces userList and renames its first entry to the localized address book label; get(0)
	 * needs the returned list to hold at least one user.
	 */
	public List loadUserList()
	{		
		userList = ((UserPreferences)application.getUserPreferenceData()).getVisibleUsers(0, false, true);
		((UserInfoData)userList.get(0)).setName(LocaleUtils.getString("Resources/LocaleInfo", "My_Address_Book"));
		return userList;
	}
	
	/**
	 * On the first call userList is null, so the default user code is loaded and the task also
	 * fetches the user list. Later calls take the code from the combo's selected user. The wait
	 * cursor is cleared in ContactLoadTask.runSwingUpdate.
	 */
	public void loadContacts(SwingUpdateTask callback)
	{
		final int code = userList == null ? defaultUserCode : ((UserInfoData)userCombo.getSelectedItem()).getUserCode();
		final boolean switchUser = userList == null;
		
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		application.getThreadPool().invokeInBackground(new ContactLoadTask(this, code, switchUser, callback));
	}

	/**
	 * Ignored while ContactLoadTask is repopulating the combo; otherwise reloads contacts for the
	 * newly chosen user.
	 */
	private void onUserChanged(ActionEvent ev)
	{
		if (suppressEvents)
			return;

		loadContacts(null);
	}

	/**
	 * Replaces the right-hand list with the given contacts, converted to list nodes by
	 * ContactUtils.
	 */
	public void setSelectedContacts(ContactInfoData[] selected)
	{
		selectedContacts.clear();
		selectedContacts.addAll(Arrays.asList(ContactUtils.toContactNodes(selected)));
		((ColumnJList)selectedList).setItems(selectedContacts);
	}
	
	/**
	 * Builds the view combo: index 0 is All Active, then the built-in names, then a separator
	 * marker string, then group contacts. applySearch passes a non-group index to populateList as
	 * a contact type, so the built-in entry at index i filters type i. With two built-in names,
	 * indices 1–2 are types 1 and 2, the separator sits at 3, and groups start at 4.
	 */
	final void refreshViewTypes()
	{
		ArrayList viewTypeList = new ArrayList();
		
		// First is always "All Active"
		viewTypeList.add(LocaleUtils.getString("Resources/LocaleInfo", "All_Active"));
		
		// Next display any built-in groups (for example, "Business" or "Personal")
		viewTypeList.addAll(Arrays.asList(AppResources.Messages.getStringArray("PersonalBusinessText")));

		// Now add user-defined groups, which must allow viewing
		viewTypeList.add("SEPARATOR");
		// Only groups flagged for the view filter are offered; this loop needs allContacts already
		// loaded.
		for (ContactInfoData ci : allContacts)
		{
			if (ci.isGroupContact() && ci.isAddGroupToViewFilter())
				viewTypeList.add(ci);
		}
		
		viewTypeCombo.setModel(new ObjectListModel(viewTypeList));
	}
	
	/**
	 * searchPanel row 0 holds the user combo in columns 0–1, the search field in 2–5 and the view
	 * combo in 7, with the title separator on row 2. centerPanel puts the tag buttons on row 0,
	 * the left list in column 0, the arrow buttons in column 1 and the right list in column 2;
	 * weightx 0.5 on each list splits extra width evenly.
	 */
	private void initComponents()//GEN-BEGIN:initComponents
	{
		contentPanel = new OpaquePanel();
		northPanel = new OpaquePanel();
		searchPanel = new OpaquePanel();
		searchField = SearchField.create(this, null);
		viewTypeCombo = new ComboBase();
		selectLabel = new TitledSeparatorPanel();
		userCombo = new ComboBase();
		centerPanel = new OpaquePanel();
		leftScroll = new JScrollPane();
		buttonPanel = new OpaquePanel();
		tagAllButton = new JButton();
		untagAllButton = new JButton();
		rightScroll = new JScrollPane();
		selectedList = new ColumnJList();
		addButton = new JButton();
		removeButton = new JButton();

		setLayout(new BorderLayout());

		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
		contentPanel.setLayout(new BorderLayout());

		northPanel.setLayout(new BorderLayout());

		searchPanel.setLayout(new GridBagLayout());

		searchField.setColumns(15);
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridwidth = 4;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(5, 5, 0, 0);
		searchPanel.add(searchField, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 7;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints1.insets = new Insets(5, 5, 0, 5);
		searchPanel.add(viewTypeCombo, gridBagConstraints1);

		selectLabel.setTitle(resources.getString("Select_Contacts"));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new Insets(10, 5, 10, 5);
		searchPanel.add(selectLabel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(5, 5, 0, 0);
		searchPanel.add(userCombo, gridBagConstraints1);

		northPanel.add(searchPanel, BorderLayout.CENTER);

		contentPanel.add(northPanel, BorderLayout.NORTH);

		centerPanel.setLayout(new GridBagLayout());

		leftScroll.setPreferredSize(new Dimension(300, 200));
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.gridheight = 2;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.weightx = 0.5;
		gridBagConstraints2.weighty = 1.0;
		gridBagConstraints2.insets = new Insets(5, 5, 0, 0);
		centerPanel.add(leftScroll, gridBagConstraints2);

		buttonPanel.setLayout(new GridLayout(1, 0));

		tagAllButton.setMargin(new Insets(2, 7, 2, 7));
		buttonPanel.add(tagAllButton);

		untagAllButton.setMargin(new Insets(2, 7, 2, 7));
		buttonPanel.add(untagAllButton);

		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints2.insets = new Insets(0, 5, 0, 0);
		centerPanel.add(buttonPanel, gridBagConstraints2);

		rightScroll.setPreferredSize(new Dimension(300, 200));
		rightScroll.setViewportView(selectedList);

		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 2;
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.gridheight = 2;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.weightx = 0.5;
		gridBagConstraints2.weighty = 1.0;
		gridBagConstraints2.insets = new Insets(5, 0, 0, 5);
		centerPanel.add(rightScroll, gridBagConstraints2);

		addButton.setText(resources.getString(">"));
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.anchor = GridBagConstraints.NORTH;
		gridBagConstraints2.insets = new Insets(5, 0, 0, 0);
		centerPanel.add(addButton, gridBagConstraints2);

		removeButton.setText(resources.getString("<"));
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 2;
		gridBagConstraints2.anchor = GridBagConstraints.NORTH;
		gridBagConstraints2.insets = new Insets(5, 5, 0, 5);
		centerPanel.add(removeButton, gridBagConstraints2);

		contentPanel.add(centerPanel, BorderLayout.CENTER);

		add(contentPanel, BorderLayout.CENTER);
	}//GEN-END:initComponents

	@Override
	public void actionPerformed(ActionEvent ev)
	{
		String action = ev.getActionCommand();
		
		// Both the search field and a real view choice rerun applySearch with the current text and
		// view.
		if (action == "QuickFindAction")
			applySearch(ev);
		else if (action == "ViewTypeAction")
		{
			if (restoringViewIndex)
				return;

			Object viewValue = viewTypeCombo.getSelectedItem();
			// Choosing the separator or nothing snaps back to lastViewIndex; the flag makes the
			// event fired by setSelectedIndex return early instead of recursing.
			if (viewValue == null || viewValue.equals("SEPARATOR"))
			{
				// Restore the previous selected value
				restoringViewIndex = true;
				viewTypeCombo.setSelectedIndex(lastViewIndex);
				restoringViewIndex = false;
				return;
			}

			lastViewIndex = viewTypeCombo.getSelectedIndex();
			applySearch(ev);
		}
		else if (action == "UserComboAction")
			onUserChanged(ev);
		else if (action == "SelectAction")
			transferSelection(true);
		else if (action == "UnselectAction")
			transferSelection(false);
		else if (action == "TagAllAction")
			tagAll(ev);
		else if (action == "UntagAllAction")
			untagAll(ev);		
	}
	
	/**
	 * Adding copies the highlighted left items not already present, using contains, and removing
	 * deletes the highlighted right items. Both cases then refresh the right list, and the left
	 * list is repainted so cleared checks show.
	 */
	public void transferSelection(boolean adding)
	{
		Object [] listItems;
		if (adding)
			listItems = leftList.getSelectedValues();
		else
			listItems = selectedList.getSelectedValues();
		
		if (listItems == null || listItems.length == 0)
			return;
		
		for (Object o : listItems)
		{
			SelectableItem si = (SelectableItem)o;
			
			if (adding && !selectedContacts.contains(si))
			{
				selectedContacts.add(si);
				// The check is cleared once the item has moved, so checking it again marks a fresh
				// choice.
				si.setSelected(false);
			}
			else if (!adding)
				selectedContacts.remove(si);
		}

		((ColumnJList)selectedList).setItems(selectedContacts);
		//current list
		leftList.repaint();
	}
	
	/**
	 * listItems is null until populateList has run, so tagging before the first load fails.
	 */
	private void untagAll(ActionEvent ev)
	{
		for (SelectableItem item : (ArrayList<SelectableItem>)listItems)
			item.setSelected(false);
		
		leftList.repaint();
	}
	
	private void tagAll(ActionEvent ev)
	{
		for (SelectableItem item : (ArrayList<SelectableItem>)listItems)
			item.setSelected(true);
		
		leftList.repaint();
	}
	
	/**
	 * A group entry sets viewType to 0 and filters by group membership; any other entry's index is
	 * used as the contact type. For example, index 2 shows only type-2 contacts. The search is run
	 * over allContacts by the address book module.
	 */
	private void applySearch(ActionEvent ev)
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		String search = searchField.getText().trim();

		UserInfoData userInfo = (UserInfoData)userCombo.getSelectedItem();
		if (userInfo == null)
			return;

		ContactInfoData selectedGroup = null;
		int viewType = viewTypeCombo.getSelectedIndex();
		if (viewTypeCombo.getSelectedItem() instanceof ContactInfoData)
		{
			viewType = 0;
			selectedGroup = (ContactInfoData)viewTypeCombo.getSelectedItem();
		}

		if (selectedGroup != null)
		{
			groupContacts = Arrays.asList(application.getAddressBookModule().getContactsInGroup(userInfo.getUserCode(), selectedGroup.getCode(), allContacts));
		}

		this.searchResults = application.getAddressBookModule().searchContacts(0, userInfo.getUserCode(), search, this.allContacts);
		populateList(viewType, selectedGroup, search);
		setCursor(null);
	}

	/**
	 * First the category stage passes the group contact itself or a member of groupContacts, or
	 * everything when no group is chosen. Then the text stage passes when the text is empty or
	 * searchResults is null, otherwise only when the same instance appears in searchResults.
	 */
	private boolean matchesFilter(ContactInfoData ci, String filterText, ContactInfoData selectedCategory)
	{
		boolean passFilter = false;
		// Filtered by type/list
		if (selectedCategory != null && ci.getCode() == selectedCategory.getCode())
			passFilter = true;
		else if (selectedCategory != null)
		{
			if (groupContacts.contains(ci))
				passFilter = true;
		}
		else
			passFilter = true;
		
		if (!passFilter)
			return false;

		// Filtered by search text
		passFilter = filterText.length() == 0 || this.searchResults == null;
		if (passFilter)
			return true;
		
		// Identity comparison works because searchResults is produced from the same allContacts
		// array.
		for (ContactInfoData searchCi : this.searchResults)
		{
			if (searchCi == ci)
				return true;
		}
		
		return false;
	}
	
	/**
	 * Rebuilds listItems from allContacts; filterText is only checked for emptiness in
	 * matchesFilter, so lowercasing does not change the result.
	 */
	void populateList(int type, ContactInfoData selectedCategory, String filterText)
	{
		listItems = new ArrayList();
		
		String lowerSearchText = filterText.toLowerCase();
		for (ContactInfoData ci : this.allContacts)
		{
			int cit = ci.getContactType();			
			// View 0 shows every type except 4; otherwise only the matching type
			boolean shouldAdd = type == 0 && cit != 4 || type == cit;			
			if (shouldAdd && matchesFilter(ci, lowerSearchText, selectedCategory))
				listItems.add(new SelectableItem(ci.toString(), ci, ci.getIcon()));
		}
		
		// Replaces the left list's contents, which also drops any highlighted rows.
		leftList.setItems(listItems);
	}
	
	public ContactInfoData[] getSelectedContacts()
	{
		ContactInfoData [] returnValue = null;
		
		// In checkbox mode the result is the right-hand list, which may be an empty array. In
		// single mode it is the highlighted rows, or null if no row is selected.
		if (leftList instanceof CheckBoxList)
		{
			returnValue = new ContactInfoData[selectedContacts.size()];
			for (int n = 0; n < selectedContacts.size(); n++)
				returnValue[n] = (ContactInfoData)((SelectableItem)selectedContacts.get(n)).getValue();
		}
		else
		{
			// -1 means no row is highlighted.
			if (leftList.getSelectedIndex() == -1)
				return null;
			
			Object [] listItems = leftList.getSelectedValues();
			returnValue = new ContactInfoData[listItems.length];
			for (int n = 0; n < listItems.length; n++)
				returnValue[n] = (ContactInfoData)((SelectableItem)listItems[n]).getValue();
		}
		
		return returnValue;
	}
}
