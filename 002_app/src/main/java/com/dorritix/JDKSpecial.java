/*
 * Implements JDKSpecialInterface and also serves as the app's uncaught-exception handler.
 * initialize should run first: it stores the parent frame for error dialogs and, when debug errors
 * are requested, installs this object as the default thread handler. Each uncaught error goes to
 * handle, which always logs it and, only when the debug trace window is enabled, shows the stack
 * trace in a dialog at most once per ten seconds. Several methods check the Java version code (160
 * or higher) and the platform, and return false or null, or fall back to an older call, when the
 * newer API can't be used.
 */
package com.dorritix;

import com.dorritix.interpolation.InterpolationListener;
import com.dorritix.interpolation.InterpolationType;
import com.dorritix.interpolation.SplineConfigurable;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.geom.Point2D;
import java.awt.print.Printable;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.text.MessageFormat;
import java.text.Normalizer;
import java.util.Calendar;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Provides an interface between the various aspects of pre and post Java 1.6 behavior.
 */
public class JDKSpecial implements JDKSpecialInterface, Thread.UncaughtExceptionHandler {
    
    /**
     * Parent for the error dialog. It is null until initialize runs, and JOptionPane then uses its
     * default frame.
     */
    private Frame parentFrame;

    /**
     * While false, handle only logs and never opens a dialog.
     */
    private boolean debugTraceEnabled = false;
    
    /**
     * Static, so all instances share one ten-second throttle. It starts at class-load time, so an
     * error within ten seconds of loading shows no dialog.
     */
    private static Calendar lastErrorDialogTime =  Calendar.getInstance();

    public void initialize(Frame frame, boolean showDebugErrors) {
        try {
            parentFrame = frame;
            if (showDebugErrors) {
                Thread.setDefaultUncaughtExceptionHandler(this);
                // Names this class so that AWT's event thread can route its exceptions to
                // handle(Throwable) as well.
                System.setProperty("sun.awt.exception.handler", JDKSpecial.class.getName());
            }
        } catch (Throwable t) {
            UVCLogger.logException(t, null, true);
        }
    }

    public void setDebugTraceWindowEnabled(final boolean status) {
        debugTraceEnabled = status;
    }

    public void uncaughtException(final Thread t, final Throwable e) {
        handle(e);
    }

    public void handle(final Throwable e) {
        final java.util.Calendar tmNow = java.util.Calendar.getInstance();
        // Logging comes before every check, so each error is logged even when no dialog appears.
        UVCLogger.logException(e, "UncaughtException in " + Thread.currentThread().toString() + ": ", true);
        if (!debugTraceEnabled) {
            return;
        }
        // Example: the last dialog was at 0 ms and a new error comes at 8000 ms; 8000 <= 10000, so
        // no dialog is shown. An error at 12000 ms does show one.
        if (lastErrorDialogTime != null && tmNow.getTimeInMillis() - lastErrorDialogTime.getTimeInMillis() <= 10000) {
            // suppress error dialog
            return;
        }
        final JTextArea txtArea = new JTextArea();
        txtArea.setFont(new Font("Sans-Serif", Font.PLAIN, 10));
        txtArea.setEditable(false);
        final StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        txtArea.setText(sw.toString());
        final JScrollPane sp = new JScrollPane(txtArea);
        sp.setPreferredSize(new Dimension(350, 150));
        JOptionPane.showMessageDialog(parentFrame, sp, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Unhandled_error"),
                JOptionPane.ERROR_MESSAGE);
        // showMessageDialog blocks until the dialog is closed, so the arrival time of this error
        // is stored only after the user dismisses it.
        lastErrorDialogTime = tmNow;
    }
    
    public long getMachineUID() {
        return 0L;
    }
    
    /**
     * Each call returns a new AnimatorWrapper built from the given duration, type and listener.
     */
    public SplineConfigurable getTimingController(int duration, InterpolationType type, InterpolationListener listener) {
        return new AnimatorWrapper(duration, type, listener);
    }
    
