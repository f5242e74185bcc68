package app.prefs;

import com.dorritix.h.renderer.TableColumnInfo;

/**
 * Column for one custom field. fieldName and defaultText hold the uid, and the label is the
 * display name.
 */
class CustomFieldItem extends TableColumnInfo {

    String fieldName;
    final CustomFieldPanel panel;

    CustomFieldItem(
            CustomFieldPanel panel, String fieldName, String defaultLabel) {

        super(null, defaultLabel, 100, 10, true);
        this.panel = panel;
        this.fieldName = fieldName;
        this.defaultText = fieldName;
    }
}
