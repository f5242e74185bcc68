package com.dorritix.ui.color;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * A clickable icon, placed inside a text field by an IconLayer: a click fires an action event
 * to its listeners.
 */
public class IconButton extends JComponent {

  private final Icon icon;

  public IconButton(URL iconUrl) {
    // A null URL gives a button with no icon, zero size and nothing painted.
    this(iconUrl != null ? new ImageIcon(iconUrl) : null);
  }

  public IconButton(Icon icon) {
    this.icon = icon;
    setOpaque(false);
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // A disabled button takes the click without telling its listeners.
        if (isEnabled()) {
          fireAction();
        }
      }
    });
  }

  public void addActionListener(ActionListener listener) {
    // listenerList is JComponent's own list, shared with the component's other listener types.
    listenerList.add(ActionListener.class, listener);
  }

  public void removeActionListener(ActionListener listener) {
    listenerList.remove(ActionListener.class, listener);
  }

  /**
   * Another name of addActionListener.
   */
  public void setActionListener(ActionListener listener) {
    addActionListener(listener);
  }

  /**
   * The cursor shown while the mouse is over the icon.
   */
  public void setHoverCursor(Cursor cursor) {
    setCursor(cursor);
  }

  private void fireAction() {
    // The command is null, so listeners tell buttons apart by the event source.
    ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
    for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
      l.actionPerformed(event);
    }
  }

  @Override
  public Dimension getPreferredSize() {
    return icon == null ? new Dimension(0, 0)
        : new Dimension(icon.getIconWidth(), icon.getIconHeight());
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (icon != null) {
      // Centred in whatever bounds the layout gives. For example, a 16 pixel icon in 20 pixels
      // starts at 2.
      icon.paintIcon(this, g, (getWidth() - icon.getIconWidth()) / 2,
          (getHeight() - icon.getIconHeight()) / 2);
    }
  }
}
