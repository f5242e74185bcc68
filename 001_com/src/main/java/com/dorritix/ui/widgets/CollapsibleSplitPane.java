package com.dorritix.ui.widgets;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * A split pane whose left side is a card panel: when the divider is moved closer than the
 * threshold to the edge, the collapsed card is shown, otherwise the expanded one.
 */
public class CollapsibleSplitPane extends JSplitPane implements PropertyChangeListener {

  private JPanel cards;
  private String expandedCard;
  private String collapsedCard;
  private int threshold;
  /**
   * -1 means no minimum has been set, and applyMinSize then leaves the component alone.
   */
  private int minLeft = -1;
  private int minRight = -1;

  public CollapsibleSplitPane() {
    super(HORIZONTAL_SPLIT);
  }

  public void configure(JPanel cardPanel, String expandedCardName, String collapsedCardName,
      int collapseThreshold) {
    this.cards = cardPanel;
    this.expandedCard = expandedCardName;
    this.collapsedCard = collapsedCardName;
    this.threshold = collapseThreshold;
    // Removing first keeps repeated configure calls from registering the listener twice.
    removePropertyChangeListener(DIVIDER_LOCATION_PROPERTY, this);
    addPropertyChangeListener(DIVIDER_LOCATION_PROPERTY, this);
  }

  /**
   * The smallest widths the left and right sides may be dragged to.
   */
  public void setMinSizes(int left, int right) {
    minLeft = left;
    minRight = right;
    applyMinSize(getLeftComponent(), minLeft);
    applyMinSize(getRightComponent(), minRight);
  }

  @Override
  public void setLeftComponent(Component comp) {
    super.setLeftComponent(comp);
    applyMinSize(comp, minLeft);
  }

  @Override
  public void setRightComponent(Component comp) {
    super.setRightComponent(comp);
    applyMinSize(comp, minRight);
  }

  private static void applyMinSize(Component comp, int width) {
    if (comp != null && width >= 0) {
      // Only the width matters in a horizontal split; the height of 0 sets no vertical limit.
      comp.setMinimumSize(new Dimension(width, 0));
    }
  }

  public void propertyChange(PropertyChangeEvent evt) {
    if (cards == null || !(cards.getLayout() instanceof CardLayout)) {
      return;
    }
    // A negative location (not laid out yet) shows the expanded card. With threshold 40, a divider
    // at 30 collapses and one at 40 expands.
    int location = getDividerLocation();
    ((CardLayout) cards.getLayout()).show(cards,
        location >= 0 && location < threshold ? collapsedCard : expandedCard);
  }
}
