/*
 * Builds Swing actions whose text, tooltip, accelerator, mnemonic and icons come from resource
 * bundle keys and icon references rather than fixed strings. The create methods make a new
 * ListenerAction each time, while getOrCreate reuses one from a cache keyed weakly by
 * ActionListener and then by command string. Buttons attach through configureButton, which copies
 * the current values once, and createButtonListener, whose ActionButtonSync follows later changes.
 * refresh and updateIcons re-fire the keys and icons so attached buttons reload them after a
 * locale or look-and-feel change.
 */
package com.dorritix.richtext;

import com.dorritix.ui.imaging.IconRegistry;
import com.dorritix.utils.ArrayMap;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeListener;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Base class for creating actions. Actions created through the caching factory methods are kept
 * per listener, avoiding unnecessary instantiating of actions.
 */
public abstract class ActionFactory extends AbstractAction {

  /**
   * The bundle-key values hold a key looked up in bundleName, not display text; ICON_REF holds an
   * IconRegistry name, LARGE_ICON the icon found under that name plus ".LARGE".
   */
  public static final String BUNDLE_STRING_NAME = "BundleStringName";
  public static final String TOOL_TIP_BUNDLE_STRING_NAME = "ToolTipBundleStringName";
  public static final String ICON_REF = "IconRef";
  public static final String LARGE_ICON = "LargeIcon";

  /**
   * Global switch read by getIcon, configureButton and ActionButtonSync: when true, non-menu
   * buttons show the large icon whenever the action has one.
   */
  public static boolean preferLargeIcons = true;

  /**
   * Platform shortcut modifier, read once; applyKeyBindings uses it to prefix accelerator strings
   * with "ctrl " or "meta ".
   */
  private static int menuShortcutMask =
      Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
  String bundleName = null;
  private boolean acceleratorEnabled;
  private boolean mnemonicEnabled;
  private boolean useLocaleLookup = false;
  private boolean iconRefSet = false;

  public static ActionFactory create(
      String bundleName, String bundleKey, String command, ActionListener actionListener) {

    // Uncached actions hold the listener strongly (weak is false), so the listener stays reachable
    // as long as the action does.
    return new ListenerAction(
        bundleName, bundleKey, null, command, actionListener, false, false, false, false);
  }

  public static ActionFactory create(
      String bundleName, String bundleKey, String toolTipBundleKey, String command,
      ActionListener actionListener) {

    return new ListenerAction(
        bundleName, bundleKey, toolTipBundleKey, command, actionListener, false, false, false,
        false);
  }

  public static ActionFactory create(
      String bundleName, String bundleKey, String toolTipBundleKey, String command,
      ActionListener actionListener, boolean acceleratorEnabled, boolean mnemonicEnabled,
      boolean useLocaleLookup) {

    return new ListenerAction(
        bundleName, bundleKey, toolTipBundleKey, command, actionListener, false, acceleratorEnabled,
        mnemonicEnabled, useLocaleLookup);
  }

  public static ActionFactory getOrCreate(
      String bundleName, String bundleKey, String command, ActionListener actionListener) {

    return getOrCreate(bundleName, bundleKey, null, command, actionListener, false, false, false);
  }

  public static ActionFactory getOrCreate(
      String bundleName, String bundleKey, String toolTipBundleKey, String command,
      ActionListener actionListener) {

    return getOrCreate(bundleName, bundleKey, toolTipBundleKey, command, actionListener, false,
        false, false);
  }

  public static ActionFactory create(
      String bundleName, String bundleKey, ActionListener actionListener, boolean tooltip) {

    return createWithTooltip(bundleName, bundleKey, actionListener, tooltip, false, false);
  }

