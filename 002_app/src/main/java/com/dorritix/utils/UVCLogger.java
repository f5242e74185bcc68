package com.dorritix.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Static logging hub. Each message goes to an in-memory recent list, to an optional
 * LoggerInterface, and to a java.util.logging Logger, or to System.out when none is set.
 */
public class UVCLogger {

  /**
   * Info log level
   */
  public static int LEVEL_INFO = 1;

  /**
   * Higher severity, more important information
   */
  public static int LEVEL_WARNING = 5;

  /**
   * Severe log level, such as errors
   */
  public static int LEVEL_SEVERE = 9;

  // The levels under the names their callers use
  public static int INFO_LEVEL = LEVEL_INFO;
  public static int WARNING_LEVEL = LEVEL_WARNING;
  public static int WARNING = LEVEL_WARNING;
  public static int SEVERE_LEVEL = LEVEL_SEVERE;
  public static int ERROR_LEVEL = LEVEL_SEVERE;
  public static int ERROR = LEVEL_SEVERE;

  // Custom log interface
  private static LoggerInterface loggerInterface = null;

  // Java logger object, or null to use System.out
  private static Logger javaLogger = null;

  // Recent messages queue
  private static final LinkedList recentMessages = new LinkedList();

  // Maximum number of messages held at any one time
  private static int maxRecentMessages = 100;

  /**
   * Sets an external logger to handle messages.
   */
  public static void setLoggerInterface(LoggerInterface logInterface) {
    loggerInterface = logInterface;
  }

  /**
   * Sets the primary logger via java.util.logging.
   */
  public static void setJavaLogger(Logger logger) {
    javaLogger = logger;
  }

  /**
   * Get the list of recent messages logged. The returned list itself is
   * not synchronized.
   */
  public static List getRecentMessages() {
    // This is the live list. Iterate it while synchronized on it, since logMessage locks it when
    // adding.
    return recentMessages;
  }

  /**
   * Get the maximum number of messages to keep is in memory logs.
   */
  public static int getMaxRecentMessages() {
    return maxRecentMessages;
  }

  /**
   * Set the maximum number of messages to keep in memory logs.
   */
  public static void setMaxRecentMessages(int max) {
    maxRecentMessages = max;
  }

  /**
   * Logs at info level.
   */
  public static void log(String message) {
    logAtLevel(LEVEL_INFO, message);
  }

  /**
   * Logs at a given level.
   */
  public static void logAtLevel(int level, String message) {
    logMessage(level, message, true, true);
  }

  private static void logMessage(int level, String message,
      boolean includeRecents, boolean notifyLoggerInterface) {

    // Null or empty messages are dropped everywhere, LoggerInterface included.
    if (message == null || message.length() == 0) {
      return;
    }

    // Remember recents for UI queries
    if (includeRecents) {
      synchronized (recentMessages) {
        // The size is checked before adding, and at most one entry is removed per call. So the
        // list holds up to max + 1 entries and shrinks by only one per message after the maximum
        // is lowered.
        if (recentMessages.size() > maxRecentMessages) {
          recentMessages.removeFirst();
        }
        recentMessages.add(Calendar.getInstance().getTime()
            .toString()
            + ": " + message);
      }
    }

    // Notify external logging handler
    if (notifyLoggerInterface && loggerInterface != null) {
      loggerInterface.log(level, message);
    }

    // Log
    if (javaLogger != null) {
      synchronized (javaLogger) {
        // Any int is accepted: 9 and up is severe, 5 to 8 is warning, and lower is info.
        if (level >= LEVEL_SEVERE) {
          javaLogger.severe(message);
        } else if (level >= LEVEL_WARNING) {
          javaLogger.warning(message);
        } else {
          javaLogger.info(message);
        }
      }
    } else {
      System.out.println(message);
    }
  }

  public static void log(int level, String message) {
    logAtLevel(level, message);
  }

  public static void log(Throwable thr, String msg, boolean incStackTrace) {
    logException(thr, msg, incStackTrace);
  }

  public static void logInfo(String message) {
    log(message);
  }

  public static void logError(Throwable thr, String msg, boolean incStackTrace) {
    logException(thr, msg, incStackTrace);
  }

  public static void logThrowable(Throwable thr, String msg, boolean incStackTrace) {
    logException(thr, msg, incStackTrace);
  }

  /**
   * Logs an exception occurred
   */
  public static void logException(Throwable thr, String msg,
      boolean incStackTrace) {
    if (incStackTrace) {
      if (msg == null) {
        msg = "";
      }
      // Append the stack trace to the message
      StringWriter strWrt = new StringWriter();
      thr.printStackTrace(new PrintWriter(strWrt));
      msg += strWrt.toString();

      // Clip the message
      if (msg.length() > 2000) {
        // The 2000-character cap covers the message and stack trace together.
        msg = msg.substring(0, 2000);
      }
    } else if (msg == null && thr != null) {
      // Use the basic info of the exception
      msg = thr.toString();
    }

    // The logger interface receives the exception below instead
    logMessage(LEVEL_SEVERE, msg, true, false);

    // Forward to the LoggerInterface
    if (loggerInterface != null) {
      loggerInterface.log(thr, msg);
    }
  }
}
