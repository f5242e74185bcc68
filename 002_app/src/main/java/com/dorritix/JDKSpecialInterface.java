/*
 * Declares the services whose behaviour depends on the Java version or platform, so callers reach
 * them through one type. These cover error-handler setup and debug dialogs, frame icons, animation
 * timers, editor printing, document-modal dialogs, desktop browse, open and print, gradient
 * paints, and text normalization. JDKSpecial is the implementation.
 */
package com.dorritix;

import com.dorritix.interpolation.InterpolationListener;
import com.dorritix.interpolation.InterpolationType;
import com.dorritix.interpolation.SplineConfigurable;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Paint;
import java.awt.geom.Point2D;
import java.awt.print.Printable;
import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JRootPane;

public interface JDKSpecialInterface {

    /**
     * In JDKSpecial, passing true installs the object as the uncaught-exception handler, and the
     * frame becomes the parent of its error dialogs.
     */
    public void initialize(Frame frame, boolean handleErrors);
    
    public long getMachineUID();
    
    public void setDebugTraceWindowEnabled(boolean status);
    
    /**
     * JDKSpecial returns null here below version code 160 or for a null frame.
     */
    public List getFrameIcons(Frame frame);
    
    public void setFrameIcons(Frame frame, Image defaultImg, List iconsList);
    
    public SplineConfigurable getTimingController(int time, InterpolationType inttype, InterpolationListener splineListener);
    
    public Printable getPrintable(JEditorPane editor, MessageFormat headerFormat, MessageFormat footerFormat);
    
    public boolean showDocumentModalDialog(Dialog dialog, JRootPane rootPane, Runnable afterShowCallback, boolean forceModalSheet);
    
    /**
     * In JDKSpecial, openURL, openFile and printFile return false when the version, platform or
     * desktop support rules the call out or it throws.
     */
    public boolean openURL(URL url);
    
    public boolean openFile(File file);
    
    public boolean printFile(File file);
    
    public Paint getLinearGradientPaint(Point2D start, Point2D end, float[] dist, Color[] colors);
    
    public String getNormalizedText(String base);
}