  /**
   * Create action with tooltip using same resource key as the action name. Tooltip key is:
   * <bundleKey> + ".tooltip"
   */
  public static ActionFactory createWithTooltip(
      String bundleName, String bundleKey, ActionListener actionListener, boolean tooltip,
      boolean acceleratorEnabled, boolean mnemonicEnabled) {

    // bundleKey doubles as the command and so as the cache key; with tooltip true and key "copy"
    // the tooltip key is "copy.tooltip". Locale lookup is switched on here.
    return getOrCreate(
        bundleName, bundleKey, tooltip ? (bundleKey + ".tooltip") : null, bundleKey, actionListener,
        acceleratorEnabled, mnemonicEnabled,
        true
    );
  }

  /**
   * Direct access to action cache.
   */
  public static ActionFactory find(String command, ActionListener actionListener) {
    ArrayMap list;
    ActionFactory action = null;

    // Lookup only: nothing is created, and null comes back when the listener has no entry or the
    // command is absent. A null command is stored and searched as "".
    synchronized (actionCache) {
      if ((list = (ArrayMap) actionCache.get(actionListener)) != null) {
        action = (ActionFactory) list.get((command == null ? "" : command));
      }

      return action != null ? action : null;
    }
  }

  /**
   * Holds all the actions grouped by owner.
   */
  private static final WeakHashMap actionCache =
      new WeakHashMap(40);

  public static ActionFactory getOrCreate(
      String bundleName, String bundleKey, String toolTipBundleKey, String command,
      ActionListener actionListener, boolean acceleratorEnabled, boolean mnemonicEnabled,
      boolean useLocaleLookup) {
    ArrayMap list;
    ActionFactory action = null;

    // With no listener to key the cache on, a new uncached action is returned on every call.
    if (actionListener == null) {
      return new ListenerAction(
          bundleName, bundleKey, toolTipBundleKey, command, actionListener, true, acceleratorEnabled,
          mnemonicEnabled, useLocaleLookup);
    }

    // Check and insert run under one lock, so two threads asking for the same listener and command
    // get the same action. The WeakHashMap holds listeners weakly and the action refers to its
    // listener only weakly, so an entry does not keep its own key alive.
    synchronized (actionCache) {
      if ((list = (ArrayMap) actionCache.get(actionListener)) != null) {
        action = (ActionFactory) list.get((command == null ? "" : command));
      }

      // A hit is matched on command alone; the bundle, tooltip and key-binding arguments of this
      // call are ignored and the cached action keeps the ones it was built with.
      if (action != null) {
        return action;
      }

      action =
          new ListenerAction(
              bundleName, bundleKey, toolTipBundleKey, command, actionListener, true,
              acceleratorEnabled, mnemonicEnabled, useLocaleLookup);

      if (list == null) {
        list = new ArrayMap();
        actionCache.put(actionListener, list);
      }

      list.put(command == null ? "" : command, action);
      return action;
    }
  }

  public ActionFactory(
      String bundleName, String bundleKey, String toolTipBundleKey, String command,
      boolean acceleratorEnabled, boolean mnemonicEnabled, boolean useLocaleLookup) {
    // bundleName is set before applyKeyBindings runs, because the accelerator and mnemonic lookups
    // read it.
    this.bundleName = bundleName;

    if (bundleKey != null) {
      putValue(BUNDLE_STRING_NAME, bundleKey);
    }

    if (toolTipBundleKey != null) {
      putValue(TOOL_TIP_BUNDLE_STRING_NAME, toolTipBundleKey);
    }

    if (command != null) {
      putValue(ACTION_COMMAND_KEY, command);
    }

    this.acceleratorEnabled = acceleratorEnabled;
    this.mnemonicEnabled = mnemonicEnabled;
    this.useLocaleLookup = useLocaleLookup;
    applyKeyBindings();
  }

  public void setBundle(String bundleName, String bundleKey) {
    this.bundleName = bundleName;
    putValue(BUNDLE_STRING_NAME, bundleKey);
  }

  public void setToolTipBundle(String bundleName, String bundleKey) {
    this.bundleName = bundleName;
    putValue(TOOL_TIP_BUNDLE_STRING_NAME, bundleKey);
  }

