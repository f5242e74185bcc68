/*
 * Handles the tools menu's three toggles for an AbstractToolbarPanel by reading and changing the
 * owner's package-visible toolbar fields. Each time the menu opens, menuSelected matches the check
 * marks to the current visibility, and actionPerformed applies a toggle chosen by its event
 * source.
 */
package com.dorritix.frame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class ToolbarMenuListener implements ActionListener, MenuListener {

	final AbstractToolbarPanel owner;

    ToolbarMenuListener(AbstractToolbarPanel panel){
        owner = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // the main toolbar toggle switches the toolbar's visibility
        if (evt.getSource() == owner.toolbarToggle) {
            // Hiding removes the toolbar from the owner; showing adds it back at NORTH, horizontal
            // and refreshed for the current look and feel.
            owner.toolbarPanel.setVisible(owner.toolbarToggle.isSelected());
            if (!owner.toolbarPanel.isVisible()) {
                owner.remove(owner.toolbarPanel);
            }
            else {
                owner.toolbarPanel.setOrientation(SwingConstants.HORIZONTAL);
                owner.add(owner.toolbarPanel, BorderLayout.NORTH);
                SwingUtilities.updateComponentTreeUI(owner.toolbarPanel);
            }
            owner.revalidate();
        }
        else if (evt.getSource() == owner.memoryUsageToggle) {
            // menuSelected hides this item while firstExtraComponent is null. The visibility is
            // set before updateExtraToolbarVisibility reads it.
            owner.firstExtraComponent.setVisible(owner.memoryUsageToggle.isSelected());
            owner.updateExtraToolbarVisibility();
        } else if (evt.getSource() == owner.myDayToggle) {
            // menuSelected hides this item while secondExtraComponent is null.
            owner.secondExtraComponent.setVisible(owner.myDayToggle.isSelected());
            owner.updateExtraToolbarVisibility();
        }
    }

    @Override
    public void menuSelected(MenuEvent evt) {
        // A toggle whose component was never inserted is hidden and unchecked.
        owner.toolbarToggle.setSelected(owner.toolbarPanel.isVisible());
        owner.myDayToggle.setVisible(owner.secondExtraComponent != null);
        owner.myDayToggle.setSelected(owner.secondExtraComponent != null && owner.secondExtraComponent.isVisible());
        owner.memoryUsageToggle.setVisible(owner.firstExtraComponent != null);
        owner.memoryUsageToggle.setSelected(owner.firstExtraComponent != null && owner.firstExtraComponent.isVisible());
    }

    @Override
    public void menuDeselected(MenuEvent e) {}

    @Override
    public void menuCanceled(MenuEvent e) {}
}
