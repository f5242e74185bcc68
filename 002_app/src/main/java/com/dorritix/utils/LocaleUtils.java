package com.dorritix.utils;

import java.awt.ComponentOrientation;
import java.text.DateFormat;
import java.util.Locale;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Locale/internationalization utilities
 */

public class LocaleUtils {
	public static boolean localeChanged = false;

	// Handler interface for our various Locale services
	public static LocaleHandlerInterface messagesProvider;

	// Various cached date formats
	private static DateFormat defaultDateFormat;
	/**
	 * Each cache is null until first requested and reset to null by clearCache. Go by the code,
	 * not the names: timeFormatStyle1 holds the LONG date-only format, dateFormatStyle0 the FULL
	 * one.
	 */
	private static DateFormat timeFormatStyle1;
	private static DateFormat dateFormatStyle0;
	private static DateFormat dateTimeFormat;
	private static DateFormat timeFormatStyle1Cached;
	private static DateFormat timeFormatStyle0Cached;
	private static DateFormat longDateFormat;

	/**
	 * Sets a new language for the default locale.
	 * @param ln The new language to switch to.
	 * @returns False if the language is unchanged; otherwise the messagesProvider's result.
	 */	
	public static boolean setLanguage(final String ln) {
		// Don't change language if the same
		if(Locale.getDefault().getLanguage().equals(ln))
			return false;

		// Change the default locale (don't localize it for country) and clear caches
		Locale.setDefault(new Locale(ln));
		// Clearing must precede the messagesProvider call so no format built for the old locale is
		// returned; the caches refill lazily. The default locale stays changed even if the messagesProvider
		// returns false.
		clearCache();

		// The messagesProvider must be assigned before this or any lookup runs. The equality check above is
		// case-sensitive, so "EN" while "en" is current still clears caches and reaches here.
		return messagesProvider.setLanguage(ln);
	}

	/**
	 * Returns a string for the given key in the current locale.
	 * @param key The key string to lookup.
	 * @returns The localized string.
	 */
	public static String getStringForKey(final String key) {
		return messagesProvider.getStringForKey(key);
	}

	/**
	 * Returns the value for a key in the current locale.
	 * Typically used to retrieve GUI component properties, e.g. Menu
	 * @param key The key string to lookup.
	 * @param suffix If not empty, appended to key to get value
	 * @returns The localized string.
	 */
	public static String getString(final String key, final String suffix) {
		return messagesProvider.getString(key,suffix);
	}

	/**
	 * Returns the Integer value for a key in the current locale.
	 * @param key The key string to lookup.
	 * @param suffix If not empty, appended to key to get value
	 * @returns The localized integer value.
	 */
	public static int getInt(final String key, final String suffix) {
		return messagesProvider.getInt(key, suffix);
	}

	/**
	 * Returns the KeyStroke value for a key in the current locale.
	 * @param key The key string to lookup.
	 * @param suffix The value appended to key to get value
	 * @returns The localized key stroke value.
	 */
	public static KeyStroke getKeyStroke(final String key, final String suffix) {
		return messagesProvider.getKeyStroke(key, suffix);
	}

	public static ComponentOrientation getComponentOrientation() {
		return messagesProvider.getComponentOrientation();
	}

	// The lookups above under the names their callers use

	public static String getLocalizedString(final String key, final String suffix) {
		return getString(key, suffix);
	}

	public static String getLocalizedText(final String key, final String suffix) {
		return getString(key, suffix);
	}

	public static String getLocaleString(final String key, final String suffix) {
		return getString(key, suffix);
	}

	public static String getLocalized(final String key, final String suffix) {
		return getString(key, suffix);
	}

	public static String getText(final String key, final String suffix) {
		return getString(key, suffix);
	}

	public static String getMessage(final String key, final String suffix) {
		return getString(key, suffix);
	}

	public static String getString(final String key) {
		return getStringForKey(key);
	}

	public static String getLocalizedString(final String key) {
		return getStringForKey(key);
	}

	public static String getText(final String key) {
		return getStringForKey(key);
	}

	public static String getLabel(final String key) {
		return getStringForKey(key);
	}

	public static String getLocalizedLabel(final String key) {
		return getStringForKey(key);
	}

