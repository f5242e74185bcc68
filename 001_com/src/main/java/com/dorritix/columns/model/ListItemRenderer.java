/*
 * Renders list and combo box items and handles several kinds of value. The SEPARATOR_KEY string
 * becomes a shared popup separator. IndentedItem values get their icon, colour, font and an indent
 * border; ColumnInfo values get their icon and localized title; Icon values get the icon. A custom
 * List.cellRenderer from the look and feel is used when it returns a JLabel; otherwise the
 * DefaultListCellRenderer path prepares the label. Look-and-feel checks adjust the name, opacity,
 * separator UI and borders for GTK, Flat, Nimbus and Windows.
 */
package com.dorritix.columns.model;

import com.dorritix.utils.LookUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicSeparatorUI;

public class ListItemRenderer extends DefaultListCellRenderer {

    public static final String SEPARATOR_KEY = "SEPARATOR";
    /**
     * Pixels of leading inset added per indent level of an IndentedItem.
     */
    public static final int INDENT_STEP = 16;
    /**
     * Re-read from List.cellRenderer on every updateUI, so it follows look-and-feel changes.
     */
    protected ListCellRenderer delegate;
    protected JSeparator separator;
    /**
     * Recomputed on each call that falls back to prepareLabel. It is true while the combo box's
     * display area is drawn (index -1), and isOpaque then reports false.
     */
    protected boolean comboDisplay;
    protected static final Border indentBorder;
    protected boolean indented;

    static {
        indentBorder = new EmptyBorder(1, 4, 1, 1);
    }

    public ListItemRenderer() {
        this(false);
    }

    public ListItemRenderer(boolean indented) {
        separator = null;
        comboDisplay = false;
        this.indented = indented;
    }

    public void updateUI() {
        super.updateUI();
        // JLabel calls updateUI from its constructor, so delegate is already set before the first
        // cell is rendered.
        delegate = (ListCellRenderer) UIManager.get("List.cellRenderer");
        if (separator != null) {
            // Under GTK the separator gets the basic separator UI instead of the look and feel's
            // own; other look and feels refresh it normally.
            if (LookUtils.isGtkLookAndFeel())
                separator.setUI(new BasicSeparatorUI());
            else
                separator.updateUI();
        }
    }

    public boolean isOpaque() {
        if (comboDisplay)
            return false;
        if (LookUtils.isGtkLookAndFeel() || LookUtils.isFlatLookAndFeel())
            return true;
        else
            return super.isOpaque();
    }

    public String getName() {
        String name = super.getName();
        // Always returns a name. A look and feel that styles components by name therefore treats
        // this as a combo box renderer unless setName chose something else.
        return name != null ? name : "ComboBox.renderer";
    }

    protected JLabel prepareLabel(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The border goes on this renderer, which is the same label that the superclass call
        // returned.
        if (LookUtils.isFlatLookAndFeel() || indented)
            setBorder(indentBorder);
        return label;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (LookUtils.isNimbusLookAndFeel())
            setName("ComboBox.listRenderer");
        if (value instanceof IndentedItem) {
            // A disabled IndentedItem is never drawn as selected.
            if (!((IndentedItem) value).isEnabled())
                isSelected = false;
        } else if (value != null && value.equals(SEPARATOR_KEY)) {
            // The separator is created on first use and then shared by every separator row.
            if (separator == null) {
                separator = new JPopupMenu.Separator();
                if (LookUtils.isGtkLookAndFeel())
                    separator.setUI(new BasicSeparatorUI());
            }
            return separator;
        }
        JLabel label = null;
        // The default UIResource renderer is skipped so that this class's own label path applies
        // instead.
        if (delegate != null && !(delegate instanceof DefaultListCellRenderer.UIResource)) {
            Component comp = delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (comp instanceof JLabel)
                label = (JLabel) comp;
        }
        if (label == null) {
            label = prepareLabel(list, value, index, isSelected, cellHasFocus);
            // index -1 is the combo box's display area
            comboDisplay = index == -1;
            // The display area counts as opaque again on Windows when running Windows XP, when no
            // XP theme is active, or under the classic Windows look and feel.
            if (comboDisplay && LookUtils.isWindowsLookAndFeel() && (SystemUtils.isWindowsXp(false) || !SystemUtils.isXpThemeActive() || UIManager.getLookAndFeel().getClass().getName().equals("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel")))
                comboDisplay = false;
        }
        // The font is set on this renderer even when the label came from the delegate.
        setFont(list.getFont());
        if (value instanceof IndentedItem) {
            IndentedItem ii = (IndentedItem) value;
            label.setIcon(ii.getIcon());
            if (!isSelected && ii.getForeground() != null)
                label.setForeground(ii.getForeground());
            if (ii.getFont() != null)
                label.setFont(ii.getFont());
            // The indent applies only to popup rows (index >= 0), not to the display area. For
            // example, indent 2 gives 2 + 16*2 = 34 pixels on the leading side, mirrored for
            // right-to-left.
            if (index >= 0 && ii.getIndent() > 0) {
                Border oldBorder = label.getBorder();
                Border newBorder;
                if (getComponentOrientation().isLeftToRight())
                    newBorder = BorderFactory.createEmptyBorder(1, 2 + INDENT_STEP * ii.getIndent(), 1, 0);
                else
                    newBorder = BorderFactory.createEmptyBorder(1, 0, 1, 2 + INDENT_STEP * ii.getIndent());
                // Any existing border stays as the outer part, so the look and feel's padding is
                // kept and the indent is added inside it.
                if (oldBorder == null)
                    label.setBorder(newBorder);
                else
                    label.setBorder(new CompoundBorder(oldBorder, newBorder));
            }
        } else if (value instanceof ColumnInfo) {
            ColumnInfo ci = (ColumnInfo) value;
            label.setIcon(ci.icon);
            // The localized title fills in only when the label's text, taken from toString, is
            // empty.
            if (label.getText().isEmpty() && ci.getLocalizedTitle() != null)
                label.setText(ci.getLocalizedTitle());
        } else if (value instanceof Icon) {
            label.setIcon((Icon) value);
            label.setText(value.toString());
        }
        return label;
    }
}
