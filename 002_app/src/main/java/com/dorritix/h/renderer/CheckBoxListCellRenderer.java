/*
 * List cell renderer that shows a label with a check box at its leading edge for SelectableItem
 * values. One instance serves every cell: each call to getListCellRendererComponent reconfigures
 * the label and check box and returns the renderer itself. A mixed item shows the box ticked but
 * disabled. The follow-list flag decides whether a disabled list also disables the cell contents.
 */
package com.dorritix.h.renderer;

import com.dorritix.border.CheckBoxIcon;
import com.dorritix.ui.color.CheckList;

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

public class CheckBoxListCellRenderer extends ShrinkableText implements ListCellRenderer {

    protected JCheckBox checkBox = new JCheckBox();
    /**
     * Shown in place of null list values.
     */
    private String emptyText = "";
    protected StyledLabel label = new StyledLabel();

    /**
     * Applied to the label on every render call.
     */
    private boolean opaque = false;

    /**
     * When true, the label and check box are disabled whenever the list is. When false, they stay
     * enabled, apart from the check box of a mixed item.
     */
    private boolean followListEnabled = true;

    protected static Border emptyBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

    public CheckBoxListCellRenderer(boolean opaque, boolean shrinkable)  {
        super(false, shrinkable);
        this.opaque = opaque;
        setLayout(new BorderLayout());
        add(checkBox,BorderLayout.LINE_START);
        add(label,BorderLayout.CENTER);
        checkBox.setOpaque(false);
        label.setBorder(emptyBorder);
        checkBox.setMargin(new Insets(3,3,3,3));
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public void setCheckIcon(boolean enabled) {
        checkBox.setIcon(new CheckBoxIcon(enabled));
    }

    public int checkBoxWidth() {
        return checkBox.getPreferredSize().width;
    }

    /**
     * checkBox is null if this runs from a superclass constructor before the field initialisers.
     * Opacity is reset after the tree update because the new UI may change it.
     */
    public void updateUI() {
        super.updateUI();
        if (checkBox!=null) {
            SwingUtilities.updateComponentTreeUI(checkBox);
            checkBox.setOpaque(false);
        }
    }

    public void setFollowListEnabled(boolean follow) {
        followListEnabled = follow;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        if (value==null) value = emptyText;

        label.setOpaque(opaque);
        label.setText(value.toString());
        label.setEnabled( (!followListEnabled) || list.isEnabled());
        label.setFont(list.getFont());
        label.setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : emptyBorder);
        
        // Values that are not SelectableItems, and any value in a list that is not a CheckList,
        // get ordinary list selection colours. Non-SelectableItems then return early with no icon
        // and a hidden check box. A SelectableItem in a plain list falls through and still shows
        // its box. In a CheckList, the label colours are not set here.
        if (!(list instanceof CheckList) || !(value instanceof SelectableItem)) {
            label.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            label.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            if (!(value instanceof SelectableItem)) {
                label.setIcon(null);
                checkBox.setVisible(false);
                return this;
            }
        }

        SelectableItem item = (SelectableItem) value;
        label.setIcon(item.getIcon());
        checkBox.setVisible(true);
        // A mixed item shows as ticked, and the next line disables it so the tick appears greyed.
        checkBox.setSelected(item.isSelected() || item.isMixed());
        checkBox.setEnabled( ((!followListEnabled) || list.isEnabled()) && (!item.isMixed()));

        // The item colour may be null if setColor was never called.
        checkBox.setBackground(item.getColor());

        return this;  
    }

}
