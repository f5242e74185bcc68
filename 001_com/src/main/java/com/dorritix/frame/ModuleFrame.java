/*
 * Hosts one module's panel in its own top-level window with a menu bar, a toolbar, and center and
 * south panels. The constructor builds and packs the window, then restores bounds, always-on-top
 * and toolbar configuration from the local preference store under frameId + "V2".
 * ModuleFrameManager then calls initMenus to fill the menus and toolbar. closeWindow hides and
 * disposes a visible frame, writes that key back and clears the manager's toggle button, while
 * showing the frame selects it. Go menu entries mirror the manager's Go menu and ask the manager
 * to show the frame at the same index.
 */
package com.dorritix.frame;

import com.dorritix.autoupdate.PluginEntry;
import com.dorritix.core.AbstractApplication;
import com.dorritix.data.ModuleActionComponentData;
import com.dorritix.ui.ActionMenuBar;
import com.dorritix.ui.ActionMenuItem;
import com.dorritix.ui.BaseWindow;
import com.dorritix.ui.CustomToolBar;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.LocalizedCheckBoxMenuItem;
import com.dorritix.ui.ModuleMenu;
import com.dorritix.ui.PopupSeparator;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.layout.ToolBarLayoutManager;
import com.dorritix.module.PluggableModulePanelInterface;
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
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import resources.AppResources;

public class ModuleFrame extends BaseWindow implements ActionListener, MenuListener {
   private final AbstractApplication application;
   private final ModuleFrameManager frameManager;
   private final String frameId;
   private ModuleMenu mainMenu;
   private ModuleMenu viewMenu;
   private ModuleMenu toolsMenu;
   private ModuleMenu helpMenu;
   private ModuleMenu goMenu;
   private ModuleMenu toolbarsMenu;
   private ModuleMenu fileMenu;
   private ModuleMenu editMenu;
   private ModuleMenu optionsMenu;
   private WindowMenuInterface windowMenuHandler;
   private LocalizedCheckBoxMenuItem mainToolbarButton;
   private LocalizedCheckBoxMenuItem statusButton;
   private JPanel centerPanel;
   private JPanel southPanel;
   /**
    * Not added by initLayout; restoreLayout adds it when its configuration leaves it visible, and
    * actionPerformed adds or removes it.
    */
   private CustomToolBar toolBar;
   private ActionMenuBar menuBar;

   String getFrameId() {
      return frameId;
   }

   ActionMenuBar getActionMenuBar() {
      return menuBar;
   }

   /**
    * Splits the stored value on '\r': part 0 goes to applyWindowState and part 1 to the toolbar.
    * With fewer than two parts the toolbar keeps its defaults, and the empty string makes
    * applyWindowState use the default size and position.
    */
   private void restoreLayout() {
      String[] config = StringUtils.split(this.application.getUserPreferenceData().getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).getProperty(this.getFrameId() + "V2"), '\r');
      if (config.length > 1) {
         this.applyWindowState(config[0]);
         this.toolBar.applyConfig(config[1]);
      } else {
         this.applyWindowState("");
      }

