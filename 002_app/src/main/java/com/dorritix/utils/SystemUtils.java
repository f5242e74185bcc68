package com.dorritix.utils;

import com.dorritix.JDKSpecialInterface;
import com.dorritix.interpolation.SplineConfigurable;
import com.dorritix.interpolation.InterpolationType;
import com.dorritix.interpolation.InterpolationListener;

import java.awt.Toolkit;

/**
 * Functionality for system and JRE environment properties.
 */
public class SystemUtils {

  // Quick environment controls to disable XP style:
  public static boolean xpStyleDisabled = false;
  public static boolean ignoreOsTheme = false;

  // Set when the program runs with restricted rights (no sound, no launching of programs)
  public static boolean restricted = false;

  // Set to copy and paste through the system clipboard
  public static boolean nativeClipboard = false;

  // True when there is no display, keyboard or mouse
  public static boolean headless = java.awt.GraphicsEnvironment.isHeadless();

  // Special interface for non-standard JDK features
  private static JDKSpecialInterface specInterface = null;

  // Platform & environment information:
  private static boolean platformDetected = false;
  private static boolean isMacOs = false;
  private static boolean isWindows = false;
  private static String osVersion = "";
  private static float osVersionNumber = 0.0f;

  // Java version number
  private static int jreVersionNumber = 0;
  private static int jreUpdateVersionNumber = 0;

  /**
   * Runs once. The flag is set before detection, so a failure is not retried and the fields keep
   * whatever they had reached.
   */
  private static void detectPlatform() {
    if (platformDetected) {
      return;
    }
    platformDetected = true;
    try {
      // Java library on Macs define mrj.version for the Java Runtime
      String javaVersion = System.getProperty("mrj.version");
      isMacOs = (javaVersion != null);
    } catch (Throwable thr) {
      // Reached when reading the property throws, such as with a SecurityException; the
      // look-and-feel id is used instead.
      isMacOs = LookUtils.getLookAndFeelId().equals("Aqua")
          || LookUtils.getLookAndFeelId().equals("Mac");
    }
    try {
      String os = System.getProperty("os.name");
      isWindows = os.startsWith("Windows");
      osVersion = System.getProperty("os.version");
      if (isWindows) {
        // Only Windows versions are parsed, so elsewhere the number stays 0 and every Windows
        // version check returns false. "5.1" becomes 5.1f. A version that does not parse falls to
        // the catch, which keeps osVersion and sets isWindows from the look-and-feel.
        osVersionNumber = Float.valueOf(osVersion).floatValue();
      }
    } catch (Throwable thr) {
      UVCLogger.logException(thr, null, true);
      String lafId = LookUtils.getLookAndFeelId();
      isWindows = lafId.equals("Windows");

      // Windows XP is going to be osVersion == "5.1" and
      // osVersionNumber == 5.1f
    }
  }

  /**
   * Returns true when host machine is Apple Macintosh & Java on a version
   * of Mac OS is running at least at the given version.
   * 
   * @param version
   *          Operating system version to compare.
   * @param build
   *          Build perhaps, if the OS version matches for the required
   *          major/minor components.
   * @return True if the host system is Mac OS version major >= the one
   *         given (and if the major version matches, then if the build >=
   *         the given build). If not a Macintosh, will return false.
   */
  public static boolean isMacVersionAtLeast(float version, int build) {
    detectPlatform();

    if (!isMacOs) {
      return false;
    }

    // Get the version string &
    // convert to major.minor in case like "10.2.4"
    String[] bits = StringUtils.split(osVersion, '.');
    int major = NumberUtils.parseIntOrDefault(bits[0], 10);
    int minor = bits.length > 1 ? NumberUtils.parseIntOrDefault(bits[1], 3) : 0;

    // Check if it is >= version, comparing major then minor as integers so 10.10 is above 10.9
    String sWanted = String.valueOf(version);
    int wantedDot = sWanted.indexOf('.');
    int wantedMajor = (int) version;
    int wantedMinor = wantedDot < 0 ? 0
        : NumberUtils.parseIntOrDefault(sWanted.substring(wantedDot + 1), 0);
    if (major < wantedMajor || (major == wantedMajor && minor < wantedMinor)) {
      return false;
    } else if (major > wantedMajor || minor > wantedMinor) {
      return true;
    } else {
      // Check the build number
      int buildNum = 0;
      if (bits.length > 2) {
        buildNum = NumberUtils.parseIntOrDefault(bits[2], 0);
      }
      // A missing build counts as 0, so a required build of 0 always matches an equal version.
      return buildNum >= build;
    }
  }

