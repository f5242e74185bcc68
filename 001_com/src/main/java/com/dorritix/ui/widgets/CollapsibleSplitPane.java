package com.dorritix.ui.widgets;

import java.awt.CardLayout;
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

  public CollapsibleSplitPane() {
    super(HORIZONTAL_SPLIT);
  }

  public void configure(JPanel cardPanel, String expandedCardName, String collapsedCardName,
      int collapseThreshold) {
    this.cards = cardPanel;
    this.expandedCard = expandedCardName;
    this.collapsedCard = collapsedCardName;
    this.threshold = collapseThreshold;
    removePropertyChangeListener(DIVIDER_LOCATION_PROPERTY, this);
    addPropertyChangeListener(DIVIDER_LOCATION_PROPERTY, this);
  }

  public void propertyChange(PropertyChangeEvent evt) {
    if (cards == null || !(cards.getLayout() instanceof CardLayout)) {
      return;
    }
    int location = getDividerLocation();
    ((CardLayout) cards.getLayout()).show(cards,
        location >= 0 && location < threshold ? collapsedCard : expandedCard);
  }
}
