package com.dorritix.ui;

import com.dorritix.editor.ui.IconLoader;
import com.dorritix.utils.ArrayMap;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Event;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Actions with bundle-based localization and icon management.
 */
public abstract class LocalizedAction extends AbstractAction {
  /** Bundle string key. */
  public static final String BUNDLE_NAME_KEY = "BundleStringName";

  /** Tooltip bundle key. */
  public static final String TOOLTIP_BUNDLE_KEY = "ToolTipBundleStringName";

  /** Icon reference. */
  public static final String ICON_REF_KEY = "IconRef";

  /** Large icon for action. */
  public static final String LARGE_ICON_KEY = "LargeIcon";

  /** Use large icons when available. */
  public static boolean useLargeIcons = true;

  /**
   * Read once at class load, so the "ctrl"/"meta" prefix chosen for localized accelerators follows
   * the platform's menu shortcut modifier for the whole session.
   */
  private static final int menuShortcutMask = Toolkit.getDefaultToolkit()
      .getMenuShortcutKeyMask();
  String bundleName = null;

  private final boolean hasAccelerator;
  private final boolean hasMnemonic;
  private boolean useLocaleKeys = false;

  private boolean iconLoaded = false;

  // Cache actions by listener with key = actionCommandKey
  private static final WeakHashMap actionCache = new WeakHashMap(40);

  public static LocalizedAction createAction(String resourcesName, String bundleKey,
      String actionCommandKey, ActionListener listener) {
    // Not cached and holds the listener strongly, so every call returns a new action.
    return new WeakListenerAction(resourcesName, bundleKey, null, actionCommandKey, listener, false,
        false, false, false);
  }

  /**
   * bundleKey is used for the label text and bundleTipKey for the tooltip text.
   */
  public static LocalizedAction createActionWithTooltip(String resourcesName, String bundleKey,
      String bundleTipKey, String actionCommandKey, ActionListener listener) {
    return new WeakListenerAction(resourcesName, bundleKey, bundleTipKey, actionCommandKey, listener,
        false, false, false, false);
  }

  /**
   * As with createActionWithTooltip, the tooltip key comes from bundleTipKey.
   */
  public static LocalizedAction createActionWithFlags(String resourcesName, String bundleKey,
      String bundleTipKey, String actionCommandKey, ActionListener listener, boolean hasAccelerator,
      boolean hasMnemonic, boolean useLocaleKeys) {
    return new WeakListenerAction(resourcesName, bundleKey, bundleTipKey, actionCommandKey, listener,
        false, hasAccelerator, hasMnemonic, useLocaleKeys);
  }

  /**
   * Retrieve a shared action from cache or create a new one. Actions are cached which also shares
   * the Accelerator, Mnemonic and icon
   */
  public static LocalizedAction createSharedAction(String resourcesName, String bundleKey,
      String actionCommandKey, ActionListener listener) {
    return getOrCreateAction(resourcesName, bundleKey, null, actionCommandKey, listener, false,
        false, false);
  }

  /**
   * Retrieve a shared action from cache or create a new one. Actions are cached which also shares
   * the Accelerator, Mnemonic and icon
   */
  public static LocalizedAction createSharedActionWithTooltip(String resourcesName,
      String bundleKey, String tipKey, String actionCommandKey, ActionListener listener) {
    return getOrCreateAction(resourcesName, bundleKey, tipKey, actionCommandKey, listener, false,
        false, false);
  }

  public static LocalizedAction createLocalizedAction(String resourcesName, String bundleKey,
      ActionListener listener, boolean addIcon) {
    return createLocalizedActionWithFlags(resourcesName, bundleKey, listener, addIcon, false,
        false);
  }

  /**
   * Retrieve an action from cache or create a new one.
   * <P>
   * Cache grows without refreshing currently. The cache uses weak references for the listener.
   *
   * @return A shared action possibly held by other Buttons or other components.
   */
  public static LocalizedAction createLocalizedActionWithFlags(String resourcesName,
      String bundleKey, ActionListener listener, boolean addIcon, boolean hasAccelerator,
      boolean hasMnemonic) {
    // With addIcon the tooltip key is bundleKey + ".tooltip", e.g. "file.open" gives
    // "file.open.tooltip"; the bundle key also serves as action command and cache key.
    return getOrCreateAction(resourcesName, bundleKey, addIcon ? bundleKey + ".tooltip" : null,
        bundleKey, listener, hasAccelerator, hasMnemonic, true);
  }

