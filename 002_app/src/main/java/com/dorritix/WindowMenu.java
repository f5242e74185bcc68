/*
 * Builds each frame's Window menu and keeps all of them in step: an optional layout submenu,
 * Minimize, an optional Always on Top entry, a separator, then one radio-style GoMenuItem per
 * registered window. Every instance joins the owner's shared menuItems list, and every menu lists
 * its window entries in that list's order. A window's entry therefore sits at its list index plus
 * the position of the first GoMenuItem. The constructor adds an entry to all menus,
 * updateWindowMenuName renames it everywhere, and releaseWindowMenu removes it.
 */
package com.dorritix;

import com.dorritix.richtext.ActionCheckBoxMenuItem;
import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.GoMenuItem;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.LocalizedMenu;
import com.dorritix.richtext.LocalizedMenuItem;
import com.dorritix.richtext.MenuSeparator;
import com.dorritix.services.WindowMenuInterface;
import app.database.DatabaseSession;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class WindowMenu implements WindowMenuInterface, ActionListener, MenuListener {
   LocalizedMenu menu;
   Frame window;
   ButtonGroup menuGroup;
   /**
    * Stays null when the menu is built without Always on Top.
    */
   ActionCheckBoxMenuItem stayOnTopItem;
   final MenuBuilder owner;

   WindowMenu(MenuBuilder owner, Frame window, boolean addLayoutMenu, boolean addStayOnTop) {
      this.owner = owner;
      this.window = window;
      this.menu = new LocalizedMenu("Resources/LocaleInfo", "Window", "WindowMenuAction", true);
      LocalizedMenu layoutMenu;
      if(addLayoutMenu) {
         layoutMenu = owner.createLayoutMenu();
         this.menu.add(layoutMenu);
      }

      LocalizedMenuItem minimizeItem = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "Minimize", "Minimize", "MinimizeAction", this, false, true, false));
      this.menu.add(minimizeItem);
      if(addStayOnTop) {
         this.stayOnTopItem = new ActionCheckBoxMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "Always_on_Top", "StayOnTopAction", this));
         this.menu.add(this.stayOnTopItem);
      }

      this.menu.add(new MenuSeparator());
      this.menuGroup = new ButtonGroup();
      int index = 0;
      Iterator iterator = owner.menuItems.iterator();

      // one entry per already open window
      while(iterator.hasNext()) {
         WindowMenu other = (WindowMenu)iterator.next();
         GoMenuItem item = new GoMenuItem();
         item.setText(shortenTitle(other.window.getTitle()));
         item.setActionCommand("WindowID");
         item.addActionListener(this);
         this.menuGroup.add(item);
         this.menu.add(item);
         ++index;
      }

      // Joining the list before the next loop means this menu also receives its own window's
      // entry. Every menu therefore holds at least one GoMenuItem, which findFirstWindowItemIndex
      // relies on.
      owner.menuItems.add(this);
      String title = shortenTitle(window.getTitle());
      Iterator allMenus = owner.menuItems.iterator();

      // add the new window's entry to every window menu, this one included
      while(allMenus.hasNext()) {
         WindowMenu other = (WindowMenu)allMenus.next();
         GoMenuItem item = new GoMenuItem();
         item.setText(title);
         item.setActionCommand("WindowID");
         other.menuGroup.add(item);
         other.menu.add(item);
         // The new window's entry is marked selected in each menu, and that menu's button group
         // clears the previous selection.
         item.setSelected(true);
         item.addActionListener(this);
         other.menu.validate();
      }

      this.menu.addMenuListener(this);
   }

   public ActionCheckBoxMenuItem getStayOnTopItem() {
      return this.stayOnTopItem;
   }

   public LocalizedMenu getMenu() {
      return this.menu;
   }

   public void menuSelected(MenuEvent event) {
      LocalizedMenu source = (LocalizedMenu)event.getSource();
      Window activeWindow = LafHelper.getActiveWindow();

      int i;
      // Only the first two menu positions are searched for the stay-on-top check box, which is
      // then set from the active window's current always-on-top state.
      for(i = 0; i < 2; ++i) {
         if(source.getMenuComponent(i) instanceof ActionCheckBoxMenuItem) {
            ((ActionCheckBoxMenuItem)source.getMenuComponent(i)).setSelected(LafHelper.isAlwaysOnTop(activeWindow));
            break;
         }
      }

      i = 0;
      Iterator iterator = this.owner.menuItems.iterator();

      // The active window's position in the shared list, offset by the first GoMenuItem, gives its
      // entry in the menu being opened. If no registered window is active, nothing changes.
      while(iterator.hasNext()) {
         WindowMenu other = (WindowMenu)iterator.next();
         if(other.window == activeWindow) {
            GoMenuItem item = (GoMenuItem)source.getMenuComponent(i + this.findFirstWindowItemIndex(source));
            if(!item.isSelected()) {
               item.setSelected(true);
            }
            break;
         }

         ++i;
      }

   }

   public void menuDeselected(MenuEvent event) {
   }

   public void menuCanceled(MenuEvent event) {
   }

   public void actionPerformed(ActionEvent event) {
      String command = event.getActionCommand();
      // MinimizeAction and StayOnTopAction match the names passed to ActionFactory in the
      // constructor, and window entries carry WindowID.
      if(command == "MinimizeAction") {
         this.minimizeWindow(event);
      } else if(command == "StayOnTopAction") {
         ActionCheckBoxMenuItem source = (ActionCheckBoxMenuItem)event.getSource();
         LafHelper.setAlwaysOnTop(this.window, source.isSelected());
      } else if(command.startsWith("WindowID")) {
         this.activateWindow(event);
      }

   }

   private void minimizeWindow(ActionEvent event) {
      // The clicked item's parent is the popup of the window menu it sits in, and the frame that
      // owns that menu is iconified (Frame state 1).
      Container parent = ((JMenuItem)event.getSource()).getParent();
      int index = 0;
      Iterator iterator = this.owner.menuItems.iterator();

      while(iterator.hasNext()) {
         WindowMenu other = (WindowMenu)iterator.next();
         if(other.menu.getPopupMenu() == parent) {
            other.window.setState(1);
            break;
         }

         ++index;
      }

   }

   private void activateWindow(ActionEvent event) {
      JMenuItem source = (JMenuItem)event.getSource();
      JPopupMenu popup = (JPopupMenu)source.getParent();
      MenuElement[] elements = popup.getSubElements();
      int index = 0;
      int firstWindowItem = 0;

      // firstWindowItem ends one past the last non-GoMenuItem before the source, so index minus
      // firstWindowItem is the entry's list position. With Minimize, Always on Top and three
      // entries, clicking the second entry gives index 3, firstWindowItem 2, and list index 1.
      for(; index < elements.length; ++index) {
         if(!(elements[index] instanceof GoMenuItem)) {
            firstWindowItem = index + 1;
         }

         if(elements[index] == source) {
            break;
         }
      }

      Frame target = ((WindowMenu)this.owner.menuItems.get(index - firstWindowItem)).window;
      // The owner's webDev frame is handled through its onDesktopIndicatorClicked method instead
      // of being restored directly.
      if(target == this.owner.webDev) {
         this.owner.webDev.onDesktopIndicatorClicked(null, 0);
      } else {
         // Other frames are de-iconified (state 1 to 0), then shown if hidden or brought to the
         // front if already visible.
         if(target.getState() == 1) {
            target.setState(0);
         }

         if(!target.isVisible()) {
            target.setVisible(true);
         } else {
            target.toFront();
         }
      }

   }

   private String shortenTitle(String title) {
      // Titles longer than 50 characters keep their first and last 25 with "..." between, so a
      // 60-character title becomes 53 characters.
      return title.length() > 50?title.substring(0, 25) + "..." + title.substring(title.length() - 25):title;
   }

   private int findFirstWindowItemIndex(JMenu menu) {
      int index;
      for(index = 0; !(menu.getMenuComponent(index) instanceof GoMenuItem); ++index) {
         ;
      }

      return index;
   }

   public void updateWindowMenuName() {
      int index = 0;
      Iterator iterator = this.owner.menuItems.iterator();

      // Leaves index at this window's list position, or at the list size when the window is not
      // registered, in which case nothing is renamed.
      while(iterator.hasNext() && ((WindowMenu)iterator.next()).window != this.window) {
         ++index;
      }

      if(index != this.owner.menuItems.size()) {
         String title = shortenTitle(this.window.getTitle());
         Iterator allMenus = this.owner.menuItems.iterator();

         while(allMenus.hasNext()) {
            WindowMenu other = (WindowMenu)allMenus.next();
            int firstWindowItem = this.findFirstWindowItemIndex(other.menu);
            ((GoMenuItem)other.menu.getMenuComponent(index + firstWindowItem)).setText(title);
         }
      }

   }

   public void releaseWindowMenu() {
      // During shutdown the menus are left as they are.
      if(!DatabaseSession.shutdownHookFlag) {
         int index = 0;
         Iterator iterator = this.owner.menuItems.iterator();

         while(iterator.hasNext() && ((WindowMenu)iterator.next()).menu != this.menu) {
            ++index;
         }

         if(index != this.owner.menuItems.size()) {
            // The entry is dropped from the list first, so only the remaining menus are edited.
            // Each one loses the item at the same position from both the menu and its button
            // group.
            this.owner.menuItems.remove(index);
            Iterator allMenus = this.owner.menuItems.iterator();

            while(allMenus.hasNext()) {
               WindowMenu other = (WindowMenu)allMenus.next();
               int firstWindowItem = this.findFirstWindowItemIndex(other.menu);
               GoMenuItem item = (GoMenuItem)other.menu.getMenuComponent(index + firstWindowItem);
               other.menu.remove(item);
               other.menuGroup.remove(item);
            }

         }
      }
   }

   public JCheckBoxMenuItem getStayOnTopMenuItem() {
      return this.getStayOnTopItem();
   }

   public JMenu getWindowMenu() {
      return this.getMenu();
   }
}
