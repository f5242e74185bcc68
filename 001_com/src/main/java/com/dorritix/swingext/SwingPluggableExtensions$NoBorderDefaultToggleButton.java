package com.dorritix.swingext;

import com.dorritix.ui.ActionToggleButton;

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
 * Toggle button whose border and background show only while selected.
 */
public class SwingPluggableExtensions$NoBorderDefaultToggleButton extends ActionToggleButton
    implements ItemListener
{

    
    public SwingPluggableExtensions$NoBorderDefaultToggleButton(Action action)
    {
        super(action);
        addItemListener(this);
    }

    @Override
    public void setUI(ButtonUI ui)
    {
        // The given UI is always replaced with BasicButtonUI, so look-and-feel changes cannot
        // restore the platform styling.
        super.setUI(new BasicButtonUI());
        setBorderPainted(isSelected());
        setOpaque(isSelected());
        setBorder(new CompoundBorder(new LineBorder(Color.gray), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        // Keeps border and background in step with the selection after every toggle.
        setBorderPainted(isSelected());
        setOpaque(isSelected());
    }
}
