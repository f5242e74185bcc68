package com.dorritix.utils;

import com.dorritix.JDKSpecialInterface;
import com.dorritix.print.TextPanePrinter;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.awt.print.Printable;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.JTextPane;

public class Utils {

  private static String cachedHostName = null;
  private static String cachedHostAddress = null;

  /**
   * Caches the local host name. Passing clear forces a new lookup. A failed lookup is cached as
   * "", so it is not retried until clear is passed. When xpStyleDisabled is set and a lookup is
   * needed, this returns "" without touching the cache.
   */
  public static String getLocalHostName(boolean clear) {
    if (cachedHostName == null || clear) {
      if (SystemUtils.xpStyleDisabled) {
        return "";
      }
      try {
        cachedHostName = InetAddress.getLocalHost().getHostName();
      }
      catch (UnknownHostException e) {
        cachedHostName = "";
      }
    }
    return cachedHostName;
  }

  /**
   * Same caching rules as getLocalHostName, applied to the local address.
   */
  public static String getLocalHostAddress(boolean clear) {
    if (cachedHostAddress == null || clear) {
      if (SystemUtils.xpStyleDisabled) {
        return "";
      }
      try {
        cachedHostAddress = InetAddress.getLocalHost().getHostAddress();
      }
      catch (UnknownHostException e) {
        cachedHostAddress = "";
      }
    }
    return cachedHostAddress;
  }

  /**
   * Returns 0 for an empty or unresolved name. Otherwise it returns the String hash widened to
   * long, so the value always stays within int range. A real name that hashes to 0 cannot be told
   * apart from no name.
   */
  public static long getHostNameHash() {
    String hostName = getLocalHostName(false);
    return (hostName.length() == 0 ? 0 : hostName.hashCode());
  }

  /**
   * Arguments reach both branches in the given order. The fallback uses only the first and last
   * colors, ignores fractions, and requires a non-empty colors array.
   */
  public static Paint createGradientPaint(Point2D endPoint, Point2D startPoint, float[] fractions, Color[] colors)
  {
    if (SystemUtils.getJavaVersionCode() >= 160) {
      JDKSpecialInterface spinterface = SystemUtils.getSpecialInterface();
      if (spinterface != null) {
        return spinterface.getLinearGradientPaint(endPoint, startPoint, fractions, colors);
      }
    }
    return new GradientPaint(endPoint, colors[0], startPoint, colors[colors.length - 1]);
  }

  /**
   * The special printable is used only when onlyForBidi is true, the special interface exists and
   * the version code is 160 or more. alwaysFit only affects the TextPanePrinter branch.
   */
  public static Printable createPrintable(JTextPane aDoc, boolean alwaysFit, boolean onlyForBidi)
  {
    Printable result;
    if (onlyForBidi && SystemUtils.getSpecialInterface() != null && SystemUtils.getJavaVersionCode() >= 160) {
      result = SystemUtils.getSpecialInterface().getPrintable(aDoc, null, null);
    }
    else {
      result = new TextPanePrinter(aDoc, alwaysFit);
    }
    return result;
  }

  /* ============================================  Normalize Text =======================================
   * implements a map of accent -> non accent character
   */

  /**
   * Normalizes the text for text searches. If possible, it will strip out any
   * accents or other character modifiers.
   *
   * @param aString
   *          what string to get a normalized version of
   * @return the normalized string
   */
  public static String normalizeText(String aString)
  {
    String result;
    if (SystemUtils.getSpecialInterface() != null && SystemUtils.getJavaVersionCode() >= 160) {
      result = SystemUtils.getSpecialInterface().getNormalizedText(aString);
    }
    else {
      // The fallback also upper-cases, so "café" becomes "CAFE".
      result = stripAccents(aString);
    }
    return result;
  }

  /**
   * Index-aligned with accentsToReplace: the accented letter at position i maps to the plain
   * letter at position i, so both strings must keep the same length (30) and order.
   */
  private final static String accentPlainLetters = "AEIOUAEIOUYAEIOUYAONAEIOUYACOU"; //$NON-NLS-1$

  /**
   * Only upper-case forms are listed, which is why stripAccents upper-cases before the lookup.
   */
  private final static String accentsToReplace = "ÀÈÌÒÙÁÉÍÓÚÝÂÊÎÔÛŶÃÕÑÄËÏÖÜŸÅÇŐŰ"; //$NON-NLS-1$

