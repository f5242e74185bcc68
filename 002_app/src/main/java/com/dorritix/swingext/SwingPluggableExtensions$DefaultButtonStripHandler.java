package com.dorritix.swingext;

import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.ToolbarActionButton;
import com.dorritix.richtext.ToolbarColorButton;
import com.dorritix.richtext.ToolbarButton;
import com.dorritix.richtext.ToolbarToggleButton;
import com.dorritix.ui.imaging.IconRegistry;
import com.dorritix.utils.SystemUtils;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Stock segmented-button strip. getStripComponent returns null, so the caller places the buttons
 * itself.
 */
public class SwingPluggableExtensions$DefaultButtonStripHandler implements ButtonStripHandlerInterface {
    /**
     * Toggle buttons added with addToGroup share this group and are mutually exclusive across the
     * strip.
     */
    ButtonGroup group=new ButtonGroup();

    public JComponent getStripComponent() {
        return null;
    }

    private AbstractButton createButton(boolean toggle, Icon icon) {
        AbstractButton button;
        // On the Mac, look hints come from client properties. Before 10.5 a small size is used,
        // and text-only buttons get a blank icon so their height matches icon buttons.
        if (SystemUtils.isMac()) {
            if (toggle) button = new ToolbarColorButton();
            else button = new ToolbarActionButton();

            if (!SystemUtils.isOsVersionAtLeast(10.5f, 0)) {
                button.putClientProperty("JComponent.sizeVariant", "small");
                if (icon==null) {
                    button.setIcon(IconRegistry.getIcon("empty16"));
                    button.setHorizontalTextPosition(JButton.CENTER);
                }
            }
            else if (toggle && !SystemUtils.isOsVersionAtLeast(10.7f, 0))
                button.putClientProperty("JButton.buttonType", "segmentedCapsule");
            else button.putClientProperty("JButton.buttonType", "segmentedTextured");
        }
        else {
            if (toggle) button = new ToolbarToggleButton();
            else button = new ToolbarButton();
            button.putClientProperty("JButton.buttonType", "segmentedCapsule");
        }

        if (icon!=null) button.setIcon(icon);
        return button;
    }

    public AbstractButton addButton(String actionName, String name, Icon icon, boolean first, boolean last, ActionListener listener) {
        AbstractButton button=createButton(false, icon);
        // The listener is added before setAction, so it stays attached once the action is
        // installed.
        button.addActionListener(listener);
        if (actionName!=null) {
            Action action=ActionFactory.createAction(actionName, name, null, null);
            button.setAction(action);
        }
        else button.setText(name);
        // first wins over last when both are set. A single-button strip is therefore marked
        // "first".
        if (first) button.putClientProperty("JButton.segmentPosition", "first");
        else if (last) button.putClientProperty("JButton.segmentPosition", "last");
        else button.putClientProperty("JButton.segmentPosition", "middle");
        return button;
    }

    public AbstractButton addToggleButton(String actionName, String name, Icon icon, boolean first, boolean last,
                                  ActionListener listener, boolean addToGroup, boolean small) {
        AbstractButton button=createButton(true, icon);
        button.addActionListener(listener);
        if (actionName!=null) {
            Action action=ActionFactory.createAction(actionName, name, null, null);
            button.setAction(action);
        }
        else button.setText(name);
        if (addToGroup) group.add(button);
        if (small) button.putClientProperty("JComponent.sizeVariant", "small");
        if (first) button.putClientProperty("JButton.segmentPosition", "first");
        else if (last) button.putClientProperty("JButton.segmentPosition", "last");
        else button.putClientProperty("JButton.segmentPosition", "middle");
        return button;
    }
}
