package app.contacts;

import com.dorritix.columns.model.ColumnInfo;

/**
 * Column for one custom field. fieldName and tooltip hold the uid, and the label is the
 * display name.
 */
class CustomFieldItem extends ColumnInfo {

    String fieldName;
    final CustomFieldEditor panel;

    CustomFieldItem(
            CustomFieldEditor panel, String fieldName, String defaultLabel) {

        super(null, defaultLabel, 100, 10, true);
        this.panel = panel;
        this.fieldName = fieldName;
        this.tooltip = fieldName;
    }
}
