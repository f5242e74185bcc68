/*
 * Resolves a filter rule's custom field name to a form field definition from the user's preference
 * templates and, per field type, builds the rule's editor, stores the edited value back, formats
 * it for display, lists the allowed operators, and tests it against field values loaded from
 * stored XML. Every public operation starts with findFieldDefinition, which caches the parsed
 * fields for the last command number and template strings and records the template number that
 * loadFieldValue then reads. For date fields the operator decides the value form: below 4 a fixed
 * date, 4 a range text, 5 a month index and 6 a day of month, with 50 standing for this month or
 * today.
 */
package app.contacts;

import com.dorritix.core.AbstractApplication;
import com.dorritix.ui.BaseTableEditor;
import com.dorritix.ui.ObjectListModel;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Component;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import resources.AppResources;

/**
 * FilterFieldHelper class. This class provides methods for processing custom fields in
 * various modules.
 */
public class FilterFieldHelper
{
	private final AbstractApplication app;
	private final UserPreferences prefs;
	private final int moduleType;
	/**
	 * Template strings behind cachedFields; the cache is reused while the command number and these
	 * strings stay the same.
	 */
	private String[]		cachedTemplates	= null;
	private List			cachedFields		= null;
	private int				cachedModule		= 0;
	/**
	 * Template number from the most recent lookup; zero means module-level fields.
	 */
	private int				cachedTemplateIndex	= 0;

	public FilterFieldHelper(AbstractApplication app, int moduleType)
	{
		this.app = app;
		this.moduleType = moduleType;
		prefs = (UserPreferences) app.getUserPreferenceData();
	}

	public boolean isDateRangeField(FilterRule r, int model, int editor)
	{
		// A rule whose field name resolves to no definition is not a date range.
		FormField fd = findFieldDefinition(r.customFieldName);
		if (fd == null || (fd.fieldType != FieldType.DATEFIELD && fd.fieldType != FieldType.DATETIMEFIELD)) {
			return false;
		}
		
		// Reduces to editor >= 4 or model >= 4: model 2 with editor 5 gives true, model 5 with
		// editor 1 gives true, and 1 with 1 gives false.
		return (editor >= 4 || (model >= 4 ^ editor >= 4));
	}

	public boolean storeEditorValue(FilterRule r, Object value, JComboBox combo, BaseTableEditor dateEditor)
	{
		FormField fd = findFieldDefinition(r.customFieldName);
		if (fd == null || fd.fieldType == null) {
			// Unknown fields store the value's text.
			r.setValue(value.toString());
			return true;
		}
		
		switch(fd.fieldType) {
			case DATEFIELD:
			case DATETIMEFIELD:
				// Fixed dates take the date editor's calendar; with no date chosen an empty string
				// is stored.
				if (r.operator < 4) {
					// fixed date
					Calendar cal = dateEditor.getCalendar();
					if (cal == null) {
						r.setValue("");
					}
					else {
						r.setValue(cal.getTime());
					}
				}
				else if (r.operator == 4) {
					// date range
					r.setValue(value.toString());
				}
				else if (r.operator == 5) {
					// monthly
					if (combo.getSelectedIndex() == 0) {
						// this month
						r.setValue(50);
					} else if (combo.getSelectedIndex() >= 0) {
						// The combo's first entry is the inserted This Month item, so index 3
						// stores month 2; a negative index, meaning no selection, leaves the value
						// unchanged.
						r.setValue(combo.getSelectedIndex() - 1);
					}
				}
				else if (r.operator == 6) {
					// day of month
					if (combo.getSelectedIndex() == 0) {
						// today
						r.setValue(50);
					} else if (combo.getSelectedIndex() >= 0) {
						// Item i after Today is day i, so the index is stored as the day number.
						r.setValue(combo.getSelectedIndex());
					}
				}
				break;
				
			case EDITABLEDROPDOWN:
				// Reads the editor's text so typed input that was not picked from the list is
				// stored.
				JTextField edit = (JTextField) combo.getEditor().getEditorComponent();
				r.setValue(edit.getText());
				break;
			
			case DROPDOWN:
			case CHECKBOXOPTIONS:
			case RADIOBUTTONOPTIONS:
				// Stores the selected option index, or -1 when nothing is selected.
				r.setValue(combo.getSelectedIndex());
				break;
			
			case CURRENCYFIELD:
				try {
					if (value.toString().isEmpty()) {
						// Empty text counts as zero.
						r.setValue(0.0);
					}
					else {
						Number nmb;
						NumberFormat fmt = NumberFormat.getCurrencyInstance();
						// Parsed with the default locale's currency format; text it rejects is
						// logged and stored unchanged.
						nmb = fmt.parse(value.toString());
						r.setValue(nmb.doubleValue());
					}
				} catch(Throwable t) {
					UVCLogger.logException(t, null, false);
					r.setValue(value.toString());
				}
				break;
				
			default:
				r.setValue(value.toString());
			}
		
		// Always reports success.
		return true;
	}

