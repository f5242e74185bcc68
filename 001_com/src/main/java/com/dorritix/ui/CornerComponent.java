package com.dorritix.ui;

import com.dorritix.h.header.HeaderPainter;
import com.dorritix.utils.LocaleUtils;

import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * A header label in the look of a table header: placed as a scroll pane's column header (or
 * corner) it titles a list or tree. raised picks the raised header border; the background is
 * painted by a HeaderPainter.
 */
public class CornerComponent extends JLabel {

  protected HeaderPainter headerPainter;
  protected boolean raised;

  public CornerComponent(boolean raised, boolean painted) {
    super();
    this.raised = raised;
    if (painted) {
      headerPainter = new HeaderPainter();
    }
    // Not opaque, so JLabel does not fill over the header painter's background.
    setOpaque(false);
  }

  /**
   * @param bundle resource bundle of the text key, or null when text is the text itself
   */
  public CornerComponent(boolean raised, String bundle, String text) {
    // Always painted here, so headerPainter exists for getBorder below.
    this(raised, true);
    setText(bundle != null ? LocaleUtils.getString(bundle, text) : text);
    setBorder(headerPainter.getBorder(raised));
    setBackground(HeaderPainter.getBackgroundColor(this, true));
  }

  /**
   * Makes this label the column header of the scroll pane.
   */
  public void attachTo(JScrollPane scrollPane) {
    // All four attach methods do the same: the label becomes the column header, not a corner.
    scrollPane.setColumnHeaderView(this);
  }

  public void attachToScrollPane(JScrollPane scrollPane) {
    attachTo(scrollPane);
  }

  public void install(JScrollPane scrollPane) {
    attachTo(scrollPane);
  }

  public void installOn(JScrollPane scrollPane) {
    attachTo(scrollPane);
  }

  @Override
  protected void paintComponent(Graphics g) {
    // The painter goes first, then the label text on top of it.
    if (headerPainter != null) {
      headerPainter.paint(g, this);
    }
    super.paintComponent(g);
  }
}
