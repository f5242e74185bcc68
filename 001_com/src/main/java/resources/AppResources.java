package resources;

/**
 * Holder of the resource registry under the names its callers use: AppResources.Messages
 * (001), FileStoreState.BundleRegistry and ResourceLoader.BundleRegistry (002), the key
 * bindings of the Go menus and the address texts.
 */
public class AppResources extends Messages {

	/**
	 * This is the same object as Messages.instance.
	 */
	public static final resources.Messages resources = instance;

	public static class Messages extends resources.Messages {
		public static String[] get(final String key) {
			return getStringArray(key);
		}
	}

	public static class BundleRegistry extends resources.BundleRegistry {
	}

	/**
	 * A key code with its modifiers, as KeyStroke.getKeyStroke(keyCode, modifiers) takes them: the
	 * given ones (the Go menus: 0, or 1 for Shift) with the platform's menu shortcut key, so a
	 * digit typed into a field does not switch modules.
	 */
	public static class KeyBinding {
		public final int keyCode;
		public final int modifiers;

		public KeyBinding(final int keyCode, final int modifiers) {
			this.keyCode = keyCode;
			// The menu shortcut key is always added. For example, of(VK_1, 0) becomes Ctrl+1 on
			// Windows and Command+1 on macOS.
			this.modifiers = modifiers | java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		}

		public static KeyBinding of(final int keyCode, final int modifiers) {
			return new KeyBinding(keyCode, modifiers);
		}

		public static KeyBinding create(final int keyCode, final int modifiers) {
			return new KeyBinding(keyCode, modifiers);
		}
	}

	public static String[] getValues(final String key) {
		return getStringArray(key);
	}

	/** Returns the province code of an address, or its free province text when it has no code. */
	public static String formatRegion(final String country, final String province, final String provinceText) {
		// An empty province code falls back to the free text, and a null text gives "".
		if(province != null && province.length() > 0)
			return province;
		return provinceText == null ? "" : provinceText;
	}
}
