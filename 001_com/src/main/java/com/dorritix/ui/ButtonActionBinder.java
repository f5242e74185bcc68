/*
 * Keeps a Swing button in step with a LocalizedAction by listening to the action's property
 * changes and copying each changed value onto the button. It is created by
 * LocalizedAction.createButtonListener and registered on the action, which may be shared by many
 * buttons. Text and tooltip events carry a bundle key, which is resolved against the action's
 * bundleName at event time. The button is held weakly, and once it has been collected the binder
 * unregisters itself on the next event.
 */
package com.dorritix.ui;

import com.dorritix.utils.LocaleUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

class ButtonActionBinder implements PropertyChangeListener {

  /**
   * Weak, so that a long-lived shared action holding this listener does not keep the button
   * reachable.
   */
  WeakReference buttonRef;
  LocalizedAction action;

  ButtonActionBinder(AbstractButton btn, LocalizedAction action) {
    buttonRef = new WeakReference(btn);
    this.action = action;
  }

  @Override
  public void propertyChange(PropertyChangeEvent e) {
    String propertyName = e.getPropertyName();

    // Only update if there's a reference to the button, otherwise remove
    // listener and method
    AbstractButton button = (AbstractButton) buttonRef.get();
    // The button was garbage collected, so detach from the action so it stops notifying a dead
    // binder; the event itself is dropped.
    if (button == null) {
      // Remove
      action.removePropertyChangeListener(this);
      return;
    }

    if (e.getPropertyName().equals(LocalizedAction.BUNDLE_NAME_KEY)) {
      Boolean hideActionText =
          (Boolean) button.getClientProperty("hideActionText");
      // Any non-null hideActionText other than FALSE keeps the button's own label, so bundle text
      // changes are ignored.
      if ((hideActionText != null && !Boolean.FALSE.equals(hideActionText))) {
        return;
      }

      String bundleStringName = (String) e.getNewValue();
      String s = null;
      String ss = null;
      // An overrideActionText client property replaces the event's key but is looked up in the
      // same bundle. appendActionText is added unlocalized: if the bundle gives "Open" and the
      // suffix is "...", the text becomes "Open...".
      if ((ss = (String) button.getClientProperty("overrideActionText")) != null) {
        s = LocaleUtils.getLocalizedString(action.bundleName,
            ss);
      } else {
        s = LocaleUtils.getLocalizedString(action.bundleName,
            bundleStringName);
      }
      if ((ss = (String) button.getClientProperty("appendActionText")) != null) {
        s += ss;
      }
      button.setText(s);
      button.repaint();
    } else if (e.getPropertyName().equals(LocalizedAction.TOOLTIP_BUNDLE_KEY)) {
      // Tooltips are not applied to menu items
      if (!(button instanceof JMenuItem)) {
        String bundleStringName = (String) e.getNewValue();
        button.setToolTipText(
            LocaleUtils.getLocalizedString(action.bundleName, bundleStringName));
      }
    } else if (propertyName.equals("enabled")) {
      button.setEnabled((Boolean) e.getNewValue());
      button.repaint();
    } else if (e.getPropertyName().equals(LocalizedAction.LARGE_ICON_KEY)) {
      // Large icons are not applied to menu items
      if (!(button instanceof JMenuItem)) {
        button.setIcon((Icon) e.getNewValue());
        button.invalidate();
        button.repaint();
      }
    } else if (e.getPropertyName().equals(LocalizedAction.SMALL_ICON)) {
      // The small icon is applied only when no large icon will be shown: for menu items, when
      // large icons are off globally, or when the action has no large icon. Otherwise it would
      // overwrite the large icon.
      if (button instanceof JMenuItem || !LocalizedAction.useLargeIcons
          || action.getValue(LocalizedAction.LARGE_ICON_KEY) == null) {
        button.setIcon((Icon) e.getNewValue());
        button.invalidate();
        button.repaint();
      }
    } else if (e.getPropertyName().equals(LocalizedAction.ACCELERATOR_KEY)) {
      // Only menu items display accelerators, so other buttons ignore this property.
      if (button instanceof JMenuItem) {
        KeyStroke keyStroke = (KeyStroke) e.getNewValue();
        ((JMenuItem) button).setAccelerator(keyStroke);
        button.invalidate();
        button.repaint();
      }
    } else if (e.getPropertyName().equals(LocalizedAction.MNEMONIC_KEY)) {
      button.setMnemonic(((Integer) e.getNewValue()).intValue());
      button.invalidate();
      button.repaint();
    } else if (e.getPropertyName().equals(LocalizedAction.ACTION_COMMAND_KEY)) {
      button.setActionCommand((String) e.getNewValue());
    }
  }

}
