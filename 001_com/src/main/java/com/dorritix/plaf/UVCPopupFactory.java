package com.dorritix.plaf;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.Popup;
import javax.swing.PopupFactory;

/**
 * Popup factory that records whether a menu popup is showing (read by name through
 * SwingHelper.isMenuPopupActive). install() makes it the shared factory; uninstall() puts the
 * previous one back.
 */
public class UVCPopupFactory extends PopupFactory {

  public static boolean bMenuPopupActive = false;

  private static PopupFactory previous = null;

  private final PopupFactory delegate;

  private UVCPopupFactory(PopupFactory delegate) {
    this.delegate = delegate;
  }

  /**
   * Repeated installs are no-ops, so previous always holds the factory that was there before ours.
   */
  public static synchronized void install() {
    PopupFactory current = PopupFactory.getSharedInstance();
    if (current instanceof UVCPopupFactory) {
      return;
    }
    previous = current;
    PopupFactory.setSharedInstance(new UVCPopupFactory(current));
  }

  public static synchronized void uninstall() {
    // Another factory installed after ours is left in place; only our own is swapped back.
    if (previous != null && PopupFactory.getSharedInstance() instanceof UVCPopupFactory) {
      PopupFactory.setSharedInstance(previous);
    }
    previous = null;
    // Cleared here so a menu showing at uninstall does not leave the flag stuck at true.
    bMenuPopupActive = false;
  }

  @Override
  public Popup getPopup(Component owner, Component contents, int x, int y) {
    final Popup popup = delegate.getPopup(owner, contents, x, y);
    if (!(contents instanceof JPopupMenu)) {
      return popup;
    }
    return new Popup() {
      @Override
      public void show() {
        // The flag is set before showing, so anything reacting to the show already sees it true.
        bMenuPopupActive = true;
        popup.show();
      }

      @Override
      public void hide() {
        bMenuPopupActive = false;
        popup.hide();
      }
    };
  }
}
