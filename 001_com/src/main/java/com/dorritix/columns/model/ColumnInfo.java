/*
 * Describes one table column: bundle and key names for its title, plus width, alignment,
 * visibility, editability, icon, editor, value class and index. The short constructor and the copy
 * constructor both delegate to the full one, which always sets visible to true. Titles come from
 * three paths: getTitle falls back to name, getLocalizedTitle looks titleKey up in the bundle, and
 * toString looks name up in the bundle.
 */
package com.dorritix.columns.model;

import com.dorritix.utils.LocaleUtils;

import javax.swing.Icon;
import javax.swing.table.TableCellEditor;

public class ColumnInfo {

    protected String bundle;
    protected String name;
    protected String titleKey;
    protected String title;
    protected String tooltip;
    public int width;
    public int horizontalAlignment;
    public boolean visible;
    public boolean editable;
    public boolean resizable;
    public Icon icon;
    public TableCellEditor editor;
    public Class valueClass;
    public int index;

    public ColumnInfo(String bundle, String name, int width, int horizontalAlignment, boolean editable) {
        // Short form: the column is resizable, has no value class, title key or title, uses name
        // as its tooltip, and has index -1.
        this(bundle, name, width, true, horizontalAlignment, editable, null, null, null, name, -1);
    }

    public ColumnInfo(String bundle, String name, int width, boolean resizable, int horizontalAlignment, boolean editable, Class valueClass, String titleKey, String title, String tooltip, int index) {
        visible = true;
        this.bundle = bundle;
        this.name = name;
        this.width = width;
        this.horizontalAlignment = horizontalAlignment;
        this.resizable = resizable;
        this.editable = editable;
        this.valueClass = valueClass;
        this.titleKey = titleKey;
        this.title = title;
        this.tooltip = tooltip;
        this.index = index;
    }

    public ColumnInfo(ColumnInfo ci) {
        // Copies icon and editor as well. visible is not copied; it comes out true from the
        // delegated constructor whatever ci holds.
        this(ci.bundle, ci.name, ci.width, ci.resizable, ci.horizontalAlignment, ci.editable, ci.valueClass, ci.titleKey, ci.title, ci.tooltip, ci.index);
        icon = ci.icon;
        editor = ci.editor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setKeys(String bundle, String keyName) {
        this.bundle = bundle;
        name = keyName;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public void setEditor(TableCellEditor ce) {
        editor = ce;
    }

    public String getBundle() {
        return bundle;
    }

    public String getName() {
        return name;
    }

    public String getTooltip() {
        return tooltip;
    }

    /**
     * Returns name only when no explicit title is set and name is non-empty; otherwise it returns
     * title, which may be null.
     */
    public String getTitle() {
        if (title == null && name != null && name.length() > 0)
            return name;
        else
            return title;
    }

    public String getLocalizedTitle() {
        // With no bundle, or with an empty key, the raw titleKey is returned unlocalized, and it
        // may be null or "".
        if (bundle != null && titleKey != null && titleKey.length() != 0)
            return LocaleUtils.getString(bundle, titleKey);
        else
            return titleKey;
    }

    public String toString() {
        // With no bundle the name is shown raw. With a bundle, a null or empty name gives "" and
        // no lookup is made.
        if (bundle == null)
            return name;
        if (name != null && name.length() != 0)
            return LocaleUtils.getString(bundle, name);
        else
            return "";
    }
}
