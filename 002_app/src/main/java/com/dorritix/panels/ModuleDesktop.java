/*
 * Hosts each pluggable module in its own ModuleFrame window and keeps a vertical strip of toggle
 * buttons along the west edge for switching among them. addModule appends to lists kept in step by
 * index: modules, frames and the toolbar's buttons, and items of the inherited windowMenu are read
 * at the same index; most methods rely on that alignment. Toolbar clicks and Go menu picks arrive
 * in actionPerformed, which shows or closes the matching frame. Frames report back through
 * selectFrameButton and deselectFrameButton, so the buttons mirror window visibility. reset closes
 * and releases every frame and rebuilds the empty layout.
 */
package com.dorritix.panels;

import com.dorritix.MenuBuilder;
import com.dorritix.core.AbstractApplication;
import com.dorritix.border.EdgeBorder;
import com.dorritix.update.ModuleInfo;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.LocalizedMenu;
import com.dorritix.richtext.OrientableToolBar;
import com.dorritix.richtext.ToolbarToggleButton;
import com.dorritix.layout.ComponentRegionLayout;
import com.dorritix.module.PluggableModuleInterface;
import com.dorritix.module.PluggableModulePanelInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.event.MenuEvent;

public class ModuleDesktop
    extends ModulePanelBase {
    /**
     * Listener handed to setMessengerContent, kept so reset can remove it again.
     */
    private ComponentListener desktopListener;
    /**
     * One ModuleFrame per entry in modules, at the same index; it is a raw list, so elements are
     * cast on every read.
     */
    private ArrayList frames = new ArrayList();
    /**
     * Vertical strip with one toggle button per frame at the frame's index, optionally followed by
     * one LayoutPanel filler from updateIcons.
     */
    private OrientableToolBar moduleToolbar;

    private JPanel northPanel;
    private JPanel southPanel;

    private AbstractApplication application;

    private JMenu sideMenu;

    /**
     * Builds the layout before application is stored, so initComponents must not use it; addModule
     * does use it.
     */
    public ModuleDesktop(AbstractApplication application,
                         LocalizedMenu topMenu, LocalizedMenu bottomMenu, LocalizedMenu parentMenu,
                         LocalizedMenu siblingMenu) {
        super(parentMenu, siblingMenu, false);
        initExtras();
        initComponents();

        this.application = application;
    }

    /**
     * Refreshes each module's toolbar and Go menu icons from its panel, then rebuilds every
     * frame's Go menu so the frames copy the new icons.
     */
    public void updateIcons(Properties doc, boolean isInitial) {
        for (int i = 0; i < modules.size(); i++) {
            ModuleInfo info = (ModuleInfo) modules.get(i);
            ImageIcon icon = info.getModule().getModulePanel().getModuleIcon(
                PluggableModulePanelInterface.IconType.MINIVIEW);
            ((JToggleButton) moduleToolbar.getComponent(i)).setIcon(icon
                );

            icon = ((ModuleInfo) modules.get(i)).getModule().getModulePanel().getModuleIcon(
                PluggableModulePanelInterface.IconType.GOMENU);
            ((JMenuItem) windowMenu.getMenuComponent(i)).setIcon(icon);
        }

        for (int i = 0; i < frames.size(); i++) {
            ((ModuleFrame) frames.get(i)).updateDecorations();
        }

        // Appends a filler after the buttons only when none is there yet: with 3 modules and 3
        // buttons the count 3 is below 4, so a LayoutPanel is added; the next call sees 4 and adds
        // nothing.
        if (moduleToolbar.getComponentCount() < (modules.size() + 1)) {
            moduleToolbar.add(new LayoutPanel());
        }
    }

    @Override
    public void applyComponentOrientation(ComponentOrientation o) {
        super.applyComponentOrientation(o);

        // Frames are separate windows, not children of this panel, so the orientation has to be
        // pushed to each one.
        for (int i = 0; i < frames.size(); i++) {
            ((ModuleFrame) frames.get(i)).applyComponentOrientation(o);
        }

        // Left-to-right rebuilds the same border initComponents sets; right-to-left moves the true
        // flag from the fourth to the second position.
        moduleToolbar.setBorder(new CompoundBorder(new EdgeBorder(false,
            !o.isLeftToRight(), false, o.isLeftToRight(), null),
            BorderFactory.createEmptyBorder(1, 1, 1, 1)));
    }

    @Override
    public void updateUI() {
        super.updateUI();

        // frames is null if this runs from a superclass constructor, before this class's field
        // initializers run.
        if (frames != null) {
            for (int i = 0; i < frames.size(); i++) {
                ModuleFrame frame = (ModuleFrame) frames.get(i);
                // Assumes modules, toolbar buttons and windowMenu items line up with frames by
                // index.
                ModuleInfo info = (ModuleInfo) modules.get(i);

                frame.setTitle(info.getModule().getModulePanel().getTitle());
                ((JToggleButton) moduleToolbar.getComponent(i)).setToolTipText(
                    info.getModule().getModulePanel().getTitle());
                ((JMenuItem) windowMenu.getMenuComponent(i)).setText(info.
                    getModule().getModulePanel().getTitle());
                frame.updateUI();
            }

            // Runs after every title is set, so each frame's Go menu copies the final windowMenu
            // texts.
            for (int i = 0; i < frames.size(); i++) {
                ((ModuleFrame) frames.get(i)).updateDecorations();
            }
        }
    }

    public void setMessengerContent(JPanel center,
                                    ComponentListener panelListener) {
        // Stored even when null, so reset removes whatever was passed here.
        this.desktopListener = panelListener;

        if (panelListener != null) {
            addComponentListener(desktopListener);
        }

        add(center, BorderLayout.CENTER);

        // Lays out the newly added center component right away.
        validate();
    }

    public void attachPanel(JPanel panel, ComponentListener panelListener) {
    }

    public void addToTop(JPanel panel) {
        // northPanel places its children left to right in one row.
        northPanel.add(panel);
    }

    public void addToSouth(JPanel panel) {
        // southPanel uses BorderLayout, and adding without a constraint puts the panel in CENTER,
        // replacing any panel added before.
        southPanel.add(panel);
    }

    public void addModule(ModuleInfo info) {
        PluggableModulePanelInterface mp = info.getModule().getModulePanel();

        // The key "Mini" + name + "Frame", e.g. MiniInboxFrame for Inbox, names the frame's stored
        // preferences, picks its default position and becomes the toolbar button's action command.
        ModuleFrame miniFrame = new ModuleFrame(this, mp.getTitle(),
            "Mini" + info.getName() + "Frame", mp.getPanel(), application);

        // Both lists grow together, and the button added below lands at the same index, which the
        // index-based lookups elsewhere depend on.
        modules.add(info);
        frames.add(miniFrame);

        //toolbar
        JToggleButton b = new ToolbarToggleButton(JButton.CENTER, true);
        b.setToolTipText(mp.getTitle());
        // Clicks reach this desktop's actionPerformed, which finds the frame by the key set as the
        // command.
        b.addActionListener(this);
        b.setActionCommand(miniFrame.getKey());
        moduleToolbar.add(b);

        //file-menu
        LocalizedMenu fileMenu;
        MenuBuilder mb = (MenuBuilder) application.getMenuBuilder();
        // Each recognized module name turns on a different single flag of createFileMenu; Task and
        // Project share one, and any other name gets all four false.
        if (info.getName().equals("AddressBook")) {
            fileMenu = mb.createFileMenu(false, true, false, false);
        } else if (info.getName().equals("Task") ||
                   info.getName().equals("Project")) {
            fileMenu = mb.createFileMenu(false, false, true, false);
        } else if (info.getName().equals("Calendar")) {
            fileMenu = mb.createFileMenu(false, false, false, true);
        } else if (info.getName().equals("Inbox")) {
            fileMenu = mb.createFileMenu(true, false, false, false);
        } else {
            fileMenu = mb.createFileMenu(false, false, false, false);
        }
        // The module's class paths and dependencies become the component lists for the frame's
        // menus and its toolbar.
        miniFrame.buildMenus(fileMenu, info.getClassPaths(),
                             info.getDependencies());

        // Elsewhere this entry is read from windowMenu at the module's index.
        addGoMenuItem(mp.getTitle(), null);

        // The panel listener watches the frame window that holds the panel; reset removes it
        // again.
        if (mp.getPanelListener() != null) {
            miniFrame.addComponentListener(mp.getPanelListener());
        }
    }

    @Override
    public void reset() {
        super.reset();

        // removeComponentListener ignores null, so nothing happens when no listener was set.
        removeComponentListener(desktopListener);
        desktopListener = null;

        for (int i = 0; i < modules.size(); i++) {
            PluggableModuleInterface m = ((ModuleInfo) modules.get(i)).getModule();
            ModuleFrame miniFrame = (ModuleFrame) frames.get(i);
            // Closing first saves each visible frame's bounds and toolbar setup and clears its
            // button before the frame is taken apart.
            miniFrame.close();
            if (m.getModulePanel().getPanelListener() != null) {
                miniFrame.removeComponentListener(m.getModulePanel().
                    getPanelListener());
            }
            miniFrame.release();
        }

        // Both lists are cleared together to keep them aligned for the next addModule calls.
        frames.clear();
        modules.clear();

        removeAll();
        southPanel.removeAll();
        northPanel.removeAll();
        moduleToolbar.removeAll();
        // removeAll also dropped the three fixed containers, so they are re-added empty in the
        // regions initComponents uses.
        add(southPanel, "South");
        add(moduleToolbar, "West");
        add(northPanel, "North");
    }

    public JRootPane getRootPaneFor(Component comp) {
        // getFrameForComponent returns the enclosing Frame or a shared root frame; anything other
        // than a ModuleFrame yields null.
        Frame f = JOptionPane.getFrameForComponent(comp);

        if (!(f instanceof ModuleFrame)) {
            return null;
        }

        return ((ModuleFrame) f).getRootPane();
    }

    private void initComponents() {
        southPanel = new JPanel();
        moduleToolbar = new OrientableToolBar(SwingConstants.RIGHT);
        northPanel = new JPanel();

        setLayout(new ComponentRegionLayout());

        southPanel.setLayout(new BorderLayout());
        add(southPanel, "South");

        moduleToolbar.setBorder(new CompoundBorder(new EdgeBorder(false, false,
            false, true, null), BorderFactory.createEmptyBorder(1, 1, 1, 1)));

        moduleToolbar.setFloatable(false);
        // 1 is SwingConstants.VERTICAL, so the buttons stack down the west edge.
        moduleToolbar.setOrientation(1);
        moduleToolbar.setRollover(true);
        add(moduleToolbar, "West");

        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.X_AXIS));
        add(northPanel, "North");
    }

    private void initExtras() {
    }

    void selectFrameButton(ModuleFrame frame) {
        // Matches by identity, so a frame not in the list changes nothing; button i belongs to
        // frame i.
        for (int i = 0; i < frames.size(); i++) {
            if (frame == frames.get(i)) {
                ((JToggleButton) moduleToolbar.getComponent(i)).setSelected(true);
                break;
            }
        }
    }

    void deselectFrameButton(ModuleFrame frame) {
        // Called from ModuleFrame.close, so the button turns off whenever its frame is hidden that
        // way.
        for (int i = 0; i < frames.size(); i++) {
            if (frame == frames.get(i)) {
                ((JToggleButton) moduleToolbar.getComponent(i)).setSelected(
                    false);
                break;
            }
        }
    }

    /**
     * num is a frame index taken from a Go menu position; an index past the end throws from
     * ArrayList.get.
     */
    void showFrame(int num) {
        ModuleFrame frame = (ModuleFrame) frames.get(num);

        if (frame.getState() == Frame.ICONIFIED) {
            frame.setState(Frame.NORMAL);
        }

        frame.setVisible(true);
    }

    public void selectMessenger() {
        // i advances with the iterator so it stays the index into frames and the toolbar.
        int i = 0;
        for (Iterator it = modules.iterator(); it.hasNext(); i++) {
            ModuleInfo d = (ModuleInfo) it.next();
            // Only the first module named Inbox is brought forward, and without one nothing
            // happens; setSelected fires no action event, so this does not loop into
            // actionPerformed.
            if (d.getName().equals("Inbox")) {
                ((JToggleButton) moduleToolbar.getComponent(i)).setSelected(true);
                ModuleFrame siblingFrame = (ModuleFrame) frames.get(i);

                if (siblingFrame.getState() == Frame.ICONIFIED) {
                    siblingFrame.setState(Frame.NORMAL);
                }

                siblingFrame.setVisible(true);
                siblingFrame.toFront();

                break;
            }
        }
    }

    public boolean isSwitchable() {
        // False as soon as one frame reports it cannot close; true when there are no frames.
        for (int i = 0; i < frames.size(); i++) {
            if (!((ModuleFrame) frames.get(i)).isClosable()) {
                return false;
            }
        }

        return true;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        // Go menu items share one command, so the clicked item is found by its source and its
        // position picks the frame.
        if (command == "GoMenuAction") {
            for (int i = 0; i < windowMenu.getMenuComponentCount(); i++) {
                if (e.getSource() == windowMenu.getMenuComponent(i)) {

                    showFrame(i);
                    return;
                }
            }
            return;
        }
        // Otherwise the command is a frame key set on a toolbar button in addModule.
        for (int i = 0; i < frames.size(); i++) {
            ModuleFrame frame = (ModuleFrame) frames.get(i);

            if (command.equals(frame.getKey())) {
                // The toggle button has already flipped when this runs: turned off means close the
                // frame, turned on means show it.
                if (!((JToggleButton) moduleToolbar.getComponent(i)).
                    isSelected()) {
                    frame.close();
                    break;
                }

                if (frame.getState() == Frame.ICONIFIED) {
                    frame.setState(Frame.NORMAL);
                }

                // Showing the frame fires componentShown, which selects the button again through
                // selectFrameButton.
                frame.setVisible(true);
                break;
            }
        }
    }

    public void menuSelected(MenuEvent e) {

    }

    public JPanel getCurrentPanel() {
        return null;
    }
}