	public static String translate(final String key) {
		return getStringForKey(key);
	}

	public static String localize(final String key) {
		return getStringForKey(key);
	}

	public static String getDefaultString(final String key) {
		return getStringForKey(key);
	}

	public static String getCommonString(final String key) {
		return getStringForKey(key);
	}

	public static String getGlobalLocaleString(final String key) {
		return getStringForKey(key);
	}

	public static int getMnemonic(final String key, final String suffix) {
		return getInt(key, suffix);
	}

	public static Integer getMnemonicKey(final String key, final String suffix) {
		return getInt(key, suffix);
	}

	public static KeyStroke getAcceleratorKey(final String key, final String suffix) {
		return getKeyStroke(key, suffix);
	}

	public static ComponentOrientation getOrientation() {
		return getComponentOrientation();
	}

	public static ComponentOrientation getCurrentLocale() {
		return getComponentOrientation();
	}

	/**
	 * Returns whether the program has texts in the language: a main package bundle for it, or
	 * English, the language of the bundles without a language suffix.
	 */
	public static boolean isSupported(final String ln) {
		return Locale.ENGLISH.getLanguage().equals(ln)
			|| LocaleUtils.class.getResource("/" + LocaleHandlerInterface.LOCALE_INFO_PATH + "_" + ln + ".properties") != null;
	}

	public static boolean isSupportedLocale(final String ln) {
		return isSupported(ln);
	}

	/**
	* This method clears all the locale cached date formats.
	* This should be done when the locale language is changed,
	* or any other time that the locale changes.
	*/
	public static void clearCache() {
		// Clear local caches (DateFormats are shared for all graphic trees)
		dateFormatStyle0 = null;
		timeFormatStyle1 = null;
		defaultDateFormat = null;
		timeFormatStyle0Cached = null;
		timeFormatStyle1Cached = null;
		dateTimeFormat = null;
		longDateFormat = null;
	}

	/**
	 * Returns a cached date format with specific style
	 * @return the date format.
	 */
	public static DateFormat getDateFormatForStyle(final int style) {
		// Any style other than FULL or LONG, including SHORT, returns the cached MEDIUM format.
		DateFormat dateFormat;
		if(style == DateFormat.FULL) {
			// Date format style "DateFormat.FULL"
			if(dateFormatStyle0 == null)
				dateFormatStyle0 = messagesProvider.getDateFormatForStyle(style);
			dateFormat = dateFormatStyle0;
		} else if(style == DateFormat.LONG) {
			// Date format style "DateFormat.LONG"
			if(timeFormatStyle1 == null)
				timeFormatStyle1 = messagesProvider.getDateFormatForStyle(style);
			dateFormat = timeFormatStyle1;
		} else {
			// Default to DateFormat.MEDIUM
			if(defaultDateFormat == null)
				defaultDateFormat = messagesProvider.getDateFormatForStyle(DateFormat.MEDIUM);
			dateFormat = defaultDateFormat;
		}
		return dateFormat;
	}

	/**
	 * Returns a medium style date/time format using the the current locale
	 * @return the medium style date format.
	 */
	public static DateFormat getDateTimeFormat() {
		// Shared with getTimeFormat's default branch, so both return the same instance.
		if(dateTimeFormat == null)
			dateTimeFormat = messagesProvider.getDateFormat(DateFormat.MEDIUM, DateFormat.MEDIUM);
		return dateTimeFormat;
	}

	/**
	 * Returns a cached date/time format with the given date style and a medium time style
	 * @return the date/time format.
	 */
	public static DateFormat getTimeFormat(final int style) {
		DateFormat timeFormat;
		
		// The argument is the date style; the time style is always MEDIUM, and SHORT or any other
		// value falls through to the shared date/time format.
		if(style == DateFormat.FULL) {
			// Date style "DateFormat.FULL"
			if(timeFormatStyle0Cached == null)
				timeFormatStyle0Cached = messagesProvider.getDateFormat(style, DateFormat.MEDIUM);
			timeFormat = timeFormatStyle0Cached;
		} else if(style == DateFormat.LONG) {
			// Date style "DateFormat.LONG"
			if(timeFormatStyle1Cached == null)
				timeFormatStyle1Cached = messagesProvider.getDateFormat(style, DateFormat.MEDIUM);
			timeFormat = timeFormatStyle1Cached;
		} else {
			// Default to the shared MEDIUM date/time format
			if(dateTimeFormat == null)
				dateTimeFormat = messagesProvider.getDateFormat(DateFormat.MEDIUM, DateFormat.MEDIUM);
			timeFormat = dateTimeFormat;
		}
		return timeFormat;
	}

