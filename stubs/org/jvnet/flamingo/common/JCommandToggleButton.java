// Stand-in for Flamingo 4 (org.jvnet.flamingo, not on Maven Central): only what ButtonStripPanel uses.
package org.jvnet.flamingo.common;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/** A command toggle button: a plain Swing toggle button with text and icon. */
public class JCommandToggleButton extends JToggleButton {
    /**
     * Takes any Icon, whereas Flamingo's constructor takes a ResizableIcon.
     */
    public JCommandToggleButton(String text, Icon icon) {
        super(text, icon);
    }
}
