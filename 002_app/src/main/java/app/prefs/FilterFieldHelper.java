/*
 * Connects filter rules on custom fields with their editor widgets and with stored field data.
 * Each method resolves the rule's field key through findField, which splits
 * "<templateId>_<fieldName>", loads that template's fields for the module and keeps the last
 * parsed list. The field's type decides how a value is stored in the rule (date text, option index
 * or plain text), which editor shows it, which operator labels are offered and how matchesRule
 * compares it. Keys that do not resolve fall back to plain string handling.
 */
package app.prefs;

import com.dorritix.core.AbstractApplication;
import com.dorritix.richtext.CalendarField2;
import com.dorritix.richtext.ComboBoxModel;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.NumberUtils;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import resources.FileStoreState;

/**
 * <p>
 *  Converts custom field rule values to and from the filter editor UI and
 *  matches rules against custom field data.
 */
public class FilterFieldHelper {

    private AbstractApplication application;
    private int moduleId;

    public FilterFieldHelper(AbstractApplication application, int moduleId) {
        this.application = application;
        this.moduleId = moduleId;
    }

    /**
     * Writes the editor's value into the rule according to field type. Dates go through
     * setDateValue, an editable dropdown stores its typed text, and option fields store the
     * selected index, which is -1 when nothing is selected. Other types and unresolved keys store
     * o.toString(), so o must not be null there. The method always returns true.
     */
    public boolean updateRuleValue(Rule rule, Object o, JComboBox valueCombo,
            CalendarField2 calendarEditor) {

        FormField field = findField(rule.fieldKey);
        if (field == null) {
            rule.setStringValue(o.toString());

        } else if (field.type == FieldType.DATEFIELD
                || field.type == FieldType.DATETIMEFIELD) {

            // An empty calendar clears the rule value.
            Calendar c = calendarEditor.getCalendar();
            if (c == null) {
                rule.setStringValue("");
            } else {
                rule.setDateValue(c.getTime());
            }

        } else if (field.type == FieldType.EDITABLEDROPDOWN) {
            // Reads the editor's own text rather than the selected item, so text that has been
            // typed but not yet committed is kept.
            rule.setStringValue(
                    ((JTextField) valueCombo.getEditor().getEditorComponent()).getText());

        } else if (field.type == FieldType.DROPDOWN
                || field.type == FieldType.CHECKBOXOPTIONS
                || field.type == FieldType.RADIOBUTTONOPTIONS) {

            rule.setIntValue(valueCombo.getSelectedIndex());
        } else {
            rule.setStringValue(o.toString());
        }

        return true;
    }

    /**
     * Note: valueCombo and calendarEditor are updated with the rule's value.
     *
     * @return
     *     comp - the component that should be inserted into the editor for
     *     this field type, or null
     */
    public Component createEditor(Rule rule, JComboBox valueCombo,
            CalendarField2 calendarEditor) {

        FormField field = findField(rule.fieldKey);

        if (field == null) {
            return null;

        } else if (field.type == FieldType.DATEFIELD
                || field.type == FieldType.DATETIMEFIELD) {

            // Errors while loading the value into the editor are swallowed; the editor is returned
            // either way.
            try {
                calendarEditor.setDate(rule.getDateValue());
            } catch (Throwable e) {}            
            return calendarEditor;

        } else if (field.type == FieldType.EDITABLEDROPDOWN
                || field.type == FieldType.DROPDOWN) {

            try {
                valueCombo.setModel(new ComboBoxModel(field.options, true));
                valueCombo.setEditable(
                        field.type == FieldType.EDITABLEDROPDOWN);
                if (field.type == FieldType.EDITABLEDROPDOWN) {
                    valueCombo.setSelectedItem(rule.getValue());
                } else {
                    // A stored -1 clears the selection, since JComboBox treats index -1 as no
                    // selection.
                    valueCombo.setSelectedIndex(rule.getIntValue());
                }
            } catch (Throwable e) {}
            return valueCombo;

        } else if (field.type == FieldType.CHECKBOXOPTIONS
                || field.type == FieldType.RADIOBUTTONOPTIONS) {

            try {
                valueCombo.setModel(new ComboBoxModel(field.options, true));
                valueCombo.setEditable(false);
                valueCombo.setSelectedIndex(rule.getIntValue());
            } catch (Throwable e) {}
            return valueCombo;

        } else {
            return null;
        }
    }

    /**
     * Checkbox fields and unresolved keys take no typed value; every other resolved type does.
     */
    public boolean isTextEditable(String fieldKey) {
        FormField field = findField(fieldKey);
        if (field == null) {
            return false;
        } else if (field.type == FieldType.CHECKBOX) {
            return false;
        }
        return true;
    }

    /**
     * Reverses updateRuleValue for display. Dates use the locale's medium format, and option
     * fields show the label at the stored index, with -1 shown as "". Any failure, such as an
     * index past the options, falls through to the raw value.
     */
    public String formatRuleValue(Rule rule) {
        FormField field = findField(rule.fieldKey);

        if (field == null) {
            return rule.getValue();

        } else if (field.type == FieldType.DATEFIELD
                || field.type == FieldType.DATETIMEFIELD) {

            try {
                Date d = rule.getDateValue();
                if (d != null) {
                    return LocaleUtils.getSafeDateFormat(DateFormat.MEDIUM).format(d);
                }
            } catch (Throwable e) {}

        } else if (field.type == FieldType.DROPDOWN
                || field.type == FieldType.CHECKBOXOPTIONS
                || field.type == FieldType.RADIOBUTTONOPTIONS) {

            try {
                int index = rule.getIntValue();
                if (index == -1) {
                    return "";
                }
                return field.options[index].toString();
            } catch (Throwable e) {}
        }

        return rule.getValue();
    }

