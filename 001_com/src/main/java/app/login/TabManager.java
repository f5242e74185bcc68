/*
 * Builds an extended tabbed pane that hides a lone tab, shows close buttons, selects on right
 * click and returns to the previous tab on close. It registers itself on that pane for close
 * clicks, added children and selection changes. A close click force-closes the window at the
 * clicked index. An added tab that lands below the unclosable count loses its close button. Each
 * selection change tells the selected TabWindow it is shown.
 */
package app.login;

import com.dorritix.services.WindowInterface;
import com.dorritix.swingext.AdvancedTabbedPaneInterface;
import com.dorritix.swingext.SwingPluggableExtensions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabManager implements ActionListener, ContainerListener, ChangeListener {
  AdvancedTabbedPaneInterface tabbedPane;
  // Tabs with an index below this count cannot be closed
  int unclosableTabCount;

  public TabManager() {
    this.unclosableTabCount = 0;
    this.tabbedPane = SwingPluggableExtensions.createTabbedPane();
    // Tab style 2 is passed through as given.
    this.tabbedPane.setTabStyle(AdvancedTabbedPaneInterface.TAB_STYLE_TWO);
    this.tabbedPane.setBoldActiveTab(true);
    this.tabbedPane.getTabbedPane().addContainerListener(this);
    this.tabbedPane.getTabbedPane().addChangeListener(this);
    this.tabbedPane.setHideOneTab(true);
    this.tabbedPane.setShowCloseButton(true);
    this.tabbedPane.setCloseTabListener(this);
    this.tabbedPane.setRightClickSelect(true);
    this.tabbedPane.setSelectPreviousOnClose(true);

  }

  public TabManager(int unclosableTabCount) {
    this();
    // Assigned after this() has registered the listeners, so the limit only affects tabs added
    // after construction finishes.
    this.unclosableTabCount = unclosableTabCount;
  }

  public void setTabClosable(int index, boolean closable) {
    this.tabbedPane.setTabClosableAt(index, closable);
  }

  public JTabbedPane getTabbedPane() {
    return this.tabbedPane.getTabbedPane();
  }

  public void stateChanged(ChangeEvent event) {
    Component selected = this.getTabbedPane().getSelectedComponent();
    // notifyShown checks its own flag, so a window selected before its setup completes does not
    // reach its detail panel yet.
    if (selected instanceof TabWindow) {
      ((TabWindow)selected).notifyShown();
    }

  }

  // The event id carries the index of the tab to close
  public void actionPerformed(ActionEvent event) {
    ((WindowInterface)this.getTabbedPane().getComponentAt(event.getID())).doClose(true);
  }

  public void componentAdded(ContainerEvent event) {
    Component child = event.getChild();
    int index = this.getTabbedPane().indexOfComponent(child);
    // Uses the index the child has when it is added. For example, with a count of 2 the first two
    // appended tabs become unclosable and a third stays closable. Tabs already marked unclosable
    // are skipped.
    if (index >= 0 && index < this.unclosableTabCount && this.tabbedPane.isTabClosableAt(index)) {
      this.setTabClosable(index, false);
    }

  }

  public void componentRemoved(ContainerEvent event) {
  }
}