  public static LocalizedAction findAction(String actionCommandKey, ActionListener listener,
      boolean createNew) {
    // A null command can never be cached, so this path always builds a fresh action rather than
    // returning null.
    if (createNew || actionCommandKey == null) {
      return getOrCreateAction(null, null, null, actionCommandKey, listener, false, false, false);
    }

    // Look up the action in the cache:
    synchronized (actionCache) {
      LocalizedAction action = null;
      ArrayMap actionList = (ArrayMap) actionCache.get(listener);
      if (actionList != null) {
        action = (LocalizedAction) actionList.get(actionCommandKey);
      }
      if (action != null) {
        return action;
      }
    }
    // With createNew false and nothing cached, the caller gets null, not a new action.
    return null;
  }

  /**
   * Two calls with the same listener and command return the same instance, so text, icon and key
   * bindings set on one caller's action appear on every button sharing it.
   */
  public static LocalizedAction getOrCreateAction(String resourcesName, String bundleKey,
      String bundleTipKey, String actionCommandKey, ActionListener listener, boolean hasAccelerator,
      boolean hasMnemonic, boolean useLocaleKeys) {
    // No listener attached. Always create a new action.
    if (listener == null) {
      return new WeakListenerAction(resourcesName, bundleKey, bundleTipKey, actionCommandKey,
          listener, true, hasAccelerator, hasMnemonic, useLocaleKeys);
    }

    // Look up the action in the cache:
    synchronized (actionCache) {
      LocalizedAction result = null;

      // See if action is cached in the action list
      ArrayMap actionList = (ArrayMap) actionCache.get(listener);
      if (actionList != null) {
        // Actions with a null command are created but never stored, so each such call yields a new
        // action.
        if (actionCommandKey != null) {
          result = (LocalizedAction) actionList.get(actionCommandKey);
        }
      }

      if (result != null) {
        return result;
      }

      // Create a new action if action was not cached:
      result = new WeakListenerAction(resourcesName, bundleKey, bundleTipKey, actionCommandKey,
          listener, true, // Uses a weak reference for the listener
          hasAccelerator, hasMnemonic, useLocaleKeys);
      // The listener is both cache key and, through a weak reference, the action's target; the
      // cache entry does not keep the listener alive.
      if (actionList == null) {
        actionList = new ArrayMap();
        // Keep cached ArrayMap until the weak reference to the listener
        // is invalidated.
        actionCache.put(listener, actionList);
      }

      // Add the new action reference to the list.
      if (actionCommandKey != null) {
        actionList.put(actionCommandKey, result);
      }
      return result;
    }
  }

  /**
   * @param resourcesName Usually the fully-qualified resources name
   * @param bundleKey String that identifies the name path in the Bundle (not always same as Action
   * Command)
   * @param bundleTipKey Optional string for the key in the bundle, used for tooltip text.
   */
  public LocalizedAction(String resourcesName, String bundleKey, String bundleTipKey,
      String actionCommandKey, boolean hasAccelerator, boolean hasMnemonic, boolean useLocaleKeys) {
    // Must be set before applyKeyBindings, which reads bundleName for localized accelerator and
    // mnemonic lookups.
    bundleName = resourcesName;
    if (bundleKey != null) {
      putValue(BUNDLE_NAME_KEY, bundleKey);
    }
    if (bundleTipKey != null) {
      putValue(TOOLTIP_BUNDLE_KEY, bundleTipKey);
    }
    if (actionCommandKey != null) {
      putValue(ACTION_COMMAND_KEY, actionCommandKey);
    }
    this.hasAccelerator = hasAccelerator;
    this.hasMnemonic = hasMnemonic;
    this.useLocaleKeys = useLocaleKeys;

    // Runs inside the superclass constructor chain, before WeakListenerAction has stored its
    // listener.
    applyKeyBindings();
  }

