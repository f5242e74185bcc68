package com.dorritix.ui;

import com.dorritix.editor.ui.IconLoader;
import com.dorritix.utils.LocaleUtils;

import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JToggleButton;
import javax.swing.JToolTip;

/**
 * Toggle button that is configured by localized actions and uses the
 * custom tool tip.
 */
public class ActionToggleButton extends JToggleButton {
    private PropertyChangeListener actionPropertyListener;

    public ActionToggleButton()
{
    super();
  }

  public ActionToggleButton(Action theAction)
{
    super(theAction);
  }

    @Override
    public JToolTip createToolTip()
{
    CustomToolTip theTip = new CustomToolTip();

    theTip.setComponent(this);

    return (theTip);
  }

  @Override
  protected void finalize() throws Throwable
  {
    // Detaches the listener from a LocalizedAction, which may outlive the button, when the button
    // is finalized.
    if (this.getAction() instanceof LocalizedAction)
    {
      this.getAction().removePropertyChangeListener(actionPropertyListener);
      actionPropertyListener = null;
    }

    super.finalize();
  }

    /**
     * Forces this button to receive the text based on the bundle name and reference.
     */
    public void setLocalizedText(String bundle, String id)
{
    // With a LocalizedAction the action keeps the bundle and key, so the text can update with the
    // action; otherwise the text is looked up once.
    if (this.getAction() instanceof LocalizedAction)
    {
      // Make sure the action can update the text.
      ((LocalizedAction)(this.getAction())).setBundleName(bundle, id);
    }
    else
{
        // Otherwise, no need to use the action.
        this.setText(LocaleUtils.getString(bundle, id));
    }
  }

    /**
     * Forces this button to receive the tool-tip based on the bundle name and reference.
     */
    public void setLocalizedToolTip(String bundle, String id)
{
    if (this.getAction() instanceof LocalizedAction)
    {
      // Make sure the action can update the tool-tip.
      ((LocalizedAction)(this.getAction())).
        setTooltipBundleName(bundle, id);
    }
    else
{
        // Otherwise, no need to use the action.
        this.setToolTipText(LocaleUtils.getString(bundle, id));
    }
  }

    /**
     * Sets the icon source of this action if possible.
     * @param iconPath The new icon path.
     */
    public void setIconKey(String iconPath)
{
    if (this.getAction() instanceof LocalizedAction)
    {
      // Make sure the action can update the icon.
      ((LocalizedAction)(this.getAction())).setIconRef(iconPath);
    }
    else
{
        // Otherwise, no need to use the action.
        if (iconPath != null)
            this.setIcon(IconLoader.getIcon(iconPath));
    }
  }

    /**
     * Lets a localized action configure this button.
     */
  @Override
  protected void configurePropertiesFromAction(Action theObject)
{
    if (theObject instanceof LocalizedAction)
      ((LocalizedAction) theObject).configureButton(this);
    else
{
        super.configurePropertiesFromAction(theObject);
    }
  }

    /**
     * Creates a new property listener for this UI.
     */
  @Override
  protected PropertyChangeListener
    createActionPropertyChangeListener(Action theObject)
{
        if (theObject instanceof LocalizedAction) {
            actionPropertyListener = ((LocalizedAction) theObject).createButtonListener(this);

            return (actionPropertyListener);
        }
    else
      return (super.
        createActionPropertyChangeListener(theObject));
  }

    /**
     * When the UI changes, the localized text and icons may be
     * reloaded.
     */
    @Override
    public void updateUI()
{
    super.updateUI();

    // Text and icons are reloaded only when LocaleUtils.localeChanged is set and a
    // LocalizedAction is attached.
    if (LocaleUtils.localeChanged && this.getAction() instanceof LocalizedAction) {
        ((LocalizedAction) this.getAction()).refreshText();
        ((LocalizedAction) this.getAction()).updateIcons();
    }
  }

}
