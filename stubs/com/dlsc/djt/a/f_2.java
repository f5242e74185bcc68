package com.dlsc.djt.a;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Stand-in for the DLSC date/time components (obfuscated commercial library, not on Maven Central):
 * a panel with a {@link L} header (and its {@link E} corner) above a grid.
 */
public class f_2 extends JComponent {

  private final com.dlsc.djt.b.f_2 grid;

  public f_2(L header, com.dlsc.djt.b.f_2 grid, E corner) {
    this.grid = grid;
    setLayout(new BorderLayout());
    JPanel top = new JPanel(new BorderLayout());
    if (corner != null) {
      top.add(corner, BorderLayout.WEST);
    }
    if (header != null) {
      top.add(header, BorderLayout.CENTER);
    }
    add(top, BorderLayout.NORTH);
    add(grid, BorderLayout.CENTER);
  }

  public com.dlsc.djt.b.f_2 a() {
    return grid;
  }
}
