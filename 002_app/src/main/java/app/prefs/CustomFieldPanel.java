package app.prefs;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.UserInfoData;
import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.ColumnHeader;
import com.dorritix.richtext.LocalizedMenu;
import com.dorritix.richtext.LocalizedMenuItem;
import com.dorritix.richtext.MenuSeparator;
import com.dorritix.h.renderer.ItemStyle;
import com.dorritix.h.renderer.ListItem2;
import com.dorritix.h.renderer.TableColumnInfo;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Column header that appends user-chosen custom field columns after the base columns. Custom
 * columns always occupy indices baseFields.length to columns.length - 1.
 */
public class CustomFieldPanel extends ColumnHeader {

    int moduleId = -1;
    UserInfoData[] userInfos;

    protected TableColumnInfo[] baseFields;

    public CustomFieldPanel(TableColumnInfo[] baseFields, AbstractApplication application, int moduleId) {
        super(baseFields);

        this.baseFields = baseFields;
        this.application = application;
        this.moduleId = moduleId;
    }

    public void setUserInfos(UserInfoData[] userInfos) {
        this.userInfos = userInfos;
    }

    @Override
    public List buildColumnMenuItems() {
        ArrayList list = (ArrayList) super.buildColumnMenuItems();

        // The custom field entries are only offered when a module id was given; -1 means none.
        if (moduleId != -1) {
            list.add(new MenuSeparator());

            list.add(new LocalizedMenuItem(
                    ActionFactory.getOrCreate(
                            "Resources/MainPackage/LocaleInfo",
                            "Add_Custom_Field...",
                            "Add_Custom_Field...",
                            actionListener)));

            // The remove submenu is built disabled and empty. updateDeleteMenu enables and fills
            // it each time the menu is synced or populated.
            list.add(
                    new LocalizedMenu(
                            "Resources/MainPackage/LocaleInfo",
                            "Remove_Custom_Field",
                            "Remove_Custom_Field",
                            false));
        }

        return list;
    }

    @Override
    protected void syncMenuSelection() {
        super.syncMenuSelection();

        // The index columns.length + 5 must match where buildColumnMenuItems puts the remove
        // submenu. Adding or moving menu entries there shifts this index.
        updateDeleteMenu((LocalizedMenu) popupMenu.getComponent(columns.length + 5));
    }

    @Override
    public void populateMenu(LocalizedMenu menu) {
        super.populateMenu(menu);

        updateDeleteMenu((LocalizedMenu) menu.getMenuComponent(columns.length + 5));
    }

    /**
     * Adds one item per custom column and enables the menu only when at least one exists. The
     * action command carries the column index, e.g. "DeleteAction7" removes columns[7].
     */
    private void updateDeleteMenu(LocalizedMenu deleteMenu) {
        deleteMenu.setEnabled(baseFields.length != columns.length);

        deleteMenu.removeAll();
        for (int i = baseFields.length; i < columns.length; i++) {
            LocalizedMenuItem menuItem = new LocalizedMenuItem(columns[i].toString());
            menuItem.setActionCommand("DeleteAction" + i);
            menuItem.addActionListener(actionListener);
            deleteMenu.add(menuItem);
        }
    }

    AbstractApplication application;
    private CustomFieldActionListener actionListener = new CustomFieldActionListener(this);

    /**
     * Returns "" when the column is not a custom field, the data is empty, or the field definition
     * cannot be found.
     */
    public String getCustomFieldValue(int columnIndex, String data) {
        if (columnIndex >= columns.length  || 
            !(columns[columnIndex] instanceof CustomFieldItem)) {

            return "";
        }
        if (data == null || data.length() == 0) {
            return "";
        }

        FormField field =
            findCustomField(((CustomFieldItem) columns[columnIndex]).fieldName);

        if (field == null) {
            return "";
        }

        // The field is the cached template instance shared by every call. Its value is loaded from
        // this row's data and must be read before the next call reloads it.
        CustomFieldsPlugin.readFieldValue(field, data);
        return field.getDisplayValue();
    }

    /**
     * Same checks as getCustomFieldValue. Each failure returns an empty item, and sortKey is only
     * set when the field is found.
     */
    public ListItem2 getCustomFieldResult(int columnIndex, String data, ItemStyle style) {
        ListItem2 result = new ListItem2("", style, null);

        if (columnIndex >= columns.length  ||
            !(columns[columnIndex] instanceof CustomFieldItem)) {

            return result;
        }
        if (data == null || data.length() == 0) {
            return result;
        }

        FormField field = findCustomField(((CustomFieldItem) columns[columnIndex]).fieldName);

        if (field == null) {
            return result;
        }

        CustomFieldsPlugin.readFieldValue(field, data);
        result.text = field.getDisplayValue();
        result.sortKey = field.getComparableValue();
        return result;
    }

    private HashMap templateCache = new HashMap();

    /**
     * A uid has the form "<templateId>_<fieldName>" and is split at the first underscore, e.g.
     * "12_Budget" gives template 12 and field "Budget". A non-numeric prefix becomes template 0.
     */
    private FormField findCustomField(String uid) {    	

        // Parsed templates are cached by template id
        if(uid == null) {
            return null;
        }

        int i = uid.indexOf('_');

        if (i == -1) {
            return null;
        }

        int templateId = NumberUtils.parseIntOrDefault(
        uid.substring(0, i), 0);

        List template = (List) templateCache.get(templateId);
        if (template == null) {
            template = CustomFieldsPlugin.parseTemplateFields(
                application.getUserPreferenceData().
                     getModuleCustomFieldsTemplate(moduleId, templateId));

            // A null parse result is not cached, so the template is fetched again on the next
            // lookup.
            if (template == null) {
                return null;
            }

            templateCache.put(templateId, template);
        }

        String fName = uid.substring(i + 1);
        for (int j = 0; j < template.size(); j++) {
            FormField ff = (FormField) template.get(j);
            if (fName.equals(ff.name)) {
                return ff;
            }
        }
        return null;
    }

    @Override
    public void applyPreferences(String data) {
        // Cleared so that templates changed since the last apply are parsed again.
        templateCache.clear();

        // Start again from the base columns so repeated applies do not stack duplicate custom
        // columns.
        columns = baseFields;

        // Stored as uids joined by '~', e.g. "12_Budget~12_Owner".
        String settings = preferences.getString(null, preferenceKey + "Custom");
        if (settings != null  &&  settings.length() > 0) {
            ArrayList custom = new ArrayList();
            custom.addAll(Arrays.asList(baseFields));

            String[] allCustomFields = StringUtils.split(settings, '~');
            for (int j = 0; j < allCustomFields.length; j++) {
                // Skips empty pieces left by a leading, trailing or doubled '~'.
                if (allCustomFields[j].length() == 0) {
                    continue;
                }
                FormField cf = findCustomField(allCustomFields[j]);
                // Uids whose field no longer resolves get no column but stay in the stored
                // setting.
                if (cf != null) {
                    String name = cf.toString().trim();
                    // A trailing colon is dropped from the label, e.g. "Budget:" becomes "Budget".
                    if (name.endsWith(":")) {
                        name = name.substring(0, name.length() - 1);
                    }
                    custom.add(new CustomFieldItem(this, allCustomFields[j], name));
                }
            }

            columns = (TableColumnInfo[]) custom.toArray(
                new TableColumnInfo[custom.size()]);
        }

        // Runs after columns is rebuilt so the superclass applies the data to the custom columns
        // too.
        super.applyPreferences(data);
    }

    @Override
    public void savePreferences() {
        super.savePreferences();
    }
}
