/*
 * Builds one Window menu per frame and keeps all of them in step through the shared list
 * owner.entries. Each menu holds fixed items (an optional layout submenu, Minimize, optional
 * Always on Top, a separator) and then one radio item per entry, in the order of owner.entries.
 * The window item at offset + i stands for owner.entries.get(i). The constructor adds the new
 * frame to every menu, updateWindowMenuName renames it everywhere and releaseWindowMenu removes
 * it; activateWindow and menuSelected rely on the same index mapping.
 */
package com.dorritix;

import com.dorritix.services.WindowMenuInterface;
import com.dorritix.ui.ActionMenuItem;
import com.dorritix.ui.ActionRadioButtonMenuItem;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.LocalizedCheckBoxMenuItem;
import com.dorritix.ui.ModuleMenu;
import com.dorritix.ui.PopupSeparator;
import com.dorritix.ui.SwingHelper;

import app.db.RecordSetPool;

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

	final MainMenuBuilder owner;
	ModuleMenu menu;
	Frame frame;
	ButtonGroup bg;
	LocalizedCheckBoxMenuItem stayOnTopMenuItem;

	WindowMenu(MainMenuBuilder owner, Frame frame, boolean includeLayoutMenu, boolean includeStayOnTopMenuItem) {
		this.owner = owner;
		this.frame = frame;

		menu = new ModuleMenu("Resources/LocaleInfo","Window","WindowMenuAction", true);
		
		if(includeLayoutMenu) {
			ModuleMenu layoutMenu = owner.createLayoutMenu();
			menu.add(layoutMenu);
		}

		ActionMenuItem minimizeMenuItem = new ActionMenuItem(LocalizedAction.getOrCreateAction("Resources/LocaleInfo","Minimize",
				"Minimize","MinimizeAction",this,false,true,false));
		menu.add(minimizeMenuItem);

		if(includeStayOnTopMenuItem) {
			stayOnTopMenuItem = new LocalizedCheckBoxMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo","Always_on_Top",
					"StayOnTopAction",this));
			menu.add(stayOnTopMenuItem);
		}

		// add the window menu entries to this menu
		menu.add(new PopupSeparator());
		bg = new ButtonGroup();
		int i = 0;
		for(WindowMenu wn : owner.entries) {
			ActionRadioButtonMenuItem mi = new ActionRadioButtonMenuItem();
			mi.setText(shortenTitle(wn.frame.getTitle()));
			mi.setActionCommand("WindowID");
			mi.addActionListener(this);
			bg.add(mi);
			menu.add(mi);
			i++;
		}

		// add own menu entry to other menus
		owner.entries.add(this);
		// Registering this menu before the loop below lets the loop reach its own menu too, so
		// every menu, this one included, ends with a checked item for the new frame.
		String title = shortenTitle(frame.getTitle());
		for(WindowMenu wn : owner.entries) {
			ActionRadioButtonMenuItem mi = new ActionRadioButtonMenuItem();
			mi.setText(title);
			mi.setActionCommand("WindowID");
			wn.bg.add(mi);
			wn.menu.add(mi);
			mi.setSelected(true);
			mi.addActionListener(this);
			wn.menu.validate();
		}

		menu.addMenuListener(this);
	}

	public LocalizedCheckBoxMenuItem getStayOnTopCheckBox() {
		return stayOnTopMenuItem;
	}

	public ModuleMenu getMenu() {
		return menu;
	}

	public void menuSelected(MenuEvent e) {
		ModuleMenu wm = (ModuleMenu)e.getSource();
		Window foc = SwingHelper.getActiveWindow();

		// update own menu
		for(int i = 0; i < 2; i++) {
			// The Always on Top check box is reset from the focused window each time the menu
			// opens.
			if(wm.getMenuComponent(i) instanceof LocalizedCheckBoxMenuItem) {
				LocalizedCheckBoxMenuItem cb = (LocalizedCheckBoxMenuItem)wm.getMenuComponent(i);
				cb.setSelected(SwingHelper.isWindowAlwaysOnTop(foc));
				break;
			}
		}

		int i = 0;
		for(WindowMenu wn : owner.entries) {
			if(wn.frame == foc) {
				// Example: if foc belongs to the third entry and window items start at component
				// 3, component 5 is checked.
				ActionRadioButtonMenuItem mi = (ActionRadioButtonMenuItem)wm.getMenuComponent(i + getWindowItemOffset(wm));
				if(!mi.isSelected()) mi.setSelected(true);
				break;
			}
			i++;
		}
	}

	public void menuDeselected(MenuEvent e) { }

	public void menuCanceled(MenuEvent e) { }

	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();

		if(action == "MinimizeAction") minimizeWindow(e);
		else if(action == "StayOnTopAction") {
			LocalizedCheckBoxMenuItem cb = (LocalizedCheckBoxMenuItem)e.getSource();
			SwingHelper.setWindowAlwaysOnTop(frame, cb.isSelected());
		} else if(action.startsWith("WindowID")) activateWindow(e);
	}

	private void minimizeWindow(ActionEvent e) {
		JMenuItem mi = (JMenuItem)e.getSource();
		Container p = mi.getParent();
		int i = 0;
		for(WindowMenu wn : owner.entries) {
			// The entry whose popup holds the clicked item owns it, so Minimize iconifies the
			// window whose menu was used.
			if(wn.menu.getPopupMenu() == p) {
				wn.frame.setState(Frame.ICONIFIED);
				break;
			}
			i++;
		}
	}

	private void activateWindow(ActionEvent e) {
		JMenuItem mi = (JMenuItem)e.getSource();
		JPopupMenu pmn = (JPopupMenu)mi.getParent();
		MenuElement mels[] = pmn.getSubElements();
		int i, offset;
		// position of the clicked item among the window items that follow the fixed items
		for(i = offset = 0; i < mels.length; i++) {
			if(!(mels[i] instanceof ActionRadioButtonMenuItem)) offset = i + 1;
			if(mels[i] == mi) break;
		}
		// Example: with two non-radio elements before the window items, clicking the element at
		// index 3 leaves offset 2 and selects entry 1.
		WindowMenu wm = owner.entries.get(i - offset);
		Frame f = wm.frame;
		// The main window is raised through its desktop-indicator handler; other frames are
		// de-iconified, then shown if hidden or brought to the front if already visible.
		if(f == owner.webDev) {
			owner.webDev.onDesktopIndicatorClicked(null, 0);
		} else {
			if (f.getState() == Frame.ICONIFIED) f.setState(Frame.NORMAL);
			if(!f.isVisible()) f.setVisible(true);
			else f.toFront();
		}
	}

	private String shortenTitle(String s) {
		int mxlen = 50, mxpre = 25, mxpost = 25;
		// Titles over 50 characters keep their first 25 and last 25 around an ellipsis: a
		// 60-character title becomes characters 0 to 24, "..." and characters 35 to 59, 53
		// characters in all.
		if(s.length() > mxlen) return s.substring(0, mxpre) + "..." + s.substring(s.length() - mxpost);
		return s;
	}

	private int getWindowItemOffset(JMenu m) {
		// Counts the leading components that are not radio items, which is where the window items
		// start; the scan needs at least one radio item, which exists once the menu's own entry
		// has been added.
		int i = 0;
		while(!(m.getMenuComponent(i) instanceof ActionRadioButtonMenuItem)) i++;
		return i;
	}

	public void updateWindowMenuName() {
		int i = 0;
		Iterator<WindowMenu> iter = owner.entries.iterator();
		do {
			// Finds this frame's index in entries; when the frame is absent, i ends equal to the
			// size and the method returns.
			if(!iter.hasNext() || (iter.next()).frame == frame) break;
			i++;
		} while(true);
		if(i == owner.entries.size()) return;
		String title = shortenTitle(frame.getTitle());
		ActionRadioButtonMenuItem mi;
		// setText runs in the update clause, after each body has fetched the item at the same
		// index in that menu.
		for(Iterator<WindowMenu> it = owner.entries.iterator(); it.hasNext(); mi.setText(title)) {
			WindowMenu wn = it.next();
			int offset = getWindowItemOffset(wn.menu);
			mi = (ActionRadioButtonMenuItem)wn.menu.getMenuComponent(i + offset);
		}
	}

	public void releaseWindowMenu() {
		if(RecordSetPool.shuttingDown) return;
		int i = 0;
		Iterator<WindowMenu> iter = owner.entries.iterator();
		do {
			if(!iter.hasNext() || (iter.next()).menu == menu) break;
			i++;
		} while(true);
		if(i == owner.entries.size()) return;
		// Removing the entry first keeps this menu out of the loop below and shifts later entries
		// down by one, matching the removal of the item at the same index from each remaining menu
		// and group.
		owner.entries.remove(i);
		for(Iterator<WindowMenu> it = owner.entries.iterator(); it.hasNext();) {
			WindowMenu wn = it.next();
			int offset = getWindowItemOffset(wn.menu);
			ActionRadioButtonMenuItem mi = (ActionRadioButtonMenuItem)wn.menu.getMenuComponent(i + offset);
			wn.menu.remove(mi);
			wn.bg.remove(mi);
		}
	}

	@Override
	public JCheckBoxMenuItem getStayOnTopMenuItem() {
		// Returns null when the menu was built without the Always on Top item.
		return getStayOnTopCheckBox();
	}

	@Override
	public JMenu getWindowMenu() {
		return getMenu();
	}

}
