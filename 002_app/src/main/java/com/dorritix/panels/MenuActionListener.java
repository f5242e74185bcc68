/*
 * Keeps a menu's toggle items in step with the owner panel's toolbar and its two optional side
 * components, reading and changing the owner's fields directly. actionPerformed pushes a toggle's
 * new state onto the matching component, and menuSelected pulls the components' current state back
 * into the toggles each time the menu opens.
 */
package com.dorritix.panels;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class MenuActionListener implements ActionListener, MenuListener {

	  /**
	   * The panel whose toolbar, side components and toggle items this listener reads and changes;
	   * it is the only state held here.
	   */
	  final ModulePanelBase owner;

	  MenuActionListener(ModulePanelBase owner) {
	    this.owner = owner;
	  }

	  public void actionPerformed(ActionEvent e) {
		  // Sources are matched by identity against each toggle, so events from any other source
		  // fall through with no effect.
		  if (e.getSource() == owner.mainToolbarAction) {
			  owner.toolbar.setVisible(owner.mainToolbarAction.isSelected());
		      // A hidden toolbar is taken out of the layout entirely; a shown one is forced
		      // horizontal, put back at NORTH, and given the current look and feel, since it may
		      // have been detached while that changed.
		      if (owner.toolbar.isVisible() == false) owner.remove(owner.toolbar);
		      else {
		        owner.toolbar.setOrientation(SwingConstants.HORIZONTAL);
		        owner.add(owner.toolbar, BorderLayout.NORTH);
		        SwingUtilities.updateComponentTreeUI(owner.toolbar);
		      }
		      // Needed so the layout is redone after the add or remove above.
		      owner.revalidate();
		  }
		  else if (e.getSource() == owner.memoryUsageAction) {
		      owner.firstSideComponent.setVisible(owner.memoryUsageAction.isSelected());
		      owner.handleToolbarResizing();
		    }
		  else if (e.getSource() == owner.myDayToolbarAction) {
		      owner.secondSideComponent.setVisible(owner.myDayToolbarAction.isSelected());
		      owner.handleToolbarResizing();
		    }
	}

	  public void menuSelected(MenuEvent e) {
		  // Runs as the menu opens, so the checkmarks match the real state even if it changed
		  // elsewhere; a null side component hides its toggle, and the null test before && keeps
		  // isVisible from being called on it.
		  owner.mainToolbarAction.setSelected(owner.toolbar.isVisible());
		  owner.myDayToolbarAction.setVisible(owner.secondSideComponent != null);
		  owner.myDayToolbarAction.setSelected(owner.secondSideComponent != null && owner.secondSideComponent.isVisible());
		  owner.memoryUsageAction.setVisible(owner.firstSideComponent != null);
		  owner.memoryUsageAction.setSelected(owner.firstSideComponent != null && owner.firstSideComponent.isVisible());
	}

	  public void menuDeselected(MenuEvent e) {
	  }

	  public void menuCanceled(MenuEvent e) {
	  }
	}
