package com.dorritix.ui;

import com.dorritix.editor.ui.IconLoader;
import com.dorritix.utils.LocaleUtils;

import java.awt.Dimension;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JToolTip;

/**
 * Custom checkbox component, very similar to buttons.
 */
public class LocalizedCheckBox extends JCheckBox {

  private PropertyChangeListener propertyListener;

  public LocalizedCheckBox() {
    super();
    // Non-opaque so the parent's background shows through behind the box.
    setOpaque(false);
  }

  public LocalizedCheckBox(String text) {
    super(text);
    setOpaque(false);
  }

  public LocalizedCheckBox(Action action) {
    super(action);
    setOpaque(false);
  }

  public JToolTip createToolTip() {
    CustomToolTip tip = new CustomToolTip();
    tip.setComponent(this);
    return tip;
  }

  /**
   * Detaches this checkbox's binder from a shared action that may outlive it.
   */
  protected void finalize() throws Throwable {
    if (getAction() instanceof LocalizedAction) {
      getAction().removePropertyChangeListener(propertyListener);
      propertyListener = null;
    }
    super.finalize();
  }

  /**
   * This method causes the Action to update all associated buttons
   *
   * @param bundleName
   * @param bundleStringName
   */
  public void setLocalizedText(String bundleName, String bundleStringName) {
    // This will use the LocalizedAction's PropertyChange to update buttons
    if (getAction() instanceof LocalizedAction) {
      ((LocalizedAction) getAction()).setBundleName(bundleName,
          bundleStringName);
    }
    // If we aren't using localized actions, just set the text directly.
    else {
      setText(LocaleUtils.getLocalizedString(bundleName, bundleStringName));
    }
  }

  /**
   * Sets the tooltip for this button after being translated
   *
   * @param bundleName
   * @param bundleStringName
   */
  public void setLocalizedToolTip(String bundleName, String bundleStringName) {
    // This will use the LocalizedAction's PropertyChange to update buttons
    if (getAction() instanceof LocalizedAction) {
      ((LocalizedAction) getAction()).setTooltipBundleName(bundleName,
          bundleStringName);
    }
    // Set the tooltip if we arent' using the localizedAction.
    else {
      setToolTipText(LocaleUtils.getLocalizedString(bundleName, bundleStringName));
    }
  }

  /**
   * Sets the icon. If there is a LocalizedAction bound to the button, the action gets changed and
   * the action's listeners will be notified of the new icon name.
   *
   * @param iconName
   */
  public void setLocalizedIcon(String iconName) {
    if (getAction() instanceof LocalizedAction) {
      ((LocalizedAction) getAction()).setIconRef(iconName);
    } else if (iconName != null) {
      this.setIcon(IconLoader.load(iconName));
    }
  }

  /**
   * Replaces Swing's standard property copying so text and tooltips come from bundle keys.
   */
  protected void configurePropertiesFromAction(Action a) {
    if (a instanceof LocalizedAction) {
      ((LocalizedAction) a).configureButton(this);
    } else {
      super.configurePropertiesFromAction(a);
    }
  }

  protected PropertyChangeListener createActionPropertyChangeListener(Action a) {
    // Return a custom buttonWrapper handler for localized field.
    if (a instanceof LocalizedAction) {
      propertyListener = ((LocalizedAction) a).createButtonListener(this);
      return propertyListener;
    } else {
      return super.createActionPropertyChangeListener(a);
    }
  }

  public void updateUI() {
    super.updateUI();
    // Refresh all the obvious self-updated attributes
    if (LocaleUtils.localeChanged && (getAction() instanceof LocalizedAction)) {
      ((LocalizedAction) getAction()).refreshText();
      ((LocalizedAction) getAction()).updateIcons();
    }
  }

  @Override
  public Dimension getMinimumSize() {
    // HTML labels report their wrapped preferred size as minimum so layouts do not squeeze them
    // below it.
    if (getText().startsWith("<html")) {
      return super.getPreferredSize();
    }
    return super.getMinimumSize();
  }

}
