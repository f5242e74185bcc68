/*
 * Supplies the combo boxes, text field and date picker that edit rows of a filter rule table,
 * where column 0 picks the field, column 1 the operator and column 2 the value. initEditors builds
 * the shared editor components once; getCellEditor and getCellComponent then hand them out per
 * rule, filling the operator list from the field's OptionType and the value widget from the
 * operator. The apply methods copy the widget state back into the FilterRule. Date fields use
 * operators below 4 for a calendar date, 4 for typed text, and 5, 6 and 7 for a month, day or week
 * number, where the stored value 50 marks the current month, today or this week. Subclasses supply
 * the field list through getOptions.
 */
package app.contacts;

import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.ui.ComboBase;
import com.dorritix.ui.EnhancedTable;
import com.dorritix.ui.ObjectListModel;
import com.dorritix.ui.TableEditorField;
import com.dorritix.ui.TableEditorMouseHandler;
import com.dorritix.utils.LocaleUtils;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import resources.AppResources;

/**
 * Cell editors for the field, operator and value columns of a filter rule table.
 */
public abstract class RuleCellEditors {
        protected ComboBase dateCombo;
        protected ComboBase fieldCombo;
        protected ComboBase operatorCombo;
        protected TableEditorMouseHandler datePicker;
        protected EnhancedTable owner;
        protected DefaultCellEditor fieldEditor;
        protected DefaultCellEditor operatorEditor;
        protected DefaultCellEditor valueEditor;
        protected DefaultCellEditor dateOptionEditor;
        /**
         * Look and feel id seen at the last refresh of the date widgets.
         */
        private String lookAndFeelId = "";

        public RuleCellEditors() {
        }

        /**
         * Must run before the other methods here, since each one uses the components built here;
         * the value editor starts on a single click, and the date picker accepts no date and hides
         * the time.
         */
        public void initEditors(EnhancedTable table, ColumnInfo[] columns) {
            owner = table;
            fieldCombo = new ComboBase();
            operatorCombo = new ComboBase();
            dateCombo = new ComboBase();
            fieldCombo.setMaximumRowCount(30);
            dateCombo.setMaximumRowCount(20);
            fieldCombo.setModel(new ObjectListModel(getOptions(), false));
            fieldEditor = new DefaultCellEditor(fieldCombo);
            operatorEditor = new DefaultCellEditor(operatorCombo);
            dateOptionEditor = new DefaultCellEditor(dateCombo);
            TableEditorField t = new TableEditorField(owner);
            valueEditor = new DefaultCellEditor(t);
            valueEditor.setClickCountToStart(1);
            datePicker = new TableEditorMouseHandler(owner);
            datePicker.setNullAllowed(true);
            datePicker.setTimeShown(false);
        }

        public void updateLookAndFeel() {
            // check if the look and feel has changed
            if (lookAndFeelId.equals(UIManager.getLookAndFeel().getID())) {
                return;
            }
            lookAndFeelId = UIManager.getLookAndFeel().getID();
            // update the date combo
            dateCombo.updateUI();
            datePicker.updateUI();
        }

        public abstract RuleOption[] getOptions();

        public  boolean isCellEditable(final FilterRule ffo, int column) {
            return true;
        }

        /**
         * Called before each rebuild of the date combo; empty here, so a subclass can override it.
         */
        protected void resetDateOptions() {
        }
        
        /**
         * Starts from the string operators, which STRING fields and rules with no matching option
         * keep; NOTE fields keep only the first of those, and the other types swap in their own
         * list.
         */
        public String[] getOperatorTexts(FilterRule ffo) {
            RuleOption opt = this.findOption(ffo);
            String[] result = AppResources.Messages.getStringArray("RulesStringOperatorText");
            if (opt == null) {
                return result;
            } else if (opt.type == OptionType.NOTE) {
                result = new String[]{result[0]};
            } else if (opt.type == OptionType.EMAIL) {
                result = AppResources.Messages.getStringArray("RulesEmailOperatorText");
            } else if (opt.type == OptionType.DEFAULT) {
                result = AppResources.Messages.getStringArray("RulesDefaultOperatorText");
            } else if (opt.type == OptionType.DATE) {
                result = AppResources.Messages.getStringArray("RulesDateOperatorText");
            } else if (opt.type == OptionType.INT) {
                result = AppResources.Messages.getStringArray("RulesIntOperatorText");
            }

            return result;
        }

        /**
         * With new operator 0, as applySelectedField passes it, this is true exactly when a date
         * rule's old operator is 4 or higher.
         */
        public boolean crossesDateBoundary(FilterRule ffo, int oldOperator, int newOperator) {
            RuleOption opt = this.findOption(ffo);
            if (opt != null && opt.type == OptionType.DATE) {
                // date operators from 4 up take a different kind of value
                if (newOperator >= 4) {
                    return true;
                }
                // newOperator is below 4 here, so the result is whether the old operator was 4 or
                // higher.
                return oldOperator >= 4 ^ newOperator >= 4;
            }
            return false;
        }

