/*
 * Supplies platform services through java.awt.Desktop and handles uncaught exceptions. initialize
 * stores the frame that parents error dialogs and can install this object as the default
 * uncaught-exception handler. Each failure then goes through handle, which logs it and, with the
 * debug trace window enabled, shows its stack trace in a dialog. The Desktop actions share one
 * pattern: false when Desktop is unsupported or the call throws, true otherwise.
 */
package com.dorritix;

import com.dorritix.animation.AnimationCurve;
import com.dorritix.animation.AnimationListener;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Calendar;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class JDKSpecial implements JDKSpecialInterface,
        Thread.UncaughtExceptionHandler {

    private Frame parentFrame;
    private boolean debugTraceEnabled = false;
    /**
     * Static, so the ten-second limit is shared by all instances; it is set at class load, so no
     * window appears in the first ten seconds after that.
     */
    private static Calendar lastDumpTime;

    static {
        lastDumpTime = Calendar.getInstance();
    }

    public void initialize(Frame frame, boolean installHandler) {
        this.parentFrame = frame;

        if (installHandler) {
            try {
                Thread.setDefaultUncaughtExceptionHandler(this);
                // Also names this class in the sun.awt.exception.handler property; a failure in
                // either step is logged, not thrown.
                System.setProperty("sun.awt.exception.handler",
                        JDKSpecial.class.getName());
            } catch (Throwable e) {
                UVCLogger.logException(e, null, true);
            }
        }

    }

    public void setDebugTraceWindowEnabled(boolean enabled) {
        this.debugTraceEnabled = enabled;
    }

    public void uncaughtException(Thread thread, Throwable e) {
        this.handle(e);
    }

    /**
     * Logging always happens, and the dialog only sometimes. E.g. with lastDumpTime at 0 s,
     * exceptions at 4 s and 12 s give one dialog, at 12 s, after which lastDumpTime is 12 s.
     */
    public void handle(Throwable e) {
        Calendar now = Calendar.getInstance();
        UVCLogger.logException(e, "UncaughtException in "
                + Thread.currentThread().toString() + ": ", true);
        // Show at most one trace window every ten seconds
        if (this.debugTraceEnabled
                && (lastDumpTime == null || now.getTimeInMillis()
                        - lastDumpTime.getTimeInMillis() > 10000L)) {
            JTextArea area = new JTextArea();
            area.setFont(new Font("Sans-Serif", 0, 10));
            area.setEditable(false);
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            area.setText(writer.toString());
            JScrollPane pane = new JScrollPane(area);
            pane.setPreferredSize(new Dimension(350, 150));
            // The message dialog is modal, so the thread that reported the exception waits here
            // until the user closes it.
            JOptionPane.showMessageDialog(this.parentFrame, pane, LocaleUtils
                    .getString("Resources/MainPackage/LocaleInfo", "Unhandled_error"),
                    JOptionPane.ERROR_MESSAGE);
            lastDumpTime = now;
        }

    }

    public long getMachineUID() {
        return 0L;
    }

    public com.dorritix.animation.Animator2 getTimingController(int duration,
            AnimationCurve curve, AnimationListener listener) {
        return new AnimatorWrapper(duration, curve, listener);
    }

  /**
   * A URL that toURI() rejects also ends in the catch and returns false.
   */
  public boolean openURL ( URL url )
  {
if ( !Desktop.isDesktopSupported ( ) )
   return false;
	try {
		Desktop.getDesktop().browse(url.toURI());
		return true;
	} catch (Throwable e) {
		return false;
	}
  }

    public boolean openFile(File file) {
        if (SystemUtils.isWindowsOs()) {
            return false;
        } else if (!Desktop.isDesktopSupported()) {
            return false;
        } else {
            try {
                Desktop.getDesktop().open(file);
                return true;
            } catch (Throwable e) {
                return false;
            }
        }
    }

    public boolean printFile(File file) {
        if (!Desktop.isDesktopSupported()) {
            return false;
        } else {
            try {
                Desktop.getDesktop().print(file);
                return true;
            } catch (Throwable e) {
                return false;
            }
        }
    }

    public boolean editFile(File file) {
        if (!Desktop.isDesktopSupported()) {
            return false;
        } else {
            try {
                Desktop.getDesktop().edit(file);
                return true;
            } catch (Throwable e) {
                return false;
            }
        }
    }

    public boolean moveToTrash(File file) {
        if (!Desktop.isDesktopSupported()) {
            return false;
        } else {
            try {
                Desktop.getDesktop().moveToTrash(file);
                return true;
            } catch (Throwable e) {
                return false;
            }
        }
    }

    public String dumpStackTrace() {
        // ThreadDumper writes the dump into the StringWriter, whose text is returned.
        StringWriter writer = new StringWriter();
        (new ThreadDumper(writer)).dump();
        return writer.toString();
    }
}