  /**
   * Returns true when host machine is Apple Macintosh.
   */
  public static boolean isMac() {
    detectPlatform();
    return isMacOs;
  }

  /**
   * Checks if Quartz rendering engine is enabled on Mac.
   */
  public static boolean isQuartzEnabled() {
    if (!isMac()) {
      return false;
    }
    try {
      String quartzSet = System
          .getProperty("apple.awt.graphics.UseQuartz");
      // Only an explicit "true", in any letter case, enables it.
      if (quartzSet == null || !quartzSet.equalsIgnoreCase("true")) {
        return false;
      }
      return true;
    } catch (Throwable thr) {
      return false;
    }
  }

  /**
   * Returns true when host machine is Microsoft Windows.
   */
  public static boolean isWindowsOs() {
    detectPlatform();
    return isWindows;
  }

  /**
   * Returns the OS version (example: "5.1" for Windows XP).
   */
  public static String getOsVersion() {
    detectPlatform();
    return osVersion;
  }

  /**
   * Returns the Windows floating-point version numeric (example: 5.1
   * float).
   */
  public static float getOsVersionNumber() {
    detectPlatform();
    return osVersionNumber;
  }

  /**
   * Tests the Windows OS version number against Windows XP (5.1).
   * 
   * @param con
   *          When true, later versions match as well.
   * @return True if the OS version number is 5.1, or at least 5.1 when
   *         con is true.
   */
  public static boolean isWindowsXpOrLater(boolean con) {
    if (con) {
      return getOsVersionNumber() >= 5.1f;
    }
    // Exact float equality holds because 5.1f and a parsed "5.1" are the same float value.
    return getOsVersionNumber() == 5.1f;
  }

  /**
   * Test if the Windows OS version is at least Windows Vista (v6.0).
   * 
   * @return True if Window Vista OS is equal or later.
   */
  public static boolean isWindowsVistaOrLater() {
    return getOsVersionNumber() >= 6.0f;
  }

  /**
   * Test if the Windows OS version is at least Windows 7 (v6.1).
   * 
   * @return True if Windows 7 OS is equal or later.
   */
  public static boolean isWindows7OrLater() {
    return getOsVersionNumber() >= 6.1f;
  }

  /**
   * Determines if XP Theme is being used. This applies to certain L&F's.
   * 
   * @return True when the XP theme, colors, and styles are being used
   *         within the UI.
   */
  public static boolean isXpThemeActive() {
    try {
      // Windows 7 and later are always treated as themed
      if (getOsVersionNumber() >= 6.1f) {
        return true;
      } else if (xpStyleDisabled) {
        return false;
      }

      // A missing desktop property yields null and so false.
      return Boolean.TRUE.equals(Toolkit.getDefaultToolkit()
          .getDesktopProperty("win.xpstyle.themeActive"));
    } catch (Throwable thr) {
      return false;
    }
  }

  /**
   * Determines if DirectDraw has been disabled via system property.
   */
  public static boolean isDirectDrawDisabled() {
    try {
      // The property's presence alone counts, whatever its value.
      return System.getProperty("sun.java2d.noddraw") != null;
    } catch (Throwable thr) {
      return false;
    }
  }

