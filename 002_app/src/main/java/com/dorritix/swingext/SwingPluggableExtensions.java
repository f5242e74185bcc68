/*
 * Builds Swing widgets through an optional handler class loaded by name from
 * BundleRegistry.classLoader, and builds plain application widgets when no handler loaded or a
 * handler factory returns null. The lookup happens on the first call that needs it; a failure is
 * logged and not retried. The button strip handler is loaded the same way through its own class
 * and flag, and only when the look and Java version allow it.
 */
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
import com.dorritix.ui.icons.IconStrip;
import com.dorritix.ui.images.IconScaler;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;
import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.ToolbarColorButton;
import com.dorritix.richtext.ToolbarButton;
import com.dorritix.richtext.ToolbarToggleButton;
import com.dorritix.ui.imaging.IconRegistry;
import javax.swing.ButtonGroup;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import javax.swing.BorderFactory;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonUI;

public class SwingPluggableExtensions {
    /**
     * Set before the attempt, so a failed load is tried only once and h then stays null for good.
     */
    private static boolean initialized = false;
    private static boolean buttonStripChecked = false;
    private static PluggableExtensionsInterface h = null;
    private static Class buttonStripClass = null;

    private static void loadJideHandler() {
        if (initialized) return;
        initialized = true;

        try {
            // newInstance needs a public no-argument constructor; any Throwable, such as a missing
            // class or linkage error, is logged and the app runs without the handler.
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

    /**
     * A handler may decline by returning null; the fallback StyledButton is configured from the
     * action.
     */
    public static JButton createButton(Action action) {
        loadJideHandler();

        JButton button=null;
        if (h != null) button = h.createButton(action);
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
            button = new SwingPluggableExtensions.NoBorderDefaultToggleButton(action);
        }
        return button;
    }

    /**
     * The fallback is built from the action alone; multiline and l are not used on that path.
     */
    public static AbstractButton createStripButton(Action action, boolean multiline, ActionListener l) {
        loadJideHandler();

        AbstractButton button=null;
        if (h != null) button = h.createStripButton(action, multiline, l);
        if (button == null) {
            button = new ToolbarActionButton(action);
        }
        return button;
    }

    /**
     * Built here directly; the handler is not consulted.
     */
    public static JButton createSmallButton(Action action) {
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

    /**
     * The fallback needs cs to hold at least two components.
     */
    public static JComponent createSplitPane(int split, Component[] cs, int[] s) {
        loadJideHandler();

        JComponent ret=null;
        if (h != null) ret = h.createSplitPane(split, cs, s);
        if (ret == null) {
            ToolbarSplitPane sp=new ToolbarSplitPane(true, false);
            sp.setOrientation(split);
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

    /**
     * Returned as is, without the null check the button factories apply.
     */
    public static AdvancedTabbedPaneInterface createTabbedPane() {
        loadJideHandler();

        if (h != null) return h.createTabbedPane();
        return new SwingPluggableExtensions.AdvancedDefaultTabbedPane();
    }

    /**
     * The fallback chooser lists directories only and sends its action events to listener.
     */
    public static void showFileDialog(String fileType, Component dialogParent, String startingDir, String dialogTitle,
                                      ActionListener listener, JRootPane uiParent) {
        loadJideHandler();

        if (h != null) {
            h.showFileDialog(fileType, dialogParent, startingDir, dialogTitle, listener, uiParent);
            return;
        }

        FileChooser fileChooser = FileChooser.create(fileType);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.addActionListener(listener);
        fileChooser.setDialogTitle(dialogTitle);
        fileChooser.showDialog(dialogParent, startingDir, uiParent);
    }

    /**
     * Null without a handler, so callers must cope with no searchable.
     */
    public static SearchableFeedbackInterface createSearchable(JTable aTable) {
        loadJideHandler();

        if (h != null) return h.createSearchable(aTable);
        return null;
    }

    /**
     * Cyclic gradient across the shape's bounds, top to bottom when vertical, else left to right.
     * Example: bounds at (10, 20) of size 100 by 40 give a vertical gradient from (10, 20) to (10,
     * 60). The previous Paint is restored afterwards.
     */
    public static void paintGradient(Graphics2D g2, Shape chosen, Color start, Color end, boolean vertical) {
        Rectangle bnds=chosen.getBounds();

        GradientPaint gp;
        if (vertical) {
            gp=new GradientPaint(bnds.x, bnds.y, start, bnds.x, bnds.height+bnds.y, end, true);
        }
        else gp=new GradientPaint(bnds.x, bnds.y, start, bnds.width+bnds.x, bnds.y, end, true);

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

    /**
     * The default handler serves the compact look, looks that disable strips and a reported Java
     * version below 160; loading or construction failures also fall back to it.
     */
    public static ButtonStripHandlerInterface createButtonStripHandler() {
        if (LookUtils.isCompactLook() || LookUtils.disablesButtonStrip() || SystemUtils.getJavaVersion()<160) return new SwingPluggableExtensions.DefaultButtonStripHandler();
        loadButtonStripClass();

        if (buttonStripClass == null) return new SwingPluggableExtensions.DefaultButtonStripHandler();
        try {
            return (ButtonStripHandlerInterface)buttonStripClass.newInstance();
        }
        catch (Throwable t) {
            UVCLogger.log(t, null, true);
            return new SwingPluggableExtensions.DefaultButtonStripHandler();
        }
    }

/**
 * Fallback tabbed pane: most styling options are ignored, and close buttons are emulated by
 * wrapping tab icons in TabCloseIcon and hit-testing mouse presses.
 */
public static class AdvancedDefaultTabbedPane extends JTabbedPane implements AdvancedTabbedPaneInterface {
    private int lastSelectedIndex=-1;

    private boolean showCloseButton=false;
    private boolean showCloseButtonOnSelectedTab=false;
    /**
     * Indices excluded from close buttons; a key's presence marks the exclusion and its value is
     * not read.
     */
    private HashMap tabClosable=new HashMap();

    private ActionListener closeListener;

    public JTabbedPane getTabbedPane() {
        return this;
    }

    /**
     * This and the other empty setters are accepted and ignored.
     */
    public void setTabStyle(int tabStyle) {
    }

    public void setBoldActiveTab(boolean b) {
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    public void setShowCloseButtonOnSelectedTab(boolean showCloseButtonOnSelectedTab) {
        this.showCloseButtonOnSelectedTab = showCloseButtonOnSelectedTab;
    }

    public void setRightClickSelect(boolean b) {
    }

    public void setResizeTabs(boolean b) {
    }

    public void setHideOneTab(boolean b) {
    }

    public void setTabTrailingComponent(Component component) {
    }

    public void addCloseListener(ActionListener listener) {
        closeListener = listener;
    }

    public void addTabPopupListener(ActionListener listener) {
    }

    /**
     * True clears the exclusion, false records it; it applies when the tab's icon is next set,
     * since existing icons are not rewrapped.
     */
    public void setTabClosableAt(int indexOf, boolean b) {
        if (b) tabClosable.remove(indexOf);
        else tabClosable.put(indexOf, Boolean.TRUE);
    }

    public void setFallbackIndex(int index) {
        lastSelectedIndex=index;
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        // A press on a close icon is consumed, never reaching the superclass, so the tab is not
        // selected. The listener gets an ActionEvent whose id is the tab index; without one the
        // tab is removed directly.
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            for (int i=0; i<getTabCount(); i++) {
                if ((getIconAt(i) instanceof TabCloseIcon) && ((TabCloseIcon)getIconAt(i)).isCloseHit(e)) {
                    if (closeListener !=null) closeListener.actionPerformed(new ActionEvent(this, i, "CloseTabEvent"));
                    else remove(i);
                    return;
                }
            }
        }
        super.processMouseEvent(e);
    }

    @Override
    public void insertTab(String title, Icon icon, Component component, String tip, int index) {
        // JTabbedPane routes addTab and insertTab overloads through here, so every new icon passes
        // wrapIcon.
        super.insertTab(title, wrapIcon(icon, index), component, tip, index);
    }

    /**
     * IconStrip icons stay unwrapped; under the compact look an ImageIcon taller than 16 pixels is
     * scaled to 16 by 16. showCloseButton is read at wrap time, so earlier tabs keep plain icons.
     */
    private Icon wrapIcon(Icon icon, int index) {
        if (showCloseButton && !tabClosable.containsKey(index)) {
            if (icon instanceof IconStrip) return icon;

            if (LookUtils.isCompactLook() && (icon instanceof ImageIcon)) {
                if (icon.getIconHeight()>16) icon=IconScaler.scale((ImageIcon)icon, 16, 16, true);
            }
            return new TabCloseIcon(icon);
        }
        return icon;
    }

    @Override
    public void setIconAt(int index, Icon icon) {
        super.setIconAt(index, wrapIcon(icon, index));
    }

    @Override
    public void removeTabAt(int index) {
        // Taken before removal, which changes the selection, and only when the selected tab goes.
        // Example: five tabs, tab 1 selected, fallback 3: four remain and index 3 is selected; a
        // fallback of 4 would be skipped.
        int fallbackIndex=getSelectedIndex()==index?lastSelectedIndex:-1;
        super.removeTabAt(index);
        if (fallbackIndex!=-1 && fallbackIndex < getTabCount()) setSelectedIndex(fallbackIndex);
    }
}

/**
 * Returns no strip component, so callers lay out the buttons, and marks each as a segment through
 * client properties. One ButtonGroup is shared by all toggles added with addToGroup, making them
 * mutually exclusive.
 */
public static class DefaultButtonStripHandler implements ButtonStripHandlerInterface {
    ButtonGroup group=new ButtonGroup();

    public JComponent getStripComponent() {
        return null;
    }

    /**
     * On the Mac below OS 10.5 buttons use the small variant and, without an icon, a blank icon
     * with centered text; from 10.5 toggles below 10.7 get the capsule type and other buttons the
     * textured type. Elsewhere toggle or plain toolbar buttons get the capsule type.
     */
    private AbstractButton createButton(boolean toggle, Icon icon) {
        AbstractButton button;
        if (SystemUtils.isMac()) {
            if (toggle) button = new ToolbarColorButton();
            else button = new ToolbarActionButton();

            if (!SystemUtils.isOsVersionAtLeast(10.5f, 0)) {
                button.putClientProperty("JComponent.sizeVariant", "small");
                if (icon==null) {
                    button.setIcon(IconRegistry.getIcon("empty16"));
                    button.setHorizontalTextPosition(JButton.CENTER);
                }
            }
            else if (toggle && !SystemUtils.isOsVersionAtLeast(10.7f, 0))
                button.putClientProperty("JButton.buttonType", "segmentedCapsule");
            else button.putClientProperty("JButton.buttonType", "segmentedTextured");
        }
        else {
            if (toggle) button = new ToolbarToggleButton();
            else button = new ToolbarButton();
            button.putClientProperty("JButton.buttonType", "segmentedCapsule");
        }

        if (icon!=null) button.setIcon(icon);
        return button;
    }

    /**
     * The listener is added apart from any action, so both fire. first wins over last; with
     * neither the button is a middle segment.
     */
    public AbstractButton addButton(String actionName, String name, Icon icon, boolean first, boolean last, ActionListener listener) {
        AbstractButton button=createButton(false, icon);
        button.addActionListener(listener);
        if (actionName!=null) {
            Action action=ActionFactory.createAction(actionName, name, null, null);
            button.setAction(action);
        }
        else button.setText(name);
        if (first) button.putClientProperty("JButton.segmentPosition", "first");
        else if (last) button.putClientProperty("JButton.segmentPosition", "last");
        else button.putClientProperty("JButton.segmentPosition", "middle");
        return button;
    }

    public AbstractButton addToggleButton(String actionName, String name, Icon icon, boolean first, boolean last,
                                  ActionListener listener, boolean addToGroup, boolean small) {
        AbstractButton button=createButton(true, icon);
        button.addActionListener(listener);
        if (actionName!=null) {
            Action action=ActionFactory.createAction(actionName, name, null, null);
            button.setAction(action);
        }
        else button.setText(name);
        if (addToGroup) group.add(button);
        if (small) button.putClientProperty("JComponent.sizeVariant", "small");
        if (first) button.putClientProperty("JButton.segmentPosition", "first");
        else if (last) button.putClientProperty("JButton.segmentPosition", "last");
        else button.putClientProperty("JButton.segmentPosition", "middle");
        return button;
    }
}

/**
 * Always uses BasicButtonUI, whatever look is installed, and paints its gray border and background
 * only while selected.
 */
public static class NoBorderDefaultToggleButton extends ToolbarColorButton implements ItemListener {
    public NoBorderDefaultToggleButton(Action action) {
        super(action);
        addItemListener(this);
    }

    @Override
    public void setUI(ButtonUI ui) {
        super.setUI(new BasicButtonUI());

        setBorderPainted(isSelected());
        setOpaque(isSelected());
        // The inner empty border adds 4 pixels of padding on each side.
        setBorder(new CompoundBorder(new LineBorder(Color.gray), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
    }

    public void itemStateChanged(ItemEvent e) {
        setBorderPainted(isSelected());
        setOpaque(isSelected());
    }
}
}
