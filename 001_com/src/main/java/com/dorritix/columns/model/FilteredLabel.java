package com.dorritix.columns.model;

import com.dorritix.ui.SwingHelper;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Label component for custom renderer components that prevents any changes to the component (revalidate(), repaint(), etc.) except in
 * paintComponent method. This makes sure this component only exists in the renderer.
 * <p>
 * Also allows setting antialiasing for text.
 * 
 */
public class FilteredLabel extends JLabel {

    private final boolean filterEvents;

    /**
     * Creating components that filter events stops propagation of most events to listeners.
     */
    public FilteredLabel() {
        this(false);
    }

    /**
     * Creating components that filter events stops propagation of most events to listeners.
     * @param filterEvents
     */
    public FilteredLabel(boolean filterEvents) {
        this.filterEvents = filterEvents;
    }

    @Override
    public void updateUI() {
        // The UI is fixed to BasicLabelUI whatever the look and feel is. The label is not opaque,
        // so the host background shows through unless paintComponent fills it.
        setUI(new BasicLabelUI());
        setOpaque(false);
    }

    @Override
    public void paintComponent(Graphics g) {
        SwingHelper.applyTextAntialias(g, false);
        super.paintComponent(g);
    }

    /**
     * With validation and repaint turned off, changes made while rendering a cell queue no layout
     * or paint work. The host paints the label itself.
     */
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
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Without filterEvents every change is passed on. With it, only "text" object changes are
        // passed on, and all boolean changes are dropped.
        if (!filterEvents) {
            super.firePropertyChange(propertyName, oldValue, newValue);
        } else if (propertyName == "text") {
            super.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    @Override
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        if (!filterEvents) {
            super.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

}