	/**
	 * Returns a cached medium style styled date format using the current locale
	 * @return the styled date format.
	 */
	public static DateFormat getLongDateFormat() {
		// Cached under longDateFormat but always requested with the MEDIUM style.
		if(longDateFormat == null)
			longDateFormat = messagesProvider.getStyledDateFormat(DateFormat.MEDIUM);
		return longDateFormat;
	}

	/**
	 * DateFormat instances are not thread-safe, so each thread off the event dispatch thread gets
	 * its own, created on its first get().
	 */
	static private class ThreadLocalDateFormat extends ThreadLocal{
		
		protected DateFormat createDateTimeFormat() {
			// Date/Time Format is always MEDIUM
			return messagesProvider.getDateFormat(DateFormat.MEDIUM,  DateFormat.MEDIUM);
		}
		
		@Override
		protected Object initialValue() {
				return createDateTimeFormat();
		} 
	} 

	private static ThreadLocalDateFormat threadDateFormat = new ThreadLocalDateFormat();
			
	/**
	 * This method is designed for multi-threaded classes which
	 * do not have direct access to getDateTimeFormat(), which could potentially cause bugs
	 */
	public static DateFormat getSafeDateTimeFormat() {
		// Check if we're on the EventDispatch thread, if so no need to store in a ThreadLocal
		if (SwingUtilities.isEventDispatchThread())
			return getDateTimeFormat();
		// ELSE if we're NOT on the edt, use a Date/Time Format cached per thread
		return (DateFormat)threadDateFormat.get();
	}
	
	/**
	 * This routine allows the caller to get the get date or time formats
	 * for a type (SHORT, MEDIUM, LONG, FULL) and style (DATE, TIME, DATE+TIME)
	 */
	public static DateFormat getDateFormat(final int dateStyle, final int timeStyle) {
		// Use the cached formats on the event dispatch thread
		if(dateStyle != DateFormat.SHORT) {
			// Caching applies only for a non-SHORT date style with a MEDIUM time style on the
			// event dispatch thread; e.g. (LONG, MEDIUM) there returns timeFormatStyle1Cached,
			// while (SHORT, MEDIUM) always gets a new format from the messagesProvider.
			if((timeStyle == DateFormat.MEDIUM) && SwingUtilities.isEventDispatchThread())
				return getTimeFormat(dateStyle);
		}
		return messagesProvider.getDateFormat(dateStyle, timeStyle);
	}

	/**
	 * This method is designed for multi-threaded classes which
	 * do not have direct access to getDateFormatForStyle, which could potentially cause bugs
	 */
	public static DateFormat getSafeDateFormat(final int style) {
		// Same rule as getDateFormat: SHORT, or any call off the event dispatch thread, bypasses
		// the caches.
		if((style != DateFormat.SHORT) && SwingUtilities.isEventDispatchThread()) {
			return getDateFormatForStyle(style);
		}
		return messagesProvider.getDateFormatForStyle(style);
	}
	
	/**
	 * This routine allows the caller to get an styled date
	 */
	public static DateFormat getDateFormat(final int style) {
		return getSafeDateFormat(style);
	}

	public static DateFormat getDateFormat() {
		return getSafeDateTimeFormat();
	}

	public static DateFormat getDateTimeFormat(final int style) {
		return getTimeFormat(style);
	}

	public static DateFormat getDateTimeFormat(final int dateStyle, final int timeStyle) {
		return getDateFormat(dateStyle, timeStyle);
	}

	public static DateFormat createDateFormat(final int style) {
		return getSafeDateFormat(style);
	}

	public static void refreshFormats() {
		clearCache();
	}

	public static void reloadLocale() {
		clearCache();
	}

	public static DateFormat getUncachedStyledDateFormat(final int style) {
		// Never cached, so every call reaches the messagesProvider.
		return messagesProvider.getStyledDateFormat(style);
	}
}
