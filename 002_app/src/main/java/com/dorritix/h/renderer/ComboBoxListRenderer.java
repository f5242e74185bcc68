/*
 * Combo box list renderer that supports separator entries, ListItem styling and tweaks for several
 * looks and feels. For each value it first tries the look and feel's List.cellRenderer delegate
 * when that is not a UIResource and returns a JLabel. Otherwise it configures itself as a
 * DefaultListCellRenderer label. ListItem icon, colour, font and indentation are then applied to
 * whichever label was chosen. The SEPARATOR string returns one lazily created separator. updateUI
 * refreshes both the delegate and that separator when the look and feel changes.
 */
package com.dorritix.h.renderer;

import com.dorritix.utils.LookUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.Component;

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

public class ComboBoxListRenderer extends DefaultListCellRenderer {

    /**
     * Each indent level adds 16 pixels to a left inset of 2. For example, indent 2 gives 2 + 16 ×
     * 2 = 34 pixels.
     */
    public static final int INDENT_WIDTH = 16;
    /**
     * Any value equal to this string renders as the shared separator instead of a label.
     */
    public static final String SEPARATOR_MARKER = "SEPARATOR";
    protected ListCellRenderer delegate;
    protected JSeparator separator = null;

    /**
     * True while this renderer paints the combo's display area (index -1), and it makes isOpaque
     * return false.
     */
    protected boolean showingSelection = false;
    protected static final Border indentBorder = new EmptyBorder(1, 4, 1, 1);
    protected boolean indented;

    public ComboBoxListRenderer() {
        this(false);
    }

    public ComboBoxListRenderer(boolean indented) {
        this.indented = indented;
    }

    /**
     * Re-reads the delegate on every look-and-feel change. Under GTK the separator keeps a
     * BasicSeparatorUI instead of taking the new look's UI.
     */
    public void updateUI() {
        super.updateUI();
        delegate = (ListCellRenderer) UIManager.get("List.cellRenderer");
        if (separator != null) {
            if (LookUtils.isGtkLaf()) {
                separator.setUI(new BasicSeparatorUI());
            } else {
                separator.updateUI();
            }
        }
    }

    /**
     * The display-area check runs first, so GTK and Vista force opacity only for rows of the
     * drop-down list.
     */
    public boolean isOpaque() {
        if (showingSelection) return false;
        if (LookUtils.isGtkLaf() || LookUtils.isVistaLaf()) {
            return true;
        } else {
            return super.isOpaque();
        }
    }

    /**
     * Falls back to "ComboBox.renderer" when no name has been set. Under Nimbus,
     * getListCellRendererComponent sets "ComboBox.listRenderer".
     */
    public String getName() {
        String name = super.getName();
        return name == null ? "ComboBox.renderer" : name;
    }

    /**
     * The superclass configures this renderer itself. The indent border then replaces the default
     * border on Vista or when the renderer was built as indented.
     */
    protected JLabel configureLabel(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel retValue = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (LookUtils.isVistaLaf() || indented) {
            setBorder(indentBorder);
        }
        return retValue;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (LookUtils.isNimbusLaf()) {
            setName("ComboBox.listRenderer");
        }
        if (value instanceof ListItem) {
            ListItem item = (ListItem) value;
            // A ListItem can turn off its selection highlight.
            if (!item.isShowSelection()) isSelected = false;
        } else if (value != null && value.equals(SEPARATOR_MARKER)) {
            if (separator == null) {
                separator = new JPopupMenu.Separator();
                if (LookUtils.isGtkLaf()) {
                    separator.setUI(new BasicSeparatorUI());
                }
            }
            // Separators skip all label configuration and ListItem styling.
            return separator;
        }
        JLabel label = null;
        // A UIResource delegate, a null delegate, or one returning a non-JLabel leaves label null,
        // so this renderer configures itself instead.
        if ((delegate != null) && !(delegate instanceof UIResource)) {
            Component c = delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (c instanceof JLabel) {
                label = (JLabel) c;
            }
        }
        if (label == null) {
            configureLabel(list, value, index, isSelected, cellHasFocus);
            label = this;
            showingSelection = (index == -1);
            // On Windows look and feel, the display-area state is cleared when any one of the
            // three conditions holds, so isOpaque takes its normal path.
            if (showingSelection && LookUtils.isWindowsLaf() && (SystemUtils.isWindowsXpOrLater(false) ||
                    !SystemUtils.isXpThemeActive() ||
                    UIManager.getLookAndFeel().getClass().getName().equals("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel"))) {
                showingSelection = false;
            }
        }
        if (value instanceof ListItem) {
            ListItem item = (ListItem) value;
            label.setIcon(item.getIcon());
            // The item's foreground applies only to unselected rows so that selection colours stay
            // readable.
            if (!isSelected && (item.getForeground() != null)) label.setForeground(item.getForeground());
            if (item.getFont() != null) label.setFont(item.getFont());
            // Indentation applies only to rows of the drop-down list, never the display area. An
            // existing border is kept as the outer part of a compound border.
            if ((index >= 0) && (item.getIndent() > 0)) {
                Border border = label.getBorder();
                if (border == null) {
                    label.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 2 + INDENT_WIDTH * item.getIndent(), 1, 0));
                } else {
                    label.setBorder(new CompoundBorder(border, javax.swing.BorderFactory.createEmptyBorder(1, 2 + INDENT_WIDTH * item.getIndent(), 1, 0)));
                }
            }
        } else if (value instanceof Icon) {
            // Icon values show the icon, with their toString as the text.
            label.setIcon((Icon) value);
            label.setText(value.toString());
        }
        return label;
    }


}
