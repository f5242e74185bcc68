package com.dorritix.swingext;

import com.dorritix.richtext.ToolbarColorButton;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Toggle button that paints its border and background only while it is selected.
 */
public class SwingPluggableExtensions$NoBorderDefaultToggleButton extends ToolbarColorButton implements ItemListener {
    public SwingPluggableExtensions$NoBorderDefaultToggleButton(Action action) {
        super(action);
        addItemListener(this);
    }

    @Override
    public void setUI(ButtonUI ui) {
        // The given UI is always replaced with BasicButtonUI so look-and-feel changes cannot
        // restore a native border. The state is re-applied because setUI runs again on every UI
        // update.
        super.setUI(new BasicButtonUI());

        setBorderPainted(isSelected());
        setOpaque(isSelected());
        setBorder(new CompoundBorder(new LineBorder(Color.gray), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
    }

    public void itemStateChanged(ItemEvent e) {
        setBorderPainted(isSelected());
        setOpaque(isSelected());
    }
}