  public void setBundleName(String resourcesName, String key) {
    bundleName = resourcesName;
    // Changing the key fires BUNDLE_NAME_KEY property change to any buttons
    // listening.
    putValue(BUNDLE_NAME_KEY, key);
  }

  public void setTooltipBundleName(String resourcesName, String key) {
    bundleName = resourcesName;
    // Changing the key fires TOOLTIP_BUNDLE_KEY property change to any buttons
    // listening.
    putValue(TOOLTIP_BUNDLE_KEY, key);
  }

  public void setIconRef(String iconRef) {
    putValue(ICON_REF_KEY, iconRef);
    // Icons stay unloaded until an icon ref has been set once; until then updateIcons does
    // nothing.
    iconLoaded = true;
    updateIcons();
  }

  /**
   * Associates the icons with the action.
   */
  public void updateIcons() {
    if (!iconLoaded) {
      return;
    }
    ImageIcon icon = null;
    ImageIcon lgIcon = null;

    String imageKey = (String) getValue(ICON_REF_KEY);
    if (imageKey != null) {
      icon = IconLoader.load(imageKey);
      // Standardize on adding .LARGE for file names with large icons
      lgIcon = IconLoader.load(imageKey + ".LARGE");
    }

    // Reference comparison: putValue fires a change only when the icon object differs, so a reload
    // returning the same instance fires nothing.
    if (icon != (ImageIcon) getValue(SMALL_ICON)) {
      putValue(SMALL_ICON, icon);
    }

    if (lgIcon != (ImageIcon) getValue(LARGE_ICON_KEY)) {
      putValue(LARGE_ICON_KEY, lgIcon);
    }
    // Within an AbstractButton, the large icon takes precedence over the small
    // icon. The small icon is used for menu items, and the large one for
    // other buttons.
  }

  public Icon getIcon() {
    Icon result = null;
    // The large icon wins only while useLargeIcons is set; otherwise, or if none was loaded, the
    // small icon is returned.
    if (useLargeIcons) {
      result = (Icon) getValue(LARGE_ICON_KEY);
    }
    if (result == null) {
      result = (Icon) getValue(SMALL_ICON);
    }
    return result;
  }

  /**
   * Sets the bundle reference back to the controls. Causes the Components bound to this action to
   * update
   */
  public void refreshText() {
    String bundleKeyName = null;
    String tipBundleKeyName = null;
    // Get the bundle string names
    bundleKeyName = (String) getValue(BUNDLE_NAME_KEY);
    if (bundleKeyName != null) {
      // Update the registered components only if there's a name bound to the
      // "language" portion of the action
      firePropertyChange(BUNDLE_NAME_KEY, "", bundleKeyName);
    }
    tipBundleKeyName = (String) getValue(TOOLTIP_BUNDLE_KEY);
    if (tipBundleKeyName != null) {
      firePropertyChange(TOOLTIP_BUNDLE_KEY, "", tipBundleKeyName);
    }
    // Reapply the accelerator and mnemonic.
    applyKeyBindings();
  }

