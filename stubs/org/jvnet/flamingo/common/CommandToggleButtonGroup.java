// Stand-in for Flamingo 4 (org.jvnet.flamingo, not on Maven Central): only what ButtonStripPanel uses.
package org.jvnet.flamingo.common;

import javax.swing.ButtonGroup;

/** Toggle buttons of which at most one is selected, as Swing's ButtonGroup keeps them. */
public class CommandToggleButtonGroup extends ButtonGroup {
}
