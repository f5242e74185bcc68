package com.dorritix.swingext;

import com.dorritix.editor.ui.IconLoader;
import com.dorritix.ui.ActionToggleButton;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.LocalizedButton;
import com.dorritix.ui.PaddedButton;
import com.dorritix.ui.ToggleToolButton;
import com.dorritix.utils.SystemUtils;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Fallback segmented buttons; it has no container of its own, so getComponent returns null and
 * callers place the buttons.
 */
public class SwingPluggableExtensions$DefaultButtonStripHandler
    implements ButtonStripHandlerInterface
{

    ButtonGroup buttonGroup;

    public SwingPluggableExtensions$DefaultButtonStripHandler() {
        buttonGroup = new ButtonGroup();
    }

    
    @Override
    public JComponent getComponent() {
        return null;
    }

    // Segmented buttons on Mac OS, capsule-style segmented buttons elsewhere
    private AbstractButton createStripButton(boolean isToggle, Icon icon)
    {
        AbstractButton b;
        if(SystemUtils.isMacOs()) {
            if(isToggle)
                b = new ActionToggleButton();
            else
                b = new LocalizedButton();
            // Before 10.5 the buttons are small, and a blank icon is given when none is passed; 0
            // is SwingConstants.CENTER.
            if(!SystemUtils.isMacOsVersionAtLeast(10, 5, 0)) {
                b.putClientProperty("JComponent.sizeVariant", "small");
                if(icon == null) {
                    b.setIcon(IconLoader.loadIcon("empty16"));
                    b.setHorizontalTextPosition(0);
                }
            } else {
                b.putClientProperty("JButton.buttonType", "segmented");
            }
        } else {
            if(isToggle)
                b = new ToggleToolButton();
            else
                b = new PaddedButton();
            b.putClientProperty("JButton.buttonType", "segmentedCapsule");
        }
        if(icon != null)
            b.setIcon(icon);
        return b;
    }

    
    @Override
    public AbstractButton addButton(String action, String text, Icon icon, boolean isFirst, boolean isLast, ActionListener actionListener)
    {
        AbstractButton b = createStripButton(false, icon);
        
        b.addActionListener(actionListener);
        if(action != null)
            b.setAction(LocalizedAction.createSharedAction(action, text, null, null));
        else
            b.setText(text);
        // isFirst wins when both isFirst and isLast are set.
        if(isFirst)
            b.putClientProperty("JButton.segmentPosition", "first");
        else if(isLast)
            b.putClientProperty("JButton.segmentPosition", "last");
        else
            b.putClientProperty("JButton.segmentPosition", "middle");
        return b;
    }

    
    @Override
    public AbstractButton addGroupedButton(String action, String text, Icon icon, boolean isFirst, boolean isLast, ActionListener actionListener, boolean selected, boolean smallStyle)
    {
        AbstractButton b = createStripButton(true, icon);
        
        b.addActionListener(actionListener);
        if(action != null)
            b.setAction(LocalizedAction.createSharedAction(action, text, null, null));
        else
            b.setText(text);
        // Only buttons created selected join the group.
        if(selected)
            buttonGroup.add(b);
        if(smallStyle)
            b.putClientProperty("JComponent.sizeVariant", "small");
        if(isFirst)
            b.putClientProperty("JButton.segmentPosition", "first");
        else if(isLast)
            b.putClientProperty("JButton.segmentPosition", "last");
        else
            b.putClientProperty("JButton.segmentPosition", "middle");
        return b;
    }
}
