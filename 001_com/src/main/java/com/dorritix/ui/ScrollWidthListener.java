package com.dorritix.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollPane;

/**
 * Component adapter to detect changes in scroll pane width.
 */
class ScrollWidthListener extends ComponentAdapter {
    /** Tree reference. */
    final CustomTree tree;

    /** Scroll pane reference. */
    final JScrollPane scrollPane;

    /** Last saved width. */
    private int lastWidth;

    /**
     * Constructor.
     * 
     * @param tree
     *            the custom tree
     * @param scrollPane
     *            the scroll pane
     */
    ScrollWidthListener(CustomTree tree, JScrollPane scrollPane) {
        this.tree = tree;
        this.scrollPane = scrollPane;
        // Starting from the current width avoids a refresh when the first resize event carries the
        // same width.
        lastWidth = this.scrollPane.getWidth();
    }

    /**
     * Refresh the tree layout when the scroll pane width changes.
     */
    @Override
    public void componentResized(ComponentEvent event) {
        // Only width changes trigger a refresh; a height-only resize is ignored.
        if (lastWidth != scrollPane.getWidth()) {
            lastWidth = scrollPane.getWidth();
            tree.refreshScrollLayout();
        }
    }
}
