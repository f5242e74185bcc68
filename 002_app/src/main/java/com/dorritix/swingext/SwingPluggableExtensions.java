package com.dorritix.swingext;

import com.dorritix.richtext.ToolbarActionButton;
import com.dorritix.ui.FileChooser;
import com.dorritix.ui.ToolbarScrollPane;
import com.dorritix.ui.ToolbarSplitPane;
import com.dorritix.ui.color.StyledButton;
import com.dorritix.ui.widgets.ButtonStyle;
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
import javax.swing.JFileChooser;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import resources.BundleRegistry;

/**
 * Static facade that uses the optional handler when its class loads and otherwise builds stock
 * components. The statics are not synchronized, so access is assumed to be from one thread.
 */
public class SwingPluggableExtensions {
    private static boolean initialized = false;
    private static boolean buttonStripChecked = false;
    private static PluggableExtensionsInterface h = null;
    private static Class buttonStripClass = null;

    private static void loadJideHandler() {
        // The flag is set before the attempt, so a failed load is never retried and h stays null
        // for the rest of the run.
        if (initialized) return;
        initialized = true;

        try {
            h = (PluggableExtensionsInterface) BundleRegistry.classLoader.loadClass("com.dorritix.swingext.JideExtensionsHandler").newInstance();
        }
        catch (Throwable e) {
            UVCLogger.log(e, "Jide Extensions not found."+e.toString(), false);
        }
    }

    private static void loadButtonStripClass() {
        if (buttonStripChecked) return;
        buttonStripChecked = true;

        try {
            buttonStripClass = BundleRegistry.classLoader.loadClass("com.dorritix.swingext.ButtonStripPanel");
        }
        catch (Throwable e) {
            UVCLogger.log(e, "Flamingo Extensions not found.", false);
        }
    }

    public static void installExtensions() {
        loadJideHandler();

        if (h != null) h.install();
    }

    public static boolean isAvailable() {
        loadJideHandler();

        return h != null;
    }

    public static JButton createButton(Action action) {
        loadJideHandler();

        JButton button=null;
        if (h != null) button = h.createButton(action);
        // A handler may return null for any widget, and the local fallback then builds it.
        if (button == null) {
            button = new StyledButton();
            button.setAction(action);
        }
        return button;
    }

    public static JButton createAltButton(Action action) {
        loadJideHandler();

        JButton button=null;
        if (h != null) button = h.createAltButton(action);
        if (button == null) {
            button = new StyledButton();
            button.setAction(action);
        }
        return button;
    }

    public static AbstractButton createToggleButton(Action action) {
        loadJideHandler();

        AbstractButton button=null;
        if (h != null) button = h.createToggleButton(action);
        if (button == null) {
            button = new SwingPluggableExtensions$NoBorderDefaultToggleButton(action);
        }
        return button;
    }

    public static AbstractButton createStripButton(Action action, boolean multiline, ActionListener l) {
        loadJideHandler();

        AbstractButton button=null;
        if (h != null) button = h.createStripButton(action, multiline, l);
        if (button == null) {
            button = new ToolbarActionButton(action);
        }
        return button;
    }

    public static JButton createSmallButton(Action action) {
        // Never delegated to the handler. It is always a local small styled button.
        JButton ret=new StyledButton(ButtonStyle.SMALL, 32);
        ret.setAction(action);
        return ret;
    }

    public static JScrollPane createScrollPane() {
        loadJideHandler();

        JScrollPane ret=null;
        if (h != null) ret = h.createScrollPane();
        if (ret == null) {
            ret = new ToolbarScrollPane();
        }
        return ret;
    }

    public static JComponent createSplitPane(int split, Component[] cs, int[] s) {
        loadJideHandler();

        JComponent ret=null;
        if (h != null) ret = h.createSplitPane(split, cs, s);
        if (ret == null) {
            ToolbarSplitPane sp=new ToolbarSplitPane(true, false);
            sp.setOrientation(split);
            // Only cs[0] and cs[1] are used, and the sizes s are ignored on this path.
            sp.setLeftComponent(cs[0]);
            sp.setRightComponent(cs[1]);
            ret = sp;
        }
        return ret;
    }

    public static void installComponent(JComponent pane) {
        loadJideHandler();

        if (h != null) h.installOn(pane);
    }

    public static AdvancedTabbedPaneInterface createTabbedPane() {
        loadJideHandler();

        if (h != null) return h.createTabbedPane();
        return new SwingPluggableExtensions$AdvancedDefaultTabbedPane();
    }

    public static void showFileDialog(String fileType, Component dialogParent, String startingDir, String dialogTitle,
                                      ActionListener listener, JRootPane uiParent) {
        loadJideHandler();

        if (h != null) {
            h.showFileDialog(fileType, dialogParent, startingDir, dialogTitle, listener, uiParent);
            return;
        }

        FileChooser fileChooser = FileChooser.create(fileType);
        // The fallback chooser only selects directories, whatever fileType is.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.addActionListener(listener);
        fileChooser.setDialogTitle(dialogTitle);
        fileChooser.showDialog(dialogParent, startingDir, uiParent);
    }

    public static SearchableFeedbackInterface createSearchable(JTable aTable) {
        loadJideHandler();

        if (h != null) return h.createSearchable(aTable);
        // Without the handler there is no searchable, so callers must handle null.
        return null;
    }

    public static void paintGradient(Graphics2D g2, Shape chosen, Color start, Color end, boolean vertical) {
        Rectangle bnds=chosen.getBounds();

        GradientPaint gp;
        if (vertical) {
            // The gradient spans the shape's bounds. Cyclic mode repeats the colours outside them.
            gp=new GradientPaint(bnds.x, bnds.y, start, bnds.x, bnds.height+bnds.y, end, true);
        }
        else gp=new GradientPaint(bnds.x, bnds.y, start, bnds.width+bnds.x, bnds.y, end, true);

        // The caller's paint is restored so this method leaves no side effect on g2.
        Paint p=g2.getPaint();
        g2.setPaint(gp);
        g2.fill(chosen);
        g2.setPaint(p);
    }

    public static void paintGradientWithHandler(Graphics2D g2, Shape chosen, Color start, Color end, boolean vertical) {
        loadJideHandler();

        if (h != null) h.paintGradient(g2, chosen, start, end, vertical);
        else paintGradient(g2, chosen, start, end, vertical);
    }

    public static ButtonStripHandlerInterface createButtonStripHandler() {
        // The flag is used as a version number, and 160 is compared against
        // SystemUtils.getJavaVersion(). The compact look, a disabled strip, or an older runtime
        // skip the strip class entirely.
        if (LookUtils.isCompactLook() || LookUtils.disablesButtonStrip() || SystemUtils.getJavaVersion()<160) return new SwingPluggableExtensions$DefaultButtonStripHandler();
        loadButtonStripClass();

        if (buttonStripClass == null) return new SwingPluggableExtensions$DefaultButtonStripHandler();
        try {
            return (ButtonStripHandlerInterface)buttonStripClass.newInstance();
        }
        catch (Throwable t) {
            UVCLogger.log(t, null, true);
            return new SwingPluggableExtensions$DefaultButtonStripHandler();
        }
    }
}
