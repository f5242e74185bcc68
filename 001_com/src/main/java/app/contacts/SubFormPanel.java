/*
 * Shows the records of one sub-form as a table under an editing form, reading and writing each
 * record as a "UVCFields1.0" element inside a "Form" element whose ID attribute is the template's
 * scope. Components, the FieldsForm helper and the table model are built only on the first
 * componentShown event, and methods that need them check initialized or a non-null selected record
 * first. Changing the table selection saves the editor into the previous record's XML and loads
 * the new one, while SubFormTableModel reads cell text from that same XML. writeToDocument commits
 * the selected record and, when the panel is dirty, rebuilds the Form element from all rows.
 */
package app.contacts;

import com.dorritix.core.AbstractApplication;
import com.dorritix.ui.EnhancedTable;
import com.dorritix.ui.FixedWidthTextField;
import com.dorritix.ui.LengthLimitedDocument;
import com.dorritix.ui.LineTabbedPane;
import com.dorritix.ui.MouseWheelScrollPane;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.ResizableSplitPane;
import com.dorritix.ui.ComboBase;
import com.dorritix.ui.ObjectListModel;
import com.dorritix.ui.BaseTableEditor;
import com.dorritix.ui.IndicatorFactory;
import com.dorritix.ui.IndicatorStyle;
import com.dorritix.ui.layout.OverlayScrollPaneLayout;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import resources.AppResources;

public class SubFormPanel extends OpaquePanel implements ActionListener, ComponentListener, ListSelectionListener {

	private final AbstractApplication application;
	/**
	 * Its scope selects this panel's Form element by ID, and its templates string supplies the
	 * extra fields.
	 */
	final FieldTemplate formDefinition;
	/**
	 * Parent searched for this panel's Form element, both when rows are loaded and when they are
	 * written back.
	 */
	final Element formElement;
	/**
	 * Edits one record at a time; its core fields are bound to the description, status and date
	 * components.
	 */
	private FieldsForm helper;
	/**
	 * Separate list of template fields plus unbound core fields, which the table model fills from
	 * each row's XML to compute cell text without touching the editor.
	 */
	ArrayList subFormFields;

	/**
	 * Set on first show; until then components, helper and table model are null.
	 */
	private boolean initialized;
	/**
	 * Set when a saved record changed or a row was removed; package-visible so the table model can
	 * set it, and cleared only by clearDirty.
	 */
	boolean dirty;
	/**
	 * Row whose data is in the editor, -1 for none; compared with each new selection so repeated
	 * events for the same row are ignored.
	 */
	private int selectedRowIndex = -1;
	/**
	 * Record that receives the editor's values before another row is loaded.
	 */
	private FormRecord selectedRecord;
	EnhancedTable table;
	private SubFormTableModel tableModel;
	CustomFieldEditor tableHeader;
	private JComponent loadingOverlay;
  private JPanel buttonPanel;
  JPanel fieldsPanel;
  private JButton deleteButton;
  private JTextField descriptionField;
  private JLabel descriptionLabel;
  private JLabel statusLabel;
  private JLabel dateLabel;
  private JButton newButton;
  private BaseTableEditor dateChooser;
  private JPanel formContentPanel;
  private JPanel listPanel;
  private JPanel actionButtonsPanel;
  private JButton saveButton;
  private JScrollPane formScrollPane;
  private JSplitPane splitPane;
  private JComboBox statusCombo;
  private JTabbedPane tabbedPane;
  private JScrollPane listScrollPane;

	public SubFormPanel(FieldTemplate formDefinition, Element formElement, AbstractApplication application) {
		super();
		this.formDefinition = formDefinition;
		this.formElement = formElement;
		this.application = application;
		addComponentListener(this);
	}

	/**
	 * Replaces all rows with records parsed afresh from the document; skipped before first show,
	 * when no table model exists.
	 */
	private void reloadRecords() {

		if (!initialized) {
			return;
		}
		tableModel.setRows(tableModel.buildRecords());
		tableModel.fireTableDataChanged();
	}

	public void clearDirty() {
		dirty = false;
	}

	/**
	 * Saves the header's column state; does nothing before first show.
	 */
	public void persistColumns() {

		if (!initialized || tableHeader == null)
			return;
		tableHeader.saveState();
	}

	/**
	 * Writes the editor into the selected record, then returns the panel-wide dirty flag, which
	 * may be true from earlier saves or deletions even if this call changed nothing.
	 */
	public boolean commitSelected() {

		saveRecord(selectedRecord);
		return dirty;
	}