  /**
   * Upper-cases the text and replaces each accented letter with its plain letter.
   */
  public static String stripAccents(String s) {

    // Null passes through as null. Characters not in the table are copied unchanged after
    // upper-casing.
    if( s == null ) return null;
    s = s.toUpperCase();
    StringBuilder sb = new StringBuilder();
    for (int i = 0, countAll = s.length(); i < countAll; i++) {
      final char ch = s.charAt(i);
      final int pos = accentsToReplace.indexOf(ch);

      if (pos > -1) {
        sb.append(accentPlainLetters.charAt(pos));
      }
      else {
        sb.append(ch);
      }
    }
    return sb.toString();
  }

  private static boolean securityProviderAdded = false;

  /**
   * Registers the SunJCE security provider once, if it can be loaded.
   */
  public static void initSecurityProvider()
  {
    // The flag is set before registering, even when loading failed and provider is null.
    // Registration is therefore attempted at most once per run. Any failure while loading or
    // instantiating is swallowed.
    if (securityProviderAdded) {
      return;
    }
    Provider provider = null;
    try {
      Class providerClass = Thread.currentThread().getClass().getClassLoader()
      .loadClass("com.sun.crypto.provider.SunJCE"); //$NON-NLS-1$
      if (providerClass == null) {
        UVCLogger.logAtLevel(UVCLogger.LEVEL_WARNING,
            "initializeDefaultSecurityProvider: failed to load SunJCE."); //$NON-NLS-1$
      }
      else {
        provider = (Provider)providerClass.newInstance();
      }
    }
    catch (Throwable ignore) {
    }
    try {
      securityProviderAdded = true;
      if (provider != null) {
        Security.addProvider(provider);
      }
    }
    catch (Throwable ignore) {
    }
  }

  /**
   * There is no OS check here. The result depends only on xpStyleDisabled and on whether the
   * property is defined.
   */
  public static boolean isWindowsAdmin()
  {
    if (SystemUtils.xpStyleDisabled) {
      return false;
    }
    try {
      // Is not Windows Admin if "WebDev.WindowsNonAdmin" is defined.
      return System.getProperty("WebDev.WindowsNonAdmin") == null; //$NON-NLS-1$
    }
    catch (Throwable unable) {
      return false;
    }
  }

