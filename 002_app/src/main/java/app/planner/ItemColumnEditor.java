/*
 * Shows and edits the priority, status and date columns of planner rules in a table panel, leaving
 * other positions to UserTablePanel. Stored ints become localized text by indexing BundleRegistry
 * text arrays. Edits go through the comboEditor and dateEditor inherited from the panel, which are
 * shared across rules. getEditor loads the editor with the rule's current value and applyValue
 * later reads it back, so applyValue depends on the editor getEditor prepared for that rule.
 */
package app.planner;

import app.prefs.Rule;

import app.prefs.UserTablePanel;

import com.dorritix.core.AbstractApplication;
import com.dorritix.richtext.ComboBoxModel;
import com.dorritix.utils.LocaleUtils;

import java.awt.Component;
import java.util.Calendar;
import java.util.Date;

import resources.BundleRegistry;

/**
 * Table panel column handling for the priority, status and date columns
 * of day-planner records; mode 1 selects the task texts.
 */
@SuppressWarnings("rawtypes")
public abstract class ItemColumnEditor extends UserTablePanel {

  public ItemColumnEditor(int mode, AbstractApplication app) {
    super(mode, app);
  }

  @Override
  public String getDisplayValue(Rule rule) {
    // column 4 holds the priority, 5 the status, 2 and 3 the dates
    if (rule.position == 4) {
      try {
        int priority = rule.getIntValue();
        // -1 means no value. An index outside the text array, or any other failure, is caught and
        // also shows as empty; priority 2, for example, shows the third entry.
        if (priority == -1) {
          return "";
        }
        if (mode == 1) {
          return BundleRegistry.getTextArray(
              "TaskPriorityText")[priority];
        } else {
          return BundleRegistry.getTextArray(
              "AppointmentPriorityText")[priority];
        }
      } catch (Throwable t) {
        return "";
      }
    } else if (rule.position == 5) {
      try {
        int status = rule.getIntValue();
        if (status == -1) {
          return "";
        }
        if (mode == 1) {
          return BundleRegistry.getTextArray(
              "TaskStatusText")[status];
        } else {
          return BundleRegistry.getTextArray(
              "AppointmentStatusText")[status];
        }
      } catch (Throwable t) {
        return "";
      }
    } else if (rule.position == 2 ||
               rule.position == 3) {
      // Any failure while reading or formatting the date is swallowed, and the cell shows empty.
      try {
        Date date = rule.getDateValue();
        if (date == null) {
          return "";
        }
        return LocaleUtils.getSafeDateFormat(2).format(date);
      } catch (Throwable t) {
      }
      return "";
    }
    return super.getDisplayValue(rule);
  }

  @Override
  public boolean applyValue(Rule rule, Object val) {
    if (rule.position == 4 ||
        rule.position == 5) {
      // The selected index is stored as the code. This matches because getEditor fills the combo
      // with the same text array the display uses.
      rule.setIntValue(comboEditor.getSelectedIndex());
    } else if (rule.position == 2 ||
               rule.position == 3) {
      Calendar calendar = dateEditor.getCalendar();

      // With no date picked, the rule gets an empty string instead of a date.
      if (calendar == null) {
        rule.setStringValue("");
      } else {
        rule.setDateValue(calendar.getTime());
      }
    } else {
      return super.applyValue(rule, val);
    }
    return true;
  }

  @Override
  public Component getEditor(Rule rule, int col) {
    refreshLookAndFeel();
    // Columns 0 and 1 always get the inherited editor, whatever the rule's position.
    if (col != 0 && col != 1) {
      if (rule.position == 2 ||
          rule.position == 3) {
        // On failure the shared date editor is cleared.
        try {
          Date date = rule.getDateValue();

          dateEditor.setDate(date);
        } catch (Throwable t) {
          // The date editor is shared across rules, so clearing it keeps a previous rule's date
          // from showing.
          dateEditor.setDate(null);
        }
        return dateEditor;
      } else if (rule.position == 4) {
        try {
          if (mode == 1) {
            comboEditor.setModel(new ComboBoxModel(
                BundleRegistry.getTextArray(
                    "TaskPriorityText"), true));
          } else {
            comboEditor.setModel(new ComboBoxModel(
                BundleRegistry.getTextArray(
                    "AppointmentPriorityText"), true));
          }
          // Non-editable, so only listed entries can be chosen and the selected index stays a
          // valid code for applyValue.
          comboEditor.setEditable(false);
          int priority = rule.getIntValue();

          comboEditor.setSelectedIndex(priority);
        } catch (Throwable t) {
        }
        // Failures are swallowed, and the combo is returned in whatever state it reached.
        return comboEditor;
      } else if (rule.position == 5) {
        try {
          if (mode == 1) {
            comboEditor.setModel(new ComboBoxModel(
                BundleRegistry.getTextArray(
                    "TaskStatusText"), true));
          } else {
            comboEditor.setModel(new ComboBoxModel(
                BundleRegistry.getTextArray(
                    "AppointmentStatusText"), true));
          }
          comboEditor.setEditable(false);
          int status = rule.getIntValue();

          comboEditor.setSelectedIndex(status);
        } catch (Throwable t) {
        }
        return comboEditor;
      }
      return super.getEditor(rule, col);
    }
    return super.getEditor(rule, col);
  }
}
