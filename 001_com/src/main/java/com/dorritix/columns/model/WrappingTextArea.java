package com.dorritix.columns.model;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JTextArea;
import javax.swing.plaf.basic.BasicTextAreaUI;

/**
 * Special text area that not only wraps the text but is optimized for rendering and is not editable 
 * for use in renderers and other places where text is presented as multiple lines.
 * 
 */
public class WrappingTextArea extends JTextArea {
    /**
     * -1 means no fixed row count. Any value of 0 or less leaves the maximum height unchanged.
     */
    private int fixedRows = -1;

    public WrappingTextArea() {
        super();
        setEditable(false);
        setLineWrap(true);
    }

    @Override
    public void updateUI() {
        // Uses the basic text area UI, transparent and borderless, whatever the look and feel is.
        setUI(new BasicTextAreaUI());
        setOpaque(false);
        setBorder(null);
    }

    /**
     * Sets the row count and limits the maximum height to the preferred height.
     * @param rows
     */
    public void setFixedRows(int rows) {
        setRows(rows);
        this.fixedRows = rows;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension getMaximumSize() {
        Dimension d = super.getMaximumSize();
        if (fixedRows > 0) {
            // With fixed rows the maximum height equals the preferred height, so layouts cannot
            // stretch the area taller than its row count.
            d.height = getPreferredSize().height;
        }
        return d;
    }

    @Override
    public void validate() {
        // dissallow validation on cached components
    }

    @Override
    public void revalidate() {
        // dissallow validation on cached components
    }

    @Override
    public void repaint(long tm, int x, int y, int width, int height) {
        // no need to repaint anything but rendering panel
    }

    @Override
    public void repaint(Rectangle r) {
        // no need to repaint anything but rendering panel
    }

    @Override
    public void repaint() {
        // no need to repaint anything but rendering panel
    }

    @Override
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        // Only these three names are passed on; all other boolean property changes are dropped. A
        // null name throws a NullPointerException.
        if (propertyName.equals("lineWrap") || propertyName.equals("wrapStyleWord")
                || propertyName.equals("tabSize")) {
            super.firePropertyChange(propertyName, oldValue, newValue);
        }
    }
}
