package com.dorritix.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Component adapter to detect changes in scroll bar visibility.
 */
class TreeScrollBarListener extends ComponentAdapter {
    /** Tree reference. */
    final CustomTree tree;

    /**
     * Constructor.
     * 
     * @param tree
     *            the custom tree
     */
    TreeScrollBarListener(CustomTree tree) {
        this.tree = tree;
    }

    /**
     * Update tree display.
     */
    @Override
    public void componentShown(ComponentEvent event) {
        // A vertical scroll bar appearing or disappearing changes the space left for the tree, so
        // the layout is refreshed on both events.
        tree.refreshScrollLayout();
    }

    /**
     * Update tree display.
     */
    @Override
    public void componentHidden(ComponentEvent event) {
        tree.refreshScrollLayout();
    }
}
