package calendar;

import app.attachments2.AttachmentPanel;
import app.contacts.ActivityListPanel;
import app.contacts.AlertPanel;
import app.contacts.RepeatPanel;
import app.contacts.UserPreferences;
import app.contacts.records.AlertRecord;
import app.contacts.records.RepeatRule;

import com.dorritix.services.UserPreferenceDataInterface.StoreType;
import com.dorritix.ui.BaseTableEditor;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.RichTextEditor;
import com.dorritix.ui.RichTextPane;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * The window of one item of a ScheduleModule: its title and (for appointments and tasks) dates,
 * and the tabs of what the kind has: notes and, once stored, attachments (ActivityListPanel over a
 * RichTextEditor and the item's AttachmentPanel, its tool bar above the buttons), reminder
 * (AlertPanel) and repeat rule (RepeatPanel) writing into the item's AlertRecord and RepeatRule.
 * Save hands the values to the module, which stores the item; an empty title is refused.
 */
class ItemEditor extends JDialog implements ActionListener {
	private final ScheduleModule module;
	final Object item;
	final JTextField titleField = new JTextField(30);
	final BaseTableEditor startField;
	final BaseTableEditor endField;
	final RichTextEditor notesEditor = new RichTextEditor();
	final AlertPanel alertPanel;
	final RepeatPanel repeatPanel;
	final JTabbedPane tabs = new JTabbedPane();

	ItemEditor(ScheduleModule module, Object item, String title, Date start, Date end, String endLabel, String notes, AlertRecord alert, RepeatRule repeat,
			AttachmentPanel attachments, boolean isNew) {
		// The window is not modal. The item's title is added to the caption only when it is not
		// empty.
		super(JOptionPane.getFrameForComponent(module), module.getTitle(null) + (title.length() > 0 ? " - " + title : ""), false);
		this.module = module;
		this.item = item;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Runs after dispose, whether from the window's close box, Save, Delete or Close, so the
		// module drops this editor from its open editors.
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				ItemEditor.this.module.editorClosed(ItemEditor.this, ItemEditor.this.item);
			}
		});

		JPanel fields = new JPanel(new GridBagLayout());
		titleField.setText(title);
		addField(fields, 0, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Description"), titleField);
		// A null endLabel (notes) means no date fields. getStart and getEnd then return null, and
		// save skips the date check.
		if (endLabel != null) {
			startField = createDateField(start);
			endField = createDateField(end);
			addField(fields, 1, LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "Start_Date:"), startField);
			addField(fields, 2, endLabel, endField);
		} else {
			startField = null;
			endField = null;
		}

		ActivityListPanel notesPanel = new ActivityListPanel();
		// Null notes are shown as an empty editor.
		notesEditor.setMixedContent(notes != null ? notes : "");
		notesPanel.initialize(((UserPreferences) module.application.getUserPreferenceData()).getUserProperties(StoreType.LOCALSTORE),
				"ItemEditor", notesEditor, attachments);
		tabs.addTab(LocaleUtils.getString("Resources/LocaleInfo", "Notes"), notesPanel);
		if (alert != null) {
			alertPanel = new AlertPanel(false, alert, true);
			// Seeds the reminder from the item's start.
			if (start != null)
				alertPanel.setAlertDate(AppointmentModule.calendarOf(start), false);
			tabs.addTab(LocaleUtils.getString("Resources/LocaleInfo", "Alert"), alertPanel);
		} else
			alertPanel = null;
		if (repeat != null) {
			repeatPanel = new RepeatPanel(isNew, repeat, false);
			if (start != null)
				repeatPanel.setStartDate(AppointmentModule.calendarOf(start));
			tabs.addTab(LocaleUtils.getString("Resources/LocaleInfo", "Repeat"), repeatPanel);
		} else
			repeatPanel = null;

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(createButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Save"), "SaveItemAction"));
		// Delete is offered only for an item that is already stored.
		if (!isNew)
			buttons.add(createButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete"), "DeleteItemAction"));
		buttons.add(createButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Close"), "CloseItemAction"));
		JPanel bottom = new JPanel(new BorderLayout());
		if (attachments != null)
			bottom.add(attachments.createToolBar(true, true, true), BorderLayout.NORTH); // attach, remove/print/e-mail, save all
		bottom.add(buttons, BorderLayout.SOUTH);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.NORTH);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		setSize(new Dimension(640, 520));
		setLocationRelativeTo(getOwner());
	}

	private static BaseTableEditor createDateField(Date date) {
		BaseTableEditor field = new BaseTableEditor();
		field.setTextMode(true);
		field.setParseLenient(true); // the text holds date and time
		field.setDate(date);
		return field;
	}

	private static void addField(JPanel panel, int row, String label, JComponent field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(5, 5, 0, 5);
		panel.add(new JLabel(label), c);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(field, c);
	}

	private JButton createButton(String text, String command) {
		JButton button = new JButton(text);
		button.setActionCommand(command);
		button.addActionListener(this);
		return button;
	}

	String getTitleText() {
		return titleField.getText().trim();
	}

	Date getStart() {
		// Null when there is no date field or its text yields no calendar.
		Calendar calendar = startField != null ? startField.getCalendar() : null;
		return calendar != null ? calendar.getTime() : null;
	}

	Date getEnd() {
		Calendar calendar = endField != null ? endField.getCalendar() : null;
		return calendar != null ? calendar.getTime() : null;
	}

	/**
	 * The notes as setMixedContent takes them back: HTML as such, styled text as RTF (the editor's
	 * kit), typed text as it is.
	 */
	String getNotes() {
		return notesText(notesEditor);
	}

	static String notesText(RichTextPane pane) {
		javax.swing.text.Document doc = pane.getDocument();
		try {
			// An empty document gives "" rather than an empty HTML or RTF wrapper.
			if (doc.getLength() == 0)
				return "";
			if ("text/html".equals(pane.getContentType()))
				return pane.getText();
			if (pane.isRichContent()) {
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				pane.getEditorKit().write(out, doc, 0, doc.getLength());
				// ISO-8859-1 maps each byte of the written RTF to one char, so setMixedContent
				// gets the bytes back unchanged.
				return out.toString("ISO-8859-1");
			}
			return doc.getText(0, doc.getLength());
		} catch (Exception e) {
			com.dorritix.utils.UVCLogger.logException(e, null, true);
			return "";
		}
	}

	/** The notes as plain text. */
	static String plainText(String notes) {
		RichTextPane pane = new RichTextPane();
		pane.setMixedContent(notes);
		try {
			return pane.getDocument().getText(0, pane.getDocument().getLength()).trim();
		} catch (javax.swing.text.BadLocationException e) {
			return "";
		}
	}

	/**
	 * Checks the form (title set, the reminder and repeat tabs' own checks), writes the tabs into
	 * the item's records and has the module store it; the window closes when it is stored.
	 */
	boolean save() {
		if (getTitleText().length() == 0) {
			OptionDialogPane.showDialogSimple(this, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Description") + "?",
					LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.ERROR_MESSAGE, true);
			titleField.requestFocusInWindow();
			return false;
		}
		// Both date fields are created in the same branch, so endField is set whenever startField
		// is.
		if (startField != null && (!startField.validate(true, true, true, null) || !endField.validate(true, true, true, null)))
			return false;
		if (alertPanel != null && !alertPanel.validateForm(null, null))
			return false;
		if (repeatPanel != null && !repeatPanel.validateEndDate(null, null))
			return false;
		// The tabs write their records only after every check has passed, and before applyEditor,
		// which relies on those records.
		if (alertPanel != null)
			alertPanel.saveToSettings();
		if (repeatPanel != null)
			repeatPanel.applyToRepeatInfo();
		module.applyEditor(item, this);
		// On a failed store the window stays open and keeps what was entered.
		if (!module.saveItem(item))
			return false;
		dispose();
		return true;
	}

	public void actionPerformed(ActionEvent e) {
		if ("SaveItemAction".equals(e.getActionCommand()))
			save();
		else if ("DeleteItemAction".equals(e.getActionCommand())) {
			// Closes only when the delete was written.
			if (module.writeItems(java.util.Collections.singletonList(item), true))
				dispose();
		} else if ("CloseItemAction".equals(e.getActionCommand()))
			dispose();
	}
}
