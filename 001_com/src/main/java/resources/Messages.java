package resources;

import java.awt.ComponentOrientation;
import java.net.URL;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;

import com.dorritix.utils.LocaleHandlerInterface;

/**
 * The program's resource registry (002 calls it BundleRegistry): reads the localized properties
 * bundles ("Resources/LocaleInfo", "Resources/MainPackage/LocaleInfo", ...) from the class path
 * and is the handler behind LocaleUtils.
 * A bundle name is a path below the class path root; "Resources/LocaleInfo" reads
 * Resources/LocaleInfo_&lt;language&gt;.properties, falling back to Resources/LocaleInfo.properties.
 * A string list is one bundle value whose items are separated by '|'.
 */
public class Messages implements LocaleHandlerInterface {

	/** Bundle that holds the string lists. */
	public static final String LOCALE_INFO = "Resources/LocaleInfo";

	/** The language of the bundles without a language suffix. */
	public static final String DEFAULT_LANGUAGE = "en";

	/**
	 * Both loaders start as the one that loaded this class.
	 */
	public static ClassLoader baseClassLoader = Messages.class.getClassLoader();

	/** Loader of the bundles; a module's class loader while that module is active. */
	public static ClassLoader activeClassLoader = baseClassLoader;

	public static ClassLoader classLoader = baseClassLoader;

	public static final Messages instance = new Messages();

	public static final Messages localeManager = instance;

	/**
	 * Returns the bundle of the given name for the current locale.
	 * @throws MissingResourceException if no such bundle is on the class path.
	 */
	public static ResourceBundle getBundle(final String name) {
		// ResourceBundle takes dotted base names, so "Resources/LocaleInfo" becomes
		// "Resources.LocaleInfo". The default locale and the active loader are read on every call,
		// so a module's own bundles are found while it is active.
		return ResourceBundle.getBundle(name.replace('/', '.'), Locale.getDefault(), activeClassLoader);
	}

	/**
	 * Returns the string list of the given key in the "Resources/LocaleInfo" bundle, or in the
	 * main package bundle where that one has no such key.
	 * @throws MissingResourceException if neither bundle holds the key.
	 */
	public static String[] getStringArray(final String key) {
		String value;
		try {
			// A missing key here falls through to the main package bundle, while a missing bundle
			// or key there propagates.
			value = getBundle(LOCALE_INFO).getString(key);
		} catch(MissingResourceException e) {
			value = getBundle(LOCALE_INFO_PATH).getString(key);
		}
		// The -1 limit keeps trailing empty items: "a||" gives {"a", "", ""}, and an empty value
		// gives one empty item.
		return value.split("\\|", -1);
	}

	public static String[] getStrings(final String key) {
		return getStringArray(key);
	}

	public static String[] getTexts(final String key) {
		return getStringArray(key);
	}

	public static String[] getItems(final String key) {
		return getStringArray(key);
	}

	public static String[] getNamedStringArray(final String key) {
		return getStringArray(key);
	}

	public static String[] getTextArray(final String key) {
		return getStringArray(key);
	}

	/** Returns a bundle for a bundle name (a path with '/'), else the string list of the key. */
	public static Object get(final String name) {
		// The result is a ResourceBundle or a String[], so callers must cast according to the name
		// they pass.
		if(name.indexOf('/') >= 0)
			return getBundle(name);
		return getStringArray(name);
	}

	/**
	 * Returns the seven day names, Sunday first.
	 * @param style a DateFormat style: FULL and LONG give the full names, others the short ones.
	 */
	public static String[] getDayNames(final int style) {
		DateFormatSymbols symbols = DateFormatSymbols.getInstance();
		// FULL is 0 and LONG is 1, so only those two give the full names.
		String[] names = style <= DateFormat.LONG ? symbols.getWeekdays() : symbols.getShortWeekdays();
		String[] days = new String[7];
		// getWeekdays leaves index 0 empty and puts Sunday at 1, so the copy starts at 1.
		System.arraycopy(names, 1, days, 0, 7);
		return days;
	}

	public static String[] getStringArray(final int style) {
		return getDayNames(style);
	}

	/**
	 * Returns the twelve month names, January first.
	 * @param style a DateFormat style: FULL and LONG give the full names, others the short ones.
	 */
	public static String[] getMonthNames(final int style) {
		DateFormatSymbols symbols = DateFormatSymbols.getInstance();
		String[] names = style <= DateFormat.LONG ? symbols.getMonths() : symbols.getShortMonths();
		String[] months = new String[12];
		// getMonths has a thirteenth, usually empty, entry; only the first 12 are copied.
		System.arraycopy(names, 0, months, 0, 12);
		return months;
	}

	public static String[] getAmPmNames() {
		return DateFormatSymbols.getInstance().getAmPmStrings();
	}

	/** Returns the current language, or "" when it is the language of the unsuffixed bundles. */
	public static String getLanguage() {
		String language = Locale.getDefault().getLanguage();
		// English maps to "" so that it reads the unsuffixed files; German gives "de", hence the
		// suffix "_de".
		return DEFAULT_LANGUAGE.equals(language) ? "" : language;
	}

