// Stand-in for Flamingo 4 (org.jvnet.flamingo, not on Maven Central): only what ButtonStripPanel uses.
package org.jvnet.flamingo.common.icon;

import java.awt.Dimension;

import javax.swing.Icon;

/** An icon that the command buttons may ask to take another size. */
public interface ResizableIcon extends Icon {
    void setDimension(Dimension newDimension);
}
