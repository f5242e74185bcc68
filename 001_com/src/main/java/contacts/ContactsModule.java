package contacts;

import app.attachments.ContactLinkQuery;
import app.attachments2.AttachmentPanel;
import app.contacts.ContactFilter;
import app.contacts.ContactPane;
import app.contacts.ContactPickerPanel;
import app.contacts.FieldsForm;
import app.contacts.records.AddressRecord;
import app.contacts.records.ContactObject;
import app.contacts.records.ContactRecord;
import app.followup.FollowUpItem;
import app.prefs.CustomFieldsPanel;
import app.prefs.FolderPreferencePanel;

import com.dorritix.WebDevAppBase;
import com.dorritix.adapters.AddressBookService;
import com.dorritix.core.AbstractApplication;
import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.data.ContactInfoData;
import com.dorritix.data.ContactInfoNodeData;
import com.dorritix.data.ContactInfoNodeData.ContactInfoNodeType;
import com.dorritix.data.EmailInfoData;
import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.data.EmailInfoData.EmailInfoType;
import com.dorritix.data.ModuleItemData;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.editor.ui.IconLoader;
import com.dorritix.module.AbstractPanelPluggableModule;
import com.dorritix.module.ModuleActionComponentInterface;
import com.dorritix.module.ModuleItemHandlerInterface;
import com.dorritix.module.ModuleUtils;
import com.dorritix.module.PluggableModuleInterface.LayoutType;
import com.dorritix.module.PluggableModuleInterface.PreferencePanelType;
import com.dorritix.module.PluggableModulePanelInterface;
import com.dorritix.module.PluggableModulePanelInterface.TitleAndIconType;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.module.SaveRunnable;
import com.dorritix.services.AddressBookMainModuleInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.services.UserPreferenceDataInterface.StoreType;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The address book module (WebDev.TYPE_ADDRESS_BOOK): the contacts of the user's address books
 * (ContactQuery rows read into ContactObject), listed, searched and filtered by group in the
 * program's ContactPickerPanel, the chosen contact shown in a ContactPane, a detail text and its
 * custom fields (FieldsForm tabs of the contact template), and the address book calls of
 * AddressBookMainModuleInterface answered from the same rows. Its preference page is the contact
 * template editor (CustomFieldsPanel of module 0).
 */