	/** Returns "_" and the current language, or "" for the language of the unsuffixed files. */
	public static String getLocaleSuffix() {
		String language = getLanguage();
		return language.length() == 0 ? "" : "_" + language;
	}

	/** Returns the number that stands for the current language ("LanguageCode" of the main package bundle). */
	public static int getLanguageCode() {
		// A missing key throws MissingResourceException, and a non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(getBundle(LOCALE_INFO_PATH).getString("LanguageCode").trim());
	}

	public static int getLocaleCode() {
		return getLanguageCode();
	}

	/** Returns the value of key plus the locale suffix in the given properties, else that of key. */
	public static String getLocalizedProperty(final Properties properties, final String key) {
		// With a German locale, key "Title" first reads "Title_de", then "Title".
		String value = properties.getProperty(key + getLocaleSuffix());
		return value != null ? value : properties.getProperty(key);
	}

	public static String getProperty(final Properties properties, final String key) {
		return getLocalizedProperty(properties, key);
	}

	public static String getString(final Properties properties, final String key) {
		return getLocalizedProperty(properties, key);
	}

	public static String getLocalized(final Properties properties, final String key) {
		return getLocalizedProperty(properties, key);
	}

	public static String getLocalizedValue(final Properties properties, final String key) {
		return getLocalizedProperty(properties, key);
	}

	public static String getLocalizedString(final Properties properties, final String key) {
		return getLocalizedProperty(properties, key);
	}

	/** Returns the resource path + locale suffix + extension of c, else path + extension. */
	public static URL getResourceUrl(final Class c, final String path, final String extension) {
		URL url = c.getResource(path + getLocaleSuffix() + extension);
		return url != null ? url : c.getResource(path + extension);
	}

	public static URL getPageUrl(final Class c, final String path, final String extension) {
		return getResourceUrl(c, path, extension);
	}

	public static URL getResource(final Class c, final String path, final String extension) {
		return getResourceUrl(c, path, extension);
	}

	/** Returns a short date format, with the time when withTime is set, for the current locale. */
	public static DateFormat getDateFormat(final boolean withTime) {
		if(withTime)
			return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		return DateFormat.getDateInstance(DateFormat.SHORT);
	}

	public static DateFormat getDateTimeFormat(final boolean withTime) {
		return getDateFormat(withTime);
	}

	public static DateFormat getDefaultDateFormat() {
		return DateFormat.getDateTimeInstance();
	}

	public static DateFormat getDateFormat() {
		return getDefaultDateFormat();
	}

	// LocaleHandlerInterface: the lookups of LocaleUtils

	/** Drops the loaded bundles, so the next lookups read those of the new default locale. */
	public boolean setLanguage(final String ln) {
		// ln is not read. Locale.getDefault must already give the new locale, since getBundle
		// reads it on each call.
		ResourceBundle.clearCache(baseClassLoader);
		ResourceBundle.clearCache(activeClassLoader);
		return true;
	}

	public String getStringForKey(final String key) {
		return lookup(LOCALE_INFO_PATH, key);
	}

	/**
	 * Returns a localized string. When first is a bundle name (a path with '/'), second is the
	 * key in that bundle; otherwise the key is first + second in the main package bundle. A key
	 * that no bundle holds gives the key itself. With no bundle (first null, as for actions made
	 * with an already localized text) second is looked up in the main package bundle.
	 */
	public String getString(final String first, final String second) {
		if(first == null)
			return lookup(LOCALE_INFO_PATH, second);
		if(first.indexOf('/') >= 0)
			return lookup(first, second);
		// getString("Menu", "_Open") looks up "Menu_Open" in the main package bundle; a null
		// second uses first alone as the key.
		return lookup(LOCALE_INFO_PATH, second == null ? first : first + second);
	}

	private static String lookup(final String bundleName, final String key) {
		try {
			return getBundle(bundleName).getString(key);
		} catch(MissingResourceException e) {
			// A missing bundle or key gives the key itself, so untranslated text shows the raw
			// key.
			return key;
		}
	}

	public int getInt(final String key, final String suffix) {
		// A missing key returns the key's own text, so this then throws NumberFormatException.
		return Integer.parseInt(getString(key, suffix).trim());
	}

	public KeyStroke getKeyStroke(final String key, final String suffix) {
		// This gives null when the text does not parse as a keystroke, which includes a missing
		// key whose name is not one.
		return KeyStroke.getKeyStroke(getString(key, suffix));
	}

	public ComponentOrientation getComponentOrientation() {
		return ComponentOrientation.getOrientation(Locale.getDefault());
	}

	public DateFormat getDateFormat(final int dateStyle, final int timeStyle) {
		return DateFormat.getDateTimeInstance(dateStyle, timeStyle);
	}

	public DateFormat getDateFormatForStyle(final int style) {
		return DateFormat.getDateInstance(style);
	}

	/** The time format of the given style (the time combo box's items and parsing). */
	public DateFormat getStyledDateFormat(final int style) {
		return DateFormat.getTimeInstance(style);
	}
}
