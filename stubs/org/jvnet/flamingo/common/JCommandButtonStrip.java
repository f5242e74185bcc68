// Stand-in for Flamingo 4 (org.jvnet.flamingo, not on Maven Central): only what ButtonStripPanel uses.
package org.jvnet.flamingo.common;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/** A horizontal strip of command buttons. */
public class JCommandButtonStrip extends JPanel {
    private CommandButtonDisplayState displayState = CommandButtonDisplayState.MEDIUM;

    public JCommandButtonStrip() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setOpaque(false);
    }

    /**
     * Only stored, whereas Flamingo lays out the strip's buttons by the state.
     */
    public void setDisplayState(CommandButtonDisplayState displayState) {
        this.displayState = displayState;
    }
}
