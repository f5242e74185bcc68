/*
 * Manages modules that each live in their own ModuleFrame instead of inside this panel. Three
 * sequences share one index: the inherited modulePanels list, frames, and the first components of
 * the vertical frameButtons toolbar, with the inherited Go menu entries in the same order;
 * addModule appends to all of them. Toggle buttons and Go entries show or close frames, and frames
 * report back through selectFrameButton and deselectFrameButton. The messenger panel sits in the
 * center. reset closes and cleans every frame and rebuilds the empty layout.
 */
package com.dorritix.frame;

import com.dorritix.MainMenuBuilder;
import com.dorritix.autoupdate.PluginEntry;
import com.dorritix.border.SideLineBorder;
import com.dorritix.core.AbstractApplication;
import com.dorritix.ui.ModuleMenu;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.CustomToolBar;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.ToggleToolButton;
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
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.event.MenuEvent;

public class ModuleFrameManager extends AbstractToolbarPanel {
   /**
    * Kept so reset can remove it from this panel.
    */
   private ComponentListener componentListener;
   private final ArrayList frames;
   private CustomToolBar frameButtons;
   private JPanel northPanel;
   private JPanel southPanel;
   private final AbstractApplication application;
   private JMenu menu;

   /**
    * Searches frames by identity; the index found picks the matching toggle button, and an unknown
    * frame changes nothing.
    */
   void selectFrameButton(ModuleFrame moduleFrame) {
      for(int index = 0; index < this.frames.size(); ++index) {
         if (moduleFrame == this.frames.get(index)) {
            ((JToggleButton)this.frameButtons.getComponent(index)).setSelected(true);
            break;
         }
      }

   }

   void deselectFrameButton(ModuleFrame moduleFrame) {
      for(int index = 0; index < this.frames.size(); ++index) {
         if (moduleFrame == this.frames.get(index)) {
            ((JToggleButton)this.frameButtons.getComponent(index)).setSelected(false);
            break;
         }
      }

   }

   /**
    * Receives Go menu positions from this manager and from each frame's Go menu, relying on that
    * order matching frames. Unlike selectModule, it does not call toFront.
    */
   void showFrame(int index) {
      ModuleFrame moduleFrame = (ModuleFrame)this.frames.get(index);
      // An iconified frame is restored to normal before showing.
      if (moduleFrame.getState() == Frame.ICONIFIED) {
         moduleFrame.setState(Frame.NORMAL);
      }

      moduleFrame.setVisible(true);
   }

   /**
    * Counts entries until the name matches, then selects that button, restores and shows the frame
    * and brings it to the front; an unknown name does nothing. setSelected fires no action event,
    * so the frame is shown here directly.
    */
   public void selectModule(String moduleName) {
      int index = 0;
      Iterator iterator = this.modulePanels.iterator();

      while(iterator.hasNext()) {
         PluginEntry pluginEntry = (PluginEntry)iterator.next();
         if (!pluginEntry.getName().equals(moduleName)) {
            ++index;
         } else {
            ((JToggleButton)this.frameButtons.getComponent(index)).setSelected(true);
            ModuleFrame moduleFrame = (ModuleFrame)this.frames.get(index);
            if (moduleFrame.getState() == Frame.ICONIFIED) {
               moduleFrame.setState(Frame.NORMAL);
            }

            moduleFrame.setVisible(true);
            moduleFrame.toFront();
            break;
         }
      }

   }

   /**
    * Returns true only when every frame's canClose agrees, and also true when there are no frames.
    * The loop stops at the first veto, so with three frames and a veto from the second, the third
    * is never asked.
    */
   public boolean hasMenuSupport() {
      Iterator iterator = this.frames.iterator();

      ModuleFrame moduleFrame;
      do {
         if (!iterator.hasNext()) {
            return true;
         }

         moduleFrame = (ModuleFrame)iterator.next();
      } while(moduleFrame.canClose());

      return false;
   }

   public JPanel getSelectedPanel() {
      return null;
   }

   /**
    * Sets each button to its module's MINIVIEW icon and each Go item to its GOMENU icon, then has
    * every frame rebuild its Go menu to copy the new icons.
    */
   public void applySettings(Properties properties, boolean refresh) {
      for(int index = 0; index < this.modulePanels.size(); ++index) {
         PluginEntry pluginEntry = this.modulePanels.get(index);
         ImageIcon icon = pluginEntry.getModule().getModulePanel().getModuleIcon(PluggableModulePanelInterface.TitleAndIconType.MINIVIEW);
         JToggleButton button = (JToggleButton)this.frameButtons.getComponent(index);
         button.setIcon(icon);
         icon = pluginEntry.getModule().getModulePanel().getModuleIcon(PluggableModulePanelInterface.TitleAndIconType.GOMENU);
         JMenuItem menuItem = (JMenuItem)this.goMenu.getMenuComponent(index);
         menuItem.setIcon(icon);
      }

      Iterator iterator = this.frames.iterator();

      while(iterator.hasNext()) {
         ModuleFrame moduleFrame = (ModuleFrame)iterator.next();
         moduleFrame.rebuildGoMenu();
      }

      // Adds one OpaquePanel after the buttons only while the count is below the module count plus
      // one. With three modules and three buttons, the filler makes four components and later
      // calls stop there.
      if (this.frameButtons.getComponentCount() < this.modulePanels.size() + 1) {
         this.frameButtons.add(new OpaquePanel());
      }

   }

