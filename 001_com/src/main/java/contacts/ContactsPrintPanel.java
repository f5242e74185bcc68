package contacts;

import app.print.TemplatePrintPanel;
import app.print.layout.TableExport;

import com.dorritix.data.ContactInfoData;
import com.dorritix.data.ContactInfoNodeData;
import com.dorritix.data.ContactInfoNodeData.ContactInfoNodeType;
import com.dorritix.services.AddressBookModuleInterface;
import com.dorritix.utils.LocaleUtils;
import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCPageTable;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The address book's print panel: the contacts of the user's address book (the list's "All
 * Active" view) or the contacts selected in the list, printed as a table of name, e-mail and
 * phones whose header row repeats on every page, under the page setup's header and above the
 * page number, on the JClass page flow.
 */
class ContactsPrintPanel extends TemplatePrintPanel {
	static final String BUNDLE = "Resources/LocaleInfo";
	/**
	 * COLUMNS and TITLES run in parallel: TITLES[i] heads the column of COLUMNS[i], so both must
	 * keep the same length and order.
	 */
	private static final ContactInfoNodeType[] COLUMNS = {ContactInfoNodeType.EMAIL, ContactInfoNodeType.HPHONE,
			ContactInfoNodeType.BPHONE, ContactInfoNodeType.MPHONE};
	private static final String[] TITLES = {"Email", "Home_Phone", "Business_Phone", "Mobile_Phone"};

	private final AddressBookModuleInterface addressBook;
	private final int userCode;
	private final ContactInfoData[] selected;
	final JRadioButton allButton = new JRadioButton(LocaleUtils.getString(BUNDLE, "All_Contacts"), true);
	final JRadioButton selectedButton = new JRadioButton(LocaleUtils.getString(BUNDLE, "Selected_Contacts"));

	ContactsPrintPanel(AddressBookModuleInterface addressBook, int userCode, ContactInfoData[] selected, Properties settings) {
		this.addressBook = addressBook;
		this.userCode = userCode;
		this.selected = selected;
		properties = settings;
		setupConfig("PrintContacts", true, LocaleUtils.getString(BUNDLE, "Contacts"), "Letter", false, 0.5, 0.5, 0.5, 0.5);
		ButtonGroup group = new ButtonGroup();
		group.add(allButton);
		group.add(selectedButton);
		// Without a selection (null or empty), the Selected choice stays disabled and All stays
		// on, so contacts() returns the selection only when it has entries.
		selectedButton.setEnabled(selected != null && selected.length > 0);
	}

	protected void initializeComponents() {
		setLayout(new BorderLayout());
		JPanel range = new JPanel(new GridLayout(0, 1));
		range.add(allButton);
		range.add(selectedButton);
		add(range, BorderLayout.NORTH);
		add(config, BorderLayout.CENTER);
	}

	public String getTitle() {
		return LocaleUtils.getString(BUNDLE, "Contact\\Contact_List");
	}

	public boolean doOk(boolean saveOptions) {
		if (saveOptions)
			initializeOnShow();
		return true;
	}

	/** The contacts to print: the selected ones, or those of the list's "All Active" view. */
	private ContactInfoData[] contacts() {
		if (selectedButton.isSelected())
			return selected;
		List<ContactInfoData> list = new ArrayList<ContactInfoData>();
		// Inactive contacts are left out of the All view.
		for (ContactInfoData contact : addressBook.getContacts(userCode, AddressBookModuleInterface.RECORDTYPE_ALLUVCANDPLUGIN, false))
			if (contact.getContactType() != ContactInfoData.CONTACTTYPEINACTIVE)
				list.add(contact);
		return list.toArray(new ContactInfoData[list.size()]);
	}

	/** The contacts as a table: one row each, its name and the fields of COLUMNS. */
	JTable buildTable() {
		DefaultTableModel model = new DefaultTableModel();
		model.addColumn(LocaleUtils.getString(BUNDLE, "Name"));
		for (String title : TITLES)
			model.addColumn(LocaleUtils.getString("Resources/Contact/LocaleInfo", title));
		for (ContactInfoData contact : contacts()) {
			// One cell for the name plus one per COLUMNS entry: 1 + 4 = 5 cells, matching the five
			// model columns.
			Object[] row = new Object[COLUMNS.length + 1];
			row[0] = contact.getName();
			for (int c = 0; c < COLUMNS.length; c++) {
				// Only the first detail of each kind (index 0) is printed; a missing one prints as
				// an empty cell.
				ContactInfoNodeData detail = addressBook.getContactItemDetail(contact, COLUMNS[c], 0);
				row[c + 1] = detail == null ? "" : detail.getValue();
			}
			model.addRow(row);
		}
		JTable table = new JTable(model);
		for (int c = 0; c < model.getColumnCount(); c++)
			table.getColumnModel().getColumn(c).setWidth(c < 2 ? 160 : 100);
		return table;
	}

	public Object prepareDocument(Object printer, PageFormat pageFormat, int format) {
		JCDocument doc = createDocument(printer, false, config.getHeader(), null, null, null, null, pageFormat, 0);
		// With no document, nothing is laid out and null is returned.
		if (doc == null)
			return null;
		JCPageTable table = TableExport.createTable(doc, buildTable(), true);
		layoutColumns(table, doc.stringToTemplate("MyPage").stringToFrame("body"), null);
		new JCFlow(doc).print(table);
		return doc;
	}
}
