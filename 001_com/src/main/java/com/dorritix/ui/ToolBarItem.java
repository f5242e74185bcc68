package com.dorritix.ui;

import java.awt.Dimension;

/**
 * Toolbar custom component whose maximum size is its preferred size.
 */
public class ToolBarItem extends OpaquePanel {

    /**
     * Get maximum size. Always make sure maximum is same as preferred.
     */
    @Override
    public Dimension getMaximumSize() {
        // Keeps box-style layouts from stretching the item past its preferred size.
        return (getPreferredSize());
    }
}