    public Printable getPrintable(JEditorPane editor, MessageFormat headerFormat, MessageFormat footerFormat) {
        return editor.getPrintable(headerFormat, footerFormat);
    }
    
    /** Used to replace the existing frame icons with icon sets available on java 1.6+ */
    public void setFrameIcons(Frame frame, Image image, List iconsList) {
        // On Mac the frame icons are left untouched.
        if (SystemUtils.isMac()) {
            return;
        }
        // A null or empty list falls back to the single image, as does any version code below 160.
        if (SystemUtils.getJavaVersionCode() >= 160 && iconsList != null && iconsList.size() > 0) {
            frame.setIconImages(iconsList);
        } else {
            frame.setIconImage(image);
        }
    }
    
    /** Gets the icons for the given frame */
    public List getFrameIcons(Frame frame) {
        // Returns null for version codes below 160 or for a null frame, so callers must handle
        // null.
        if (SystemUtils.getJavaVersionCode() >= 160 && frame != null) {
            return frame.getIconImages();
        }
        return null;
    }
    
    public boolean showDocumentModalDialog(Dialog dialog, JRootPane rootPane, Runnable afterShowCallback, boolean forceModalSheet) {
        // The dialog is shown here only on 1.6+ and, on Mac, only when a sheet is forced.
        // Otherwise the method returns false and leaves the dialog unshown.
        if (SystemUtils.getJavaVersionCode() >= 160 && (forceModalSheet || !SystemUtils.isMac())) {
            dialog.setModal(true);
            dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
            // This client property asks the Mac look and feel to attach the dialog to its parent
            // as a sheet. Only a JDialog has the root pane that carries it.
            if (forceModalSheet && dialog instanceof JDialog) {
                ((JDialog) dialog).getRootPane().putClientProperty("apple.awt.documentModalSheet", Boolean.TRUE);
            }
            // setVisible on a modal dialog blocks until the dialog is hidden, so the callback runs
            // after the dialog closes.
            dialog.setVisible(true);
            if (afterShowCallback != null) {
                afterShowCallback.run();
            }
            return true;
        } else {
            return false;
        }
    }
    
    /** Opens the default browser with the given URL and returns true if this attempt was made */
    public boolean openURL(URL url) {
        if (SystemUtils.getJavaVersionCode() < 160) {
            return false;
        }
        if (!Desktop.isDesktopSupported()) {
            return false;
        }
        try {
            // toURI can throw URISyntaxException and browse can throw IOException or
            // UnsupportedOperationException; all of these end up as a false result.
            Desktop.getDesktop().browse(url.toURI());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
    
    /** Opens the given file with default application and returns true if this attempt was made */
    public boolean openFile(File file) {
        // Windows always gets false, as do version codes below 160.
        if (SystemUtils.getJavaVersionCode() < 160 || SystemUtils.isWindowsOs()) {
            return false;
        }
        if (!Desktop.isDesktopSupported()) {
            return false;
        }
        try {
            Desktop.getDesktop().open(file);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
    
    /** Prints the given file with default application and returns true if this attempt was made. */
    public boolean printFile(File file) {
        if (SystemUtils.getJavaVersionCode() < 160) {
            return false;
        }
        if (!Desktop.isDesktopSupported()) {
            return false;
        }
        try {
            Desktop.getDesktop().print(file);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
    
    public Paint getLinearGradientPaint(Point2D startPoint, Point2D endPoint, float[] fractions, Color[] colours) {
        // LinearGradientPaint throws IllegalArgumentException when fractions and colours differ in
        // length, have fewer than two entries, or don't strictly increase within 0..1.
        return new LinearGradientPaint(startPoint, endPoint, fractions, colours);
    }
    
    public String getNormalizedText(String base) {
        // NFD splits accented letters into a base letter plus a combining mark; for example, "é"
        // becomes "e" followed by U+0301.
        return Normalizer.normalize(base, Normalizer.Form.NFD);
    }
}