  /**
   * Get Java runtime version as a 3 digit decimal number. EG: for version
   * 1.5.0_07, returns 150. Version 1.5.0, returns 150. For version 1.3,
   * returns 130.
   * 
   * @return Runtime version as a 3 digit decimal number, or 150 (1.5) on
   *         errors.
   */
  public static int getJavaVersionCode() {
    try {
      // 0 means not yet computed; the result is cached, fallback included.
      if (SystemUtils.jreVersionNumber != 0) {
        return SystemUtils.jreVersionNumber;
      }
      String version = System.getProperty("java.version");
      if (!version.startsWith("1.")) {
        // From Java 9 the feature number comes first ("11.0.2"); it maps to 100 + 10 * feature,
        // in line with 1.5 giving 150.
        int end = 0;
        while (end < version.length() && Character.isDigit(version.charAt(end))) {
          end++;
        }
        SystemUtils.jreVersionNumber = 100 + 10 * Integer.parseInt(version.substring(0, end));
        return SystemUtils.jreVersionNumber;
      }
      // "1.5.0_07" becomes "150_07", and its first three characters give 150. Fewer than three
      // characters left after removing the dots throws, giving 150.
      version = StringUtils.replaceAll(version, ".", "");
      SystemUtils.jreVersionNumber = Integer.parseInt(version
          .substring(0, 3));
      return SystemUtils.jreVersionNumber;
    } catch (Throwable thr) {
      SystemUtils.jreVersionNumber = 150;
      return SystemUtils.jreVersionNumber;
    }
  }

  /**
   * Return the update patch number for the current Java runtime. Versions
   * look something like: 1.5.0_07
   * 
   * @return The update number following the '_' in the version, or 0 when
   *         there is none.
   */
  public static int getJavaUpdateVersion() {
    try {
      // 0 also means no update number, so such runtimes re-read the property on every call.
      if (jreUpdateVersionNumber != 0) {
        return SystemUtils.jreUpdateVersionNumber;
      }
      String version = System.getProperty("java.version");
      int sep = version.indexOf('_');
      if (sep == -1) {
        // No update component
        return 0;
      } else {
        // "1.5.0_07" gives 7; a suffix that is not a plain integer throws and gives 0.
        jreUpdateVersionNumber = Integer.parseInt(version.substring(
            sep + 1, version.length()));
        return jreUpdateVersionNumber;
      }
    } catch (Throwable thr) {
      SystemUtils.jreUpdateVersionNumber = 0;
      return jreUpdateVersionNumber;
    }
  }

  /**
   * Same as a builtin of Thread.sleep() but requires no exception
   * handling.
   */
  public static boolean sleepQuietly(long millis) {
    try {
      Thread.sleep(millis);
      return true;
    } catch (Throwable exc) {
      return false;
    }
  }

  /**
   * Optionally set a special interface for access to non-standard JRE
   * features.
   */
  public static void setSpecialInterface(JDKSpecialInterface spec) {
    // Null is ignored, so an installed interface cannot be cleared through this method.
    if (spec == null) {
      return;
    }
    SystemUtils.specInterface = spec;
  }

  /**
   * Get the special environment interface. May return null when not set.
   */
  public static JDKSpecialInterface getSpecialInterface() {
    return SystemUtils.specInterface;
  }

  /**
   * Creates a timing controller through the special interface. Returns
   * null and calls InterpolationListener.onFinish if unable.
   * 
   * @param duration
   *          Duration.
   * @param type
   *          Interpolation type.
   * @param listener
   *          Listener receiving interpolation events.
   * @param autoStart
   *          Starts the controller immediately when true.
   * @return Returns the timing controller or null if unable.
   */
  public static SplineConfigurable createTimingController(int duration,
      InterpolationType type,
      InterpolationListener listener,
      boolean autoStart) {
    // The listener still gets onFinish when no controller can exist, so callers waiting on it are
    // not left hanging.
    if (getSpecialInterface() == null || getJavaVersionCode() < 150) {
      listener.onFinish();
      return null;
    }

    SplineConfigurable timingObj = getSpecialInterface().getTimingController(
        duration, type, listener);
    if (timingObj == null) {
      // Oops, it didn't work
      listener.onFinish();
    } else if (autoStart) {
      // reset() is the call used to start the controller.
      timingObj.reset();
    }
    return timingObj;
  }

  // The members above under the names their callers use

  public static boolean isMacOs() {
    return isMac();
  }

