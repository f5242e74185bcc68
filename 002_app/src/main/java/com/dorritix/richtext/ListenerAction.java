/*
 * Action that forwards actionPerformed to one ActionListener, held strongly or through a
 * WeakReference as chosen at construction; the factory's cached actions use the weak form.
 */
package com.dorritix.richtext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Implements a generic action to hold a listener. Listeners are either weakly referenced or not.
 */
class ListenerAction extends ActionFactory {

  private Object listener;

  ListenerAction(
      String bundleName, String bundleKey, String toolTipBundleKey, String command,
      ActionListener actionListener, boolean weak, boolean acceleratorEnabled,
      boolean mnemonicEnabled, boolean useLocaleLookup) {

    super(bundleName, bundleKey, toolTipBundleKey, command, acceleratorEnabled, mnemonicEnabled,
        useLocaleLookup);

    if (actionListener != null) {
      // The weak form lets the listener be collected while the action is still cached or attached
      // to buttons.
      if (weak) {
        listener = new WeakReference(actionListener);
      } else {
        listener = actionListener;
      }
    }
  }

  public void actionPerformed(ActionEvent e) {
    ActionListener callback;

    // A cleared reference or a null listener turns the event into a no-op, with no error.
    if (listener instanceof Reference) {
      if ((callback = (ActionListener) ((Reference) listener).get()) != null) {
        callback.actionPerformed(e);
      }
    } else if ((listener instanceof ActionListener)) {
      ((ActionListener) listener).actionPerformed(e);
    }
  }
}
