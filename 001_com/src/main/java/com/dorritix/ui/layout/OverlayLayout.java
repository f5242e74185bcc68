package com.dorritix.ui.layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ScrollPaneLayout;

/**
 * Lays out a container with its own layout (the BorderLayout given, or, without one, the scroll
 * pane layout, so it can be set on a JScrollPane) and places the components added with the
 * constraint "overlay" centred on top, at their set size or else their preferred size.
 */
public class OverlayLayout extends ScrollPaneLayout implements LayoutManager2 {

  public static final String OVERLAY = "overlay";

  private final BorderLayout border;
  private final List<Component> overlays = new ArrayList<Component>();

  public OverlayLayout() {
    this(null);
  }

  public OverlayLayout(BorderLayout border) {
    this.border = border;
  }

  public void addLayoutComponent(Component comp, Object constraints) {
    // The overlay constraint is checked first. Without a BorderLayout, only String constraints
    // reach the scroll pane layout; other components are not laid out.
    if (OVERLAY.equals(constraints)) {
      overlays.add(comp);
    } else if (border != null) {
      border.addLayoutComponent(comp, constraints);
    } else if (constraints instanceof String) {
      super.addLayoutComponent((String) constraints, comp);
    }
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
    addLayoutComponent(comp, name);
  }

  @Override
  public void removeLayoutComponent(Component comp) {
    // An overlay is only in the list, so removing it skips the other layouts.
    if (overlays.remove(comp)) {
      return;
    }
    if (border != null) {
      border.removeLayoutComponent(comp);
    } else {
      super.removeLayoutComponent(comp);
    }
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    // Overlays never count toward the container's size.
    return border != null ? border.preferredLayoutSize(parent) : super.preferredLayoutSize(parent);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return border != null ? border.minimumLayoutSize(parent) : super.minimumLayoutSize(parent);
  }

  public Dimension maximumLayoutSize(Container target) {
    // Without a BorderLayout there is no upper bound.
    return border != null ? border.maximumLayoutSize(target)
        : new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  public float getLayoutAlignmentX(Container target) {
    return 0.5f;
  }

  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }

  public void invalidateLayout(Container target) {
    if (border != null) {
      border.invalidateLayout(target);
    }
  }

  @Override
  public void layoutContainer(Container parent) {
    if (border != null) {
      border.layoutContainer(parent);
    } else {
      super.layoutContainer(parent);
    }
    for (Component c : overlays) {
      Dimension d = c.getSize();
      // A zero size means the overlay has not been sized yet, so its preferred size is used.
      if (d.width <= 0 || d.height <= 0) {
        d = c.getPreferredSize();
      }
      // An overlay larger than the parent gets a negative offset. Example: parent 300 wide,
      // overlay 400 gives x -50.
      c.setBounds((parent.getWidth() - d.width) / 2, (parent.getHeight() - d.height) / 2, d.width,
          d.height);
    }
  }
}