    /**
     * Returns operator labels by type. Number, dropdown and radio fields get the int labels, dates
     * get the date labels, and checkbox and checkbox-option fields get the default labels. All
     * other types and unresolved keys keep the string labels.
     */
    public String[] getOperatorTexts(String fieldKey) {
        FormField field = findField(fieldKey);

        String[] operatorText = 
        	FileStoreState.BundleRegistry.getStringArray(
                "RulesStringOperatorText");     
        if (field == null) {
            return operatorText;

        } else if (field.type == FieldType.NUMBERFIELD
                || field.type == FieldType.DROPDOWN
                || field.type == FieldType.RADIOBUTTONOPTIONS) {

            operatorText = 
            		FileStoreState.BundleRegistry.getStringArray(
                    "RulesIntOperatorText");

        } else if (field.type == FieldType.DATEFIELD
                || field.type == FieldType.DATETIMEFIELD) {

            operatorText = 
            		FileStoreState.BundleRegistry.getStringArray(
                    "RulesDateOperatorText");

        } else if (field.type == FieldType.CHECKBOX
                || field.type == FieldType.CHECKBOXOPTIONS) {

            operatorText = 
            		FileStoreState.BundleRegistry.getStringArray(
                    "RulesDefaultOperatorText");
        }

        return operatorText;
    }

    /**
     * A one-entry cache. cachedModuleId holds the template id from the last key, alongside that
     * template's text and parsed fields.
     */
    private int cachedModuleId = 0;
    private String cachedTemplate = null;
    private List cachedFields = null;

    /** 
     * Get the custom field definition for the given field key
     */
    public FormField findField(String fieldKey) {
        if (fieldKey == null) {
            return null;
        }

        FormField field = null;

        int i = fieldKey.indexOf('_');
        if (i == -1) {
            return null;
        }

        int id = NumberUtils.parseIntOrDefault(
                fieldKey.substring(0, i),
                0);

        // Reparses when the template id changes, when nothing is cached, or when the template is a
        // different object. != compares references, so an equal but newly created string also
        // triggers a reparse.
        if (cachedModuleId != id || cachedFields == null || cachedTemplate !=
                application.getUserPreferenceData().getModuleCustomFieldsTemplate(moduleId, id)) {

            cachedTemplate = application.getUserPreferenceData().getModuleCustomFieldsTemplate(moduleId, id);

            cachedFields =
                CustomFieldsPlugin.parseTemplateFields(cachedTemplate);

            cachedModuleId = id;
        }

        String fieldName = fieldKey.substring(i + 1);
        // When parsing gave null, the loop is skipped and the method returns null.
        for (int j = 0; cachedFields != null && j < cachedFields.size(); j++) {
            FormField ff = (FormField) cachedFields.get(j);
            if (fieldName.equals(ff.name)) {
                field = ff;
                break;
            }
        }

        return field;
    }

    /**
     * Returns "N/A" for keys that do not resolve.
     */
    public String getFieldDisplay(String fieldKey) {
        FormField field = findField(fieldKey);

        return (field == null ? "N/A" : field.toString());
    }

    /**
     * Synchronized because readFieldValue loads the record's value into the cached FormField that
     * findField hands out. An unresolved key is matched against the empty string.
     */
    public synchronized boolean matchesRule(Rule rule, String customFields) {
        FormField field = findField(rule.fieldKey);
        if (field == null) {
            return rule.matchesString("");
        }

        CustomFieldsPlugin.readFieldValue(field, customFields);

        if (field.type == FieldType.NUMBERFIELD
                || field.type == FieldType.DROPDOWN
                || field.type == FieldType.RADIOBUTTONOPTIONS
                || field.type == FieldType.CHECKBOXOPTIONS) {

            try {
                // Missing or unparsable text becomes -1.
                int val = NumberUtils.parseIntOrDefault(field.getText(), -1);
                // Checkbox options are bit sets. With stored 5 and rule 4, val becomes 5 & 4 = 4,
                // which matchesInt then compares with 4. An unset mask of -1 becomes 0, which
                // makes val 0.
                if (field.type == FieldType.CHECKBOXOPTIONS) {
                    int bitMask = rule.getIntValue();
                    if (bitMask == -1) {
                        bitMask = 0;
                    }
                    val &= bitMask;
                }
                return rule.matchesInt(val);

            } catch (Throwable e) {
                return false;
            }

        } else if (field.type == FieldType.CHECKBOX) {
            // A value above 0 counts as checked. Operator 0 matches checked records and operator 1
            // unchecked ones; for example val 1 with operator 1 gives true ^ true = false.
            int val = NumberUtils.parseIntOrDefault(field.getText(), 0);
            // operator 1 inverts the checkbox match
            return ((val > 0) ^ (rule.operator == 1));

        } else if (field.type == FieldType.DATEFIELD
                || field.type == FieldType.DATETIMEFIELD) {

            try {
                Date d = null;
                if (field.type == FieldType.DATEFIELD) {
                    d = field.parseDate();
                } else {
                    d = field.parseDateTime();
                }

                if (d == null) {
                    return false;
                }

                // setTime replaces the constructor's date, so only the default time zone and
                // calendar system carry into the day comparison.
                GregorianCalendar gc = new GregorianCalendar(1970, 1, 1);
                gc.setTime(d);

                return rule.matchesDate(gc);

            } catch (Throwable e) {
                return false;
            }
        } else {
            // All other types are matched as text.
            return rule.matchesString(field.getText());
        }
    }
}
