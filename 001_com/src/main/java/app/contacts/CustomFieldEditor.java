/*
 * A sortable table header that appends user-chosen custom field columns after the fixed base
 * columns and builds their cells from each record's field data. The chosen fields are stored in
 * preferences under viewKey + "Custom" as tilde-separated uids of the form
 * "<templateId>_<fieldName>". applyState turns each uid that findCustomField resolves into a
 * CustomFieldItem column, then passes the layout string to the superclass. The column menu gains
 * an add item and a remove submenu, both handled by one CustomFieldActionListener. Parsed
 * templates and computed cells are cached, and applyState empties both caches.
 */
package app.contacts;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.UserInfoData;
import com.dorritix.columns.model.CellStyle;
import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.columns.model.ListItem;
import com.dorritix.ui.ActionMenuItem;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.ModuleMenu;
import com.dorritix.ui.PopupSeparator;
import com.dorritix.ui.SortableTableHeader;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CustomFieldEditor extends SortableTableHeader {

    /**
     * -1 means no module. In that case buildColumnMenu adds no custom field entries, and
     * findCustomField asks for templates with -1.
     */
    int moduleId = -1;
    UserInfoData[] userInfos;

    /**
     * Custom columns always follow these in columns, so an index of baseFields.length or more
     * names a custom column.
     */
    protected ColumnInfo[] baseFields;
    /**
     * The sub form whose fields the custom columns show; null for a module's own template.
     */
    final FieldTemplate formDefinition;

    public CustomFieldEditor(ColumnInfo[] baseFields, AbstractApplication application, int moduleId, FieldTemplate formDefinition) {
        super(baseFields);

        this.baseFields = baseFields;
        this.application = application;
        this.moduleId = moduleId;
        this.formDefinition = formDefinition;
        // The fields offered are the user's own until setUserInfos names others.
        this.userInfos = new UserInfoData[] {application.getUserPreferenceData().getMyUserInfoData()};
    }

    public void setUserInfos(UserInfoData[] userInfos) {
        this.userInfos = userInfos;
    }

    @Override
    public List buildColumnMenu() {
        // The cast relies on the superclass returning an ArrayList.
        ArrayList list = (ArrayList) super.buildColumnMenu();

        if (moduleId != -1) {
            list.add(new PopupSeparator());

            list.add(new ActionMenuItem(
                    LocalizedAction.createSharedAction(
                            "Resources/MainPackage/LocaleInfo",
                            "Add_Custom_Field...",
                            "Add_Custom_Field...",
                            actionListener)));

            // The remove submenu is created empty; updateDeleteMenu fills it each time the menu is
            // shown or populated.
            list.add(
                    new ModuleMenu(
                            "Resources/MainPackage/LocaleInfo",
                            "Remove_Custom_Field",
                            "Remove_Custom_Field",
                            false));
        }

        return list;
    }

    @Override
    protected void updateMenuState() {
        super.updateMenuState();

        // The index columns.length + 8 must match where buildColumnMenu puts the remove submenu:
        // after the base menu's column items and its 6 entries, a separator and the add item.
        // Adding or moving menu entries there shifts this index.
        updateDeleteMenu((ModuleMenu) popupMenu.getComponent(columns.length + 8));
    }

    @Override
    public void populateMenu(ModuleMenu menu) {
        super.populateMenu(menu);

        // Uses the same index as updateMenuState, here on a menu the superclass has just
        // populated.
        updateDeleteMenu((ModuleMenu) menu.getMenuComponent(columns.length + 8));
    }

    private void updateDeleteMenu(ModuleMenu deleteMenu) {
        // The submenu is disabled exactly when columns holds only the base fields.
        deleteMenu.setEnabled(baseFields.length != columns.length);

        deleteMenu.removeAll();
        // Adds one entry per custom column, labelled with its display name and carrying its index.
        // With 5 base and 2 custom columns the commands are "DeleteAction5" and "DeleteAction6".
        for (int i = baseFields.length; i < columns.length; i++) {
            ActionMenuItem menuItem = new ActionMenuItem(columns[i].toString());
            menuItem.setActionCommand("DeleteAction" + i);
            menuItem.addActionListener(actionListener);
            deleteMenu.add(menuItem);
        }
    }

    AbstractApplication application;
    /**
     * One listener serves the add item and every remove entry, and it reads this editor's fields
     * when a command fires.
     */
    private CustomFieldActionListener actionListener = new CustomFieldActionListener(this);

    /**
     * Returns "" when the column is not custom, the data is empty or the uid does not resolve.
     * Otherwise it loads the "UVCFields1.0" element of the parsed data into the field and returns
     * its display text. The field is the cached template instance, so each call overwrites the
     * values left by the previous record.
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

        FieldsForm.loadFieldValues(field, FieldsForm.findElementByName(FieldsForm.parseDocument(data), "UVCFields1.0"));
        return field.getDisplayText();
    }

    /**
     * Follows the same steps as getCustomFieldValue but returns a ListItem carrying both the
     * display text and the field value. It falls back to an empty-text item in the given style.
     */
    public ListItem getCustomFieldResult(int columnIndex, String data, CellStyle style) {
        ListItem result = new ListItem("", style, null);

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

        FieldsForm.loadFieldValues(field, FieldsForm.findElementByName(FieldsForm.parseDocument(data), "UVCFields1.0"));
        result.text = field.getDisplayText();
        result.value = field.getValue();
        return result;
    }

    /**
     * Maps a record id to a map of column index to ListItem.
     */
    private HashMap cellCache = new HashMap();

    /**
     * A custom column's cell for a record, read from the record's data once and kept until
     * removeCached drops the record.
     */
    public ListItem getCellItem(int columnIndex, Integer recordId, String data, CellStyle style) {
        HashMap cells = (HashMap) cellCache.get(recordId);
        if (cells == null) {
            cells = new HashMap();
            cellCache.put(recordId, cells);
        }
        // A cache hit ignores the data and style passed in, so a record whose data changed keeps
        // its old cell until removeCached or applyState clears it.
        ListItem item = (ListItem) cells.get(Integer.valueOf(columnIndex));
        if (item == null) {
            item = getCustomFieldResult(columnIndex, data, style);
            cells.put(Integer.valueOf(columnIndex), item);
        }
        return item;
    }

    public void removeCached(Integer recordId) {
        cellCache.remove(recordId);
    }

    private HashMap templateCache = new HashMap();

    /**
     * Splits the uid at its first underscore, so "12_Budget" means template 12, field "Budget",
     * and field names may contain further underscores. A uid with no underscore resolves to null.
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

        // A template id that does not parse becomes 0.
        int templateId = NumberUtils.parseIntOrDefault(
        uid.substring(0, i), 0);

        // Keyed by the boxed template id. A template that cannot be read is not cached, so it is
        // tried again on the next call.
        List template = (List) templateCache.get(templateId);
        if (template == null) {
            // A sub form's columns come from its own template, whichever user the uid names.
            template = FieldsForm.readTemplateFields(formDefinition != null
                ? new String[] {formDefinition.templates}
                : application.getUserPreferenceData().
                     getModuleCustomFieldsTemplates(moduleId, templateId), false);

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
    public void applyState(String data) {
        // Cleared so that templates changed since the last apply are parsed again, and cells of
        // columns that may have moved are read again.
        templateCache.clear();
        cellCache.clear();

        // Resetting to the base fields first means a missing or empty setting leaves only the base
        // columns.
        columns = baseFields;

        String settings = preferences.getString(null, viewKey + "Custom");
        if (settings != null  &&  settings.length() > 0) {
            ArrayList custom = new ArrayList();
            custom.addAll(Arrays.asList(baseFields));

            String[] allCustomFields = StringUtils.split(settings, '~');
            for (int j = 0; j < allCustomFields.length; j++) {
                // Skips empty entries that doubled or stray tildes produce.
                if (allCustomFields[j].length() == 0) {
                    continue;
                }
                FormField cf = findCustomField(allCustomFields[j]);
                // A uid whose field no longer resolves is left out of the columns but stays in the
                // stored setting.
                if (cf != null) {
                    String name = cf.toString().trim();
                    // Drops a trailing colon from the field's label, so "Budget:" becomes
                    // "Budget".
                    if (name.endsWith(":")) {
                        name = name.substring(0, name.length() - 1);
                    }
                    custom.add(new CustomFieldItem(this, allCustomFields[j], name));
                }
            }

            columns = (ColumnInfo[]) custom.toArray(
                new ColumnInfo[custom.size()]);
        }

        // The columns must be rebuilt before the superclass applies the layout, because the layout
        // string refers to column indices.
        super.applyState(data);
    }
}