	public void writeToDocument() {

		// Without changes since the last clearDirty the document is left as it is.
		if (!commitSelected())
			return;

		Document doc = formElement.getOwnerDocument();
		// An existing Form element with this ID is swapped for a new empty one at its position, so
		// rows deleted from the table disappear from the document; with none, the new element is
		// appended.
		Element formSetTag = findFormElement(formElement, Integer.toString(formDefinition.scope));
		Element form = doc.createElement("Form");
		form.setAttribute("ID", Integer.toString(formDefinition.scope));

		if (formSetTag != null) {
			formElement.replaceChild(form, formSetTag);

		} else {
			formElement.appendChild(form);
		}

		for (FormRecord rec : (List<FormRecord>) tableModel.getRows()) {
			// Each row's XML is parsed into its own Document, so the copied node must be adopted
			// into doc before it can be appended; rows whose XML holds no UVCFields1.0 element are
			// left out.
			Node tag = FieldsForm.findElementByName(FieldsForm.parseDocument(rec.xml), "UVCFields1.0");

			if (tag != null) {
				Node copy = tag.cloneNode(true);
				doc.adoptNode(copy);

				form.appendChild(copy);
			}
		}
	}

	/**
	 * Searches all descendants, not just children, for the first Form element whose ID attribute
	 * equals id; a null parent or no match gives null.
	 */
	public static Element findFormElement(Element parent, String id) {

		if (parent == null)
			return null;

		NodeList nl = parent.getElementsByTagName("Form");

		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i).getAttributes().getNamedItem("ID");
			if (n != null && id.equals(n.getNodeValue())) {
				return (Element) nl.item(i);
			}
		}

		return null;
	}

	/**
	 * Returns the recordId-th UVCFields1.0 element below parent in document order, or null when
	 * there are too few; recordId 2, for example, needs at least three.
	 */
	public static Element findFieldsElement(Element parent, int recordId) {

		if (parent == null)
			return null;

		NodeList nl = parent.getElementsByTagName("UVCFields1.0");

		if (nl.getLength() <= recordId) {
			return null;
		}

		return (Element) nl.item(recordId);
	}

	/**
	 * Builds the three fixed fields every record has: a text description, a status dropdown whose
	 * option values are the indices of the NoteStatusText messages with default "0", and a date.
	 * Each call returns new objects, so the editor and the table's field list never share
	 * instances.
	 */
	public static FormField[] createCoreFields() {
		Option options[] = new Option[AppResources.Messages.get("NoteStatusText").length];

		for (int i = 0; i < options.length; i++) {
			options[i] = new Option(i, AppResources.Messages.get("NoteStatusText")[i]);
		}

		return new FormField[]{new FormField("CORE-DESC", 0, FieldType.TEXTFIELD, "Core", LocaleUtils
				.getLabel("Description"), 100, 0, false, false, null, "", null), new FormField("CORE-STATUS", 0,
				FieldType.DROPDOWN, "Core", LocaleUtils.getLabel("Status"), 100, 0, false, false, options, "0", null),
				new FormField("CORE-DATE", 0, FieldType.DATEFIELD, "Core", LocaleUtils.getLabel("Date"), 100, 0, false,
						false, null, "", null)};
	}

	/**
	 * Turns each UVCFields1.0 element under the matching Form element into a FormRecord whose id
	 * is its position, 0, 1, 2 and so on; no Form element yields an empty list.
	 */
	public static ArrayList loadRecords(FieldTemplate formDefinition, Element formSetElement) {

		ArrayList recs = new ArrayList();
		Element formSet = findFormElement(formSetElement, Integer.toString(formDefinition.scope));

		if (formSet == null) {
			return recs;
		}
		NodeList nl = formSet.getElementsByTagName("UVCFields1.0");
		for (int i = 0; i < nl.getLength(); i++) {
			recs.add(new FormRecord(i, FieldsForm.nodeToString(nl.item(i))));
		}
		return recs;
	}
  
	/**
	 * Creates the components and arranges them: the editing form in a tab at the top of a vertical
	 * split, the record table with New, Save and Delete buttons below.
	 */
	private void buildLayout() {
    splitPane = new ResizableSplitPane(true, false);
    tabbedPane = new LineTabbedPane();
    formScrollPane = new MouseWheelScrollPane(true);
    formContentPanel = new OpaquePanel();
    descriptionField = new FixedWidthTextField();
    descriptionLabel = new JLabel();
    dateLabel = new JLabel();
    dateChooser = new BaseTableEditor();
    statusLabel = new JLabel();
    statusCombo = new ComboBase();
    fieldsPanel = new OpaquePanel();
    listPanel = new OpaquePanel();
    listScrollPane = new MouseWheelScrollPane();
    buttonPanel = new OpaquePanel();
    actionButtonsPanel = new OpaquePanel();
    newButton = new JButton();
    saveButton = new JButton();
    deleteButton = new JButton();

    setLayout(new BorderLayout());

    splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    splitPane.setResizeWeight(0.5);

    // Description label and field sit on row 1 with status label and combo in columns 4 and 5,
    // date on row 3, and the template field panel on row 9 spans the rest and takes all extra
    // height; unused rows and columns take no space.
    formContentPanel.setLayout(new GridBagLayout());

    descriptionField.setColumns(30);
    descriptionField.setDocument(new LengthLimitedDocument(200, false));
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(20, 15, 0, 0);
    formContentPanel.add(descriptionField, gridBagConstraints);

    descriptionLabel.setText(LocaleUtils.getLabel("Description:"));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(20, 10, 0, 0);
    formContentPanel.add(descriptionLabel, gridBagConstraints);

    dateLabel.setText(LocaleUtils.getLabel("Date:"));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    formContentPanel.add(dateLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.insets = new Insets(10, 15, 0, 0);
    formContentPanel.add(dateChooser, gridBagConstraints);

    statusLabel.setText(LocaleUtils.getLabel("Status:"));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(20, 15, 0, 0);
    formContentPanel.add(statusLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(20, 15, 0, 10);
    formContentPanel.add(statusCombo, gridBagConstraints);

    fieldsPanel.setLayout(new BoxLayout(fieldsPanel, BoxLayout.Y_AXIS));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(0, 0, 5, 0);
    formContentPanel.add(fieldsPanel, gridBagConstraints);

    formScrollPane.setViewportView(formContentPanel);

    tabbedPane.addTab(LocaleUtils.getLocalized("Resources/LocaleInfo", "General"), formScrollPane);

    splitPane.setTopComponent(tabbedPane);

    listPanel.setLayout(new BorderLayout());

    listScrollPane.setPreferredSize(new Dimension(20, 20));
    listPanel.add(listScrollPane, "Center");

    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
    buttonPanel.setLayout(new BorderLayout());

    actionButtonsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
    // One column with any number of rows 5 pixels apart, so the three buttons stack at equal size.
    actionButtonsPanel.setLayout(new GridLayout(0, 1, 0, 5));
    actionButtonsPanel.add(newButton);
    actionButtonsPanel.add(saveButton);
    actionButtonsPanel.add(deleteButton);

    // North keeps the stacked buttons at their preferred height at the top rather than stretched
    // along the list.
    buttonPanel.add(actionButtonsPanel, "North");

    listPanel.add(buttonPanel, "East");

    // In a vertical split the right component is the bottom one.
    splitPane.setRightComponent(listPanel);
    add(splitPane, BorderLayout.CENTER);
  }

	@Override
	public void componentResized(ComponentEvent e) {
		
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		
	}

	/**
	 * Builds the whole UI the first time the panel is shown, then loads the rows; later show
	 * events return at once.
	 */
	@Override
	public void componentShown(ComponentEvent e) {

		if (initialized) {
			return;
		}
		// Set first so the reloadRecords call at the end is not skipped.
		initialized = true;

		buildLayout();
		dateChooser.setTextMode(true);
		dateChooser.setCalendar(Calendar.getInstance());
		ObjectListModel model = new ObjectListModel(AppResources.Messages.get("NoteStatusText"), true);
		statusCombo.setModel(model);

		if (helper == null) {
			helper = new FieldsForm(tabbedPane, this.fieldsPanel);
		}

		// The editor receives the template fields and the core fields bound to the fixed
		// components, so its load and save cover both.
		helper.loadTemplates(new String[]{formDefinition.templates});
		FormField coreFields[] = createCoreFields();
		coreFields[0].component = descriptionField;
		coreFields[1].component = statusCombo;
		coreFields[2].component = dateChooser;
		helper.addFields(Arrays.asList(coreFields));

		// A second, independent field list for the table model; null from the reader is treated as
		// no template fields.
		subFormFields = FieldsForm.readTemplateFields(new String[]{formDefinition.templates}, false);

		if (subFormFields == null)
			subFormFields = new ArrayList();

		subFormFields.addAll(Arrays.asList(createCoreFields()));

		// Editing stays disabled until a row is selected.
		helper.setFieldsEnabled(false);

		if (helper.getMainTabName() != null && !helper.getMainTabName().trim().isEmpty()) {
			tabbedPane.setTitleAt(0, helper.getMainTabName());
		}

		formScrollPane.setBorder(BorderFactory.createEmptyBorder());
		formScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

		table = new EnhancedTable();
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		listScrollPane.setLayout(new OverlayScrollPaneLayout());
		// Busy indicator, hidden for now, layered over the list through the overlay layout at
		// index 0.
		loadingOverlay = IndicatorFactory.createIndicator(IndicatorStyle.ROTATINGBARSNOCAPTUREEVENTS, false);

		loadingOverlay.setBounds(0, 0, 40, 40);
		loadingOverlay.setVisible(false);
		listScrollPane.add(loadingOverlay, "overlay", 0);
		listScrollPane.setViewportView(table);
		table.getSelectionModel().addListSelectionListener(this);

		// The model is created after the selection listener is attached; turning off automatic
		// columns leaves columns to the custom header, which takes the model's columns and reads
		// its preferences from the remote user properties under a key per scope, such as
		// SubFormColumns-3 for scope 3.
		tableModel = new SubFormTableModel(this, table);
		table.setAutoCreateColumnsFromModel(false);
		table.setModel(tableModel);
		tableHeader = new CustomFieldEditor(tableModel.getColumns(), application, formDefinition.id, formDefinition);
		table.setTableHeader(tableHeader);
		tableHeader.setPreferences(application.getUserPreferenceData().getUserProperties(
				UserPreferenceDataInterface.StoreType.REMOTESTORE), "SubFormColumns-" + formDefinition.scope);
		tableHeader.installCorner(listScrollPane);
		listScrollPane.setColumnHeaderView(table.getTableHeader());
		tableHeader.updateUI();

		newButton.setText(LocaleUtils.getLocalized("Resources/LocaleInfo", "New_Item"));
		saveButton.setText(LocaleUtils.getLocalized("Resources/MainPackage/LocaleInfo", "Save"));
		deleteButton.setText(LocaleUtils.getLocalized("Resources/MainPackage/LocaleInfo", "Delete"));

		newButton.setActionCommand("NewAction");
		newButton.addActionListener(this);
		saveButton.setActionCommand("SaveAction");
		saveButton.addActionListener(this);
		deleteButton.setActionCommand("DeleteAction");
		deleteButton.addActionListener(this);

		validate();

		// Rows are loaded last, once the table model exists.
		reloadRecords();
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		
	}

	@Override
	public void valueChanged(ListSelectionEvent evt) {

		// Only the final event of a selection gesture is handled.
		if (evt.getValueIsAdjusting()) {
			return;
		}
		int index = table.getSelectedRow();

		// Reselecting the row already in the editor keeps its unsaved edits in place.
		if (selectedRowIndex == index) {
			return;
		}

		// The outgoing record must take the editor's values before selectedRecord is replaced, or
		// they would be lost or written into the wrong record.
		saveRecord(selectedRecord);

		selectedRowIndex = index;
		selectedRecord = index == -1 ? null : (FormRecord) tableModel.getRows().get(index);

		String xml = null;

		if (index != -1) {
			xml = selectedRecord.xml;
		}
		loadRecord(xml);
		helper.setFieldsEnabled((selectedRowIndex != -1));
	}

	/**
	 * Clears the editor, then fills it from xml; when loadData returns false the date is set to
	 * today and the status to its first entry.
	 */
	private void loadRecord(String xml) {

		helper.resetValues();

		if (!helper.loadData(xml, true)) {

			dateChooser.setCalendar(Calendar.getInstance());
			statusCombo.setSelectedIndex(0);
		}
	}

	/**
	 * Serializes the editor into rec.xml on every call. Only a reported change evicts the header's
	 * cached cells for this record id, clears the model's currentRecord so the next cell read
	 * reparses, and marks the panel dirty. Returns true for any non-null record, changed or not.
	 */
	private boolean saveRecord(FormRecord rec) {

		if (rec == null) {
			return false;
		}
		rec.xml = helper.saveData();

		if (helper.isChanged()) {
			tableHeader.removeCached(Integer.valueOf(rec.recordId));
			tableModel.currentRecord = null;
			dirty = true;
		}
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand() == "NewAction") {

			// Adding selects the new row, which raises valueChanged and loads the empty record
			// into the editor.
			tableModel.addRecord();

		} else if (e.getActionCommand() == "SaveAction") {

			// Repaints only the selected row; with nothing selected saveRecord returns false and
			// nothing happens.
			if (saveRecord(selectedRecord)) {

				tableModel.notifyRowsUpdated(selectedRowIndex, selectedRowIndex);
			}

		} else if (e.getActionCommand() == "DeleteAction") {

			if (table.getSelectedRow() == -1)
				return;

			// Resetting the tracked selection first means a selection event raised by the removal
			// is not skipped as the same index and does not save the editor into the removed
			// record.
			selectedRowIndex = -1;
			selectedRecord = null;
			tableModel.removeRow(table.getSelectedRow());
			// Fields stay enabled only if a row is still selected after the removal.
			helper.setFieldsEnabled((table.getSelectedRow() != -1));
		}
	}
}