      if (this.toolBar.isVisible()) {
         this.getContentPane().add(this.toolBar, this.toolBar.getDockPosition());
      }
   }

   /**
    * The format must match the splits in restoreLayout and applyWindowState; a frame at 100,50
    * sized 800x600 and not on top stores "0,100,50,800,600" before the '\r'.
    */
   private void saveWindowState() {
      // Stored as "onTop,x,y,width,height" followed by '\r' and the toolbar configuration
      StringBuilder stringBuilder = new StringBuilder();
      Dimension dimension = this.getSize();
      Point point = this.getLocation();
      stringBuilder.append(SwingHelper.isWindowAlwaysOnTop(this) ? 1 : 0).append(',').append(point.x).append(',').append(point.y).append(',');
      stringBuilder.append(dimension.width).append(',').append(dimension.height);
      stringBuilder.append('\r');
      stringBuilder.append(this.toolBar.getConfigString());
      this.application.getUserPreferenceData().getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).setProperty(this.getFrameId() + "V2", stringBuilder.toString());
   }

   /**
    * Needs more than four fields: x, y, width and height come from fields 1 to 4, and a first
    * field starting with '1' sets always-on-top. A non-numeric field throws and is swallowed,
    * keeping the packed bounds; an empty first field throws only after the bounds are set.
    */
   void applyWindowState(String configuration) {
      String[] segments = StringUtils.split(configuration, ',');
      if (segments.length > 4) {
         try {
            SwingHelper.setWindowBounds(this, Integer.parseInt(segments[1]), Integer.parseInt(segments[2]), Integer.parseInt(segments[3]), Integer.parseInt(segments[4]));
            if (segments[0].charAt(0) == '1') {
               SwingHelper.setWindowAlwaysOnTop(this, true);
            }
         } catch (Throwable ignored) {
         }
      } else {
         // Screens wider than 1024 px get 1024x700; smaller ones get the screen size less 40 px
         // each way, so 800x600 gives 760x560.
         Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
         if (dimension.width > 1024) {
            dimension.width = 1024;
            dimension.height = 700;
         } else {
            dimension.width -= 40;
            dimension.height -= 40;
         }

         // Known frame ids get origins from 10,10 to 50,50 in 10 px steps, and any other id gets
         // 60,60, so default-placed frames don't coincide.
         if (this.getFrameId().equals("MiniAddressBookFrame")) {
            SwingHelper.setWindowBounds(this, 10, 10, dimension.width, dimension.height);
         } else if (this.getFrameId().equals("MiniInboxFrame")) {
            SwingHelper.setWindowBounds(this, 20, 20, dimension.width, dimension.height);
         } else if (this.getFrameId().equals("MiniTaskFrame")) {
            SwingHelper.setWindowBounds(this, 30, 30, dimension.width, dimension.height);
         } else if (this.getFrameId().equals("MiniNoteFrame")) {
            SwingHelper.setWindowBounds(this, 40, 40, dimension.width, dimension.height);
         } else if (this.getFrameId().equals("MiniCalendarFrame")) {
            SwingHelper.setWindowBounds(this, 50, 50, dimension.width, dimension.height);
         } else {
            SwingHelper.setWindowBounds(this, 60, 60, dimension.width, dimension.height);
         }
      }

   }

   /**
    * Must run once after construction. Adds a separator and a Close item that calls closeWindow to
    * the given main menu, then fills the bar in the order main, View, Go, Tools, window menu,
    * Help. Add-ons may add items to the bar or to these menus before the window menu is added. A
    * Toolbars submenu heads View and holds the Main_Toolbar check item, whose command reaches
    * actionPerformed.
    */
   void initMenus(ModuleMenu mainMenu, List addOnComponents, List toolbarComponents) {
      this.mainMenu = mainMenu;
      mainMenu.add(new PopupSeparator());
      ActionMenuItem exitMenuItem = new ActionMenuItem();
      exitMenuItem.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Close"));
      exitMenuItem.addActionListener(actionEvent -> {
         this.closeWindow();
      });
      mainMenu.add(exitMenuItem);
      this.menuBar.add(this.mainMenu);
      this.menuBar.add(this.viewMenu = (ModuleMenu)this.application.getMenuBuilder().getViewMenu());
      this.helpMenu = (ModuleMenu)this.application.getMenuBuilder().getHelpMenu();
      this.toolsMenu = (ModuleMenu)this.application.getMenuBuilder().getToolsMenu();
      this.toolbarsMenu = new ModuleMenu("Resources/LocaleInfo", "Toolbars", "ToolbarsMenuAction", false);
      this.viewMenu.add(this.toolbarsMenu, 0);
      this.menuBar.add(this.goMenu = new ModuleMenu("Resources/LocaleInfo", "GoMenu", "GoMenuAction", true));
      this.menuBar.add(this.toolsMenu);
      if (addOnComponents != null) {
         Iterator iterator = addOnComponents.iterator();

         while(iterator.hasNext()) {
            ModuleActionComponentData addOnItem = (ModuleActionComponentData)iterator.next();
            addOnItem.addMenuItem(false, this.menuBar, this.mainMenu, null, this.viewMenu, this.toolbarsMenu, this.goMenu, this.toolsMenu, this.helpMenu, null);
            addOnItem.getComponent().applyComponentOrientation(this.getComponentOrientation());
         }
      }

      this.windowMenuHandler = this.application.getMenuBuilder().getWindowMenuHandler(this, true, false);
      this.menuBar.add(this.windowMenuHandler.getWindowMenu());
      this.menuBar.add(this.helpMenu);
      this.mainToolbarButton = new LocalizedCheckBoxMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "Main_Toolbar", "MainToolbarAction", this));
      this.toolbarsMenu.add(this.mainToolbarButton);
      // Lets menuSelected re-sync the check item each time the submenu opens.
      this.toolbarsMenu.addMenuListener(this);
      this.setToolbarModules(toolbarComponents);
   }

   /**
    * Always empties the toolbar first, so a null list leaves it empty. The loop's update step adds
    * each component after its updateUI call, keeping list order.
    */
   public void setToolbarModules(List toolbarComponents) {
      this.toolBar.removeAll();
      if (toolbarComponents == null) {
         return;
      }

      JComponent component;
      for(Iterator iterator = toolbarComponents.iterator(); iterator.hasNext(); this.toolBar.add(component)) {
         ModuleActionComponentData addOnItem = (ModuleActionComponentData)iterator.next();
         component = addOnItem.getComponent();
         component.updateUI();
      }

   }

   /**
    * Called by ModuleFrameManager.reset after closeWindow; toolbarsMenu is used without a check,
    * so initMenus must have run.
    */
   void cleanup() {
      if (this.windowMenuHandler != null) {
         this.windowMenuHandler.releaseWindowMenu();
      }

      this.toolbarsMenu.remove(this.mainToolbarButton);
      this.toolbarsMenu.removeMenuListener(this);
      this.centerPanel.removeAll();
      this.menuBar.removeAll();
      this.toolBar.removeAll();
      this.getContentPane().removeAll();
   }

   private void initLayout() {
      this.southPanel = new JPanel();
      this.toolBar = new CustomToolBar(CustomToolBar.FLAG_FLAT);
      this.toolBar.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      this.centerPanel = new JPanel();
      this.getContentPane().setLayout(new ToolBarLayoutManager());
      this.toolBar.setRollover(true);
      this.southPanel.setLayout(new BorderLayout());
      this.southPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
      this.southPanel.setMinimumSize(new Dimension(260, 37));
      this.getContentPane().add(this.southPanel, "South");
      this.centerPanel.setLayout(new BorderLayout());
      this.getContentPane().add(this.centerPanel, "Center");
   }

   private void initWindow() {
      // Runs before application and frameId are assigned in the constructor, so it must not use
      // them. The listeners forward window and shown events to onWindowClosing, onWindowOpened and
      // onComponentShown.
      this.menuBar = new ActionMenuBar();
      // Closing goes through closeWindow so canClose and state saving apply.
      this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      this.addWindowListener(new ModuleFrameWindowListener(this));
      this.addComponentListener(new ModuleFrameComponentListener(this));
      this.setJMenuBar(this.menuBar);
   }

   /**
    * Runs whenever the frame becomes visible, whether through its toggle button, a Go entry or
    * selectModule.
    */
   void onComponentShown(ComponentEvent componentEvent) {
      this.frameManager.selectFrameButton(this);
   }

   void onWindowOpened(WindowEvent windowEvent) {
   }

   /**
    * Called by the manager after icons or titles change. Items with the "GoMenuAction" command are
    * removed and other items stay; the loop walks a snapshot array, so removals don't shift it.
    * Each entry of the manager's Go menu is then copied with its text and icon to the same index,
    * so position i still maps to frame i in actionPerformed.
    */
   void rebuildGoMenu() {
      Component[] components = this.goMenu.getMenuComponents();
      Component[] items = components;
      int subItemCount = components.length;

      int index;
      Component component;
      for(index = 0; index < subItemCount; ++index) {
         component = items[index];
         if (component instanceof JMenuItem && ((JMenuItem)component).getActionCommand() == "GoMenuAction") {
            this.goMenu.remove(component);
         }
      }

      Component[] subItems = this.frameManager.goMenu.getMenuComponents();
      items = subItems;
      subItemCount = subItems.length;

      for(index = 0; index < subItemCount; ++index) {
         component = items[index];
         // This frame is the listener, so choosing the copy runs actionPerformed here. Every entry
         // in the manager's Go menu must be a JMenuItem for the cast.
         ActionMenuItem menuItem = new ActionMenuItem(LocalizedAction.createAction((String)null, ((JMenuItem)component).getText(), "GoMenuAction", this));
         menuItem.setIcon(((JMenuItem)component).getIcon());
         // Index 0 gets key code 49, index 1 gets 50, and so on.
         AppResources.KeyBinding keyCombo = AppResources.KeyBinding.of(49 + index, 0);
         menuItem.setAccelerator(KeyStroke.getKeyStroke(keyCombo.keyCode, keyCombo.modifiers));
         this.goMenu.add(menuItem, index);
      }

   }

   void onWindowClosing(WindowEvent windowEvent) {
      this.closeWindow();
   }

   public boolean canClose() {
      return true;
   }

   /**
    * Does nothing in SwingHelper debug mode, when canClose returns false, or when the frame is
    * already hidden, so a second call saves nothing. Otherwise it hides and disposes the frame,
    * writes its state back and clears the manager's toggle button.
    */
   public void closeWindow() {
      if (!SwingHelper.debugMode) {
         if (!this.canClose()) {
            return;
         }

         if (this.isVisible()) {
            this.setVisible(false);
            this.dispose();
            this.saveWindowState();
            this.frameManager.deselectFrameButton(this);
         }
      }

   }

   /**
    * Showing the toolbar always docks it horizontally at "North", whatever position was restored,
    * and refreshes its UI. Hiding removes it from the content pane, and validate then lays the
    * window out again. A Go item is matched by position, and the manager shows the frame at that
    * index.
    */
   public void actionPerformed(ActionEvent actionEvent) {
      String command = actionEvent.getActionCommand();
      if (actionEvent.getActionCommand() == "MainToolbarAction") {
         this.toolBar.setVisible(this.mainToolbarButton.isSelected());
         if (!this.toolBar.isVisible()) {
            this.getContentPane().remove(this.toolBar);
         } else {
            this.toolBar.setOrientation(SwingConstants.HORIZONTAL);
            this.getContentPane().add(this.toolBar, "North");
            SwingUtilities.updateComponentTreeUI(this.toolBar);
         }

         this.validate();
      } else if (command == "GoMenuAction") {
         for(int index = 0; index < this.goMenu.getMenuComponentCount(); ++index) {
            if (actionEvent.getSource() == this.goMenu.getMenuComponent(index)) {
               this.frameManager.showFrame(index);
               break;
            }
         }
      }

   }

   /**
    * Runs as the Toolbars submenu opens, keeping the check item in line with the toolbar's actual
    * visibility.
    */
   public void menuSelected(MenuEvent menuEvent) {
      this.mainToolbarButton.setSelected(this.toolBar.isVisible());
   }

   public void menuDeselected(MenuEvent menuEvent) {
   }

   public void menuCanceled(MenuEvent menuEvent) {
   }

   /**
    * Order matters: initWindow and initLayout create the menu bar, toolbar and panels used later.
    * pack sets a natural size that saved bounds then replace, and restoreLayout runs after
    * application and frameId are assigned. Menus stay empty until initMenus.
    */
   public ModuleFrame(ModuleFrameManager moduleFrameManager, String title, String frameId, PluginEntry entry, JPanel modulePanel, AbstractApplication application) {
      this.initWindow();
      this.initLayout();
      this.application = application;
      this.frameManager = moduleFrameManager;
      this.frameId = frameId;
      this.setTitle(title);
      SwingHelper.setFrameIcons(this, entry.getModule().getModulePanel().getModuleIcon(PluggableModulePanelInterface.TitleAndIconType.SMALL), entry.getModule().getModulePanel().getModuleIcon(PluggableModulePanelInterface.TitleAndIconType.LARGE), entry.getModule().getModulePanel().getModuleIcon(PluggableModulePanelInterface.TitleAndIconType.SPCIALVIEW), null, this.getClass());
      this.toolBar.setLocalizedName("Resources/MainPackage/LocaleInfo", "Toolbar");
      this.centerPanel.add(modulePanel, "Center");
      this.pack();
      this.restoreLayout();
   }
}
