package com.dorritix.columns.model;

import com.dorritix.ui.OpaquePanel;

import java.awt.Rectangle;

/**
 * Panel which fits the size whthin bounds defined by layout manager when resizing.
 * 
 */
public class FittedPanel extends OpaquePanel {

    private boolean fitToContent = false;

    /**
     * Create panel.
     * @param opaque
     * @param fitToContent
     */
    public FittedPanel(boolean opaque, boolean fitToContent) {
        super(opaque);
        this.fitToContent = fitToContent;
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // The width is capped at the preferred layout width plus 2 and is never widened. A
        // preferred width of 120 gives 122 when 300 is offered, and 100 when 100 is offered.
        if (fitToContent) {
            int maxWidth = (getLayout() != null) ? getLayout().preferredLayoutSize(this).width
                    : getPreferredSize().width;
            width = Math.min(maxWidth + 2, width);
        }
        super.setBounds(x, y, width, height);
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
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Only "text" object changes are passed on; every boolean property change is dropped.
        if (propertyName == "text") {
            super.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    @Override
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
    }
}
