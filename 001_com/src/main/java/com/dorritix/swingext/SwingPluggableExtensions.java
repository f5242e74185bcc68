/*
 * Offers static factories for Swing widgets that delegate to an optional extension implementation
 * loaded by reflection, and fall back to plain Swing or in-house widgets when it is missing or
 * returns null. Each delegating factory first calls loadJideExtensions, which sets a flag so later
 * calls do not retry, and caches the result in static fields shared by all callers. Button strips
 * come from a second optional class loaded the same way, and otherwise from
 * DefaultButtonStripHandler. The nested classes are the fallbacks: a segmented button strip, a
 * toggle button that shows its border only while selected, and a tabbed pane with close icons and
 * a history of selected tabs.
 */
package com.dorritix.swingext;

import com.dorritix.editor.ui.ImageLoader;
import com.dorritix.icons.IconStack;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import javax.swing.BorderFactory;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonUI;

import com.dorritix.editor.ui.IconLoader;
import com.dorritix.ui.ActionToggleButton;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.PaddedButton;
import com.dorritix.ui.ToggleToolButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;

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
import javax.swing.SwingConstants;

import resources.Messages;

public class SwingPluggableExtensions {

    /**
     * Set before the load is attempted, so a failed load is not retried and jideExtensions then
     * stays null.
     */
    private static boolean extensionsLoaded = false;
    private static boolean flamingoLoaded = false;
    /**
     * Non-null only when the reflective load succeeded; each delegating method tests it before
     * forwarding.
     */
    private static PluggableExtensionsInterface jideExtensions = null;
    /**
     * Null until loadFlamingoExtensions finds the button strip class.
     */
    private static Class buttonStripClass = null;