  public void setIconRef(String iconRef) {
    putValue(ICON_REF, iconRef);
    iconRefSet = true;
    // Setting iconRefSet enables updateIcons; until then updateIcons leaves icons put directly on
    // the action alone.
    updateIcons();
  }

  /**
   * Re-reads both icons from IconRegistry, the small one under the reference and the large one
   * under the reference plus ".LARGE" ("bold" gives "bold.LARGE"); a null reference clears both.
   */
  public void updateIcons() {
    if (!iconRefSet) {
      return;
    }

    ImageIcon icon = null;
    ImageIcon largeIcon = null;
    String iconRef;

    if ((iconRef = (String) getValue(ICON_REF)) != null) {
      icon = IconRegistry.getIcon(iconRef);
      largeIcon = IconRegistry.getIcon(iconRef + ".LARGE");
    }

    // Only a different icon object is stored, so listeners get an event just when the icon really
    // changes.
    if (icon != getValue(SMALL_ICON)) {
      putValue(SMALL_ICON, icon);
    }

    if (largeIcon != getValue(LARGE_ICON)) {
      putValue(LARGE_ICON, largeIcon);
    }
  }

  /**
   * The large icon wins when preferLargeIcons is set and one exists; otherwise the small one,
   * which may be null.
   */
  public Icon getIcon() {
    Icon icon = null;

    if (preferLargeIcons) {
      icon = (Icon) getValue(LARGE_ICON);
    }

    if (icon == null) {
      icon = (Icon) getValue(SMALL_ICON);
    }

    return icon;
  }

  public void refresh() {
    String newValue;

    if ((newValue = (String) getValue(BUNDLE_STRING_NAME)) != null) {
      // The old value "" makes each event differ from the unchanged key, so listeners such as
      // ActionButtonSync resolve the text again in the current locale.
      firePropertyChange(BUNDLE_STRING_NAME, "", newValue);
    }

    if ((newValue = (String) getValue(TOOL_TIP_BUNDLE_STRING_NAME)) != null) {
      firePropertyChange(TOOL_TIP_BUNDLE_STRING_NAME, "", newValue);
    }

    applyKeyBindings();
  }

