package com.dorritix.swingext;

import com.dorritix.ui.LocalizedButton;
import com.dorritix.ui.MouseWheelScrollPane;
import com.dorritix.ui.ResizableSplitPane;
import com.dorritix.ui.UVCFileChooser;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.widgets.ToolButton;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import resources.Messages;

/**
 * Static front for optional extensions: each factory tries the reflectively loaded implementation
 * and falls back to plain Swing components when it is absent or returns null.
 */
public class SwingPluggableExtensions {

    private static boolean extensionsLoaded = false;
    private static boolean flamingoLoaded = false;
    private static PluggableExtensionsInterface jideExtensions = null;
    private static Class buttonStripClass = null;

    private static void loadJideExtensions() {

        if (extensionsLoaded)
            return;
        // Set before the load attempt, so a failed load is logged once and never retried.
        extensionsLoaded = true;
        try {
            // Loaded by name through the resource class loader, so this class does not link
            // against the extension library.
            jideExtensions = ((PluggableExtensionsInterface) Messages.classLoader
                    .loadClass(
                            "com.dorritix.swingext.JideExtensionsHandler")
                    .newInstance());
        }
        catch (Throwable ex) {
            UVCLogger.logException(ex, "Jide Extensions not found." + ex.toString(), false);
        }
    }

    private static void loadFlamingoExtensions() {

        if (flamingoLoaded)
            return;
        flamingoLoaded = true;
        try {
            buttonStripClass = Messages.classLoader
                    .loadClass("com.dorritix.swingext.ButtonStripPanel");
        }
        catch (Throwable ex) {
            UVCLogger.logException(ex, "Flamingo Extensions not found.", false);
        }
    }

    public static void initExtensions() {

        loadJideExtensions();
        if (jideExtensions != null)
            jideExtensions.initialize();
    }

    
    public static boolean isJideAvailable() {

        loadJideExtensions();
        return jideExtensions != null;
    }

    public static JButton createButton(Action action) {

        loadJideExtensions();
        JButton button = null;
        if (jideExtensions != null)
            button = jideExtensions.createButton(action);
        if (button == null) {
            button = new ToolButton();
            button.setAction(action);
        }
        return button;
    }

    public static JButton createToolbarButton(Action action) {

        loadJideExtensions();
        JButton button = null;
        if (jideExtensions != null)
            button = jideExtensions.createToolbarButton(action);
        if (button == null) {
            button = new ToolButton();
            button.setAction(action);
        }
        return button;
    }

    public static AbstractButton createToggleButton(Action action) {

        loadJideExtensions();

        
        AbstractButton button = null;
        if (jideExtensions != null) {
            button = jideExtensions.createToggleButton(action);
        }
        if (button == null) {
            button = new SwingPluggableExtensions$NoBorderDefaultToggleButton(action);
        }
        return button;
    }

    public static AbstractButton createActionButton(Action action, boolean small, ActionListener actionListener) {

        loadJideExtensions();
        AbstractButton button = null;
        if (jideExtensions != null)
            button = jideExtensions.createActionButton(action, small,
                    actionListener);
        if (button == null) {
            button = new LocalizedButton(action);
        }
        return button;
    }


    /**
     * Always a plain ToolButton; the extension's createSmallButton is not consulted.
     */
    public static JButton createSmallButton(Action action) {

        JButton button = new ToolButton(ButtonStyle.SMALL, 32);
        button.setAction(action);
        return button;
    }

    public static JScrollPane createScrollPane() {
        
        loadJideExtensions();
        JScrollPane scrollPane = null;
        if (jideExtensions != null)
            scrollPane = jideExtensions.createScrollPane();
        if (scrollPane == null)
            scrollPane = new MouseWheelScrollPane();
        return scrollPane;
    }
    
    public static JComponent createSplitPane(int orientation, Component components[], int resizeWeights[]) {

        loadJideExtensions();
        JComponent splitter = null;
        if (jideExtensions != null)
            splitter = jideExtensions.createSplitPane(orientation, components,
                    resizeWeights);
        if (splitter == null) {
            
            // Fallback supports only two components: the first two entries are used and
            // resizeWeights is ignored.
            ResizableSplitPane split = new ResizableSplitPane(true, false);
            split.setOrientation(orientation);
            split.setLeftComponent(components[0]);
            split.setRightComponent(components[1]);
            splitter = split;
        }
        return splitter;
    }

    public static void configureComponent(JComponent comp) {

        loadJideExtensions();
        if (jideExtensions != null)
            jideExtensions.configureComponent(comp);
    }

    public static AdvancedTabbedPaneInterface createTabbedPane() {

        loadJideExtensions();
        if (jideExtensions != null)
            return jideExtensions.createTabbedPane();
        return new SwingPluggableExtensions$AdvancedDefaultTabbedPane();
    }

    public static void showFileChooser(String title, Component parent, String approveButtonText, String approveButtonMnemonic, ActionListener submitAction, JRootPane rootPane) {

        loadJideExtensions();
        if (jideExtensions != null) {
            jideExtensions.showFileChooser(title, parent, approveButtonText,
                    approveButtonMnemonic, submitAction, rootPane);
        }
        else {
            UVCFileChooser fileChooser = UVCFileChooser.createInDirectory(title);
            fileChooser.setFileSelectionMode(UVCFileChooser.DIRECTORIES_ONLY);
            fileChooser.addActionListener(submitAction);
            // The mnemonic argument is used as the dialog title here.
            fileChooser.setDialogTitle(approveButtonMnemonic);
            fileChooser.showCustomSheet(parent, approveButtonText, rootPane);
        }
    }

    
    public static SearchableFeedbackInterface createSearchable(JTable t) {

        loadJideExtensions();
        if (jideExtensions != null)
            return jideExtensions.createSearchable(t);
        // Callers must handle null when no extension is loaded.
        return null;
    }

    /**
     * Cyclic gradient spanning the shape's bounding box top to bottom or left to right, with the
     * previous paint put back after filling.
     */
    public static void paintGradient(Graphics2D g2d, Shape s, Color c1, Color c2, boolean vertical) {

        Rectangle r = s.getBounds();
        GradientPaint gp;
        if (vertical)
            gp = new GradientPaint(r.x, r.y, c1, r.x, r.height + r.y, c2, true);
        else
            gp = new GradientPaint(r.x, r.y, c1, r.width + r.x, r.y, c2, true);
        Paint p = g2d.getPaint();
        g2d.setPaint(gp);
        g2d.fill(s);
        g2d.setPaint(p);
    }

    public static void fillGradient(Graphics2D g2d, Shape s, Color c1, Color c2, boolean vertical) {

        loadJideExtensions();
        
        if (jideExtensions != null)
            jideExtensions.fillGradient(g2d, s, c1, c2, vertical);
        else
            paintGradient(g2d, s, c1, c2, vertical);
    }

    public static ButtonStripHandlerInterface createButtonStripHandler() {

        // The button strip extension is never loaded on Mac or Linux look and feel, or when the
        // Java major version is below 160.
        if (LookUtils.isMacLookAndFeel() || LookUtils.isLinuxLookAndFeel() || SystemUtils.getJavaMajorVersion() < 160)
            return new SwingPluggableExtensions$DefaultButtonStripHandler();
        loadFlamingoExtensions();
        if (buttonStripClass == null)
            return new SwingPluggableExtensions$DefaultButtonStripHandler();
        try {
            return (ButtonStripHandlerInterface) buttonStripClass.newInstance();
        }
        catch (Throwable ex) {
            UVCLogger.logException(ex, null, true);
            return new SwingPluggableExtensions$DefaultButtonStripHandler();
        }
    }
}