        public boolean affectsOperators(FilterRule ffo, RuleOption opt) {
            // create a Filter for the option and see if it generates a different set of 
            // operators
            FilterRule newFfo = (FilterRule) ffo.clone();
            newFfo.fieldType = opt.code;
            newFfo.customFieldName = opt.value;
            // A custom field option whose name differs from the rule's counts as a change before
            // the operator lists are compared.
            if ((newFfo.customFieldName != null) && !(newFfo.customFieldName.equals(ffo.customFieldName))) {
                return true;
            }
            String[] optTexts = this.getOperatorTexts(ffo);
            String[] newOptTexts = this.getOperatorTexts(newFfo);
            return optTexts != newOptTexts;
        }

        /**
         * Dates with operators below 4 are formatted in the locale's medium style, giving an empty
         * string when there is no date or reading it fails; for operator 5 the value 2 shows the
         * third MonthText entry and 50 the current month text. Any case not handled falls back to
         * the raw stored value.
         */
        public String getDisplayText(FilterRule ffo) {
            RuleOption opt = this.findOption(ffo);
            if (opt != null && opt.type == OptionType.DATE) {
                if (ffo.operator < 4) {
                    try {
                        Date d = ffo.getDateValue();
                        if (d == null) {
                            return "";
                        }
                        DateFormat df = LocaleUtils.getDateFormat(DateFormat.MEDIUM);
                        return df.format(d);
                    } catch (Throwable t) {
                        return "";
                    }
                } else if (ffo.operator == 5) {
                    int val = ffo.getIntValue();
                    if (val >= 0 && val < AppResources.Messages.getStringArray("MonthText").length) {
                        return AppResources.Messages.getStringArray("MonthText")[val];
                    } else if (val == 50) {
                        return LocaleUtils.getString("This_Month");
                    }
                } else if (ffo.operator == 6) {
                    if (ffo.getIntValue() == 50) {
                        return LocaleUtils.getString("Today");
                    }
                } else if (ffo.operator == 7) {
                    if (ffo.getIntValue() == 50) {
                        return LocaleUtils.getString("This_Week");
                    }
                }
            }
            return ffo.getValue();
        }

        public RuleOption findOption(FilterRule ffo) {
            RuleOption[] options = getOptions();
            // first check if there is an option at the given index
            if (ffo.fieldType < options.length && options[ffo.fieldType].code == ffo.fieldType) {
                return options[ffo.fieldType];
            }
            // now run the full loop to find the option
            for (RuleOption option : options) {
                if (option.code == ffo.fieldType) {
                    return option;
                }
            }
            return null;
        }

        /**
         * Returns false and leaves the rule alone when nothing is selected or the same field is
         * picked again; custom fields share code 9999, so they are told apart by name.
         */
        public  boolean applySelectedField(FilterRule ffo, Object choiceEditor) {
            RuleOption opt = (RuleOption) fieldCombo.getSelectedItem();
            if (opt == null) {
                return false;
            }
            // see if we should clear the value
            // code 9999 marks a custom field option, told apart by its field name
            if (opt.code == 9999) {
                if (opt.value.equals(ffo.customFieldName)) {
                    return false;
                }
            } else if (ffo.fieldType == opt.code) {
                return false;
            }
            // clear the value as the operator is changing domains or the old operator
            // is trespassing into a different domain
            if (this.affectsOperators(ffo, opt) || this.crossesDateBoundary(ffo, ffo.operator, 0)) {
                ffo.setValue("");
            }
            // set the new field type
            ffo.fieldType = opt.code;
            // clear the operator for now
            ffo.operator = 0;
            ffo.customFieldName = opt.value;
            return true;
        }

        public  boolean applySelectedOperator(FilterRule ffo, Object choiceEditor) {
            // The combo's selected index is the operator number; -1 means no selection and leaves
            // the rule unchanged.
            int oldIdx = operatorCombo.getSelectedIndex();
            if ((ffo.operator != oldIdx) && (oldIdx != -1)) {
                ffo.operator = oldIdx;
                return true;
            }
            return false;
        }

        public  boolean applyValue(FilterRule ffo, Object o) {
            RuleOption opt = findOption(ffo);
            if (opt != null && opt.type == OptionType.DATE) {
                // date value from the date picker
                if (ffo.operator < 4) {
                    // A picker with no calendar stores an empty value.
                    Calendar cal = datePicker.getCalendar();
                    if (cal == null) {
                        ffo.setValue("");
                    } else {
                        Date d = cal.getTime();
                        ffo.setValue(d);
                    }
                } else if (ffo.operator == 4) {
                    // operator 4 keeps the typed text
                    ffo.setValue(o.toString());
                } else if (ffo.operator == 5) {
                    // The month combo has the current month inserted at index 0, so index 0 stores
                    // 50 and index 3 stores month 2; a selection of -1 leaves the value unchanged.
                    if (dateCombo.getSelectedIndex() == 0) {
                        ffo.setValue(50);
                    } else if (dateCombo.getSelectedIndex() >= 0) {
                        ffo.setValue(dateCombo.getSelectedIndex() - 1);
                    }
                } else if (ffo.operator == 6 || ffo.operator == 7) {
                    // The day and week lists hold the number k at index k, so the index is stored
                    // directly except for 0, which stores 50.
                    if (dateCombo.getSelectedIndex() == 0) {
                        ffo.setValue(50);
                    } else if (dateCombo.getSelectedIndex() >= 0) {
                        ffo.setValue(dateCombo.getSelectedIndex());
                    }
                }
            } else {
                ffo.setValue(o.toString());
            }
            return true;
        }
    
