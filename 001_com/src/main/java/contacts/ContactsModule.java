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
import com.dorritix.data.MessageRecipientData;
import com.dorritix.data.ModuleActionComponentData;
import com.dorritix.database.AbstractDatabaseObject;
import com.dorritix.ui.FileChooserFacade;
import com.dorritix.ui.ActionMenuItem;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.ui.ModuleMenu;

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
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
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
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Url;

/**
 * The address book module (WebDev.TYPE_ADDRESS_BOOK): the contacts of the user's address books
 * (ContactQuery rows read into ContactObject), listed, searched and filtered by group in the
 * program's ContactPickerPanel, the chosen contact shown in a ContactPane, a detail text and its
 * custom fields (FieldsForm tabs of the contact template), and the address book calls of
 * AddressBookMainModuleInterface answered from the same rows. Its preference page is the contact
 * template editor (CustomFieldsPanel of module 0).
 */
public class ContactsModule extends AbstractPanelPluggableModule implements AddressBookMainModuleInterface, ComponentListener, ActionListener,
		ModuleItemHandlerInterface, ModuleActionComponentInterface {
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
	/** The contact shown, which the form changes (null when none is open). */
	private ContactObject current;
	/**
	 * These fields are package-visible: openContact fills them and saveContact reads them back.
	 */
	final JTextField nameField = new JTextField(25), companyField = new JTextField(25), emailField = new JTextField(25),
			homePhoneField = new JTextField(15), mobilePhoneField = new JTextField(15), businessPhoneField = new JTextField(15),
			addressField = new JTextField(25), cityField = new JTextField(15);
	final JTextArea notesArea = new JTextArea(3, 25);
	/**
	 * Built once in PHASE2 and returned again on later calls.
	 */
	private List<ModuleActionComponentData> menuItems, toolbarItems;

	/**
	 * Only the detail side is built here. buildPicker later takes it as component 0 and puts it
	 * into the split.
	 */
	public ContactsModule(Frame frame, AbstractApplication application) {
		this.application = application;
		setLayout(new BorderLayout());
		detailText.setEditable(false);
		JPanel detailPanel = new JPanel(new BorderLayout());
		detailPanel.add(contactPane, BorderLayout.NORTH);
		JPanel form = new JPanel(new GridBagLayout());
		addField(form, "Resources/MainPackage/LocaleInfo", "Name:", nameField);
		addField(form, "Resources/Contact/LocaleInfo", "Company:", companyField);
		addField(form, "Resources/MainPackage/LocaleInfo", "E-mail:", emailField);
		addField(form, "Resources/Contact/LocaleInfo", "Home_Phone:", homePhoneField);
		addField(form, "Resources/Contact/LocaleInfo", "Mobile_Phone:", mobilePhoneField);
		addField(form, "Resources/Contact/LocaleInfo", "Business_Phone:", businessPhoneField);
		addField(form, "Resources/Contact/LocaleInfo", "Address:", addressField);
		addField(form, "Resources/Contact/LocaleInfo", "City:", cityField);
		addField(form, "Resources/Contact/LocaleInfo", "Notes:", new JScrollPane(notesArea));
		JPanel contactTab = new JPanel(new BorderLayout());
		contactTab.add(form, BorderLayout.NORTH);
		contactTab.add(new JScrollPane(detailText), BorderLayout.CENTER);
		detailTabs.addTab(LocaleUtils.getString("Resources/LocaleInfo", "Contacts"), contactTab);
		detailPanel.add(detailTabs, BorderLayout.CENTER);
		// The detail panel must stay this panel's only child until buildPicker runs, because
		// buildPicker takes getComponent(0).
		add(detailPanel, BorderLayout.CENTER);
	}

	/**
	 * Each call adds one row, with the label in column 0 and the field in column 1 taking the
	 * extra width.
	 */
	private static void addField(JPanel form, String bundle, String label, java.awt.Component field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(2, 4, 2, 4);
		form.add(new JLabel(LocaleUtils.getString(bundle, label)), c);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		form.add(field, c);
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
		// Returns false: items are not deleted from here.
		return false;
	}

	public boolean updateInPlaceItem(ModuleItemData item, String srText, int refType) {
		return false;
	}

	public PluggablePanelInterface[] getItemPrintingPreferencePanels(ModuleItemData[] selectedItemArray) {
		return null;
	}

	public void cleanup() {
		// Uses the same lock as loadContacts and getContactObjects.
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
			// Only the first of several selected contacts is opened.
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
		// The detail panel from the constructor is component 0 and moves to the right side of the
		// split.
		JPanel detail = (JPanel) getComponent(0);
		// Removed before the split is added, so that the split becomes the module's only child.
		remove(detail);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, detail);
		add(split, BorderLayout.CENTER);
		revalidate();
		// the first load fills the view choice, which then gets the width it needs
		picker.loadContacts(new SwingUpdateTask() {
			public void run() {
			}

			public void runSwingUpdate() {
				split.resetToPreferredSizes();
			}
		});
	}

	/** Reads the address book of the user from the local cache; null when it can't be read. */
	private List<ContactObject> loadContacts(int userCode) {
		// Runs a new query on each call and replaces the cached list for the user.
		ContactQuery query = new ContactQuery(userCode, application);
		ResultSetInterface rs = query.getResult();
		// When the cache can't be read, nothing is cached, so the next lookup tries again.
		if (rs == null)
			return null;
		List<ContactObject> list = new ArrayList<ContactObject>();
		try {
			while (rs.moveNext()) {
				ContactObject contact = new ContactObject(application);
				// Rows that parseEntry rejects are left out.
				if (contact.parseEntry(rs, 0))
					list.add(contact);
			}
		} finally {
			// Closed even when parsing throws.
			rs.close();
		}
		// The cached list is the same object that is returned, so callers share it.
		synchronized (contacts) {
			contacts.put(userCode, list);
		}
		return list;
	}

	private List<ContactObject> getContactObjects(int userCode) {
		// Only the map lookup is locked; a miss reads the cache outside the lock.
		synchronized (contacts) {
			if (contacts.containsKey(userCode))
				return contacts.get(userCode);
		}
		List<ContactObject> list = loadContacts(userCode);
		// An unreadable cache gives an empty list that is not cached, so callers never get null.
		return list != null ? list : new ArrayList<ContactObject>();
	}

	private ContactObject findContact(int userCode, int code) {
		// A linear search that first loads the user's list when it has not been read yet.
		for (ContactObject contact : getContactObjects(userCode))
			if (contact.contact.code == code)
				return contact;
		return null;
	}

	/**
	 * The display name comes first, then the first name and surname, then the company. With no
	 * display name, name "A" and an empty surname, the result is "A".
	 */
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
		// None of these fields may be null, since length is called on each. Empty ones are left
		// out.
		for (AddressRecord a : new AddressRecord[] {contact.primaryAddress, contact.secondaryAddress, contact.tertiaryAddress})
			for (String email : new String[] {a.email, a.email2})
				if (email.length() > 0)
					list.add(email);
		return list;
	}

	private static Object detail(ContactObject contact, ContactInfoNodeType type) {
		ContactRecord c = contact.contact;
		AddressRecord home = contact.primaryAddress, other = contact.secondaryAddress, business = contact.tertiaryAddress;
		// Home is the primary address (RecordType 0), other the secondary (1) and business the
		// tertiary (2). The mobile phone is the other address's phone.
		switch (type) {
		case CONTACTNAME: return contactName(contact);
		case HPHONE: return home.phone;
		case HPHONE2: return home.phone2;
		case MPHONE: return other.phone;
		case BPHONE: return business.phone;
		case BPHONE2: return business.phone2;
		case HFAX: return home.fax;
		case BFAX: return business.fax;
		// With no home e-mail, the first e-mail of any address is used. If only the business
		// address has one, that one is returned.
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
		// Types not listed give null, which getContactItemDetail treats as an empty field.
		default: return null;
		}
	}

	/**
	 * text must already be trimmed and lower case, as searchContacts passes it. An empty text
	 * matches every contact with a non-null field.
	 */
	private static boolean matches(ContactObject contact, int searchType, String text) {
		ContactRecord c = contact.contact;
		// A category search looks only at the category links.
		if (searchType == SEARCHTYPE_CATEGORYTAG)
			return c.categoryLinks != null && c.categoryLinks.toLowerCase().contains(text);
		List<String> fields = new ArrayList<String>();
		fields.add(contactName(contact));
		// First name and surname are checked even when a display name is set.
		fields.add(c.name + ' ' + c.surname);
		fields.add(c.nickName);
		// A name search stops at the names. Other types also check the company, every e-mail and
		// five phone fields.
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
		// Reads the address book first if it is not cached yet. Returns false when the code is not
		// in it.
		final ContactObject contact = findContact(userCode, code);
		if (contact == null)
			return false;
		// The text and values are prepared on the calling thread; only Swing components are
		// touched inside invokeLater.
		final ContactInfoData info = toInfo(contact, userCode);
		// The text is the name, the company if any, a blank line, then each non-empty detail on
		// its own line.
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
		// Read outside invokeLater: these are the module 0 templates of the contact's owner.
		final String[] templates = application.getUserPreferenceData().getModuleCustomFieldsTemplates(0, userCode);
		javax.swing.SwingUtilities.invokeLater(() -> {
			// Set on the Swing thread together with the form, so current always matches what the
			// form shows.
			current = contact;
			contactPane.setContacts(new ContactInfoData[] {info}, this);
			nameField.setText((contact.contact.name + ' ' + contact.contact.surname).trim());
			companyField.setText(contact.contact.company);
			emailField.setText(contact.primaryAddress.email);
			homePhoneField.setText(contact.primaryAddress.phone);
			mobilePhoneField.setText(contact.secondaryAddress.phone);
			businessPhoneField.setText(contact.tertiaryAddress.phone);
			addressField.setText(contact.primaryAddress.address);
			cityField.setText(contact.primaryAddress.city);
			notesArea.setText(contact.contact.notes);
			detailText.setText(text);
			detailText.setCaretPosition(0);
			// The old form's tabs are cleared before the new FieldsForm adds its own tabs to
			// detailTabs.
			if (customFields != null)
				customFields.clearTabs();
			customFields = new FieldsForm(detailTabs, null);
			customFields.loadTemplatesWithData(templates, contact.contact.customFieldValues);
			customFields.setFieldsEnabled(true);
			// files exists only after the panel has been shown once.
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
		// Unlike the other lookups, this always reads the cache again.
		List<ContactObject> list = loadContacts(userCode);
		// Without the local cache, the server's AddressBookService answers instead.
		if (list == null)
			return new AddressBookService(application.getGlobalPool()).getContacts(userCode, contactType, loadRelatedData);
		List<ContactInfoData> result = new ArrayList<ContactInfoData>();
		for (ContactObject contact : list)
			if (contactType < 0 || contact.contact.recordType == contactType)
				result.add(toInfo(contact, userCode));
		// Sorted by ContactInfoData's own ordering.
		java.util.Collections.sort(result);
		return result.toArray(new ContactInfoData[result.size()]);
	}

	/**
	 * The contacts of the user's own address book with the e-mail address (letter case ignored):
	 * strict mode compares the contact's main e-mail only, otherwise every e-mail field.
	 */
	public ContactInfoData[] getContactsFromEmail(String email, boolean strictMode) {
		List<ContactInfoData> result = new ArrayList<ContactInfoData>();
		// A null or blank address matches nothing.
		if (email == null || email.trim().length() == 0)
			return new ContactInfoData[0];
		int userCode = application.getGlobalPool().getUserIDCode();
		for (ContactObject contact : getContactObjects(userCode)) {
			List<String> fields = emails(contact);
			// Strict mode uses only the first non-empty e-mail in home, other, business order.
			if (strictMode && !fields.isEmpty())
				fields = fields.subList(0, 1);
			for (String field : fields)
				if (field.equalsIgnoreCase(email.trim())) {
					result.add(toInfo(contact, userCode));
					// One entry per contact, even when several of its fields match.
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
			// primaryOnly stops after each contact's first e-mail.
			for (int i = 0; i < fields.size() && (i == 0 || !primaryOnly); i++) {
				// maxCount of 0 or less means no limit. Once the limit is reached, the outer loop
				// goes on but adds nothing.
				if (maxCount > 0 && result.size() >= maxCount)
					break;
				String name = contactName(contact);
				// The first e-mail is marked as the main one (EMAIL, true), and later ones as
				// OTHER.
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
		// The set of visited groups stops the walk from looping on groups that contain each other.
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
		// Set.add is false for a group already visited, which ends the recursion there.
		if (!done.add(groupCode))
			return;
		List<Integer> members = new ArrayList<Integer>();
		ResultSetInterface rs = new ContactLinkQuery(ContactLinkQuery.MODE_DEFAULT, 1, 0, groupCode, userCode, application).getResult();
		// Without a result, the links of this group and of the groups below it are left out.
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
		// Only members that are groups themselves, and are among the given items, are followed.
		for (ContactInfoData item : items)
			if (item.isGroupContact() && members.contains(item.getCode()))
				loadGroupLinks(userCode, item.getCode(), items, links, done);
	}

	/**
	 * The given contacts (the user's address book when null) that contain the text in their name
	 * (SEARCHTYPE_NAME), category links (SEARCHTYPE_CATEGORYTAG) or also company, e-mails and phones.
	 */
	public ContactInfoData[] searchContacts(int searchType, int userCode, String searchStr, ContactInfoData[] searchItems) {
		// Lower-cased once here, as matches expects. A null search string becomes the empty text
		// and matches all.
		String text = searchStr == null ? "" : searchStr.trim().toLowerCase();
		// Null items means the user's contacts, read from the cache or from the server when there
		// is none.
		if (searchItems == null)
			searchItems = getContacts(userCode, RECORDTYPE_ALLUVC, false);
		List<ContactInfoData> result = new ArrayList<ContactInfoData>();
		for (ContactInfoData item : searchItems) {
			ContactObject contact = findContact(item.getUserCode(), item.getCode());
			// Contacts that are not in the cache are matched on their name only.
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
		// An empty string counts as no value, so no node is made for it.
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
		// The merge looks through every e-mail field, not only the main one.
		if (automaticMerge) {
			ContactInfoData[] found = getContactsFromEmail(emailInfo.getEmail(), false);
			if (found.length > 0) {
				// The first match is shown, and nothing is stored.
				openContact(userCode, -1, found[0].getCode());
				return;
			}
		}
		// Without a name, the address becomes the name. Having no space, it all goes into the
		// first name.
		String name = emailInfo.getContactName() != null && emailInfo.getContactName().length() > 0 ? emailInfo.getContactName() : emailInfo.getEmail();
		int code = storeContact(name, emailInfo.getEmail());
		// 0 means nothing was stored, and then nothing is shown.
		if (code != 0)
			openContact(userCode, -1, code);
	}

	/**
	 * Stores a new personal contact of the user (name split into first name and surname at the
	 * last space, the e-mail in its home address) in the local cache, which the sync sends up, and
	 * shows the list again. Returns its code, 0 when it could not be stored.
	 */
	private int storeContact(String name, String email) {
		ContactObject contact = new ContactObject(application);
		setName(contact.contact, name);
		contact.primaryAddress.email = email;
		int code = storeContact(contact);
		if (code == 0)
			return 0;
		// Drops the cached lists, so that resolve reads the row just written.
		refreshScreen(RefreshType.NORMAL, null);
		ContactObject stored = resolve(contact);
		// Falls back to the local code when the stored row can't be found again.
		return stored != null ? stored.contact.code : code;
	}

	/**
	 * The contact as the address book holds it now: one made here takes the server's code at its
	 * sync and is found then by its name and e-mail (the newest of such).
	 */
	private ContactObject resolve(ContactObject contact) {
		ContactRecord c = contact.contact;
		ContactObject found = findContact(c.tableRefCode, c.code);
		// The name and e-mail search is used only for a negative code that is no longer found.
		if (found != null || c.code >= 0)
			return found;
		// Name, surname and e-mail must match exactly, letter case included. Among several
		// matches, the highest code wins.
		for (ContactObject o : getContactObjects(c.tableRefCode))
			if (o.contact.name.equals(c.name) && o.contact.surname.equals(c.surname) && o.primaryAddress.email.equals(contact.primaryAddress.email)
					&& (found == null || o.contact.code > found.contact.code))
				found = o;
		return found;
	}

	private static void setName(ContactRecord contact, String name) {
		// Split at the last space: "A B C" gives name "A B" and surname "C". With no space, or a
		// space only at the start, everything goes into the name.
		int space = name.lastIndexOf(' ');
		contact.name = space > 0 ? name.substring(0, space) : name;
		contact.surname = space > 0 ? name.substring(space + 1) : "";
	}

	/**
	 * Stores a new personal contact of the user with its addresses that hold anything (home, other,
	 * business) in the local cache. Returns its code, 0 when it could not be stored.
	 */
	private int storeContact(ContactObject contact) {
		GlobalPoolInterface gp = application.getGlobalPool();
		// Without the local cache nothing is stored; no server call is made here.
		if (!gp.isLocalCachingEnabled()) {
			UVCLogger.log("ContactsModule: no local cache to store the contact in");
			return 0;
		}
		int userCode = gp.getUserIDCode();
		ContactRecord c = contact.contact;
		c.disableDirtyFlags();
		c.recordType = ContactInfoData.CONTACTTYPEPERSONAL;
		c.tableRefCode = userCode;
		c.createdUserCode = userCode;
		List<String> sql = new ArrayList<String>();
		try {
			// the address book's tables exist before its first read (a new contact from the tray)
			if (!gp.getLocalDatabaseManager().getTableManager().initializeTables(ContactQuery.tableNames))
				return 0;
			// The code is taken before the insert is built, because the address rows refer to it.
			c.code = gp.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("Contact");
			sql.add(c.buildAddQuery("Contact"));
			AddressRecord[] addresses = {contact.primaryAddress, contact.secondaryAddress, contact.tertiaryAddress};
			// The home row is always written. The other rows are written only when they hold an
			// address, phone, fax, e-mail or URL.
			for (int i = 0; i < addresses.length; i++)
				if (i == 0 || !addresses[i].toString().isEmpty() || (addresses[i].phone + addresses[i].fax + addresses[i].email + addresses[i].url).length() > 0)
					sql.add(newAddress(addresses[i], c.code, i));
		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
			return 0;
		}
		// All statements are written in one call.
		return writeLocal(sql) ? c.code : 0;
	}

	/** The insert of a new address row (record type 0 home, 1 other, 2 business) of the contact. */
	private String newAddress(AddressRecord address, int contactCode, int recordType) {
		address.disableDirtyFlags();
		address.code = application.getGlobalPool().getLocalDatabaseManager().getTableManager().getNextLocalIdentity("Address");
		address.tableRefCode = contactCode;
		address.recordType = recordType;
		address.userCode = application.getGlobalPool().getUserIDCode();
		return address.buildAddQuery("Address");
	}

	/** Runs the statements on the local cache and marks Contact and Address changed for the sync. */
	private boolean writeLocal(List<String> statements) {
		GlobalPoolInterface gp = application.getGlobalPool();
		boolean error = false;
		// A pooled connection, released below whether or not the statements succeeded.
		Connection conn = gp.getLocalDatabaseManager().getPooledConnection(null, "ContactsModule.writeLocal");
		try (Statement stmt = conn.createStatement()) {
			for (String sql : statements)
				stmt.executeUpdate(sql);
			// Both tables are marked changed for the sync only after every statement has run.
			gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Contact", Calendar.getInstance().getTime());
			gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Address", Calendar.getInstance().getTime());
		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
			error = true;
		}
		gp.getLocalDatabaseManager().releaseConnection(conn, !error);
		return !error;
	}

	/** The new value of a field of the record, marked changed when it differs from the old one. */
	private static String change(AbstractDatabaseObject record, String field, String oldValue, String newValue) {
		// A null old value counts as empty, so null to "" is no change. newValue must not be null.
		if (!newValue.equals(oldValue == null ? "" : oldValue))
			record.setFieldDirty(field, true);
		return newValue;
	}

	private static boolean isDirty(AbstractDatabaseObject record) {
		for (int i = 0; i < record.getNumFields(); i++)
			if (record.isFieldDirty(i))
				return true;
		return false;
	}

	/** The update of the record's changed fields, dated for the sync. */
	private String updateQuery(AbstractDatabaseObject record, String table) {
		// Contact rows also record the user who changed them. Both tables get their change dates
		// from the database clock.
		return record.buildUpdateQuery(table, 0, (table.equals("Contact") ? "LastModifiedUserCode = " + application.getGlobalPool().getUserIDCode() + ", " : "")
				+ "LastModifiedDate = CURRENT_TIMESTAMP, localLastModifiedDate = CURRENT_TIMESTAMP", null);
	}

	/**
	 * Saves the form into the open contact's records (the changed fields of the contact, its custom field values and its
	 * addresses, an address row added where it had none), which the sync sends up. An empty name is
	 * refused as for a new contact. Returns false when nothing was saved.
	 */
	boolean saveContact() {
		// Looked up again, so a contact made here is still found after the sync has given it the
		// server's code.
		ContactObject contact = current != null ? resolve(current) : null;
		// An empty name refuses the save, as it does for a new contact.
		if (contact == null || nameField.getText().trim().length() == 0)
			return false;
		ContactRecord c = contact.contact;
		// The dirty marks are cleared first, so only what changed in this save is written.
		c.setAllFieldsDirty(false);
		String name = c.name, surname = c.surname;
		// setName assigns the new values; the old ones were kept just above for the comparison.
		setName(c, nameField.getText().trim());
		change(c, "Name", name, c.name);
		change(c, "Surname", surname, c.surname);
		c.company = change(c, "Company", c.company, companyField.getText().trim());
		c.notes = change(c, "Notes", c.notes, notesArea.getText());
		AddressRecord home = contact.primaryAddress, other = contact.secondaryAddress, business = contact.tertiaryAddress;
		for (AddressRecord a : new AddressRecord[] {home, other, business})
			a.setAllFieldsDirty(false);
		home.email = change(home, "Email", home.email, emailField.getText().trim());
		home.phone = change(home, "Phone", home.phone, homePhoneField.getText().trim());
		home.address = change(home, "Address", home.address, addressField.getText().trim());
		home.city = change(home, "City", home.city, cityField.getText().trim());
		other.phone = change(other, "Phone", other.phone, mobilePhoneField.getText().trim());
		business.phone = change(business, "Phone", business.phone, businessPhoneField.getText().trim());
		// saveData is read every time, but the values are stored only when the custom fields
		// changed.
		String values = customFields != null ? customFields.saveData() : null;
		if (customFields != null && customFields.isChanged()) {
			c.customFieldValues = values;
			c.setFieldDirty("CustomFieldValues", true);
		}
		List<String> sql = new ArrayList<String>();
		if (isDirty(c))
			sql.add(updateQuery(c, "Contact"));
		AddressRecord[] addresses = {home, other, business};
		// Address code 0 means the contact has no row for that address yet, so one is inserted
		// with record type 0, 1 or 2.
		for (int i = 0; i < addresses.length; i++)
			if (isDirty(addresses[i]))
				sql.add(addresses[i].code == 0 ? newAddress(addresses[i], c.code, i) : updateQuery(addresses[i], "Address"));
		// When nothing changed, nothing is written and the result is false.
		if (sql.isEmpty() || !writeLocal(sql))
			return false;
		refreshScreen(RefreshType.NORMAL, null);
		// Reopened under its current code, so the form shows the stored values.
		openContact(c.tableRefCode, -1, c.code);
		return true;
	}

	/** Deletes the open contact (Status 128, as the program marks deleted rows for the sync). */
	boolean deleteContact() {
		ContactObject contact = current != null ? resolve(current) : null;
		if (contact == null)
			return false;
		ContactRecord c = contact.contact;
		c.setAllFieldsDirty(false);
		// The row is kept; Status 128 hides it from ContactQuery, which reads only Status < 128.
		c.status = 128;
		c.setFieldDirty("Status", true);
		if (!writeLocal(Arrays.asList(updateQuery(c, "Contact"))))
			return false;
		// Cleared before the form is emptied, so a later save can't write to the deleted contact.
		current = null;
		javax.swing.SwingUtilities.invokeLater(() -> {
			contactPane.setContacts(new ContactInfoData[0], this);
			for (JTextField field : new JTextField[] {nameField, companyField, emailField, homePhoneField, mobilePhoneField, businessPhoneField, addressField, cityField})
				field.setText("");
			notesArea.setText("");
			detailText.setText("");
		});
		refreshScreen(RefreshType.NORMAL, null);
		return true;
	}

	/**
	 * The contacts chosen in the list, or every contact of the user's address book when none is
	 * chosen (File > Export and Mail Merge).
	 */
	ContactInfoData[] getSelectedContacts() {
		ContactInfoData[] selected = picker != null ? picker.getSelectedContacts() : null;
		// With no list built, or a null selection, every contact of the user is returned.
		return selected != null ? selected : getContacts(application.getGlobalPool().getUserIDCode(), RECORDTYPE_ALLUVC, false);
	}

	/** The vCard types of the home (0), other (1) and business (2) address. */
	private static final AddressType[] addressTypes = {AddressType.HOME, null, AddressType.WORK};
	/**
	 * Same index order as addressTypes: home, other, business. INTERNET is only a generic type,
	 * and slot does not treat it as naming an address.
	 */
	private static final TelephoneType[] phoneTypes = {TelephoneType.HOME, TelephoneType.CELL, TelephoneType.WORK};
	private static final EmailType[] emailTypes = {EmailType.HOME, EmailType.INTERNET, EmailType.WORK};

	/** Writes the contacts to a vCard file (version 3.0). */
	boolean exportFile(File file, ContactInfoData[] selected) {
		List<VCard> cards = new ArrayList<VCard>();
		for (ContactInfoData info : selected) {
			ContactObject contact = findContact(info.getUserCode(), info.getCode());
			// Groups, and contacts no longer in the address book, are left out of the file.
			if (contact == null || info.isGroupContact())
				continue;
			ContactRecord c = contact.contact;
			VCard card = new VCard();
			card.setFormattedName(contactName(contact));
			StructuredName name = new StructuredName();
			name.setGiven(c.name);
			name.setFamily(c.surname);
			card.setStructuredName(name);
			if (c.company.length() > 0)
				card.setOrganization(c.company);
			AddressRecord[] addresses = {contact.primaryAddress, contact.secondaryAddress, contact.tertiaryAddress};
			for (int i = 0; i < addresses.length; i++) {
				AddressRecord a = addresses[i];
				// An address is written only when its text is not empty. Its e-mails, phones, fax
				// and URL are written even without it.
				if (a.toString().length() > 0) {
					Address adr = new Address();
					adr.setStreetAddress(a.address);
					adr.setLocality(a.city);
					// The province code wins over the free province text.
					adr.setRegion(a.province.length() > 0 ? a.province : a.provinceText);
					adr.setPostalCode(a.postalCode);
					adr.setCountry(a.country);
					if (addressTypes[i] != null)
						adr.getTypes().add(addressTypes[i]);
					card.addAddress(adr);
				}
				for (String email : new String[] {a.email, a.email2})
					if (email.length() > 0)
						card.addEmail(email, emailTypes[i]);
				for (String phone : new String[] {a.phone, a.phone2})
					if (phone.length() > 0)
						card.addTelephoneNumber(phone, phoneTypes[i]);
				if (a.fax.length() > 0)
					card.addTelephoneNumber(a.fax, phoneTypes[i], TelephoneType.FAX);
				// The URL of the other address is typed "home", like the home one.
				if (a.url.length() > 0)
					card.addUrl(a.url).setType(i == 2 ? "work" : "home");
			}
			if (c.notes != null && c.notes.length() > 0)
				card.addNote(c.notes);
			cards.add(card);
		}
		// Written as UTF-8; any failure is logged and gives false.
		try (java.io.Writer writer = java.nio.file.Files.newBufferedWriter(file.toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
			Ezvcard.write(cards).version(VCardVersion.V3_0).go(writer);
			return true;
		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
			return false;
		}
	}

	/**
	 * Adds the contacts of a vCard file to the user's address book (an opened or dropped .vcf file,
	 * File > Import); returns how many were added.
	 */
	public int importFile(File file) {
		int added = 0;
		try {
			// An error partway through ends the import, and the contacts already stored stay.
			for (VCard card : Ezvcard.parse(file.toPath()).all()) {
				ContactObject contact = new ContactObject(application);
				ContactRecord c = contact.contact;
				AddressRecord[] addresses = {contact.primaryAddress, contact.secondaryAddress, contact.tertiaryAddress};
				if (card.getStructuredName() != null) {
					c.name = text(card.getStructuredName().getGiven());
					c.surname = text(card.getStructuredName().getFamily());
				}
				// The formatted name is used only when the structured name gives neither part.
				if (c.name.length() == 0 && c.surname.length() == 0 && card.getFormattedName() != null)
					setName(c, text(card.getFormattedName().getValue()).trim());
				if (card.getOrganization() != null && !card.getOrganization().getValues().isEmpty())
					c.company = text(card.getOrganization().getValues().get(0));
				if (c.name.length() == 0 && c.surname.length() == 0 && c.company.length() == 0)
					continue; // no name: refused as for a new contact
				for (Address adr : card.getAddresses()) {
					// The address goes to the slot its type names, else to the first slot with
					// neither street nor city.
					AddressRecord a = addresses[slot(adr.getTypes(), addressTypes, a2 -> a2.address.length() == 0 && a2.city.length() == 0, addresses)];
					a.address = text(adr.getStreetAddress());
					a.city = text(adr.getLocality());
					a.provinceText = text(adr.getRegion());
					a.postalCode = text(adr.getPostalCode());
					a.country = text(adr.getCountry());
				}
				for (Email email : card.getEmails()) {
					// Each address takes two e-mails: three untyped e-mails fill home twice, then
					// other.
					AddressRecord a = addresses[slot(email.getTypes(), emailTypes, a2 -> a2.email.length() == 0 || a2.email2.length() == 0, addresses)];
					if (a.email.length() == 0)
						a.email = text(email.getValue());
					else
						a.email2 = text(email.getValue());
				}
				for (Telephone phone : card.getTelephoneNumbers()) {
					AddressRecord a = addresses[slot(phone.getTypes(), phoneTypes, a2 -> a2.phone.length() == 0 || a2.phone2.length() == 0, addresses)];
					// A fax replaces any fax already in its slot. A typed phone goes to its slot
					// even when that slot is full, and then replaces phone2.
					if (phone.getTypes().contains(TelephoneType.FAX))
						a.fax = text(phone.getText());
					else if (a.phone.length() == 0)
						a.phone = text(phone.getText());
					else
						a.phone2 = text(phone.getText());
				}
				// Only the last URL of each kind is kept: "work" goes to business, any other type
				// to home.
				for (Url url : card.getUrls())
					addresses["work".equalsIgnoreCase(url.getType()) ? 2 : 0].url = text(url.getValue());
				if (!card.getNotes().isEmpty())
					c.notes = text(card.getNotes().get(0).getValue());
				// Each contact is stored on its own, and only those stored are counted.
				if (storeContact(contact) != 0)
					added++;
			}
		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
		}
		// One refresh after the whole file, and only when something was added.
		if (added > 0)
			refreshScreen(RefreshType.NORMAL, null);
		return added;
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	/**
	 * The address (0 home, 1 other, 2 business) a vCard value of these types goes to: the one its
	 * type names, else the first that still has room for it.
	 */
	private static <T> int slot(List<T> types, T[] slotTypes, java.util.function.Predicate<AddressRecord> free, AddressRecord[] addresses) {
		// The first pass takes a type named in slotTypes; null and INTERNET say nothing about the
		// address.
		for (int i = 0; i < slotTypes.length; i++)
			if (slotTypes[i] != null && slotTypes[i] != EmailType.INTERNET && types.contains(slotTypes[i]))
				return i;
		for (int i = 0; i < addresses.length; i++)
			if (free.test(addresses[i]))
				return i;
		// With no type and no room anywhere, the value goes to home.
		return 0;
	}

	/** File > Import > Address Book Items: a vCard file chosen by the user. */
	public void importContacts() {
		final FileChooserFacade chooser = FileChooserFacade.getInstance(this, false);
		chooser.setFileFilter(new FileNameExtensionFilter("vCard (*.vcf)", "vcf"));
		chooser.addActionListener(e -> {
			if (FileChooserFacade.APPROVE_SELECTION.equals(e.getActionCommand()))
				importFile(chooser.getSelectedFile());
		});
		chooser.showUVCOpenDialog(application.getDesktopExtensions().getGlassPaneParent(this));
	}

	/** File > Export > Address Book Items: the chosen contacts to a vCard file. */
	public void exportContacts() {
		// Taken before the dialog opens, so the file holds the selection of that moment.
		final ContactInfoData[] selected = getSelectedContacts();
		final FileChooserFacade chooser = FileChooserFacade.getInstance(this, false);
		chooser.setFileFilter(new FileNameExtensionFilter("vCard (*.vcf)", "vcf"));
		// For one contact, its name becomes the file name; otherwise "contacts.vcf" is suggested.
		chooser.setSelectedFile(new File(selected.length == 1 ? selected[0].getName() + ".vcf" : "contacts.vcf"));
		chooser.addActionListener(e -> {
			if (!FileChooserFacade.APPROVE_SELECTION.equals(e.getActionCommand()))
				return;
			File file = chooser.getSelectedFile();
			// .vcf is added when missing; any letter case counts as present.
			if (!file.getName().toLowerCase().endsWith(".vcf"))
				file = new File(file.getPath() + ".vcf");
			exportFile(file, selected);
		});
		chooser.showUVCSaveDialog(application.getDesktopExtensions().getGlassPaneParent(this), true);
	}

	/** File > Mail Merge: the Inbox's compose window addressed to the chosen contacts' e-mail addresses. */
	public void mailMerge() {
		List<MessageRecipientData> recipients = new ArrayList<MessageRecipientData>();
		for (ContactInfoData info : getSelectedContacts()) {
			ContactObject contact = findContact(info.getUserCode(), info.getCode());
			// Contacts without an e-mail are left out, and each one gets only its first e-mail.
			List<String> addresses = contact != null ? emails(contact) : new ArrayList<String>();
			if (!addresses.isEmpty())
				recipients.add(new MessageRecipientData(5, new EmailInfoData(info.getCode(), info.getUserCode(), info.getContactType(), 0,
						info.getName(), info.getName(), addresses.get(0), EmailInfoType.EMAIL, true, false)));
		}
		application.getBrowserHandler().sendMail(null, recipients, "", "", null, false, false);
	}

	/** The module's menu (in the menu bar while the module is shown) and toolbar: New Contact, Save, Delete. */
	public List setupMainMenuItems(LoadingPhase phase) {
		// Items are added only in PHASE2; other phases get null.
		if (phase != LoadingPhase.PHASE2)
			return null;
		if (menuItems == null) {
			ModuleMenu menu = new ModuleMenu("Resources/LocaleInfo", "Contacts", null, false);
			for (String[] item : actions)
				menu.add(new ActionMenuItem(LocalizedAction.createAction("Resources/Contact/LocaleInfo", item[0], item[1], this)));
			menuItems = new ArrayList<ModuleActionComponentData>();
			menuItems.add(new ModuleActionComponentData(ParentType.MENUBAR, 2, menu));
		}
		return menuItems;
	}

	/**
	 * Each entry holds the bundle key of the label and the action command that actionPerformed
	 * handles.
	 */
	private static final String[][] actions = {{"New_Contact", "NewDefaultContactAction"}, {"Save_Contact", "SaveContactAction"},
			{"Delete_Contact", "DeleteContactAction"}};

	public List setupToolbarItems(LoadingPhase phase) {
		if (phase != LoadingPhase.PHASE2)
			return null;
		if (toolbarItems == null) {
			toolbarItems = new ArrayList<ModuleActionComponentData>();
			for (String[] item : actions) {
				JButton button = new JButton(LocaleUtils.getString("Resources/Contact/LocaleInfo", item[0]));
				button.setActionCommand(item[1]);
				button.addActionListener(this);
				// Placed in the order of actions, using the list's size as the index.
				toolbarItems.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, toolbarItems.size(), button));
			}
		}
		return toolbarItems;
	}

	public void updateUIMainMenu(JMenu menu, ParentType parentType) {
	}

	public void setupQuickLinks(JPanel quickLinkPanel, int labelCount) {
	}

	/**
	 * "NewDefaultContactAction" (the tray's and the module's New Contact): asks for the name and
	 * e-mail address of the new contact and stores it; the module's Save and Delete of the open
	 * contact.
	 */
	public void actionPerformed(ActionEvent e) {
		// Delete needs an open contact and a yes in the dialog. Save and Delete then fall through
		// to the check below, which returns for them.
		if ("SaveContactAction".equals(e.getActionCommand()))
			saveContact();
		else if ("DeleteContactAction".equals(e.getActionCommand()) && current != null
				&& JOptionPane.showConfirmDialog(this, LocaleUtils.getString("Resources/Contact/LocaleInfo", "Delete_this_contact?"), getTitle(null),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			deleteContact();
		if (!"NewDefaultContactAction".equals(e.getActionCommand()))
			return;
		// These local fields shadow the form's nameField and emailField; only the dialog's values
		// are read below.
		JTextField nameField = new JTextField(25);
		JTextField emailField = new JTextField(25);
		JPanel fields = new JPanel(new GridLayout(0, 1));
		fields.add(new JLabel(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Name:")));
		fields.add(nameField);
		fields.add(new JLabel(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "E-mail:")));
		fields.add(emailField);
		// Cancel or an empty name stores nothing, but an empty e-mail is allowed.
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
		// A componentShown can arrive while an ancestor is hidden; nothing is done then.
		if (!isShowing())
			return;
		application.modulePanelShown(this);
		// modulePanelShown runs on every showing, but the list is built only on the first.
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
		// The cached lists are dropped, and the list is reloaded only once it has been built.
		cleanup();
		if (picker != null)
			picker.loadContacts(null);
	}

	public void reconnectNotify() {
		refreshScreen(RefreshType.RECONNECTNOTIFY, null);
	}

	public void refreshCache(int table, int action, String[] moduleFolderID) {
		// This only drops the cached lists; the shown list is not reloaded.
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

	/** The contact list's print panel (all contacts, or those selected in the list). */
	public PluggablePanelInterface[] getPrintingPreferencePanels() {
		// Before the list is built, no selection is passed.
		return new PluggablePanelInterface[] {new ContactsPrintPanel(this, application.getGlobalPool().getUserIDCode(),
				picker == null ? null : picker.getSelectedContacts(), application.getUserPreferenceData().getUserProperties(StoreType.LOCALSTORE))};
	}

	public ModuleActionComponentInterface getModuleActionComponentsInterface() {
		return this;
	}
}