    private static void loadJideExtensions() {

        if (extensionsLoaded)
            return;
        extensionsLoaded = true;
        // Any Throwable, including a missing class or a failing constructor, is logged and leaves
        // jideExtensions null, which selects the fallbacks.
        try {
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

    /**
     * Loads the extension if needed and lets it run its own setup; without it nothing else is
     * done.
     */
    public static void initExtensions() {

        loadJideExtensions();
        if (jideExtensions != null)
            jideExtensions.initialize();
    }

    
    public static boolean isJideAvailable() {

        loadJideExtensions();
        return jideExtensions != null;
    }

    /**
     * The extension gets the first chance; a null from it, or a missing extension, gives a
     * ToolButton bound to the action.
     */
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

    /**
     * The fallback is NoBorderDefaultToggleButton, which draws its border only while selected.
     */
    public static AbstractButton createToggleButton(Action action) {

        loadJideExtensions();

        
        AbstractButton button = null;
        if (jideExtensions != null) {
            button = jideExtensions.createToggleButton(action);
        }
        if (button == null) {
            button = new NoBorderDefaultToggleButton(action);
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
     * Always a ToolButton built with ButtonStyle.SMALL and 32, without consulting the extension.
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
        // The fallback split pane places only components[0] and components[1], so the array needs
        // at least two entries.
        if (splitter == null) {
            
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

    /**
     * The extension's result is returned directly; only a missing extension selects
     * AdvancedDefaultTabbedPane.
     */
    public static AdvancedTabbedPaneInterface createTabbedPane() {

        loadJideExtensions();
        if (jideExtensions != null)
            return jideExtensions.createTabbedPane();
        return new AdvancedDefaultTabbedPane();
    }

    public static void showFileChooser(String title, Component parent, String approveButtonText, String approveButtonMnemonic, ActionListener submitAction, JRootPane rootPane) {

        loadJideExtensions();
        if (jideExtensions != null) {
            jideExtensions.showFileChooser(title, parent, approveButtonText,
                    approveButtonMnemonic, submitAction, rootPane);
        }
        else {
            // Without the extension a directory-only chooser is shown as a custom sheet and
            // reports the choice through submitAction.
            UVCFileChooser fileChooser = UVCFileChooser.createInDirectory(title);
            fileChooser.setFileSelectionMode(UVCFileChooser.DIRECTORIES_ONLY);
            fileChooser.addActionListener(submitAction);
            fileChooser.setDialogTitle(approveButtonMnemonic);
            fileChooser.showCustomSheet(parent, approveButtonText, rootPane);
        }
    }

    
    /**
     * Returns null when no extension is loaded, so callers must handle a missing searchable.
     */
    public static SearchableFeedbackInterface createSearchable(JTable t) {

        loadJideExtensions();
        if (jideExtensions != null)
            return jideExtensions.createSearchable(t);
        return null;
    }

    /**
     * Fills the shape with a cyclic gradient across its bounds. For bounds x 10, y 20, width 100,
     * height 40, a vertical gradient runs from c1 at (10, 20) to c2 at (10, 60); a horizontal one
     * runs to (110, 20).
     */
    public static void paintGradient(Graphics2D g2d, Shape s, Color c1, Color c2, boolean vertical) {

        Rectangle r = s.getBounds();
        GradientPaint gp;
        if (vertical)
            gp = new GradientPaint(r.x, r.y, c1, r.x, r.height + r.y, c2, true);
        else
            gp = new GradientPaint(r.x, r.y, c1, r.width + r.x, r.y, c2, true);
        // The caller's paint is saved and put back, so the gradient does not carry over into later
        // drawing on the same Graphics2D.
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

        // On a Mac or Linux look and feel, or when SystemUtils reports a Java major version below
        // 160, the optional strip class is not even loaded.
        if (LookUtils.isMacLookAndFeel() || LookUtils.isLinuxLookAndFeel() || SystemUtils.getJavaMajorVersion() < 160)
            return new DefaultButtonStripHandler();
        loadFlamingoExtensions();
        if (buttonStripClass == null)
            return new DefaultButtonStripHandler();
        // Creating the strip handler by reflection can fail; the error is logged and the default
        // handler is used instead.
        try {
            return (ButtonStripHandlerInterface) buttonStripClass.newInstance();
        }
        catch (Throwable ex) {
            UVCLogger.logException(ex, null, true);
            return new DefaultButtonStripHandler();
        }
    }

	/**
	 * Builds strip buttons that the caller places itself; getComponent returns null, so no
	 * container is provided.
	 */
	public static class DefaultButtonStripHandler
	    implements ButtonStripHandlerInterface
	{

	    /**
	     * Grouped buttons added with selected set join this one group, so at most one of them is
	     * selected at a time.
	     */
	    ButtonGroup buttonGroup;

	    public DefaultButtonStripHandler() {
	        buttonGroup = new ButtonGroup();
	    }

    
	    @Override
	    public JComponent getComponent() {
	        return null;
	    }

	    // Segmented buttons on Mac OS, capsule-style segmented buttons elsewhere
	    private AbstractButton createStripButton(boolean isToggle, Icon icon)
	    {
	        AbstractButton b;
	        if(SystemUtils.isMacOs()) {
	            if(isToggle)
	                b = new ActionToggleButton();
	            else
	                b = new LocalizedButton();
	            // Before 10.5 the buttons are small, and a blank icon is given when none is passed.
	            if(!SystemUtils.isMacOsVersionAtLeast(10, 5, 0)) {
	                b.putClientProperty("JComponent.sizeVariant", "small");
	                if(icon == null) {
	                    b.setIcon(IconLoader.loadIcon("empty16"));
	                    b.setHorizontalTextPosition(SwingConstants.CENTER);
	                }
	            } else {
	                b.putClientProperty("JButton.buttonType", "segmented");
	            }
	        } else {
	            if(isToggle)
	                b = new ToggleToolButton();
	            else
	                b = new PaddedButton();
	            b.putClientProperty("JButton.buttonType", "segmentedCapsule");
	        }
	        // A null icon leaves the button without an icon, except on Mac OS before 10.5, where
	        // the blank icon set above stays.
	        if(icon != null)
	            b.setIcon(icon);
	        return b;
	    }

    
	    @Override
	    public AbstractButton addButton(String action, String text, Icon icon, boolean isFirst, boolean isLast, ActionListener actionListener)
	    {
	        AbstractButton b = createStripButton(false, icon);
        
	        // The caller's listener and the shared action both receive clicks; when action is null
	        // the plain text is used as the label instead.
	        b.addActionListener(actionListener);
	        if(action != null)
	            b.setAction(LocalizedAction.createSharedAction(action, text, null, null));
	        else
	            b.setText(text);
	        // isFirst wins when both flags are true; with neither flag set the button becomes a
	        // middle segment.
	        if(isFirst)
	            b.putClientProperty("JButton.segmentPosition", "first");
	        else if(isLast)
	            b.putClientProperty("JButton.segmentPosition", "last");
	        else
	            b.putClientProperty("JButton.segmentPosition", "middle");
	        return b;
	    }

    
	    @Override
	    public AbstractButton addGroupedButton(String action, String text, Icon icon, boolean isFirst, boolean isLast, ActionListener actionListener, boolean selected, boolean smallStyle)
	    {
	        AbstractButton b = createStripButton(true, icon);
        
	        b.addActionListener(actionListener);
	        if(action != null)
	            b.setAction(LocalizedAction.createSharedAction(action, text, null, null));
	        else
	            b.setText(text);
	        if(selected)
	            buttonGroup.add(b);
	        // The small size variant is applied after creation, so it also applies on Mac OS 10.5
	        // and later and on other systems.
	        if(smallStyle)
	            b.putClientProperty("JComponent.sizeVariant", "small");
	        if(isFirst)
	            b.putClientProperty("JButton.segmentPosition", "first");
	        else if(isLast)
	            b.putClientProperty("JButton.segmentPosition", "last");
	        else
	            b.putClientProperty("JButton.segmentPosition", "middle");
	        return b;
	    }
	}

	/**
	 * Shows its border and background only while selected, by listening to its own item events.
	 */
	public static class NoBorderDefaultToggleButton extends ActionToggleButton
	    implements ItemListener
	{

    
	    public NoBorderDefaultToggleButton(Action action)
	    {
	        super(action);
	        addItemListener(this);
	    }

	    /**
	     * Any UI the look and feel supplies is replaced by BasicButtonUI, and the border, painted
	     * flag and opacity are set again, so a look-and-feel change keeps this flat style.
	     */
	    @Override
	    public void setUI(ButtonUI ui)
	    {
	        super.setUI(new BasicButtonUI());
	        setBorderPainted(isSelected());
	        setOpaque(isSelected());
	        setBorder(new CompoundBorder(new LineBorder(Color.gray), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
	    }

	    @Override
	    public void itemStateChanged(ItemEvent e)
	    {
	        setBorderPainted(isSelected());
	        setOpaque(isSelected());
	    }
	}

	/**
	 * Plain fallback tabbed pane: setters with no counterpart in JTabbedPane have empty bodies,
	 * close icons are added through decorateIcon, and stateChanged records recent selections for
	 * use when a tab is removed.
	 */
	public static class AdvancedDefaultTabbedPane extends JTabbedPane implements AdvancedTabbedPaneInterface, ChangeListener
	{

	    private boolean selectPreviousOnRemove;
	    private boolean suppressHistory;
	    /**
	     * Recent selected indexes, oldest first; stateChanged keeps at most six entries.
	     */
	    private final ArrayList selectionHistory;
	    private boolean showCloseButton;
	    private boolean showCloseButtonOnSelectedTab;
	    // Indexes of the tabs that get no close button
	    private final HashMap closableTabs;
	    /**
	     * When set, a click on a close icon is reported to this listener instead of removing the
	     * tab.
	     */
	    private ActionListener closeListener;

   
	    public AdvancedDefaultTabbedPane()
	    {
	        suppressHistory = false;
	        selectionHistory = new ArrayList(5);
	        showCloseButton = false;
	        showCloseButtonOnSelectedTab = false;
	        closableTabs = new HashMap();
	        addChangeListener(this);
	    }

 
	    @Override
	    public JTabbedPane getTabbedPane()
	    {
	        return this;
	    }

    
	    @Override
	    public void setTabStyle(int tabStyle)
	    {
	    }

    
	    @Override
	    public void setBoldActiveTab(boolean bold)
	    {
	    }

    
	    @Override
	    public void setShowCloseButton(boolean b)
	    {
	        showCloseButton = b;
	    }

    
	    @Override
	    public void setShowCloseButtonOnSelectedTab(boolean b)
	    {
	        showCloseButtonOnSelectedTab = b;
	    }

    
	    @Override
	    public void setRightClickSelect(boolean b)
	    {
	    }

    
	    @Override
	    public void setTabResizable(boolean b)
	    {
	    }

    
	    @Override
	    public void setHideOneTab(boolean b)
	    {
	    }

	    @Override
	    public void setTabTrailingComponent(Component comp)
	    {
	    }

    
	    @Override
	    public void setCloseTabListener(ActionListener l)
	    {
	        closeListener = l;
	    }

    
	    @Override
	    public void setRightClickListener(ActionListener l)
	    {
	    }

    
	    /**
	     * A tab counts as closable unless setTabClosableAt marked its index with false.
	     */
	    @Override
	    public boolean isTabClosableAt(int index)
	    {
	        return !closableTabs.containsKey(Integer.valueOf(index));
	    }

	    @Override
	    public void setTabClosableAt(int index, boolean b)
	    {
	        if(b)
	            closableTabs.remove(Integer.valueOf(index));
	        else
	            closableTabs.put(Integer.valueOf(index), Boolean.TRUE);
	    }

    
	    @Override
	    public void setSelectPreviousOnClose(boolean selectPreviousOnRemove)
	    {
	        this.selectPreviousOnRemove = selectPreviousOnRemove;
	    }

    
	    @Override
	    protected void processMouseEvent(MouseEvent me)
	    {
	        // A press on a close icon is consumed and not passed to the superclass.
	        if(me.getID() == MouseEvent.MOUSE_PRESSED)
	        {
	            // The first tab whose icon is a TabCloseIcon under the pointer wins; with a close
	            // listener the event carries the tab index as its id and the command
	            // CloseTabEvent.
	            for(int i = 0; i < getTabCount(); i++)
	                if((getIconAt(i) instanceof TabCloseIcon) && ((TabCloseIcon)getIconAt(i)).isOverClose(me))
	                {
	                    // Without a close listener the tab is removed through remove, which goes
	                    // through removeTabAt and its history update.
	                    if(closeListener == null)
	                        remove(i);
	                    else
	                        closeListener.actionPerformed(new ActionEvent(this, i, "CloseTabEvent"));
	                    // Returning here keeps the press from reaching JTabbedPane, so the tab is
	                    // not selected as well.
	                    return;
	                }

	        }
	        super.processMouseEvent(me);
	    }

    
	    @Override
	    public void insertTab(String title, Icon icon, Component component, String tip, int index)
	    {
	        // Every inserted tab goes through decorateIcon, so turning setShowCloseButton on only
	        // affects tabs added, or given new icons, afterwards.
	        super.insertTab(title, decorateIcon(icon, index), component, tip, index);
	    }

	    private Icon decorateIcon(Icon icon, int index)
	    {
	        // IconStack icons pass through unchanged; on a Mac look and feel an ImageIcon taller
	        // than 16 pixels is scaled to 16 by 16 before being wrapped.
	        if(showCloseButton && !closableTabs.containsKey(Integer.valueOf(index)))
	        {
	            if(icon instanceof IconStack)
	                return icon;
	            if(LookUtils.isMacLookAndFeel() && (icon instanceof ImageIcon) && icon.getIconHeight() > 16)
	                icon = ImageLoader.scaleIcon((ImageIcon)icon, 16, 16, true);
	            return new TabCloseIcon(icon);
	        } else
	        {
	            return icon;
	        }
	    }

    
	    @Override
	    public void setIconAt(int index, Icon icon)
	    {
	        super.setIconAt(index, decorateIcon(icon, index));
	    }

	    @Override
	    public void stateChanged(ChangeEvent e)
	    {
	        // Selection changes caused by removeTabAt are not recorded.
	        if(suppressHistory)
	            return;
	        // With more than five entries the oldest is dropped before adding, so the list holds
	        // at most six indexes; the selected index is stored as reported.
	        if(selectionHistory.size() > 5)
	            selectionHistory.remove(0);
	        selectionHistory.add(Integer.valueOf(getSelectedIndex()));
	    }

    
	    @Override
	    public void removeTabAt(int index)
	    {
	        // Drops history entries for the removed tab and shifts higher indexes down by one; for
	        // history [0, 2, 3] and index 2 the result is [0, 2], old tab 3 now being tab 2. The
	        // counter advances only when nothing was removed at that position.
	        for(int i = 0; i < selectionHistory.size();)
	        {
	            int x = ((Integer)selectionHistory.get(i)).intValue();
	            if(x == index)
	                selectionHistory.remove(i);
	            else
	            {
	                if(x > index)
	                    selectionHistory.set(i, Integer.valueOf(x - 1));
	                i++;
	            }
	        }

	        int selected = getSelectedIndex();
	        boolean wasSelectedTab = selected == index;
	        // The flag hides the selection change caused by super.removeTabAt from stateChanged,
	        // so the history does not record the index JTabbedPane picks on its own.
	        suppressHistory = true;
	        super.removeTabAt(index);
	        suppressHistory = false;
	        // Only when the removed tab was the selected one, and selectPreviousOnRemove is on, is
	        // the latest remaining history entry selected.
	        if(selectPreviousOnRemove && wasSelectedTab && selectionHistory.size() > 0)
	            setSelectedIndex(((Integer)selectionHistory.get(selectionHistory.size() - 1)).intValue());
	    }
	}
}
