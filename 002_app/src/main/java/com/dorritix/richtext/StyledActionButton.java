/*
 * Plain button counterpart of ActionToggleButton with the same ActionFactory wiring:
 * configureButton sets it up, an ActionButtonSync made here follows later changes, and the bundle
 * and icon setters go to the action when there is one.
 */
package com.dorritix.richtext;

import com.jidesoft.swing.JideButton;
import com.dorritix.ui.imaging.IconRegistry;
import com.dorritix.utils.LocaleUtils;

import java.awt.Font;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

/**
 * Button that keeps itself synchronized with an ActionFactory action.
 */
public class StyledActionButton extends JideButton {

  private PropertyChangeListener actionChangeListener;

  public StyledActionButton() {
    super();
  }

  public StyledActionButton(Action action) {
    super(action);
  }

  public JToolTip createToolTip() {
    RichTextToolTip tip = new RichTextToolTip();
    tip.setComponent(this);
    return tip;
  }

  /**
   * Removes the stored ActionButtonSync from the action, so the action stops holding it.
   */
  protected void finalize() throws Throwable {
    if (getAction() instanceof ActionFactory) {
      getAction().removePropertyChangeListener(actionChangeListener);
      actionChangeListener = null;
    }
    super.finalize();
  }

  public void setBundleText(String bundleName, String bundleKey) {
    if (getAction() instanceof ActionFactory) {
      ((ActionFactory) getAction()).setBundle(bundleName, bundleKey);
    } else {
      setText(LocaleUtils.getString(bundleName, bundleKey));
    }
  }

  public void setBundleToolTip(String bundleName, String bundleKey) {
    if (getAction() instanceof ActionFactory) {
      ((ActionFactory) getAction()).setToolTipBundle(bundleName, bundleKey);
    } else {
      setToolTipText(LocaleUtils.getString(bundleName, bundleKey));
    }
  }

  public void setIconRef(String iconRef) {
    if (getAction() instanceof ActionFactory) {
      ((ActionFactory) getAction()).setIconRef(iconRef);
    } else if (iconRef != null) {
      setIcon(IconRegistry.getIcon(iconRef));
    }
  }

  protected void configurePropertiesFromAction(Action a) {
    if (a instanceof ActionFactory) {
      ((ActionFactory) a).configureButton(this);
    } else {
      super.configurePropertiesFromAction(a);
    }
  }

  protected PropertyChangeListener createActionPropertyChangeListener(Action a) {
    if (a instanceof ActionFactory) {
      // Stored for finalize; Swing's setAction registers the returned listener on the action.
      return actionChangeListener = ((ActionFactory) a).createButtonListener(this);
    }

    return super.createActionPropertyChangeListener(a);
  }

  public void updateUI() {
    super.updateUI();

    // When LocaleUtils.localeChanged is set, refresh re-fires the bundle keys so text and tooltip
    // are looked up again, then the icons are reloaded.
    if (LocaleUtils.localeChanged && getAction() instanceof ActionFactory) {
      ((ActionFactory) getAction()).refresh();
      ((ActionFactory) getAction()).updateIcons();
    }

    // A font chosen by the caller stays; only a look-and-feel font is swapped for Button.font, or
    // plain 12-point Dialog when that is missing. No Aqua scaling happens here.
    if (getFont() instanceof UIResource) {
      Font font = UIManager.getFont("Button.font");

      if (font == null) {
        font = new Font("Dialog", Font.PLAIN, 12);
      }

      setFont(font);
    }
  }
}
