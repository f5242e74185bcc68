package com.dlsc.djt.b;

import javax.swing.event.ChangeListener;

/**
 * Stand-in for the DLSC date/time components (obfuscated commercial library, not on Maven Central):
 * an editor bound to a {@link k_2} item; the item tells it of value changes through
 * {@code stateChanged} (see {@link k_2#b(b)}).
 */
public interface b extends ChangeListener {
}
