/*
 * Menu item that defers to a LocalizedAction for configuration, property listening, text, tooltip
 * and icon updates, and uses standard JMenuItem behavior for any other action. Each constructor
 * installs an ArmableButtonModel first, and the static isWindowsStyled check also drives the arm
 * models in this package.
 */
package com.dorritix.ui;

import com.dorritix.editor.ui.IconLoader;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.LookUtils;

import java.awt.Toolkit;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

public final class ActionMenuItem extends JMenuItem
{
  /**
   * Set only when a LocalizedAction supplies the listener; finalize detaches it from that action.
   */
  private PropertyChangeListener listener;

    public ActionMenuItem()
    {
      initModel();
    } 

    public ActionMenuItem(String text)
    {
      super(text);
      initModel();
    } 

    public ActionMenuItem(Action a)
    {
      this(a, "");
    } 

    /**
     * A true flag passes "..." as the extra text, and false passes an empty string, which adds
     * nothing.
     */
    public ActionMenuItem(Action a, boolean fDottedAction)
    {
      this(a, fDottedAction ? "..." : "");
    } 

    public ActionMenuItem(Action a, String additionalText)
    {
      initModel();
      // Stored before setAction so the client property is already present when setAction
      // configures the item from the action; null or empty text is not stored.
      if ((additionalText != null) && (additionalText.length() > 0)) {
        putClientProperty("appendActionText", additionalText);
      }
      setAction(a);
    }

  protected void finalize()
    throws Throwable
  {
    if ((getAction() instanceof LocalizedAction)) {
      getAction().removePropertyChangeListener(this.listener);
      this.listener = null;
    }
    super.finalize();
  }

  public void setLocalizedText(String key, String bundleName)
  {
    if ((getAction() instanceof LocalizedAction))
      ((LocalizedAction)getAction()).setBundleName(key, bundleName);
    else
      setText(LocaleUtils.getString(key, bundleName));
  }

  public void setLocalizedToolTip(String key, String bundleName)
  {
    if ((getAction() instanceof LocalizedAction))
      ((LocalizedAction)getAction()).setTooltipBundleName(key, bundleName);
    else
      setToolTipText(LocaleUtils.getString(key, bundleName));
  }

  public void setIconKey(String refName)
  {
    if ((getAction() instanceof LocalizedAction))
      ((LocalizedAction)getAction()).setIconRef(refName);
    else if (refName != null)
      setIcon(IconLoader.getIcon(refName));
  }

  protected void configurePropertiesFromAction(Action a)
  {
    if ((a instanceof LocalizedAction))
      ((LocalizedAction)a).configureButton(this);
    else
      super.configurePropertiesFromAction(a);
  }

  protected PropertyChangeListener createActionPropertyChangeListener(Action a)
  {
    if ((a instanceof LocalizedAction)) {
      this.listener = ((LocalizedAction)a).createButtonListener(this);
      return this.listener;
    }
    return super.createActionPropertyChangeListener(a);
  }

  public void updateUI()
  {
    super.updateUI();
    // Runs on every look-and-feel update, but refreshes text and icons only after a locale change
    // and only for a LocalizedAction.
    if ((!LocaleUtils.localeChanged) || 
      (!(getAction() instanceof LocalizedAction)))
      return;
    ((LocalizedAction)getAction()).refreshText();
    ((LocalizedAction)getAction()).updateIcons();
  }

  private void initModel()
  {
    setModel(new ArmableButtonModel());
  }

  /**
   * On Windows, true when the XP visual style desktop property is TRUE and the classic Windows
   * look and feel is not in use; on other systems, true only for the one look-and-feel class named
   * below.
   */
  public static boolean isWindowsStyled()
  {
    if (LookUtils.isWindows()) {
      return (Boolean.TRUE.equals(Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive"))) && 
        (!"com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel".equals(UIManager.getLookAndFeel().getClass().getName()));
    }

    return UIManager.getLookAndFeel().getClass().getName().equals("com.dorritix.plaf.deepblue.DeepBlueLookAndFeel");
  }
}