   /**
    * Frames are separate windows, not children of this panel, so each gets the orientation
    * explicitly. The SideLineBorder flags swap with the orientation, and padding is 3 px under a
    * large font scale, otherwise 2.
    */
   public void applyComponentOrientation(ComponentOrientation componentOrientation) {
      super.applyComponentOrientation(componentOrientation);
      Iterator iterator = this.frames.iterator();

      while(iterator.hasNext()) {
         ModuleFrame moduleFrame = (ModuleFrame)iterator.next();
         moduleFrame.applyComponentOrientation(componentOrientation);
      }

      int spacing = SwingHelper.isLargeFontScale() ? 3 : 2;
      this.frameButtons.setBorder(new CompoundBorder(new SideLineBorder(true, !componentOrientation.isLeftToRight(), false, componentOrientation.isLeftToRight(), null), BorderFactory.createEmptyBorder(spacing, spacing, spacing, spacing)));
   }

   /**
    * frames is assigned only after the superclass constructor returns, so the null check covers
    * updateUI calls made before then. Otherwise frame titles and tooltips come from MINIVIEW and
    * Go texts from GOMENU for each index, and every frame then rebuilds its Go menu to copy the
    * new texts.
    */
   public void updateUI() {
      super.updateUI();
      if (this.frames != null) {
         for(int index = 0; index < this.frames.size(); ++index) {
            ModuleFrame moduleFrame = (ModuleFrame)this.frames.get(index);
            PluginEntry pluginEntry = this.modulePanels.get(index);
            moduleFrame.setTitle(pluginEntry.getModule().getModulePanel().getTitle(PluggableModulePanelInterface.TitleAndIconType.MINIVIEW));
            ((JToggleButton)this.frameButtons.getComponent(index)).setToolTipText(pluginEntry.getModule().getModulePanel().getTitle(PluggableModulePanelInterface.TitleAndIconType.MINIVIEW));
            ((JMenuItem)this.goMenu.getMenuComponent(index)).setText(pluginEntry.getModule().getModulePanel().getTitle(PluggableModulePanelInterface.TitleAndIconType.GOMENU));
            moduleFrame.updateUI();
         }

         Iterator iterator = this.frames.iterator();

         while(iterator.hasNext()) {
            ModuleFrame moduleFrame = (ModuleFrame)iterator.next();
            moduleFrame.rebuildGoMenu();
         }
      }

   }

   /**
    * Stores the listener for reset to remove and puts the panel in the center; reset removes this
    * panel again, so it must be set anew afterwards.
    */
   public void setMessengerPanel(JPanel messengerPanel, ComponentListener componentListener) {
      this.componentListener = componentListener;
      if (componentListener != null) {
         this.addComponentListener(componentListener);
      }

      this.add(messengerPanel, "Center");
      this.validate();
   }

   public void setSecondaryPanel(JPanel panel, ComponentListener listener) {
   }

   public void addToNorth(JPanel north) {
      this.northPanel.add(north);
   }

   /**
    * southPanel uses BorderLayout, which puts an unconstrained component in its center, so each
    * call takes that one slot.
    */
   public void addToSouth(JPanel south) {
      this.southPanel.add(south);
   }

   /**
    * Builds the frame with the id "Mini" + name + "Frame", for example "MiniCalendarFrame" for
    * Calendar, which also fixes its preference key and default origin. The entry, frame and toggle
    * button are appended together so they share an index. The button's action command is the frame
    * id that actionPerformed matches.
    */
   public void addModule(PluginEntry modulePanel) {
      PluggableModulePanelInterface panel = modulePanel.getModule().getModulePanel();
      ModuleFrame frame = new ModuleFrame(this, panel.getTitle(PluggableModulePanelInterface.TitleAndIconType.MINIVIEW), "Mini" + modulePanel.getName() + "Frame", modulePanel, panel.getPanel(), this.application);
      this.modulePanels.add(modulePanel);
      this.frames.add(frame);
      JToggleButton button = new ToggleToolButton(0, true);
      button.setToolTipText(panel.getTitle(PluggableModulePanelInterface.TitleAndIconType.MINIVIEW));
      button.addActionListener(this);
      button.setActionCommand(frame.getFrameId());
      this.frameButtons.add(button);
      MainMenuBuilder builder = (MainMenuBuilder)this.application.getMenuBuilder();
      ModuleMenu menu;
      // The file menu flags depend on the module name: AddressBook sets the second, Task or
      // Project the third, Calendar the fourth, Inbox the first, and any other name none.
      if (modulePanel.getName().equals("AddressBook")) {
         menu = builder.createFileMenu(false, true, false, false);
      } else if (!modulePanel.getName().equals("Task") && !modulePanel.getName().equals("Project")) {
         if (modulePanel.getName().equals("Calendar")) {
            menu = builder.createFileMenu(false, false, false, true);
         } else if (modulePanel.getName().equals("Inbox")) {
            menu = builder.createFileMenu(true, false, false, false);
         } else {
            menu = builder.createFileMenu(false, false, false, false);
         }
      } else {
         menu = builder.createFileMenu(false, false, true, false);
      }

      // The frame's menus are built only now, after the frame exists; getItems feeds the menus and
      // getEntries the toolbar. The Go entry added next is what each frame's rebuildGoMenu copies.
      frame.initMenus(menu, modulePanel.getItems(), modulePanel.getEntries());
      this.addGoMenuItem(panel.getTitle(PluggableModulePanelInterface.TitleAndIconType.GOMENU), null);
      // The module's listener sees the frame's component events, and reset removes it again.
      if (panel.getPanelListener() != null) {
         frame.addComponentListener(panel.getPanelListener());
      }

   }