  private void applyKeyBindings() {
    String keyName = (String) getValue(ACTION_COMMAND_KEY);
    if (keyName != null) {
      if (useLocaleKeys) {
        if (hasAccelerator) {
          String xx = LocaleUtils.getLocalizedString(bundleName, keyName + ".MACCELERATOR");
          // KeyStroke.getKeyStroke parses text such as "ctrl O"; if the string cannot be parsed it
          // returns null and the accelerator is cleared.
          if ((menuShortcutMask & Event.CTRL_MASK) > 0) {
            xx = "ctrl " + xx;
          } else if ((menuShortcutMask & Event.META_MASK) > 0) {
            xx = "meta " + xx;
          }
          try {
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(xx));
          } catch (Throwable ex) {
            UVCLogger.logException(ex, null, true);
          }
        }
        if (hasMnemonic) {
          String key = LocaleUtils.getLocalizedString(bundleName, keyName + ".MNEMONIC");
          // The bundle value must be a decimal key code; Integer.valueOf throws
          // NumberFormatException otherwise, and this is not caught here.
          putValue(MNEMONIC_KEY, Integer.valueOf(key));
        }
      } else {
        if (hasAccelerator) {
          putValue(ACCELERATOR_KEY, LocaleUtils.getAcceleratorKey(keyName, ".MACCELERATOR"));
        }
        if (hasMnemonic) {
          putValue(MNEMONIC_KEY, LocaleUtils.getMnemonicKey(keyName, ".MNEMONIC"));
        }
      }
    }
  }

  public void configureButton(AbstractButton btn) {
    boolean largeIcon = false;
    // Order matters: LARGE_ICON_KEY is visited before SMALL_ICON so a set large icon is not
    // overwritten by the small one.
    String[] propertyKeys =
        {MNEMONIC_KEY, ACCELERATOR_KEY, BUNDLE_NAME_KEY, TOOLTIP_BUNDLE_KEY, LARGE_ICON_KEY,
            SMALL_ICON, ACTION_COMMAND_KEY, "enabled"};

    for (String propertyName : propertyKeys) {
      if (propertyName == null) {
        continue;
      }
      switch (propertyName) {
        case BUNDLE_NAME_KEY:
          Boolean hideActionText = (Boolean) btn.getClientProperty("hideActionText");
          String bundleStringName = (String) getValue(propertyName);
          // The button's "hideActionText" client property suppresses the label;
          // "overrideActionText" replaces the bundle key and "appendActionText" is appended to the
          // localized text.
          if (!Boolean.TRUE.equals(hideActionText) && bundleStringName != null) {
            String s = null;
            String ss = null;
            if ((ss = (String) btn.getClientProperty("overrideActionText")) != null) {
              s = LocaleUtils.getLocalizedString(bundleName, ss);
            } else {
              s = LocaleUtils.getLocalizedString(bundleName, bundleStringName);
            }
            if ((ss = (String) btn.getClientProperty("appendActionText")) != null) {
              s += ss;
            }
            btn.setText(s);
          }
          break;
        case TOOLTIP_BUNDLE_KEY:
          // Menu items get neither tooltips nor large icons; accelerators are applied only to menu
          // items.
          if (!(btn instanceof JMenuItem)) {
            String s = (String) getValue(propertyName);
            if (s != null) {
              btn.setToolTipText(LocaleUtils.getLocalizedString(bundleName, s));
            }
          }
          break;
        case SMALL_ICON:
          if (!largeIcon) {
            Icon icon = (Icon) getValue(propertyName);
            if (icon != null) {
              btn.setIcon(icon);
            }
          }
          break;
        case LARGE_ICON_KEY:
          if (!(btn instanceof JMenuItem) && useLargeIcons
              && btn.getClientProperty("useSmallIcon") == null) {
            Icon icon = (Icon) getValue(propertyName);
            if (icon != null) {
              largeIcon = true;
              btn.setIcon(icon);
            }
          }
          break;
        case ACTION_COMMAND_KEY:
          String name = (String) getValue(propertyName);
          if (name != null) {
            btn.setActionCommand(name);
          }
          break;
        case "enabled":
          // Only disables; an enabled action leaves the button's own enabled state as it is.
          if (!isEnabled()) {
            btn.setEnabled(false);
          }
          break;
        case ACCELERATOR_KEY:
          if (!(btn instanceof JMenuItem)) {
            break;
          }

          KeyStroke accelerator = (KeyStroke) getValue(propertyName);
          if (accelerator != null) {
            ((JMenuItem) btn).setAccelerator(accelerator);
          }
          break;
        case MNEMONIC_KEY:
          Integer mnemonic = (Integer) getValue(propertyName);
          if (mnemonic != null) {
            btn.setMnemonic(mnemonic.intValue());
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Creates a listener that keeps the given button in sync with this action.
   */
  public PropertyChangeListener createButtonListener(AbstractButton btn) {
    return new ButtonActionBinder(btn, this);
  }
}