        /**
         * Month, day and week operators on a date field get the combo editor; every other value
         * cell, including other date operators, gets the text field editor. Columns past 2 have no
         * editor.
         */
        public TableCellEditor getCellEditor(FilterRule ffo, int column) {
            if (column == 0) {
                return fieldEditor;
            } else if (column == 1) {
                return operatorEditor;
            } else if (column == 2) {
                RuleOption opt = findOption(ffo);
                if ((opt != null)
                        && opt.type == OptionType.DATE) {
                    if (ffo.operator == 5 || ffo.operator == 6 || ffo.operator == 7) {
                        return dateOptionEditor;
                    }
                }
                return valueEditor;
            }
            return null;
        }
        
        public Component getCellComponent(FilterRule ffo, int column) {
            if (column == 0) {
                RuleOption[] options = getOptions();
                int selectedIndex = -1;
                // first check if there is an option at the given index
                if (ffo.fieldType < options.length && options[ffo.fieldType].code == ffo.fieldType) {
                    selectedIndex = ffo.fieldType;
                } else {// now run the full loop to find the option
                    for (int i = 0; i < options.length; i++) {
                        if (options[i].code == ffo.fieldType) {
                            selectedIndex = i;
                        }
                    }
                }
                // select the this option in the combo
                fieldCombo.setSelectedIndex(selectedIndex);
                return fieldCombo;
            } else if (column == 1) {
                // dynamically generate the list
                String[] strings = getOperatorTexts(ffo);
                // update the combo
                operatorCombo.setModel(new ObjectListModel(strings, true));

                // select the this option in the combo
                if (ffo.operator >= operatorCombo.getItemCount()) {
                    ffo.operator = 0;
                }
                operatorCombo.setSelectedIndex(ffo.operator);
                return operatorCombo;
            } else {
                // value column
                RuleOption opt = findOption(ffo);
                if ((opt != null) && (opt.type == OptionType.DATE)) {
                    if (ffo.operator == 5) {
                        resetDateOptions();
                        // this month
                        dateCombo.setModel(new ObjectListModel(AppResources.Messages.getStringArray("MonthText"), false));
                        dateCombo.setEditable(false);
                        dateCombo.insertItemAt(LocaleUtils.getString("This_Month"), 0);
                        // Inverse of applyValue: -1 clears the selection, 50 selects the current
                        // month at index 0, and month m selects index m + 1 if that is in range.
                        int intVal = ffo.getIntValue();
                        if (intVal == -1) {
                            dateCombo.setSelectedIndex(-1);
                        } else if (intVal == 50) {
                            dateCombo.setSelectedIndex(0);
                        } else if (intVal + 1 < dateCombo.getItemCount()) {
                            dateCombo.setSelectedIndex(intVal + 1);
                        }
                        return dateCombo;
                    } else if (ffo.operator == 6) {
                        resetDateOptions();
                        // today, 1, 2,...31
                        dateCombo.setModel(new ObjectListModel());
                        dateCombo.setEditable(false);
                        dateCombo.addItem(LocaleUtils.getString("Today"));
                        for (int i = 1; i <= 31; i++) {
                            dateCombo.addItem(i);
                        }
                        // 50 selects the today entry at index 0 and day k selects index k; a value
                        // at or beyond the item count leaves the selection as it was.
                        int intVal = ffo.getIntValue();
                        if (intVal == 50) {
                            dateCombo.setSelectedIndex(0);
                        } else if (intVal < dateCombo.getItemCount()) {
                            dateCombo.setSelectedIndex(intVal);
                        }
                        return dateCombo;
                    } else if (ffo.operator == 7) {
                        resetDateOptions();
                        // this week...
                        dateCombo.setModel(new ObjectListModel());
                        dateCombo.setEditable(false);
                        dateCombo.addItem(LocaleUtils.getString("This_Week"));
                        for (int i = 1; i <= 4; i++) {
                            dateCombo.addItem(i);
                        }

                        int intVal = ffo.getIntValue();
                        if (intVal == 50) {
                            dateCombo.setSelectedIndex(0);
                        } else if (intVal < dateCombo.getItemCount()) {
                            dateCombo.setSelectedIndex(intVal);
                        }
                        return dateCombo;
                    } else if (ffo.operator >= 4) {
                        // do nothing
                        return null;
                    }
                    // A date that cannot be read is ignored and the picker is returned without
                    // setDate being called.
                    try {
                        Date d = ffo.getDateValue();
                        this.datePicker.setDate(d);
                    } catch (Throwable t) {
                    }
                    return datePicker;
                }
            }
            // Value cells of non-date fields return no component.
            return null;
        }

}