   /**
    * Each frame is closed first, saving its state if visible, then loses the module listener and
    * is cleaned up. Afterwards all lists and children are cleared. Only the south, west button and
    * north areas are re-added in their buildPanels positions, leaving the center empty.
    */
   public void reset() {
      super.reset();
      this.removeComponentListener(this.componentListener);
      this.componentListener = null;

      for(int index = 0; index < this.modulePanels.size(); ++index) {
         PluggableModuleInterface module = this.modulePanels.get(index).getModule();
         ModuleFrame moduleFrame = (ModuleFrame)this.frames.get(index);
         moduleFrame.closeWindow();
         PluggableModulePanelInterface panel = module.getModulePanel();
         if (panel.getPanelListener() != null) {
            moduleFrame.removeComponentListener(panel.getPanelListener());
         }

         moduleFrame.cleanup();
      }

      this.frames.clear();
      this.modulePanels.clear();
      this.removeAll();
      this.southPanel.removeAll();
      this.northPanel.removeAll();
      this.frameButtons.removeAll();
      this.add(this.southPanel, "South");
      this.add(this.frameButtons, "West");
      this.add(this.northPanel, "North");
   }

   /**
    * Gives the root pane of the ModuleFrame holding the component, or null when its top-level
    * frame is some other Frame.
    */
   public JRootPane findRootPane(Component component) {
      Frame topLevel = JOptionPane.getFrameForComponent(component);
      return !(topLevel instanceof ModuleFrame) ? null : ((ModuleFrame)topLevel).getRootPane();
   }

   /**
    * South uses BorderLayout, the button strip runs vertically at West and cannot float, and north
    * stacks along the X axis.
    */
   private void buildPanels() {
      this.southPanel = new JPanel();
      this.frameButtons = new CustomToolBar(CustomToolBar.FLAG_BOXED);
      this.northPanel = new JPanel();
      this.southPanel.setLayout(new BorderLayout());
      this.add(this.southPanel, "South");
      this.frameButtons.setBorder(new CompoundBorder(new SideLineBorder(false, false, false, true, null), BorderFactory.createEmptyBorder(1, 1, 1, 1)));
      this.frameButtons.setFloatable(false);
      this.frameButtons.setOrientation(SwingConstants.VERTICAL);
      this.frameButtons.setRollover(true);
      this.add(this.frameButtons, "West");
      this.northPanel.setLayout(new BoxLayout(this.northPanel, BoxLayout.X_AXIS));
      this.add(this.northPanel, "North");
   }

   private void initHook() {
   }

   /**
    * A Go item is matched by position and its frame shown. Any other command is a toggle button's
    * frame id. The button has already toggled when the event fires, so deselected means close the
    * frame and selected means restore and show it.
    */
   public void actionPerformed(ActionEvent actionEvent) {
      String command = actionEvent.getActionCommand();
      if (command == "GoMenuAction") {
         for(int index = 0; index < this.goMenu.getMenuComponentCount(); ++index) {
            if (actionEvent.getSource() == this.goMenu.getMenuComponent(index)) {
               this.showFrame(index);
               break;
            }
         }

      } else {
         for(int index = 0; index < this.frames.size(); ++index) {
            ModuleFrame moduleFrame = (ModuleFrame)this.frames.get(index);
            if (command.equals(moduleFrame.getFrameId())) {
               if (!((JToggleButton)this.frameButtons.getComponent(index)).isSelected()) {
                  moduleFrame.closeWindow();
               } else {
                  if (moduleFrame.getState() == Frame.ICONIFIED) {
                     moduleFrame.setState(Frame.NORMAL);
                  }

                  moduleFrame.setVisible(true);
               }
               break;
            }
         }

      }
   }

   public void menuSelected(MenuEvent menuEvent) {
   }

   /**
    * frames is created before buildPanels, and application is set last; only addModule uses
    * application.
    */
   public ModuleFrameManager(AbstractApplication application, ModuleMenu fileMenu, ModuleMenu editMenu, ModuleMenu viewMenu, ModuleMenu goMenu) {
      super(viewMenu, goMenu, false);
      this.frames = new ArrayList();
      this.initHook();
      this.buildPanels();
      this.application = application;
   }
}
