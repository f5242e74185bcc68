package com.dorritix.ui.layout;

import static org.junit.Assert.assertEquals;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.junit.Test;

/**
 * The login panel and the module lists put a busy indicator over their content with the
 * "overlay" constraint (LoginPanel, ActivitiesPanel).
 */
public class OverlayLayoutTest {

  @Test
  public void overlayIsCentredOverTheBorderLayoutContent() {
    JPanel panel = new JPanel(new BorderLayout());
    // The overlay layout wraps the panel's own BorderLayout, so North and Center below keep their
    // usual places.
    panel.setLayout(new OverlayLayout((BorderLayout) panel.getLayout()));
    JLabel north = new JLabel("status");
    JPanel center = new JPanel();
    JLabel busy = new JLabel();
    busy.setBounds(0, 0, 30, 30);
    panel.add(north, "North");
    panel.add(center, "Center");
    // Index 0 puts the label first among the children, which Swing paints last, on top.
    panel.add(busy, "overlay", 0);
    panel.setSize(200, 100);
    panel.doLayout();

    assertEquals(200, center.getWidth());
    assertEquals(100 - north.getPreferredSize().height, center.getHeight());
    // Centred over the whole 200 x 100 panel, not over the center region: (200 - 30) / 2 = 85 and
    // (100 - 30) / 2 = 35.
    assertEquals(85, busy.getX());
    assertEquals(35, busy.getY());
    assertEquals(new Dimension(30, 30), busy.getSize());
  }

  @Test
  public void scrollPaneKeepsItsViewportUnderTheOverlay() {
    JScrollPane scroll = new JScrollPane(new JPanel());
    // This replaces the scroll pane's own layout, and the last assertion checks the viewport still
    // fills the area inside the insets.
    scroll.setLayout(new OverlayLayout());
    JLabel busy = new JLabel("Loading");
    scroll.add(busy, "overlay", 0);
    scroll.setSize(300, 200);
    scroll.doLayout();

    Dimension d = busy.getPreferredSize();
    assertEquals((300 - d.width) / 2, busy.getX());
    assertEquals((200 - d.height) / 2, busy.getY());
    assertEquals(300 - scroll.getInsets().left - scroll.getInsets().right,
        scroll.getViewport().getWidth());
  }
}
