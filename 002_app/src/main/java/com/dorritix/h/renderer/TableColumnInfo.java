/*
 * Describes one table column: the resource bundle and key for its header text, width, alignment,
 * sortability, editability, visibility, icon, editor, value class and index. Renderers find it as
 * a column's header value, reading its alignment and icon. toString gives the header text through
 * a bundle lookup.
 */
package com.dorritix.h.renderer;

import com.dorritix.utils.LocaleUtils;

import javax.swing.Icon;
import javax.swing.table.TableCellEditor;

public class TableColumnInfo {

    protected String bundle;
    protected String key;
    protected String labelKey;
    protected String label;
    protected String defaultText;

    public int width;
    public int alignment;
    public boolean sortable = true;

    public boolean editable;
    public boolean visible;

    public Icon icon;
    public TableCellEditor editor;

    public Class valueClass;
    public int columnIndex;

    /**
     * Builds a visible column with no value class, label key or label, with the key as default
     * text and column index -1.
     */
    public TableColumnInfo(String bundle, String key, int width,  int align, boolean editable) {
        this(bundle, key, width, true, align, editable, null, null, null, key, -1);
    }

    public TableColumnInfo(String bundle, String key, int width, boolean visible, int align, boolean editable, Class valueClass, String labelKey, String label, String defaultText, int columnIndex) {
        this.bundle = bundle;
        this.key = key;
        this.width = width;
        this.alignment = align;
        this.visible = visible;
        this.editable = editable;
        this.valueClass = valueClass;
        this.labelKey = labelKey;
        this.label = label;
        this.defaultText = defaultText;
        this.columnIndex = columnIndex;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setBundleAndKey(String bundle, String key) {
        this.bundle = bundle;
        this.key = key;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public void setEditor(TableCellEditor editor) {
        this.editor = editor;
    }

    public String getBundle() {
        return bundle;
    }

    public String getKey() {
        return key;
    }

    public String getDefaultText() {
        return defaultText;
    }

    /**
     * An explicit label wins. Without one, a non-empty key is returned. If both the label and a
     * usable key are missing, the result is null.
     */
    public String getDisplayKey() {
        if (label==null && key!=null && key.length()>0) {
            return key;
        } else {
            return label;
        }
    }

    /**
     * Without a bundle, or with an empty or null label key, the label key is returned unchanged.
     */
    public String getLocalizedLabel() {
       if (bundle==null || labelKey==null || labelKey.length()==0) {
            return labelKey;
        } else {
            return LocaleUtils.getString(bundle, labelKey);
        }


    }

    /**
     * Without a bundle, the raw key is returned, which may be null. A null or empty key gives an
     * empty string, and otherwise the key is looked up in the bundle.
     */
    public String toString() {
        if (bundle==null) return key;
        if (key==null || key.length()==0) return "";
        return LocaleUtils.getString(bundle, key);
    }

}
