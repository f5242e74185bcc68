/*
 * A top-level window, owned by a ModuleDesktop, that shows one module's panel with its own menu
 * bar and an optional toolbar. The constructor builds the frame, then restores size, position and
 * toolbar setup from the user's local preferences under the frame's key; close hides and disposes
 * the frame and writes them back. buildMenus must run once before updateDecorations or release,
 * since the Go and Toolbars menus exist only after it. Window and component events come in through
 * small listener classes and lead to close and to the owner's button state, and Go menu items ask
 * the owner to show the frame at the same index.
 */
package com.dorritix.panels;

import com.dorritix.border.BorderFactory2;
import com.dorritix.core.AbstractApplication;
import com.dorritix.data.ModuleActionComponentData;
import com.dorritix.richtext.ActionCheckBoxMenuItem;
import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.FrameStateHelper;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.LocalizedMenu;
import com.dorritix.richtext.LocalizedMenuItem;
import com.dorritix.richtext.MenuSeparator;
import com.dorritix.richtext.OrientableToolBar;
import com.dorritix.richtext.SafeMenuBar;
import com.dorritix.layout.ComponentRegionLayout;
import com.dorritix.richtext.support.KeyStrokeSpec;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.services.WindowMenuInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Extends FrameStateHelper, whose isMaximized and setMaximized carry the saved maximized flag.
 */
