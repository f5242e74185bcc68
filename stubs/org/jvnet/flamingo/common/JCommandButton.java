// Stand-in for Flamingo 4 (org.jvnet.flamingo, not on Maven Central): only what ButtonStripPanel uses.
package org.jvnet.flamingo.common;

import javax.swing.Icon;
import javax.swing.JButton;

/** A command button: a plain Swing button with text and icon. */
public class JCommandButton extends JButton {
    /**
     * Takes any Icon, whereas Flamingo's constructor takes a ResizableIcon.
     */
    public JCommandButton(String text, Icon icon) {
        super(text, icon);
    }
}
