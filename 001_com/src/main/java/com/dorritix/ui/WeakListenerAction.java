/*
 * An action that forwards actionPerformed to an ActionListener held either directly or through a
 * WeakReference. The shared cached actions use the weak form, so the cache does not keep listeners
 * alive. After the listener has been collected, or when there is none, events are silently
 * dropped.
 */
package com.dorritix.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

class WeakListenerAction extends LocalizedAction {
  /**
   * Holds an ActionListener, a WeakReference to one, or null; actionPerformed tells these apart by
   * type.
   */
  private Object listener;

  /**
   * Set useWeakListener to true to add wrapper weak reference to the listener.
   */
  WeakListenerAction(String resourcesName, String bundleKey, String bundleTipKey,
      String actionCommandKey, ActionListener listener, boolean useWeakListener,
      boolean hasAccelerator, boolean hasMnemonic, boolean useLocaleKeys) {
    super(resourcesName, bundleKey, bundleTipKey, actionCommandKey, hasAccelerator, hasMnemonic,
        useLocaleKeys);
    if (listener != null) {
      if (useWeakListener) {
        this.listener = new WeakReference(listener);
      } else {
        this.listener = listener;
      }
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (listener instanceof Reference) {
      // The referent may already have been collected, in which case the event is ignored.
      ActionListener l = (ActionListener) ((Reference) listener).get();
      if (l != null) {
        l.actionPerformed(e);
      }
    } else if (listener instanceof ActionListener) {
      ((ActionListener) listener).actionPerformed(e);
    }
  }
}