public class ModuleFrame
        extends FrameStateHelper
        implements ActionListener, MenuListener {
    private AbstractApplication application;
    private ModuleDesktop owner;
    /**
     * Preference key and toolbar-button command, built by ModuleDesktop.addModule as "Mini" +
     * module name + "Frame".
     */
    private String key;
    private LocalizedMenu fileMenu;
    private LocalizedMenu viewMenu;
    private LocalizedMenu toolsMenu;
    private LocalizedMenu helpMenu;
    private LocalizedMenu goMenu;
    private LocalizedMenu toolbarsMenu;
    private LocalizedMenu editMenu;
    private LocalizedMenu optionsMenu;
    private LocalizedMenu toolsExtraMenu;

    /**
     * Supplies the Window menu; set in buildMenus and let go in release.
     */
    private WindowMenuInterface windowMenuHandler;

    private ActionCheckBoxMenuItem toolbarToggle;
    private ActionCheckBoxMenuItem secondaryToolbarToggle;

    private JPanel centerPanel;
    private JPanel southPanel;
    private OrientableToolBar toolbar;

    private SafeMenuBar menuBar;

    /**
     * initFrame and initPanels run before the fields are assigned; key and application must be set
     * before loadState, which reads both.
     */
    public ModuleFrame(ModuleDesktop owner, String aTitle, String key,
                                 JPanel centralPanel, AbstractApplication application) {
        initFrame();
        initPanels();

        this.application = application;
        this.owner = owner;
        this.key = key;
        setTitle(aTitle);

        LafHelper.setAppIcons(this, getClass());

        toolbar.setLocalizedName("Resources/MainPackage/LocaleInfo", "Toolbar");

        centerPanel.setBorder(BorderFactory2.createContentBorder());

        centerPanel.add(centralPanel, BorderLayout.CENTER);

        // pack gives a first size, which loadState then replaces with stored or default bounds.
        pack();

        loadState();
    }

    String getKey() {
        return key;
    }

    SafeMenuBar getModuleMenuBar() {
        return menuBar;
    }

    private void loadState() {
        // The value is stored under key + "V2", e.g. MiniInboxFrameV2, and split at the carriage
        // return into bounds and toolbar setup.
        Properties p = application.getUserPreferenceData().getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE);
        String s = p.getProperty(getKey() + "V2");
        String[] ss = StringUtils.split(s, '\r');

        // With fewer than two parts the toolbar setup is left as is and default bounds are used.
        if (ss.length > 1) {
            applyBounds(ss[0]);
            toolbar.applyConfig(ss[1]);
        } else {
            applyBounds("");
        }

        // The toolbar is placed only if its config left it visible, at the position it reports.
        if (toolbar.isVisible()) {
            getContentPane().add(toolbar, toolbar.getPosition());
        }
    }

    // Stored as "maximized,x,y,width,height" followed by '\r' and the toolbar configuration.
    private void saveState() {
        StringBuilder sb = new StringBuilder();

        // Runs from close after dispose; size and location still hold the frame's last bounds.
        Dimension d = getSize();
        Point p = getLocation();

        sb.append((isMaximized(this)) ? '1' : '0').append(',').append(p.x).append(',').append(p.y).append(',');
        sb.append(d.width).append(',').append(d.height);

        sb.append('\r');
        sb.append(toolbar.toConfigString());

        Properties props = application.getUserPreferenceData().getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE);
        props.setProperty(getKey() + "V2", sb.toString());
    }

    void applyBounds(String rect) {
        String[] ss = StringUtils.split(rect, ',');

        // Needs all five fields: "1,100,50,800,600" sets bounds at 100,50 with size 800 by 600 and
        // then maximizes.
        if (ss.length > 4) {
            // Bad numbers throw before any bounds are set, keeping the size from pack; an empty
            // first field throws after, keeping those bounds unmaximized.
            try {
                LafHelper.setBoundsSafely(this, Integer.parseInt(ss[1]), Integer.parseInt(ss[2]), Integer.parseInt(ss[3]), Integer.parseInt(ss[4]));

                if (ss[0].charAt(0) == '1') {
                    setMaximized(this, true);
                }
            } catch (Throwable t) {
            }
        } else {
            // No stored bounds: screens wider than 1024 get 1024 by 700, smaller ones lose 40
            // pixels each way, so 1024 by 768 becomes 984 by 728.
            Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();

            if (dimension.width > 1024) {
                dimension.width = 1024;
                dimension.height = 700;
            } else {
                dimension.width -= 40;
                dimension.height -= 40;
            }

            // Known module keys get offsets 10 to 50 and others 60, so default windows are
            // staggered.
            if (getKey().equals("MiniAddressBookFrame")) {
                LafHelper.setBoundsSafely(this, 10, 10, dimension.width, dimension.height);
            } else if (getKey().equals("MiniInboxFrame")) {
                LafHelper.setBoundsSafely(this, 20, 20, dimension.width, dimension.height);
            } else if (getKey().equals("MiniTaskFrame")) {
                LafHelper.setBoundsSafely(this, 30, 30, dimension.width, dimension.height);
            } else if (getKey().equals("MiniNoteFrame")) {
                LafHelper.setBoundsSafely(this, 40, 40, dimension.width, dimension.height);
            } else if (getKey().equals("MiniCalendarFrame")) {
                LafHelper.setBoundsSafely(this, 50, 50, dimension.width, dimension.height);
            } else {
                LafHelper.setBoundsSafely(this, 60, 60, dimension.width, dimension.height);
            }
        }
    }

    /**
     * Must run once per frame before updateDecorations, release or any Toolbars menu event, which
     * all use menus built here.
     */
    void buildMenus(LocalizedMenu fileMenu,
                    List components, List secondaryComponents) {
        this.fileMenu = fileMenu;

        // The separator and Close item go after whatever createFileMenu already put in the file
        // menu.
        this.fileMenu.add(new MenuSeparator());

        LocalizedMenuItem i = new LocalizedMenuItem();
        i.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
                "Close"));
        i.addActionListener(new CloseActionListener(this));

        this.fileMenu.add(i);

        menuBar.add(this.fileMenu);

        // View, Help and Tools come from the application's menu builder; Help and Tools are
        // fetched early because the module components below receive them.
        viewMenu = (LocalizedMenu) application.getMenuBuilder().
            getViewMenu();
        menuBar.add(viewMenu);

        helpMenu = (LocalizedMenu) application.getMenuBuilder().
            getHelpMenu();

        toolsMenu = (LocalizedMenu) application.getMenuBuilder().
            getToolsMenu();

        toolbarsMenu = new LocalizedMenu("Resources/LocaleInfo", "Toolbars",
                                         "ToolbarsMenuAction", false);
        // Toolbars goes at the top of View; its main toolbar toggle is added near the end.
        viewMenu.add(toolbarsMenu, 0);

        goMenu = new LocalizedMenu("Resources/LocaleInfo", "GoMenu",
                                   "GoMenuAction", true);
        menuBar.add(goMenu);

        menuBar.add(toolsMenu);

        // Bar order so far is File, View, Go, Tools; each component may add items to these menus,
        // then Window and Help follow.
        if (components != null) {
            for (ModuleActionComponentData comp : (List<ModuleActionComponentData>)
                         components) {
                comp.addMenuItem(false, menuBar, fileMenu, null, viewMenu,
                                 toolbarsMenu, goMenu, toolsMenu, helpMenu,
                                 null);
                // Components created elsewhere take this frame's orientation.
                comp.getComponent().applyComponentOrientation(getComponentOrientation());
            }
        }

        windowMenuHandler = application.getMenuBuilder().
                getWindowMenuHandler(this, true, false);
        menuBar.add(windowMenuHandler.getWindowMenu());

        menuBar.add(helpMenu);

        // The checkbox's action uses command MainToolbarAction with this frame as listener,
        // handled in actionPerformed.
        toolbarToggle = new ActionCheckBoxMenuItem(ActionFactory.
                                                       getOrCreate(
                        "Resources/LocaleInfo", "Main_Toolbar",
                        "MainToolbarAction", this));
        toolbarsMenu.add(toolbarToggle);

        // menuSelected then syncs the checkbox with the toolbar each time Toolbars opens.
        toolbarsMenu.addMenuListener(this);

        setToolbarModules(secondaryComponents);
    }

    public void setToolbarModules(List secondaryComponents) {
        // Cleared first so repeated calls replace rather than append; a null list leaves the
        // toolbar empty.
        toolbar.removeAll();

        if (secondaryComponents == null) {
            return;
        }

        for (ModuleActionComponentData comp : (List<ModuleActionComponentData>)
                     secondaryComponents) {
            JComponent c = comp.getComponent();
            // updateUI lets each component pick up the current look and feel before it is added.
            c.updateUI();
            toolbar.add(c);
        }
    }

    /**
     * Undoes buildMenus' registrations and empties the frame; ModuleDesktop.reset calls it after
     * close.
     */
    void release() {
        if (windowMenuHandler != null) {
            windowMenuHandler.releaseWindowMenu();
        }

        toolbarsMenu.remove(toolbarToggle);
        toolbarsMenu.removeMenuListener(this);

        centerPanel.removeAll();
        menuBar.removeAll();
        toolbar.removeAll();
        getContentPane().removeAll();
    }

    private void initPanels() {
        southPanel = new JPanel();
        toolbar = new OrientableToolBar();
        centerPanel = new JPanel();

        getContentPane().setLayout(new ComponentRegionLayout());

        toolbar.setRollover(true);

        southPanel.setLayout(new BorderLayout());
        southPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        southPanel.setMinimumSize(new Dimension(260, 37));
        getContentPane().add(southPanel, "South");

        centerPanel.setLayout(new BorderLayout());
        getContentPane().add(centerPanel, "Center");
    }

    private void initFrame() {
        menuBar = new SafeMenuBar();

        // The system close does nothing by itself; FrameWindowListener routes it to close, which
        // hides, disposes and saves state.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new FrameWindowListener(this));
        addComponentListener(new FrameComponentListener(this));

        setJMenuBar(menuBar);
    }

    /**
     * Fires whenever the frame becomes visible, by any path, keeping the owner's button in step.
     */
    void onComponentShown(ComponentEvent evt) {
        owner.selectFrameButton(this);
    }

    void onWindowOpened(WindowEvent e) {
    }

    // Rebuilds the Go menu from the desktop's window menu, with Ctrl-less number accelerators.
    void updateDecorations() {
        {
            // Old Go entries are found by their GoMenuAction command and removed, leaving items
            // that modules added.
            Component[] decoratedComponents = goMenu.getMenuComponents();

            for (int i = 0; i < decoratedComponents.length; i++) {
                if (decoratedComponents[i] instanceof JMenuItem) {
                    if (((JMenuItem)decoratedComponents[i]).getActionCommand() == "GoMenuAction") {
                        goMenu.remove(decoratedComponents[i]);
                    }
                }
            }

            // One entry per item in the owner's window menu, copying text and icon, so entry i
            // shows frame i.
            decoratedComponents = owner.windowMenu.getMenuComponents();

            for (int i = 0; i < decoratedComponents.length; i++) {
                LocalizedMenuItem menuItem = new LocalizedMenuItem(ActionFactory.
                    create(null, ((JMenuItem)decoratedComponents[i]).getText(),
                           "GoMenuAction", this));
                menuItem.setIcon(((JMenuItem)decoratedComponents[i]).getIcon());

                // Accelerators are digits from 1: entry 0 gets '1', entry 2 gets '3'.
                KeyStrokeSpec ii = KeyStrokeSpec.of('1' + i, 0);
                menuItem.setAccelerator(KeyStroke.getKeyStroke(ii.keyCode, ii.modifiers));

                // Inserted at position i so the rebuilt entries sit at the top, where
                // actionPerformed reads positions as frame indexes.
                goMenu.add(menuItem, i);
            }
        }
    }

    void onWindowClosing(WindowEvent e) {
        close();
    }

    public boolean isClosable() {
        return true;
    }

    void close() {
        // While LafHelper.forceClassicLook is set, closing does nothing.
        if(LafHelper.forceClassicLook) return;

        if (!isClosable()) {
            return;
        }

        // Only a visible frame is hidden, disposed, saved and unselected; a hidden one is left as
        // is, so its state is not saved twice.
        if (isVisible()) {
            setVisible(false);
            dispose();

            saveState();
            owner.deselectFrameButton(this);
        }
    }

    public void actionPerformed(ActionEvent e) {
        String aDecor = e.getActionCommand();

        // Toolbar visibility follows the checkbox.
        if (e.getActionCommand() == "MainToolbarAction") {
            toolbar.setVisible(toolbarToggle.isSelected());

            if (!toolbar.isVisible()) {
                getContentPane().remove(toolbar);
            } else {
                // 0 is JToolBar HORIZONTAL; a re-shown toolbar is always docked North, whatever
                // position its saved config gave.
                toolbar.setOrientation(0);
                getContentPane().add(toolbar, "North");
                // Refreshes the toolbar's look after it rejoins the window.
                SwingUtilities.updateComponentTreeUI(toolbar);
            }
            validate();
        } else if (aDecor == "GoMenuAction") {
            // The clicked item's position in goMenu is passed to the owner as the frame index.
            for (int i = 0; i < goMenu.getMenuComponentCount(); i++) {
                if (e.getSource() == goMenu.getMenuComponent(i)) {
                    owner.showFrame(i);
                    return;
                }
            }
        }
    }

    public void menuSelected(MenuEvent e) {
        // The toolbar can start hidden from saved config, so the checkbox is reset from its real
        // visibility.
        toolbarToggle.setSelected(toolbar.isVisible());
    }

    public void menuDeselected(MenuEvent e) {
    }

    public void menuCanceled(MenuEvent e) {
    }
}