	public boolean isSpecialColumn(FilterRule r, int column)
	{
		FormField fd = findFieldDefinition(r.customFieldName);
		
		if (fd == null) {
			return false;
		}

		if (fd.fieldType == FieldType.DATEFIELD || fd.fieldType == FieldType.DATETIMEFIELD) {
			// Month and day-of-month operators, and operator 7, mark a date rule's column as
			// special.
			if (r.operator == 5 || r.operator == 6 || r.operator == 7) {
				return true;
			}
		}
		else if (fd.fieldType == FieldType.EDITABLEDROPDOWN 
				|| fd.fieldType == FieldType.DROPDOWN
				|| fd.fieldType == FieldType.CHECKBOXOPTIONS
				|| fd.fieldType == FieldType.RADIOBUTTONOPTIONS) {
			return true;
		}
		
		return false;
	}

	public Component createEditor(FilterRule r, JComboBox combo, BaseTableEditor dateEditor) {
		FormField fd = findFieldDefinition(r.customFieldName);
		if (fd == null || fd.fieldType == null) {
			return null;
		}
		
		switch(fd.fieldType) {
			case DATEFIELD:
			case DATETIMEFIELD:
				if (r.operator == 5) {
					// monthly value
					combo.setModel(new ObjectListModel(AppResources.Messages.getStrings("MonthText"), false));
					combo.setEditable(false);
					combo.insertItemAt(LocaleUtils.getString("This_Month"), 0);
					int value = r.getIntValue();
					if (value == -1) {
						combo.setSelectedIndex(-1);
					}
					else if (value == 50) {
						combo.setSelectedIndex(0);
					}
					else if (value + 1 < combo.getItemCount()) {
						combo.setSelectedIndex(value + 1);
					}
					return combo;
				}
				if (r.operator == 6) {
					// day of month
					combo.setModel(new ObjectListModel());
					combo.setEditable(false);
					combo.addItem(LocaleUtils.getString("Today"));
					// Items 1 to 31 sit at their own index, so a stored day d selects index d.
					for(int i = 1; i <= 31; i++) {
						combo.addItem(i);
					}
					int value = r.getIntValue();
					if (value == 50) {
						combo.setSelectedIndex(0);
					}
					else if (value < combo.getItemCount()) {
						combo.setSelectedIndex(value);
					}
					return combo;
				}
				// Range and higher operators return null, meaning no editor from this helper.
				if (r.operator >= 4) {
					// date range
					return null;
				}
				
				// fixed date
				try
				{
					Date value = r.getDateValue();
					// If the stored value is no date, the error is ignored and the editor keeps
					// whatever date it held.
					dateEditor.setDate(value);
				}
				catch(Throwable t)
				{
				}
				return dateEditor;
			
			case EDITABLEDROPDOWN:
			case DROPDOWN:
				try {
					// Errors such as a stored index outside the options are ignored and the combo
					// is returned as far as it was set up.
					combo.setModel(new ObjectListModel(fd.options, true));
					combo.setEditable(fd.fieldType == FieldType.EDITABLEDROPDOWN);
					if (fd.fieldType == FieldType.EDITABLEDROPDOWN) {
						combo.setSelectedItem(r.getValue());
					}
					else {
						combo.setSelectedIndex(r.getIntValue());
					}
				} catch(Throwable t) {
				}
				return combo;
			
			case CHECKBOXOPTIONS:
			case RADIOBUTTONOPTIONS:
				try {
					combo.setModel(new ObjectListModel(fd.options, true));
					combo.setEditable(false);
					combo.setSelectedIndex(r.getIntValue());
				} catch(Throwable t) {
				}
				return combo;
				
			default:
				return null;
			}
	}

	public boolean supportsOperators(String customField) {
		FormField fd = findFieldDefinition(customField);
		if (fd == null) {
			return false;
		}

		// Checkboxes and fields without a definition get no operator choice.
		if (fd.fieldType == FieldType.CHECKBOX) {
			return false;
		}
		
		return true;
	}

