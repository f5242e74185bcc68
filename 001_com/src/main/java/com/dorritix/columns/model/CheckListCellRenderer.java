/*
 * Renders a list cell as a panel with a check box on the leading side and a label in the center,
 * and reuses the same two components for every cell. getListCellRendererComponent fills the label
 * from the value, using nullText in place of null. It shows the check box only for SelectableItem
 * values and copies their selected, mixed and colour state onto it. The setters for null text,
 * check icon and respectListEnabled change how later cells are drawn, so call them before the list
 * paints.
 */
package com.dorritix.columns.model;

import com.dorritix.border.CheckBoxIcon;
import com.dorritix.ui.widgets.CheckBoxList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class CheckListCellRenderer extends ListCellPanel
        implements ListCellRenderer {

    protected JCheckBox checkBox;
    private String nullText;
    protected CellLabel label;
    private boolean opaque;
    private boolean respectListEnabled;
    protected static Border cellBorder;


    static {
        // Shared by every instance. Each cell without focus gets it back after a focused cell has
        // swapped in the look and feel's focus highlight border.
        cellBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    }

    public CheckListCellRenderer(boolean opaque, boolean toolBarStyle) {
        super(false, toolBarStyle);
        checkBox = new JCheckBox();
        nullText = "";
        label = new CellLabel();
        this.opaque = false;
        respectListEnabled = true;
        this.opaque = opaque;
        setLayout(new BorderLayout());
        // "Before" is BorderLayout's BEFORE_LINE_BEGINS constant, so the check box sits on the
        // leading side in both left-to-right and right-to-left orientation.
        add(checkBox, "Before");
        add(label, "Center");
        // Keeping the check box transparent lets the panel's background show around it.
        checkBox.setOpaque(false);
        label.setBorder(cellBorder);
        checkBox.setMargin(new Insets(3, 3, 3, 3));
    }

    public void setNullText(String text) {
        nullText = text;
    }

    public void setCheckIcon(boolean xpCheckIcon) {
        checkBox.setIcon(new CheckBoxIcon(xpCheckIcon));
    }

    public int getCheckBoxWidth() {
        return checkBox.getPreferredSize().width;
    }

    public void updateUI() {
        super.updateUI();
        // The null check covers calls made before the constructor has created the check box.
        // Opacity is set again because a new UI may reset it.
        if (checkBox != null) {
            SwingUtilities.updateComponentTreeUI(checkBox);
            checkBox.setOpaque(false);
        }
    }

    public void setRespectListEnabled(boolean respect) {
        respectListEnabled = respect;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (value == null)
            value = nullText;
        label.setOpaque(opaque);
        label.setText(value.toString());
        // When respectListEnabled is false, the label stays enabled even inside a disabled list.
        label.setEnabled(!respectListEnabled || list.isEnabled());
        label.setFont(list.getFont());
        label.setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : cellBorder);
        // For a CheckBoxList the label's background and foreground are not set from the selection
        // state here; only the icon and the check state are applied.
        if ((list instanceof CheckBoxList) && (value instanceof SelectableItem)) {
            SelectableItem item = (SelectableItem) value;
            label.setIcon(item.getIcon());
            checkBox.setVisible(true);
            // A mixed item shows as checked but disabled. For example, state 2 gives selected=true
            // and enabled=false.
            checkBox.setSelected(item.isSelected() || item.isMixed());
            checkBox.setEnabled((!respectListEnabled || list.isEnabled()) && !item.isMixed());
            checkBox.setBackground(item.getColor());
        } else {
            label.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            label.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            if (value instanceof SelectableItem) {
                SelectableItem item = (SelectableItem) value;
                label.setIcon(item.getIcon());
                checkBox.setVisible(true);
                checkBox.setSelected(item.isSelected() || item.isMixed());
                checkBox.setEnabled((!respectListEnabled || list.isEnabled()) && !item.isMixed());
                checkBox.setBackground(item.getColor());
            } else {
                // Values that are not SelectableItem get no icon and a hidden check box, which
                // clears what the previous cell left on the shared components.
                label.setIcon(null);
                checkBox.setVisible(false);
            }
        }
        return this;
    }

}
