package com.dorritix.swingext;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A strip of segmented buttons (the Flamingo strip when it is present, else a plain panel). The
 * versions of this code name each member in two or three ways; the defaults make the names stand
 * for one another, and an implementation gives one name of each.
 */
public interface ButtonStripHandlerInterface {

  /**
   * Each default calls its partner. An implementation that overrides neither name of a pair makes
   * every call recurse until a StackOverflowError.
   */
  AbstractButton addButton(String bundle, String text, Icon icon, boolean isFirst, boolean isLast,
      ActionListener listener);

  default AbstractButton createButton(String bundle, String text, Icon icon, boolean isFirst,
      boolean isLast, ActionListener listener) {
    return addButton(bundle, text, icon, isFirst, isLast, listener);
  }

  /**
   * addGroupedButton and addToggleButton form one pair; the selected/smallStyle createButton
   * always goes through addGroupedButton.
   */
  default AbstractButton addGroupedButton(String bundle, String text, Icon icon, boolean isFirst,
      boolean isLast, ActionListener listener, boolean selected, boolean smallStyle) {
    return addToggleButton(bundle, text, icon, isFirst, isLast, listener, selected, smallStyle);
  }

  default AbstractButton addToggleButton(String bundle, String text, Icon icon, boolean isFirst,
      boolean isLast, ActionListener listener, boolean selected, boolean smallStyle) {
    return addGroupedButton(bundle, text, icon, isFirst, isLast, listener, selected, smallStyle);
  }

  default AbstractButton createButton(String bundle, String text, Icon icon, boolean isFirst,
      boolean isLast, ActionListener listener, boolean selected, boolean smallStyle) {
    return addGroupedButton(bundle, text, icon, isFirst, isLast, listener, selected, smallStyle);
  }

  /**
   * getComponent and getStripComponent form the pair; getButtonPanel and getContainer always reach
   * getComponent.
   */
  default JComponent getComponent() {
    return getStripComponent();
  }

  default JComponent getStripComponent() {
    return getComponent();
  }

  default JComponent getButtonPanel() {
    return getComponent();
  }

  default JComponent getContainer() {
    return getComponent();
  }
}
