package com.dorritix.ui.layout;

import static org.junit.Assert.assertEquals;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.junit.Test;

/**
 * Where a docked toolbar sits, as CustomToolBar.getConfigString saves it with the window layout.
 */
public class ToolBarLayoutManagerTest {

  @Test
  public void reportsTheEdgeEachToolbarIsDockedAt() {
    ToolBarLayoutManager layout = new ToolBarLayoutManager();
    JPanel frame = new JPanel(layout);
    JToolBar top = new JToolBar();
    JToolBar left = new JToolBar();
    JToolBar bottom = new JToolBar();
    JToolBar right = new JToolBar();
    JPanel content = new JPanel();
    frame.add(top, BorderLayout.NORTH);
    // LINE_START and the plain string "South" are taken as well as the compass names. With the
    // default orientation, LINE_START reads back as WEST.
    frame.add(left, BorderLayout.LINE_START);
    frame.add(bottom, "South");
    frame.add(right, BorderLayout.EAST);
    frame.add(content, BorderLayout.CENTER);

    assertEquals(SwingConstants.NORTH, layout.getPosition(top));
    assertEquals(SwingConstants.WEST, layout.getPosition(left));
    assertEquals(SwingConstants.SOUTH, layout.getPosition(bottom));
    assertEquals(SwingConstants.EAST, layout.getPosition(right));
    assertEquals(SwingConstants.CENTER, layout.getPosition(content));
  }

  @Test
  public void toolbarOutsideTheLayoutHasNoPosition() {
    ToolBarLayoutManager layout = new ToolBarLayoutManager();
    JPanel frame = new JPanel(layout);
    JToolBar bar = new JToolBar();
    frame.add(bar, BorderLayout.NORTH);
    frame.remove(bar);
    // -1 once removed: the layout must forget the toolbar on removal rather than report its last
    // edge.
    assertEquals(-1, layout.getPosition(bar));
  }
}