public class ContactsModule extends AbstractPanelPluggableModule implements AddressBookMainModuleInterface, ComponentListener, ActionListener,
		ModuleItemHandlerInterface {
	private final AbstractApplication application;
	/** The contacts of each address book read so far, by owner user code. */
	private final Map<Integer, List<ContactObject>> contacts = new HashMap<Integer, List<ContactObject>>();
	private ContactPickerPanel picker;
	private final ContactPane contactPane = new ContactPane(false);
	private final JTextArea detailText = new JTextArea();
	private final JTabbedPane detailTabs = new JTabbedPane();
	private FieldsForm customFields;
	/** The open contact's files (ContactFileAttachments), built with the list after sign-in. */
	private AttachmentPanel files;
	private boolean panelShown = false;

	public ContactsModule(Frame frame, AbstractApplication application) {
		this.application = application;
		setLayout(new BorderLayout());
		detailText.setEditable(false);
		JPanel detailPanel = new JPanel(new BorderLayout());
		detailPanel.add(contactPane, BorderLayout.NORTH);
		detailTabs.addTab(LocaleUtils.getString("Resources/LocaleInfo", "Contacts"), new JScrollPane(detailText));
		detailPanel.add(detailTabs, BorderLayout.CENTER);
		add(detailPanel, BorderLayout.CENTER);
	}

	/** The module opens the contacts of the activity list and the follow-ups (items of table ref 0). */
	public void initialize() {
		application.addModuleItemHandler(this, ModuleUtils.TABLEREFCONTACT);
	}

	/** A contact item: its owner's user code first, the contact's code as the third key. */
	public boolean openItem(ModuleItemData item, boolean readOnly, SaveRunnable runDuringSave) {
		return openContact(item.getType(), -1, item.getKey3());
	}

	public boolean deleteItems(ModuleItemData[] selectedItemArray, Runnable deleteItemsCleanUP) {
		return false;
	}

	public boolean updateInPlaceItem(ModuleItemData item, String srText, int refType) {
		return false;
	}

	public PluggablePanelInterface[] getItemPrintingPreferencePanels(ModuleItemData[] selectedItemArray) {
		return null;
	}

	public void cleanup() {
		synchronized (contacts) {
			contacts.clear();
		}
	}

	/** The list is built and loaded the first time the panel is shown (after sign-in). */
	private void buildPicker() {
		GlobalPoolInterface gp = application.getGlobalPool();
		picker = new ContactPickerPanel(gp, gp.getUserIDCode(), RECORDTYPE_ALLUVCANDPLUGIN, true, application);
		JButton openButton = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Open"));
		openButton.addActionListener(e -> {
			ContactInfoData[] selected = picker.getSelectedContacts();
			if (selected != null)
				openContact(selected[0].getUserCode(), -1, selected[0].getCode());
		});
		// the selected contact's follow-up, in FollowUpDialog (the application's showFollowUp)
		JButton followUpButton = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "Follow_Up"));
		followUpButton.addActionListener(e -> {
			ContactInfoData[] selected = picker.getSelectedContacts();
			if (selected != null && application instanceof WebDevAppBase)
				((WebDevAppBase) application).showFollowUp(new FollowUpItem(selected[0].getCode(), selected[0].getUserCode(), 0,
						selected[0].getCode(), 0, null, null, selected[0].getName()));
		});
		JPanel buttons = new JPanel(new GridLayout(1, 0));
		buttons.add(openButton);
		buttons.add(followUpButton);
		// the attachment panel of module 0, saving each file attached or removed
		files = new AttachmentPanel(ModuleUtils.TABLEREFCONTACT, application);
		files.setCompletionCallback(true, null);
		JPanel filesPanel = new JPanel(new BorderLayout());
		filesPanel.add(files.createToolBar(true, true, true), BorderLayout.NORTH); // attach, remove/print/e-mail, save all
		filesPanel.add(files, BorderLayout.CENTER);
		detailTabs.addTab(LocaleUtils.getString("Resources/LocaleInfo", "Attachments"), filesPanel);
		JPanel left = new JPanel(new BorderLayout());
		left.add(picker, BorderLayout.CENTER);
		left.add(buttons, BorderLayout.SOUTH);
		JPanel detail = (JPanel) getComponent(0);
		remove(detail);
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, detail), BorderLayout.CENTER);
		revalidate();
		picker.loadContacts(null);
	}

	/** Reads the address book of the user from the local cache; null when it can't be read. */
	private List<ContactObject> loadContacts(int userCode) {
		ContactQuery query = new ContactQuery(userCode, application);
		ResultSetInterface rs = query.getResult();
		if (rs == null)
			return null;
		List<ContactObject> list = new ArrayList<ContactObject>();
		try {
			while (rs.moveNext()) {
				ContactObject contact = new ContactObject(application);
				if (contact.parseEntry(rs, 0))
					list.add(contact);
			}
		} finally {
			rs.close();
		}
		synchronized (contacts) {
			contacts.put(userCode, list);
		}
		return list;
	}

	private List<ContactObject> getContactObjects(int userCode) {
		synchronized (contacts) {
			if (contacts.containsKey(userCode))
				return contacts.get(userCode);
		}
		List<ContactObject> list = loadContacts(userCode);
		return list != null ? list : new ArrayList<ContactObject>();
	}

	private ContactObject findContact(int userCode, int code) {
		for (ContactObject contact : getContactObjects(userCode))
			if (contact.contact.code == code)
				return contact;
		return null;
	}

	private static String contactName(ContactObject contact) {
		ContactRecord c = contact.contact;
		if (c.displayName != null && c.displayName.length() > 0)
			return c.displayName;
		String name = (c.name + ' ' + c.surname).trim();
		return name.length() > 0 ? name : c.company;
	}

	private static ContactInfoData toInfo(ContactObject contact, int userCode) {
		return new ContactInfoData(contact.contact.code, userCode, contact.contact.recordType, contact.contact.bitFlags, contactName(contact));
	}

	/** The e-mail addresses of the contact: home, other, business, each address's second one after it. */
	private static List<String> emails(ContactObject contact) {
		List<String> list = new ArrayList<String>();
		for (AddressRecord a : new AddressRecord[] {contact.primaryAddress, contact.secondaryAddress, contact.tertiaryAddress})
			for (String email : new String[] {a.email, a.email2})
				if (email.length() > 0)
					list.add(email);
		return list;
	}

	private static Object detail(ContactObject contact, ContactInfoNodeType type) {
		ContactRecord c = contact.contact;
		AddressRecord home = contact.primaryAddress, other = contact.secondaryAddress, business = contact.tertiaryAddress;
		switch (type) {
		case CONTACTNAME: return contactName(contact);
		case HPHONE: return home.phone;
		case HPHONE2: return home.phone2;
		case MPHONE: return other.phone;
		case BPHONE: return business.phone;
		case BPHONE2: return business.phone2;
		case HFAX: return home.fax;
		case BFAX: return business.fax;
		case EMAIL: return home.email.length() > 0 ? home.email : (emails(contact).isEmpty() ? "" : emails(contact).get(0));
		case EMAIL2: return business.email;
		case EMAIL3: return other.email;
		case URL: return home.url;
		case BURL: return business.url;
		case HADDRESS: return home.toString();
		case OADDRESS: return other.toString();
		case BADDRESS: return business.toString();
		case HCOUNTRY: return home.getCountryName();
		case OCOUNTRY: return other.getCountryName();
		case BCOUNTRY: return business.getCountryName();
		case HPROVINCE: return home.getRegion();
		case OPROVINCE: return other.getRegion();
		case BPROVINCE: return business.getRegion();
		case NOTES: return c.notes;
		case CATEGORYLINKS: return c.categoryLinks;
		case CONTACTLINKS: return c.contactLinks;
		case DATEOFBIRTH: return c.dateOfBirth;
		case CUSTOMFIELDVALUES: return c.customFieldValues;
		default: return null;
		}
	}

	private static boolean matches(ContactObject contact, int searchType, String text) {
		ContactRecord c = contact.contact;
		if (searchType == SEARCHTYPE_CATEGORYTAG)
			return c.categoryLinks != null && c.categoryLinks.toLowerCase().contains(text);
		List<String> fields = new ArrayList<String>();
		fields.add(contactName(contact));
		fields.add(c.name + ' ' + c.surname);
		fields.add(c.nickName);
		if (searchType != SEARCHTYPE_NAME) {
			fields.add(c.company);
			fields.addAll(emails(contact));
			for (ContactInfoNodeType type : new ContactInfoNodeType[] {ContactInfoNodeType.HPHONE, ContactInfoNodeType.HPHONE2,
					ContactInfoNodeType.MPHONE, ContactInfoNodeType.BPHONE, ContactInfoNodeType.BPHONE2})
				fields.add((String) detail(contact, type));
		}
		for (String field : fields)
			if (field != null && field.toLowerCase().contains(text))
				return true;
		return false;
	}

	/**
	 * Shows the contact (ContactActionListener and the follow-ups pass the owner's user code, -1 and
	 * the contact's code).
	 */
	public boolean openContact(int userCode, int contactType, int code) {
		final ContactObject contact = findContact(userCode, code);
		if (contact == null)
			return false;
		final ContactInfoData info = toInfo(contact, userCode);
		StringBuilder sb = new StringBuilder(contactName(contact)).append('\n');
		if (contact.contact.company.length() > 0)
			sb.append(contact.contact.company).append('\n');
		for (ContactInfoNodeType type : new ContactInfoNodeType[] {ContactInfoNodeType.HADDRESS, ContactInfoNodeType.OADDRESS,
				ContactInfoNodeType.BADDRESS, ContactInfoNodeType.HPHONE, ContactInfoNodeType.MPHONE, ContactInfoNodeType.BPHONE,
				ContactInfoNodeType.HFAX, ContactInfoNodeType.BFAX, ContactInfoNodeType.URL, ContactInfoNodeType.BURL})
			appendDetail(sb, (String) detail(contact, type));
		for (String email : emails(contact))
			appendDetail(sb, email);
		appendDetail(sb, contact.contact.notes);
		final String text = sb.toString();
		final String[] templates = application.getUserPreferenceData().getModuleCustomFieldsTemplates(0, userCode);
		javax.swing.SwingUtilities.invokeLater(() -> {
			contactPane.setContacts(new ContactInfoData[] {info}, this);
			detailText.setText(text);
			detailText.setCaretPosition(0);
			if (customFields != null)
				customFields.clearTabs();
			customFields = new FieldsForm(detailTabs, null);
			customFields.loadTemplatesWithData(templates, contact.contact.customFieldValues);
			customFields.setFieldsEnabled(false);
			if (files != null)
				files.refreshAttachments(contact.contact.code, userCode, 0, false);
		});
		return true;
	}

	private static void appendDetail(StringBuilder sb, String value) {
		if (value != null && value.length() > 0)
			sb.append('\n').append(value);
	}

	/** The contacts of the user's address book; a negative type selects every record type. */
	public ContactInfoData[] getContacts(int userCode, int contactType, boolean loadRelatedData) {
		List<ContactObject> list = loadContacts(userCode);
		if (list == null)
			return new AddressBookService(application.getGlobalPool()).getContacts(userCode, contactType, loadRelatedData);
		List<ContactInfoData> result = new ArrayList<ContactInfoData>();
		for (ContactObject contact : list)
			if (contactType < 0 || contact.contact.recordType == contactType)
				result.add(toInfo(contact, userCode));
		java.util.Collections.sort(result);
		return result.toArray(new ContactInfoData[result.size()]);
	}

	/**
	 * The contacts of the user's own address book with the e-mail address (letter case ignored):
	 * strict mode compares the contact's main e-mail only, otherwise every e-mail field.
	 */
	public ContactInfoData[] getContactsFromEmail(String email, boolean strictMode) {
		List<ContactInfoData> result = new ArrayList<ContactInfoData>();
		if (email == null || email.trim().length() == 0)
			return new ContactInfoData[0];
		int userCode = application.getGlobalPool().getUserIDCode();
		for (ContactObject contact : getContactObjects(userCode)) {
			List<String> fields = emails(contact);
			if (strictMode && !fields.isEmpty())
				fields = fields.subList(0, 1);
			for (String field : fields)
				if (field.equalsIgnoreCase(email.trim())) {
					result.add(toInfo(contact, userCode));
					break;
				}
		}
		return result.toArray(new ContactInfoData[result.size()]);
	}

	/** Every e-mail address of the user's contacts (the first of each with primaryOnly), at most maxCount when above 0. */
	public EmailInfoData[] getContactEmails(int userCode, int order, boolean primaryOnly, int maxCount) {
		List<EmailInfoData> result = new ArrayList<EmailInfoData>();
		for (ContactObject contact : getContactObjects(userCode)) {
			List<String> fields = emails(contact);
			for (int i = 0; i < fields.size() && (i == 0 || !primaryOnly); i++) {
				if (maxCount > 0 && result.size() >= maxCount)
					break;
				String name = contactName(contact);
				result.add(new EmailInfoData(contact.contact.code, userCode, contact.contact.recordType, contact.contact.bitFlags, name, name,
						fields.get(i), i == 0 ? EmailInfoType.EMAIL : EmailInfoType.OTHER, i == 0,
						contact.contact.recordType == ContactInfoData.CONTACTTYPEINACTIVE));
			}
		}
		return result.toArray(new EmailInfoData[result.size()]);
	}

	/**
	 * The group's members among the given contacts, also through the groups linked into it, by the
	 * user's contact links.
	 */
	public ContactInfoData[] getContactsInGroup(int userCode, int groupCode, ContactInfoData[] groupItems) {
		List links = new ArrayList();
		loadGroupLinks(userCode, groupCode, groupItems, links, new HashSet<Integer>());
		List all = Arrays.asList(groupItems);
		List<ContactInfoData> result = new ArrayList<ContactInfoData>();
		for (ContactInfoData item : groupItems)
			if (ContactFilter.isReachable(groupCode, item, all, links, 0))
				result.add(item);
		return result.toArray(new ContactInfoData[result.size()]);
	}

	/** The links into the group (ContactLinkQuery, links pointing at it), then those into the groups among its members. */
	private void loadGroupLinks(int userCode, int groupCode, ContactInfoData[] items, List links, Set<Integer> done) {
		if (!done.add(groupCode))
			return;
		List<Integer> members = new ArrayList<Integer>();
		ResultSetInterface rs = new ContactLinkQuery(ContactLinkQuery.MODE_DEFAULT, 1, 0, groupCode, userCode, application).getResult();
		if (rs == null)
			return;
		try {
			while (rs.moveNext()) {
				ContactFilter link = new ContactFilter(rs.getShort(2), rs.getLong(0), rs.getLong(1), groupCode);
				links.add(link);
				members.add(link.contactCode);
			}
		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
		} finally {
			rs.close();
		}
		for (ContactInfoData item : items)
			if (item.isGroupContact() && members.contains(item.getCode()))
				loadGroupLinks(userCode, item.getCode(), items, links, done);
	}

	/**
	 * The given contacts (the user's address book when null) that contain the text in their name
	 * (SEARCHTYPE_NAME), category links (SEARCHTYPE_CATEGORYTAG) or also company, e-mails and phones.
	 */
	public ContactInfoData[] searchContacts(int searchType, int userCode, String searchStr, ContactInfoData[] searchItems) {
		String text = searchStr == null ? "" : searchStr.trim().toLowerCase();
		if (searchItems == null)
			searchItems = getContacts(userCode, RECORDTYPE_ALLUVC, false);
		List<ContactInfoData> result = new ArrayList<ContactInfoData>();
		for (ContactInfoData item : searchItems) {
			ContactObject contact = findContact(item.getUserCode(), item.getCode());
			if (contact != null ? matches(contact, searchType, text) : item.getName() != null && item.getName().toLowerCase().contains(text))
				result.add(item);
		}
		return result.toArray(new ContactInfoData[result.size()]);
	}

	/** One field of a contact (parent is its ContactInfoData); null when the contact or the field is empty. */
	public ContactInfoNodeData getContactItemDetail(Object parent, ContactInfoNodeType itemType, int secondary) {
		if (!(parent instanceof ContactInfoData))
			return null;
		ContactObject contact = findContact(((ContactInfoData) parent).getUserCode(), ((ContactInfoData) parent).getCode());
		Object value = contact == null ? null : detail(contact, itemType);
		if (value == null || value.toString().length() == 0)
			return null;
		return new ContactInfoNodeData(itemType, value);
	}

	/** No journal setting is kept for a contact in this program. */
	public boolean showJournalActivities(int dbcode, int toDo, String updateTags, String[] categoryNames) {
		return false;
	}

	/**
	 * Adds a contact to the user's address book (the local cache, which the sync sends up) with the
	 * e-mail's name and address; with automaticMerge a contact that has the address already is shown
	 * instead.
	 */
	public void createContactFromEmail(int dbFolder, EmailInfoData emailInfo, boolean automaticMerge) {
		int userCode = application.getGlobalPool().getUserIDCode();
		if (automaticMerge) {
			ContactInfoData[] found = getContactsFromEmail(emailInfo.getEmail(), false);
			if (found.length > 0) {
				openContact(userCode, -1, found[0].getCode());
				return;
			}
		}
		String name = emailInfo.getContactName() != null && emailInfo.getContactName().length() > 0 ? emailInfo.getContactName() : emailInfo.getEmail();
		int code = storeContact(name, emailInfo.getEmail());
		if (code != 0)
			openContact(userCode, -1, code);
	}

	/**
	 * Stores a new personal contact of the user (name split into first name and surname at the
	 * last space, the e-mail in its home address) in the local cache, which the sync sends up, and
	 * shows the list again. Returns its code, 0 when it could not be stored.
	 */
	private int storeContact(String name, String email) {
		GlobalPoolInterface gp = application.getGlobalPool();
		int userCode = gp.getUserIDCode();
		if (!gp.isLocalCachingEnabled()) {
			UVCLogger.log("ContactsModule: no local cache to store the contact in");
			return 0;
		}
		ContactRecord contact = new ContactRecord();
		contact.disableDirtyFlags();
		int space = name.lastIndexOf(' ');
		contact.name = space > 0 ? name.substring(0, space) : name;
		contact.surname = space > 0 ? name.substring(space + 1) : "";
		contact.recordType = ContactInfoData.CONTACTTYPEPERSONAL;
		contact.tableRefCode = userCode;
		contact.createdUserCode = userCode;
		AddressRecord address = new AddressRecord();
		address.disableDirtyFlags();
		address.email = email;
		address.userCode = userCode;
		boolean error = false;
		Connection conn = gp.getLocalDatabaseManager().getPooledConnection(null, "ContactsModule.storeContact");
		try (Statement stmt = conn.createStatement()) {
			contact.code = gp.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("Contact");
			address.code = gp.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("Address");
			address.tableRefCode = contact.code;
			stmt.executeUpdate(contact.buildAddQuery("Contact"));
			stmt.executeUpdate(address.buildAddQuery("Address"));
			gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Contact", Calendar.getInstance().getTime());
			gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Address", Calendar.getInstance().getTime());
		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
			error = true;
		}
		gp.getLocalDatabaseManager().releaseConnection(conn, !error);
		if (error)
			return 0;
		refreshScreen(RefreshType.NORMAL, null);
		return contact.code;
	}

	/**
	 * "NewDefaultContactAction" (the tray's New Contact): asks for the name and e-mail address of
	 * the new contact and stores it.
	 */
	public void actionPerformed(ActionEvent e) {
		if (!"NewDefaultContactAction".equals(e.getActionCommand()))
			return;
		JTextField nameField = new JTextField(25);
		JTextField emailField = new JTextField(25);
		JPanel fields = new JPanel(new GridLayout(0, 1));
		fields.add(new JLabel(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Name:")));
		fields.add(nameField);
		fields.add(new JLabel(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "E-mail:")));
		fields.add(emailField);
		if (JOptionPane.showConfirmDialog(this, fields, getTitle(null), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION
				|| nameField.getText().trim().length() == 0)
			return;
		int code = storeContact(nameField.getText().trim(), emailField.getText().trim());
		if (code != 0)
			openContact(application.getGlobalPool().getUserIDCode(), -1, code);
	}

	public PluggableModulePanelInterface getModulePanel() {
		return this;
	}

	public JPanel getPanel() {
		return this;
	}

	public ComponentListener getPanelListener() {
		return this;
	}

	public String getTitle(TitleAndIconType viewType) {
		return LocaleUtils.getString("Resources/LocaleInfo", "Contacts");
	}

	public ImageIcon getModuleIcon(TitleAndIconType viewType) {
		return IconLoader.getIcon("Contacts16");
	}

	/** The contacts are loaded the first time the panel is shown. */
	public void componentShown(ComponentEvent e) {
		if (!isShowing())
			return;
		application.modulePanelShown(this);
		if (panelShown)
			return;
		panelShown = true;
		buildPicker();
	}

	public void componentResized(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}

	/** Drops the contacts read so far; a shown list is loaded again. */
	public void refreshScreen(RefreshType screenRefreshType, Object data) {
		cleanup();
		if (picker != null)
			picker.loadContacts(null);
	}

	public void reconnectNotify() {
		refreshScreen(RefreshType.RECONNECTNOTIFY, null);
	}

	public void refreshCache(int table, int action, String[] moduleFolderID) {
		cleanup();
	}

	public void updatePreferences() {
	}

	public void screenLayoutChanged(LayoutType layoutType, boolean visibility) {
	}

	public void saveUserProperties(StoreType storageType) {
	}

	public void setupTheme(Properties properties, boolean setDefault, boolean isFlat) {
	}

	/** The contact template editor and the contact folders on the preferences' normal pages. */
	public PluggablePanelInterface[] getPreferencePanels(PreferencePanelType preferenceType) {
		if (preferenceType != PreferencePanelType.NORMAL)
			return null;
		return new PluggablePanelInterface[] {new CustomFieldsPanel(0, application, this),
				new FolderPreferencePanel(RecordType.CONTACT, "Contact\\Folders", this, application)};
	}

	public PluggablePanelInterface[] getPrintingPreferencePanels() {
		return null;
	}

	public ModuleActionComponentInterface getModuleActionComponentsInterface() {
		return null;
	}
}
