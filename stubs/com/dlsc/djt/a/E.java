package com.dlsc.djt.a;

import javax.swing.JComponent;

/**
 * Stand-in for the DLSC date/time components (obfuscated commercial library, not on Maven Central):
 * the corner piece that a {@link f_2} panel places beside its {@link L} header.
 */
public class E extends JComponent {
}