  /**
   * An explicit WebDev.inidir wins. Otherwise the computed path is stored back into that property,
   * so later calls skip the directory logic and mkdir. A computed path always ends with a
   * separator.
   */
  public static String getIniDirectory()
  {
    if (SystemUtils.xpStyleDisabled) {
      return ""; //$NON-NLS-1$
    }
    String sInidir;
    try {
      sInidir = System.getProperty("WebDev.inidir"); //$NON-NLS-1$
      if (sInidir == null) {
        sInidir = System.getProperty("user.home");
        if (sInidir.charAt(sInidir.length() - 1) != File.separatorChar) {
          sInidir = sInidir + File.separatorChar;
        }
        if (SystemUtils.isWindowsOs()) {
          //on Vista and later use the roaming application data path
          if(SystemUtils.isWindowsVistaOrLater() && (new File(sInidir + "AppData\\Roaming")).exists()){
            sInidir = sInidir + "AppData\\Roaming\\UVC\\";
          }
          //before Vista use the application data path
          else if((!SystemUtils.isWindowsVistaOrLater()) && (new File(sInidir + "Application Data")).exists()){
            sInidir = sInidir + "Application Data\\UVC\\";
          }
          //simply used the "UVC" folder.
          else{
            sInidir = sInidir + "UVC\\";
          }
        }
        else {
          sInidir = sInidir + "UVC" + File.separatorChar;
        }
        File directory = new File(sInidir);
        if (!directory.exists()) {
          // mkdir creates only the last level. If it fails, the error is logged and the path is
          // still returned.
          if (!directory.mkdir()) {
            UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "Unable to create UVCIni directory.");
          }
        }
        System.setProperty("WebDev.inidir", sInidir); //$NON-NLS-1$
      }
      return sInidir;
    }
    catch (Throwable unable) {
      return ""; //$NON-NLS-1$
    }
  }

  public static String getUvcDirectory()
  {
    if (SystemUtils.xpStyleDisabled) {
      return ""; //$NON-NLS-1$
    }
    try {
      return System.getProperty("WebDev.uvcdir"); //$NON-NLS-1$
    }
    catch (Throwable unable) {
      return ""; //$NON-NLS-1$
    }
  }

  /**
   * Joins the parent of the absolute path with folderName again. With "data" and a working
   * directory of /home/u, the result is /home/u/data. A parent that already ends with a separator,
   * such as a root, gets no extra separator.
   */
  public static String resolveParentPath(String folderName)
  {
    if (SystemUtils.xpStyleDisabled) {
      return ""; //$NON-NLS-1$
    }
    File element = new File(folderName);

    element = new File(element.getAbsolutePath());
    final String folderPath = element.getParent();
    if (folderPath.charAt(folderPath.length() - 1) != File.separatorChar) {
      return folderPath + File.separatorChar + folderName;
    }
    return folderPath + folderName;
  }

  /**
   * Returns 0 when the property is absent, not a valid int, or disabled.
   */
  public static int getUvcExeVersion()
  {
    if (SystemUtils.xpStyleDisabled) {
      return 0;
    }
    try {
      final String exeVersionDigits = System.getProperty("WebDev.uvcexeversion");

      if (exeVersionDigits == null) {
        return 0;
      }
      return Integer.parseInt(exeVersionDigits);
    }
    catch (Throwable unable) {
      return 0;
    }
  }

  /**
   * The result always ends with a separator, or is "" on failure.
   */
  public static String getUserHomeDir()
  {
    if (SystemUtils.xpStyleDisabled) {
      return ""; //$NON-NLS-1$
    }
    try {
      String homeDir = System.getProperty("user.home");

      if (homeDir.charAt(homeDir.length() - 1) == File.separatorChar) {
        return homeDir;
      }
      else {
        return homeDir + File.separatorChar;
      }
    }
    catch (Throwable unable) {
      return ""; //$NON-NLS-1$
    }
  }

  public static boolean isStandalone() {
    if (SystemUtils.xpStyleDisabled) {
      return false;
    }
    try {
      return System.getProperty("WebDev.isStandalone") != null; //$NON-NLS-1$
    }
    catch (Throwable unable) {
      return false;
    }
  }

  /* returns an empty string if specification can't be retrieved. */
  public static String getScreenInfo()
  {
    if (GraphicsEnvironment.isHeadless()) {
      return ""; //$NON-NLS-1$
    }
    try {
      StringBuilder result = new StringBuilder();
      GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

      if (screenDevices != null && screenDevices.length > 0) {
        final int screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();

        result.append(screenResolution).append(' ').append(screenDevices.length).append(' ');
        for (int i = 0; i < screenDevices.length; i++) {
          Rectangle bounds = screenDevices[i].getDefaultConfiguration().getBounds();
          result.append(bounds.width).append('x').append(bounds.height).append(' ');
        }
      }
      return result.toString();
    }
    catch (Throwable t) {
      return ""; //$NON-NLS-1$
    }
  }

  /**
   * The accepted year range is 1753 to 3000 inclusive.
   */
  public static boolean isReasonableDate(Calendar calendar)
  {
    if (calendar == null) {
      return false;
    }
    else if(calendar.get(Calendar.YEAR) < 1753 || calendar.get(Calendar.YEAR) > 3000){
    		return false;
    }
    else {
      return true;
    }
  }

  /**
   * The deprecated Date getters read the fields in the default time zone. Two nulls count as
   * equal.
   */
  public static boolean isSameDate(Date one, Date two)
  {
    if (one == null && two == null) {
      return true;
    }
    else if (one == null || two == null) {
      return false;
    }
    else {
      return (one.getYear() == two.getYear() && one.getMonth() == two.getMonth() && one.getDate() == two.getDate());
    }
  }

  public static boolean isSameCalendarDay(Calendar one, Calendar two)
  {
    if (one == null && two == null) {
      return true;
    }
    else if (one == null || two == null) {
      return false;
    }
    else {
      return (one.get(Calendar.YEAR) == two.get(Calendar.YEAR) && one.get(Calendar.MONTH) == two
          .get(Calendar.MONTH) && one.get(Calendar.DAY_OF_MONTH) == two.get(Calendar.DAY_OF_MONTH));
    }
  }

  /**
   * Milliseconds are ignored, so 00:00:00.500 counts as midnight.
   */
  public static boolean isMidnight(Calendar one)
  {
    return (one.get(Calendar.HOUR_OF_DAY) == 0 && one.get(Calendar.MINUTE) == 0 && one.get(Calendar.SECOND) == 0);
  }

  /* Rounds value to the given number of decimal places. */
  public static double roundTo(double value, int decimals)
  {
    // Zero or negative decimals leave factor at 1, which rounds to a whole number. Math.round
    // rounds halves up: 1.25 with 1 decimal gives 12.5, then 13, then 1.3, while -1.25 gives -1.2.
    int i = decimals;
    double factor = 1;

    while (i-- > 0) {
      factor *= 10;
    }
    return (Math.round(value * factor)) / factor; //we always round to the nearest integer.
  }

  /**
   * returns a string with a human readable size of the number,
   * in "bytes", "KB", "MB" or "GB" units.
   *
   * @param size the number to format
   * @param treatGShortly whether to group GB values by 1000 or 1024
   * @return the human-readable string of the provided size
   */
  public static String formatByteSize(long size, boolean treatGShortly)
  {
    // A negative size is formatted with treatGShortly forced to false.
    if (size < 0) {
      return "-" + formatByteSize(-size, false); //$NON-NLS-1$
    }
    if (size < 1024) {
      return String.valueOf(size) + " bytes"; //$NON-NLS-1$
    }
    // The shift truncates, so 2047 bytes gives "1KB". MB and GB values keep one decimal: 5,000,000
    // bytes gives 4882 KB, then 4.8MB.
    size = size >> 10;
    if (size < 1024) {
      return String.valueOf(size) + "KB"; //$NON-NLS-1$
    }
    float megaBytes = (float)size / 1024.0f;
    DecimalFormat formatter = new DecimalFormat(".0"); //$NON-NLS-1$
    if (megaBytes < 1024) {
      return formatter.format(megaBytes) + "MB"; //$NON-NLS-1$
    }
    // Only the last step uses the flag. 3000 MB gives "2.9GB" with 1024 and "3.0GB" with 1000.
    final float numerator = (treatGShortly ? 1000.0f : 1024.0f);
    return formatter.format(megaBytes / numerator) + "GB"; //$NON-NLS-1$
  }

  /**
   * SimpleDateFormat is not thread-safe, so this shared instance must be used from one thread at a
   * time.
   */
  private static SimpleDateFormat dayMonthFormat = new SimpleDateFormat("EEE, MMM d");

  /**
   * Style 0 is the medium date, style 1 is the day-and-month pattern, and any other value is the
   * long date format.
   */
  public static DateFormat getDateFormat(int style)
  {
    if (style == 0) {
      return LocaleUtils.getDateFormatForStyle(DateFormat.MEDIUM);
    }
    else if (style == 1) {
      return dayMonthFormat;
    }
    else {
      return LocaleUtils.getLongDateFormat();
    }
  }

  /**
   * Formats a <CODE>Date</CODE> with the given <CODE>DateFormat</CODE>s,
   * naming the day when the date is yesterday, today or tomorrow.
   *
   * @param date the date to be formatted
   * @param sameYearFormat the format to use for a date in the current year
   * @param otherYearFormat the format to use for a date outside the current year
   * @param timeFormat the format to be used for the time part (may be null)
   * @param debugDisplay whether to append the time also to dates other than yesterday, today or tomorrow
   * @param gmtAdjustment whether to interpret the given date as GMT
   * @return the localized representation of the given <CODE>Date</CODE>
   */
  public static String formatRelative(Date date, DateFormat sameYearFormat, DateFormat otherYearFormat,
      DateFormat timeFormat, boolean debugDisplay, boolean gmtAdjustment)
  {
    if (date == null) {
      return ""; //$NON-NLS-1$
    }
    final Calendar today = Calendar.getInstance();
    // The clone shares the current zone and locale, so day and year comparisons use the same
    // calendar rules.
    final Calendar dateCal = (Calendar)today.clone();
    dateCal.setTime(date);
    if (gmtAdjustment) {
      final int timeAdjustment = TimeZoneUtils.getZoneOffsetMinutes(TimeZone.getDefault().getID(),
          "GMT", dateCal); //$NON-NLS-1$
      // Only the comparison calendar is shifted. The formatters below still format the unshifted
      // date.
      dateCal.add(Calendar.MINUTE, timeAdjustment);
    }
    final StringBuilder result = new StringBuilder(40);
    boolean relativeDay = false;

    if (isSameCalendarDay(dateCal, today)) {
      result.append(LocaleUtils.getStringForKey("Today")); //$NON-NLS-1$
      relativeDay = true;
    }
    else {
      Calendar yesterday = (Calendar)today.clone();
      yesterday.add(Calendar.DATE, -1);
      Calendar tomorrow = (Calendar)today.clone();
      tomorrow.add(Calendar.DATE, 1);
      if (isSameCalendarDay(dateCal, yesterday)) {
        result.append(LocaleUtils.getStringForKey("Yesterday")); //$NON-NLS-1$
        relativeDay = true;
      }
      else {
        if (isSameCalendarDay(dateCal, tomorrow)) {
          result.append(LocaleUtils.getStringForKey("Tomorrow")); //$NON-NLS-1$
          relativeDay = true;
        }
        else if (today.get(Calendar.YEAR) == dateCal.get(Calendar.YEAR)) {
          result.append(sameYearFormat != null ? sameYearFormat.format(date) : getDateFormat(1).format(date));
        }
        else {
          result.append(otherYearFormat != null ? otherYearFormat.format(date) : getDateFormat(0).format(date));
        }
      }
    }
    if (relativeDay || debugDisplay) {
      // Don't show the time component if the HH:MM:SS is exactly midnight,
      // i.e. exactly 12:00:00 a.m. because most of the time that represents
      // a date with no time component.
      GregorianCalendar aux = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
      // setTime overrides the constructor date, so the midnight check uses the unshifted date in
      // the default zone.
      aux.setTime(date);
      if (!isMidnight(aux)) {
        result.append(" ").append(timeFormat != null ? timeFormat.format(date) : getDateFormat(2).format(date)); //$NON-NLS-1$
      }
    }
    return result.toString();
  }

  /**
   * Returns the MD5 digest for the given byte array using the java.security
   * provider.
   *
   * @param argument the bytes to hash
   * @return the MD5 digest of the given bytes, or an empty array on failure
   */

  public static byte[] md5Digest(byte[] argument)
  {
    try {
      // Any failure, including a null argument, yields an empty array rather than null, so callers
      // should check the length.
      return MessageDigest.getInstance("MD5").digest(argument); //$NON-NLS-1$
    }
    catch (Throwable unable) {
      return new byte[0];
    }
  }

  /**
   * Formats the given <CODE>StackTraceElement</CODE>s, one indented line each.
   *
   * @param elements the stack trace elements to be formatted
   * @return the textual representation of the given stack trace
   */
  public static String formatStackTrace(StackTraceElement[] elements) {
    // Each element is preceded by a newline, so non-empty output starts with "\n". An empty array
    // gives "".
    StringBuilder result = new StringBuilder();
    String indent = "    "; //$NON-NLS-1$

    for (StackTraceElement element : elements) {
      result.append('\n').append(indent).append(element);
    }
    return result.toString();
  }


  // The members above under the names their callers use

  public static String getIniDir()
  {
    return getIniDirectory();
  }

  public static String getDataDir()
  {
    return getIniDirectory();
  }

  public static String getUvcDir()
  {
    return getUvcDirectory();
  }

  public static String getSiblingPath(String folderName)
  {
    return resolveParentPath(folderName);
  }

  public static String formatSize(long size, boolean treatGShortly)
  {
    return formatByteSize(size, treatGShortly);
  }

  public static byte[] toAesKey(byte[] argument)
  {
    return md5Digest(argument);
  }

  public static Printable getPrintable(JTextPane aDoc, boolean alwaysFit, boolean onlyForBidi)
  {
    return createPrintable(aDoc, alwaysFit, onlyForBidi);
  }

  /**
   * Returns the directory received files are saved to by default: Downloads in the user's home.
   */
  public static String getDefaultDownloadDirectory()
  {
    return new File(getUserHomeDir(), "Downloads").getPath();
  }
}
