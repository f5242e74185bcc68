/*
 * Keeps one Swing button in step with an ActionFactory action: the action reports each property
 * change to this listener, which copies the new value onto the button. Text and tooltip events
 * carry a bundle key, resolved through LocaleUtils with the action's bundle name before it is
 * shown. The button is held only weakly, so this listener does not keep it alive; once it is
 * collected, the next event removes the listener from the action.
 */
package com.dorritix.richtext;

import com.dorritix.utils.LocaleUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Class that synchronizes property changes for an action with a button.
 */
class ActionButtonSync implements PropertyChangeListener {

  WeakReference buttonRef;
  ActionFactory action;

  ActionButtonSync(AbstractButton button, ActionFactory action) {
    buttonRef = new WeakReference(button);
    this.action = action;
  }

  public void propertyChange(PropertyChangeEvent e) {
    String prop = e.getPropertyName();
    AbstractButton button = (AbstractButton) buttonRef.get();

    // The button has been garbage-collected, so the listener detaches itself; until the action
    // fires again it stays registered.
    if (button == null) {
      action.removePropertyChangeListener(this);
      return;
    }

    if (e.getPropertyName().equals(ActionFactory.BUNDLE_STRING_NAME)) {
      // A hideActionText client property set to anything other than Boolean.FALSE makes the button
      // keep its own text.
      Boolean hide = (Boolean) button.getClientProperty("hideActionText");
      if (hide != null && hide != Boolean.FALSE) {
        return;
      }

      String key = (String) e.getNewValue();
      String text;
      String append;
      // overrideActionText replaces the action's key, and appendActionText is added after the
      // resolved string; for key "save" with append "..." the text is the looked-up string
      // followed by "...".
      String override = (String) button.getClientProperty("overrideActionText");
      if (override != null) {
        text = LocaleUtils.getString(action.bundleName, override);
      } else {
        text = LocaleUtils.getString(action.bundleName, key);
      }
      if ((append = (String) button.getClientProperty("appendActionText"))
          != null) {
        text = text + append;
      }
      button.setText(text);
      button.repaint();
    } else if (e.getPropertyName().equals(ActionFactory.TOOL_TIP_BUNDLE_STRING_NAME)) {
      // Menu items take no tooltip from the action.
      if (!(button instanceof JMenuItem)) {
        String key = (String) e.getNewValue();
        String text = LocaleUtils.getString(action.bundleName, key);
        button.setToolTipText(text);
      }
    } else if (prop.equals("enabled")) {
      button.setEnabled(((Boolean) e.getNewValue()).booleanValue());
      button.repaint();
    } else if (e.getPropertyName().equals(ActionFactory.LARGE_ICON)) {
      if (!(button instanceof JMenuItem)) {
        button.setIcon((Icon) e.getNewValue());
        button.invalidate();
        button.repaint();
      }
    } else if (e.getPropertyName().equals(ActionFactory.SMALL_ICON)) {
      // If we are displaying large icons for this action, ignore small icon changes
      if (!(button instanceof JMenuItem) && ActionFactory.preferLargeIcons) {
        if (action.getValue(ActionFactory.LARGE_ICON) != null) {
          return;
        }
      }

      button.setIcon((Icon) e.getNewValue());
      button.invalidate();
      button.repaint();
    } else if (e.getPropertyName().equals(Action.ACCELERATOR_KEY)) {
      if (button instanceof JMenuItem) {
        KeyStroke ks = (KeyStroke) e.getNewValue();
        ((JMenuItem) button).setAccelerator(ks);
        button.invalidate();
        button.repaint();
      }
    } else if (e.getPropertyName().equals(Action.MNEMONIC_KEY)) {
      // The event value must be an Integer; null or another type fails in the cast or the
      // unboxing.
      button.setMnemonic(((Integer) e.getNewValue()).intValue());
      button.invalidate();
      button.repaint();
    } else if (e.getPropertyName().equals(Action.ACTION_COMMAND_KEY)) {
      button.setActionCommand((String) e.getNewValue());
    }
  }
}