  /**
   * Does nothing without an action command, which is the stem of the lookup keys: command "save"
   * reads "save.MACCELERATOR" and "save.MNEMONIC".
   */
  private void applyKeyBindings() {
    String actionKey;

    if ((actionKey = (String) getValue(ACTION_COMMAND_KEY)) != null) {
      if (useLocaleLookup) {
        if (acceleratorEnabled) {
          String accelerator = LocaleUtils.getString(bundleName, actionKey + ".MACCELERATOR");

          // The bundle holds only the key part; the platform modifier is prefixed, so "S" becomes
          // "ctrl S" where the shortcut mask has Ctrl and "meta S" where it has Meta.
          if ((menuShortcutMask & InputEvent.CTRL_MASK) > 0) {
            accelerator = "ctrl " + accelerator;
          } else if ((menuShortcutMask & InputEvent.META_MASK) > 0) {
            accelerator = "meta " + accelerator;
          }

          // An unparsable string makes KeyStroke.getKeyStroke return null, which is stored as the
          // accelerator; any exception is logged, not thrown.
          try {
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(accelerator));
          } catch (Throwable t) {
            UVCLogger.log(t, null, true);
          }
        }

        if (mnemonicEnabled) {
          // The bundle value must be a decimal key code, or NumberFormatException leaves this
          // method and so the constructor or refresh.
          putValue(MNEMONIC_KEY,
              Integer.valueOf(LocaleUtils.getString(bundleName, actionKey + ".MNEMONIC")));
        }
      } else {
        // Here LocaleUtils resolves the strings from the command and the same suffixes, without
        // bundleName.
        if (acceleratorEnabled) {
          putValue(ACCELERATOR_KEY, LocaleUtils.getKeyStroke(actionKey, ".MACCELERATOR"));
        }

        if (mnemonicEnabled) {
          putValue(MNEMONIC_KEY, LocaleUtils.getMnemonic(actionKey, ".MNEMONIC"));
        }
      }
    }
  }

  /**
   * Configures a button based on action properties and client properties.
   *
   * @param button the button to configure
   */
  public void configureButton(AbstractButton button) {
    AbstractAction action = this;
    // The names equal Swing's Action keys and this class's own. LargeIcon must stay before
    // SmallIcon: it sets hasLargeIcon, which stops the small icon from replacing the large one.
    String[] props = new String[] {
        "MnemonicKey", "AcceleratorKey", "BundleStringName",
        "ToolTipBundleStringName", "LargeIcon", "SmallIcon", "ActionCommandKey", "enabled"
    };
    String prop;
    Object value;
    boolean hasLargeIcon = false;

    for (int i = 0; i < props.length; i++) {
      if ((prop = props[i]) == null) {
        continue;
      }

      if (prop.equals("MnemonicKey")) {
        if ((value = action.getValue(prop)) != null) {
          button.setMnemonic(((Integer) value).intValue());
        }
      } else if (prop.equals("AcceleratorKey")) {
        if (button instanceof JMenuItem) {
          if ((value = action.getValue(prop)) != null) {
            ((JMenuItem) button).setAccelerator((KeyStroke) value);
          }
        }
      } else if (prop.equals("BundleStringName")) {
        Boolean hide = (Boolean) (button.getClientProperty("hideActionText"));
        prop = (String) action.getValue(prop);

        // A hideActionText of TRUE keeps the button's own text; override and append work as in
        // ActionButtonSync.
        if (hide == Boolean.TRUE) {
          continue;
        }

        if (prop != null) {
          String append;
          String override = (String) button.getClientProperty("overrideActionText");

          if (override != null) {
            prop = LocaleUtils.getString(bundleName, override);
          } else {
            prop = LocaleUtils.getString(bundleName, prop);
          }

          if ((append = (String) button.getClientProperty("appendActionText"))
              != null) {
            prop = prop + append;
          }

          button.setText(prop);
        }
      } else if (prop.equals("ToolTipBundleStringName")) {
        if (!(button instanceof JMenuItem)) {
          if ((prop = (String) action.getValue(prop)) != null) {
            button.setToolTipText(LocaleUtils.getString(bundleName, prop));
          }
        }
      } else if (prop.equals(LARGE_ICON)) {
        if (!(button instanceof JMenuItem)) {
          // Any useSmallIcon client property opts the button out of the large icon.
          if (preferLargeIcons && button.getClientProperty("useSmallIcon") == null) {
            if ((value = action.getValue(prop)) != null) {
              hasLargeIcon = true;
              button.setIcon((Icon) value);
            }
          }
        }
      } else if (prop.equals(SMALL_ICON)) {
        if (!hasLargeIcon) {
          if ((value = action.getValue(prop)) != null) {
            button.setIcon((Icon) value);
          }
        }
      } else if (prop.equals(ACTION_COMMAND_KEY)) {
        if ((prop = (String) action.getValue(prop)) != null) {
          button.setActionCommand(prop);
        }
      } else if (prop.equals("enabled")) {
        // Only disables; an enabled action leaves the button's enabled state unchanged.
        if (!isEnabled()) {
          button.setEnabled(false);
        }
      }
    }
  }

  /**
   * Creates a listener that keeps an AbstractButton synchronized with an Action.
   *
   * @param button is the button to listen to
   */
  public PropertyChangeListener createButtonListener(final AbstractButton button) {
    // The listener is returned, not registered; the button classes return it from
    // createActionPropertyChangeListener and Swing's setAction adds it to this action.
    return new ActionButtonSync(button, this);
  }
}
