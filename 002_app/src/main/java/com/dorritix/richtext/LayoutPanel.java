/*
 * Panel whose opacity is fixed at construction and reapplied after every look-and-feel update,
 * because updateUI can reset it.
 */
package com.dorritix.richtext;

import javax.swing.JPanel;

public class LayoutPanel extends JPanel {
    private boolean forceOpaque = false;

    public LayoutPanel() {
        this(false);
    }

    public LayoutPanel(boolean opaque) {
        super();
        forceOpaque = opaque;
        setOpaque(forceOpaque);
    }

    /**
     * Only stores the flag; the opacity changes at the next updateUI.
     */
    public void setForceOpaque(boolean forceOpaque) {
        this.forceOpaque = forceOpaque;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        this.setOpaque(forceOpaque);
    }
}