	public String getDisplayValue(FilterRule r)
	{
		FormField fd = findFieldDefinition(r.customFieldName);
		if (fd == null || fd.fieldType == null) {
			return r.getValue();
		}
		
		switch(fd.fieldType) {
			case DATEFIELD:
			case DATETIMEFIELD:
				if (r.operator < 4) {
					try
					{
						// A value that does not parse as a date is shown as stored.
						Date date = r.getDateValue();
						if (date == null) {
							return r.getValue();
						}

						// get date format
						DateFormat df = LocaleUtils.createDateFormat(DateFormat.MEDIUM);

						// return string
						return df.format(date);
					}
					catch(Throwable t)
					{
						return r.getValue();
					}
				}
	
				if(r.operator == 5)
				{
					// monthly
					int value = r.getIntValue();
					// Month indexes within the MonthText list give the month name; 50 gives This
					// Month, any other value the raw text.
					if(value >= 0 && value < AppResources.Messages.getStrings("MonthText").length)
					{
						return AppResources.Messages.getStrings("MonthText")[value];
					}
					if(value == 50)
					{
						return (LocaleUtils.getString("This_Month"));
					}
				}
				else if(r.operator == 6)
				{
					// day of month
					int value = r.getIntValue();
					if(value == 50)
					{
						return (LocaleUtils.getString("Today"));
					}
				}
				return r.getValue();

			case DROPDOWN:
			case CHECKBOXOPTIONS:
			case RADIOBUTTONOPTIONS:
				try {
					int ndx = r.getIntValue();
					if (ndx == -1) {
						return "";
					}
					// An index outside the options throws and drops into the currency formatting
					// below.
					return fd.options[ndx].toString();
				} catch(Throwable t) {
				}
				// falls through to the currency format
				
			case CURRENCYFIELD:
				double val = r.getDoubleValue();
				// Formats with the default locale's currency format.
				NumberFormat fmt = NumberFormat.getCurrencyInstance();
				return fmt.format(val);
				
			default:
				return r.getValue();
			}
	}

	public String[] getOperatorTexts(String customFieldName) {
		FormField fd = findFieldDefinition(customFieldName);
		String []opts = AppResources.Messages.getStrings("RulesStringOperatorText");
		if (fd == null || fd.fieldType == null) {
			return opts;
		}
		
		switch(fd.fieldType) {
			case DATEFIELD:
			case DATETIMEFIELD:
				// Types not listed here, such as plain text and editable dropdowns, keep the
				// string operators.
				opts = AppResources.Messages.getStrings("RulesDateOperatorText");
				break;
				
			case DROPDOWN:
			case RADIOBUTTONOPTIONS:
			case CHECKBOXOPTIONS:
			case CHECKBOX:
				opts = AppResources.Messages.getStrings("RulesDefaultOperatorText");
				break;
				
			case NUMBERFIELD:
			case CURRENCYFIELD:
				opts = AppResources.Messages.getStrings("RulesIntOperatorText");
				break;
			}
		return opts;
	}

	public FormField findFieldDefinition(String customFieldName) {
		FormField fd;
		int cmd;
		
		if (customFieldName == null) {
			return null;
		}

		// Names have the form cmd_field or cmd_template_field: "3_name" reads field name for
		// command 3 in this module, while "3_2_name" reads template 2, switching to module 50 when
		// moduleType is 0 and to 0 otherwise. Non-numeric parts parse as 0.
		String [] names = StringUtils.split(customFieldName, '_');
		if (names.length < 2) {
			return null;
		}
		
		cmd = NumberUtils.parseInt(names[0], 0);
		int mdl = moduleType;
		int tnr = 0;
		String fNme = names[1];
		if (names.length > 2) {
			mdl = moduleType == 0 ? 50 : 0;
			tnr = NumberUtils.parseInt(names[1], 0);
			fNme = names[2];
		}
		// Recorded on every lookup, including ones that find nothing, for loadFieldValue to read.
		cachedTemplateIndex = tnr;
		
		String []templates = null;
		if (tnr == 0) {
			templates = prefs.getModuleCustomFieldsTemplates(mdl, cmd);
		}
		else {
			FieldTemplate template = prefs.getCustomField(mdl, cmd, tnr);
			if (template != null) {
				// A missing template leaves templates null.
				templates = new String[] { template.templates };
			}
		}

		if (needsReload(cmd, templates)) {
			cachedTemplates = templates;
			cachedFields = FieldsForm.readTemplateFields(cachedTemplates, false);
			cachedModule = cmd;

			// Template fields are extended with the core fields of a sub-form.
			if (tnr != 0 && cachedFields != null) {
				FormField []coreFields = SubFormPanel.createCoreFields();
				cachedFields.addAll(Arrays.asList(coreFields));
			}
		}
		
		if (cachedFields != null) {
			fd = FieldsForm.findField(cachedFields, fNme);
		}
		else {
			fd = null;
		}
		return fd;
	}