  public static boolean isMacOS() {
    return isMac();
  }

  public static boolean isWindows() {
    return isWindowsOs();
  }

  public static boolean isWindowsXp(boolean con) {
    return isWindowsXpOrLater(con);
  }

  public static boolean isMacOsVersionAtLeast(int major, int minor, int build) {
    return isMacVersionAtLeast(Float.parseFloat(major + "." + minor), build);
  }

  public static boolean sleep(long millis) {
    return sleepQuietly(millis);
  }

  public static boolean pause(long millis) {
    return sleepQuietly(millis);
  }

  public static int getJavaMajorVersion() {
    return getJavaVersionCode();
  }

  public static int getJavaVersion() {
    return getJavaVersionCode();
  }

  public static int getJavaMinorVersion() {
    return getJavaUpdateVersion();
  }

  public static JDKSpecialInterface getDesktop() {
    return getSpecialInterface();
  }

  public static JDKSpecialInterface getFrameIconSupport() {
    return getSpecialInterface();
  }

  public static String getLocalHostName(boolean clear) {
    return Utils.getLocalHostName(clear);
  }

  public static String getLocalHostAddress(boolean clear) {
    return Utils.getLocalHostAddress(clear);
  }

  public static String getScreenInfo() {
    return Utils.getScreenInfo();
  }

  public static int getUvcExeVersion() {
    return Utils.getUvcExeVersion();
  }

  /**
   * Test if the Windows OS version is at least Windows 8 (v6.2).
   */
  public static boolean isWindows8OrLater() {
    return getOsVersionNumber() >= 6.2f;
  }

  /**
   * Test if the Windows OS version is at least Windows 8.1 (v6.3).
   */
  public static boolean isWindows81OrLater() {
    return getOsVersionNumber() >= 6.3f;
  }

  /**
   * True on Windows when the user is no administrator.
   */
  public static boolean isWindowsNonAdmin() {
    return isWindowsOs() && !Utils.isWindowsAdmin();
  }

  public static boolean isLinux() {
    return System.getProperty("os.name", "").startsWith("Linux");
  }

  /**
   * Whether a table header may use the program's own header painting; no platform is left out,
   * so the look and feel decides (LookUtils.isCustomHeaderLook, GroupSortTableHeader).
   */
  public static boolean supportsCustomHeader() {
    return true;
  }

  /**
   * Windows can be shown without taking the focus from Java 7 on.
   */
  public static boolean supportsUnfocusedShow() {
    return getJavaVersionCode() >= 170;
  }

  /**
   * Returns the stack traces of all live threads, one block per thread.
   */
  public static String dumpAllStackTraces() {
    StringBuilder result = new StringBuilder();
    for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
      result.append(entry.getKey().getName()).append(":\n");
      result.append(Utils.formatStackTrace(entry.getValue())).append('\n');
    }
    return result.toString();
  }

  public static SplineConfigurable animate(int duration, InterpolationType type, InterpolationListener listener, boolean autoStart) {
    return createTimingController(duration, type, listener, autoStart);
  }

  public static SplineConfigurable animateSpline(int duration, InterpolationType type, InterpolationListener listener, boolean autoStart) {
    return createTimingController(duration, type, listener, autoStart);
  }

  public static SplineConfigurable createSplineAnimator(int duration, InterpolationType type, InterpolationListener listener, boolean autoStart) {
    return createTimingController(duration, type, listener, autoStart);
  }

  public static SplineConfigurable startAnimation(int duration, InterpolationType type, InterpolationListener listener, boolean autoStart) {
    return createTimingController(duration, type, listener, autoStart);
  }

  /**
   * Returns the screen scale in percent (100 at 96 dots per inch).
   */
  public static int getSystemScale() {
    try {
      return Toolkit.getDefaultToolkit().getScreenResolution() * 100 / 96;
    } catch (Throwable thr) {
      return 100;
    }
  }

  /**
   * True on a Mac with a screen of at least twice the standard resolution.
   */
  public static boolean isHighDpiMac() {
    return isMac() && getSystemScale() >= 200;
  }
}
