/*
 * Supplies editors and value handling for the cells of a rule table: column 0 picks an option,
 * column 1 an operator and later columns a value. Subclasses provide the option list. init must
 * run first, because it creates the combos and installs the column 0 and 1 editors. When the
 * option changes, applyOption resets the operator and clears the value if the operator texts
 * differ, and getOperatorTexts picks those texts from resource bundles by option type.
 */
package app.prefs;

import com.dorritix.richtext.CalendarField;
import com.dorritix.richtext.ComboBoxModel;
import com.dorritix.richtext.EnhancedTable;
import com.dorritix.richtext.FontSizeComboBox;
import com.dorritix.h.renderer.TableColumnInfo;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.UIManager;
import resources.ResourceLoader;

public abstract class RuleCellHandler {

    protected JComboBox comboEditor;
    protected JComboBox optionCombo;
    protected JComboBox operatorCombo;
    protected CalendarField listTable;
    protected EnhancedTable table;

    /**
     * Last applied look-and-feel ID; starting empty makes the first refreshLookAndFeel call update
     * the components.
     */
    private String lookAndFeelId = "";

    public void init(EnhancedTable table, TableColumnInfo[] columns) {
        this.table = table;

        optionCombo = new FontSizeComboBox();
        operatorCombo = new FontSizeComboBox();
        comboEditor = new FontSizeComboBox();

        optionCombo.setMaximumRowCount(20);
        operatorCombo = new FontSizeComboBox();

        optionCombo.setModel(new ComboBoxModel(getOptions(), true));
        DefaultCellEditor optionEditor = new DefaultCellEditor(optionCombo);
        columns[0].editor = optionEditor;

        DefaultCellEditor operatorEditor = new DefaultCellEditor(operatorCombo);
        columns[1].editor = operatorEditor;

        listTable = new CalendarField(this.table);
        listTable.setPopupEnabled(true);
        listTable.setTimeEnabled(false);
    }

    /**
     * Updates comboEditor and listTable only when the look-and-feel ID differs from the last one
     * applied.
     */
    public void refreshLookAndFeel() {
        if (lookAndFeelId.equals(UIManager.getLookAndFeel().getID()))
            return;
        lookAndFeelId = UIManager.getLookAndFeel().getID();
        comboEditor.updateUI();
        listTable.updateUI();
    }

    public abstract FormChoice[] getOptions();

    /**
     * Starts from the string operator texts, which are also returned when no option matches; a
     * NOTE option keeps only the first of them, and EMAIL, DEFAULT, DATE and INT options take
     * their own bundle arrays.
     */
    public String[] getOperatorTexts(Rule rule) {
        FormChoice option = findOption(rule);
        String[] texts = (String[]) ResourceLoader.BundleRegistry.get("RulesStringOperatorText");

        if (option == null)
            return texts;

        if (option.type == OptionType.NOTE)
            texts = new String[]{texts[0]};
        else if (option.type == OptionType.EMAIL)
            texts = (String[])ResourceLoader.BundleRegistry.get("RulesEmailOperatorText");
        else if (option.type == OptionType.DEFAULT)
            texts = (String[])ResourceLoader.BundleRegistry.get("RulesDefaultOperatorText");
        else if (option.type == OptionType.DATE)
            texts = (String[])ResourceLoader.BundleRegistry.get("RulesDateOperatorText");
        else if (option.type == OptionType.INT)
            texts = (String[])ResourceLoader.BundleRegistry.get("RulesIntOperatorText");

        return texts;
    }

    public boolean isEditable(Rule rule, int col) {
        return true;
    }

    public boolean isValueChanged(Rule rule, int posOld, int posNew) {
        return false;
    }

    /**
     * Works on clones so the rule keeps its position; the two arrays are compared by identity, not
     * by content.
     */
    public boolean isOperatorChanged(Rule rule, int posOld, int posNew) {

        Rule tempRuleOld = (Rule)rule.clone();
        Rule tempRuleNew = (Rule)rule.clone();

        tempRuleOld.position = posOld;
        tempRuleNew.position = posNew;

        String[] operatorTextsOld = getOperatorTexts(tempRuleOld);
        String[] operatorTextsNew = getOperatorTexts(tempRuleNew);


        return ( operatorTextsOld == operatorTextsNew) ? false : true;
    }

    public Component getEditor(Rule rule, int col) {
        if (col == 0) {
            optionCombo.setSelectedIndex(rule.position);
            return optionCombo;
        }
        else if (col == 1) {
            String[] operatorTexts = getOperatorTexts(rule);
            operatorCombo.setModel(new ComboBoxModel(operatorTexts, true));
            operatorCombo.setSelectedIndex(rule.operator);
            return operatorCombo;
        }

        return null;
    }

    public String getDisplayValue(Rule rule) {
        return rule.getValue();
    };

    /**
     * Matches option codes against rule.position. It tries the option at that index first, then
     * scans all options, and returns null when no code matches. Example: codes 0, 1, 5 and
     * position 5: index 5 is out of range, so the scan returns the third option.
     */
    public FormChoice findOption(Rule rule) {
        FormChoice[] options = getOptions();
        if (rule.position < options.length && options[rule.position].code == rule.position)
            return options[rule.position];
        else {
            for (int i = 0; i < options.length; i++) {
                if (options[i].code == rule.position)
                    return options[i];
            }
        }

        return null;
    }

    public boolean applyOption(Rule rule, Object editedObj) {
        FormChoice option = (FormChoice)optionCombo.getSelectedItem();
        // Nothing changes when no option is selected or its code equals the current position;
        // otherwise the operator goes back to 0.
        if (option != null && rule.position != option.code) {
            if (isOperatorChanged(rule, rule.position,option.code) ||
                    isValueChanged(rule, rule.operator, 0)) {
                rule.setStringValue("");
            }
            rule.position = option.code;
            rule.operator = 0;
            return true;
        }

        return false;
    }

    public boolean applyOperator(Rule rule, Object editedObj) {
        int operator = operatorCombo.getSelectedIndex();
        // An index of -1 means the operator combo has no selection, so it is ignored.
        if (rule.operator != operator && operator!=-1) {
            rule.operator = operator;
            return true;
        }

        return false;
    }

    /**
     * Stores the edited object's toString form, so editedObj must not be null.
     */
    public boolean applyValue(Rule rule, Object editedObj) {
        rule.setStringValue(editedObj.toString());
        return true;
    }
}