	private boolean needsReload(int cmd, String[] templates) {
		// Reload when the command differs or nothing is loaded; a null cache reloads only for
		// non-null new templates, and null new templates keep the current cache.
		if (cachedModule != cmd || cachedFields == null) {
			return true;
		}
		if (cachedTemplates == null) {
			return templates != null;
		}
		if (templates == null) {
			return false;
		}

		// compare strings
		if (templates.length != cachedTemplates.length) {
			return true;
		}
		// Compares element by element, treating equal strings and both-null entries as unchanged.
		for(int i = 0; i < templates.length; i++) {
			if (templates[i] == null && cachedTemplates[i] != null) {
				return true;
			}
			if (templates[i] != null && !templates[i].equals(cachedTemplates[i])) {
				return true;
			}
		}

		return false;
	}

	public String describeField(String customFieldName) {
		FormField fd = findFieldDefinition(customFieldName);
		if (fd == null) {
			return LocaleUtils.getString("N/A");
		}
		// Shows the field's value, a colon, and its text form.
		return fd.value.toString() + ": " + fd.toString();
	}
	
	/**
	 * The template number read below is the one set by the lookup on the first line.
	 */
	public synchronized boolean loadFieldValue(FilterRule r, String xml) {
		FormField fd = findFieldDefinition(r.customFieldName);
		
		if (cachedTemplateIndex != 0) {
			Document doc = FieldsForm.parseDocument(xml);
			Element eTop = FieldsForm.findElementByName(doc, "UVCFields1.0");
			if (eTop == null) {
				// Without a fields section or form set, the rule is tested against empty text.
				return r.matchesText("");
			}
			
			NodeList formSets = eTop.getElementsByTagName("UVCFormSet");
			if (formSets.getLength() == 0) {
				return r.matchesText("");
			}
			
			Element eForm = SubFormPanel.findFormElement((Element) formSets.item(0), Integer.toString(cachedTemplateIndex));
			int ndx = 0;
			// Tries each fields element of the template's form in turn, loading it into the
			// definition; the first match returns true, and running out returns false.
			while (true) {
				Element eFields = SubFormPanel.findFieldsElement(eForm, ndx++);
				if (eFields == null) {
					return false;
				}
				
				FieldsForm.loadFieldValues(fd, eFields);
				if (matchesFieldValue(r, fd)) {
					return true;
				}
			}
		}
		else {
			Document doc = FieldsForm.parseDocument(xml);
			Element section = FieldsForm.findElementByName(doc, "UVCFields1.0");
			// Module-level fields hold one set of values, tested once.
			FieldsForm.loadFieldValues(fd, section);
			return matchesFieldValue(r, fd);
		}
	}
	
	public boolean matchesFieldValue(FilterRule r, FormField fd) {
		if (fd == null || fd.fieldType == null) {
			// no definition, use string compare
			return r.matchesText("");
		}
		
		switch(fd.fieldType) {
			case DATEFIELD:
			case DATETIMEFIELD:
				try {
					Date date;
					if (fd.fieldType == FieldType.DATEFIELD) {
						date = fd.getDate();
					}
					else {
						date = fd.getDateTime();
					}
					if (date == null) {
						return false;
					}
					// The initial date is replaced by setTime.
					GregorianCalendar cal = new GregorianCalendar(1970, 1, 1);
					cal.setTime(date);
					return r.matchesDate(cal);
				} catch(Throwable t) {
				}
				// Any failure reading the date counts as no match.
				return false;
			
			case DROPDOWN:
			case RADIOBUTTONOPTIONS:
				int n = NumberUtils.parseInt(fd.getText(), -1);
				// Maps the rule's option index to that option's stored value; for example options
				// valued 10, 20, 30 and index 1 give 20, which matches field text "20"; operator 1
				// inverts the result.
				int v = r.getIntValue() == -1 ? -1 : fd.options[r.getIntValue()].value;
				return (n == v) ^ (r.operator == 1);
				
			case CHECKBOXOPTIONS:
				int n8 = NumberUtils.parseInt(fd.getText(), 0);
				if (r.getIntValue() == -1) {
					return false;
				}
				int v8 = fd.options[r.getIntValue()].value;
				// Treats the field text as a bit mask: text "5" and an option valued 4 share a bit
				// and match. A rule with no option never matches, whatever the operator.
				return ((n8 & v8) > 0) ^ (r.operator == 1);
				
			case NUMBERFIELD:
			case CURRENCYFIELD:
				return r.matchesDouble(fd.getNumber());
				
			case CHECKBOX:
				int n9 = NumberUtils.parseInt(fd.getText(), 0);
				// Any positive stored number counts as checked; operator 1 inverts.
				return (n9 > 0) ^ (r.operator == 1);
				
			default:
				return r.matchesText(fd.getText());
		}
	}
}
